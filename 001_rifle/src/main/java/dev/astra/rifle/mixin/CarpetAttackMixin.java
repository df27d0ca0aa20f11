/*
 * Intercepts execute on one action type of Carpet's player action pack. For players that
 * GunActions.handles accepts, it runs GunActions.attack, reports true and skips Carpet's own
 * handling. @Pseudo lets the mixin load when the Carpet class is absent.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.GunActions;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "carpet.helpers.EntityPlayerActionPack$ActionType$2", remap = false)
public abstract class CarpetAttackMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private void astra$carpetAttack(ServerPlayer player, @Coerce Object state, CallbackInfoReturnable<Boolean> cir) {
        if (GunActions.handles(player)) {
            GunActions.attack(player);
            cir.setReturnValue(true);
        }
    }
}
