/*
 * Intercepts Carpet's fake-player action type at the start of its execute method, and for the
 * ATTACK constant only, hands the attack to GunActions when GunActions handles that player.
 * @Pseudo and require = 0 let the game load when Carpet is absent or the method does not match.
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
    @Inject(
            method = "execute(Lnet/minecraft/server/level/ServerPlayer;Lcarpet/helpers/EntityPlayerActionPack$Action;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void astra$carpetAttack(ServerPlayer player, @Coerce Object action, CallbackInfoReturnable<Boolean> cir) {
        // Returning true skips Carpet's normal attack handling.
        if ("ATTACK".equals(((Enum<?>) (Object) this).name()) && GunActions.handles(player)) {
            GunActions.attack(player);
            cir.setReturnValue(true);
        }
    }
}
