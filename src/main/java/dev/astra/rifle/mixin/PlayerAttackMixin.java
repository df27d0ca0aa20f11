/*
 * Reroutes a player's attack. Hitting a vehicle that VehicleRecovery handles recovers it instead
 * of damaging it. A server player handled by GunActions makes a gun attack instead of a melee hit,
 * except during a melee dispatch.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.GunActions;
import dev.astra.rifle.VehicleRecovery;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerAttackMixin
{
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void astra$attack(Entity target, CallbackInfo ci)
    {
        Player player = (Player) (Object) this;
        if (VehicleRecovery.handles(player, target))
        {
            // Recovery runs only on the server, but the attack is cancelled on both sides, so
            // neither side applies a hit.
            if (!player.level().isClientSide()) VehicleRecovery.recover(player, target);
            ci.cancel();
            return;
        }
        if (!((Object) this instanceof ServerPlayer p)) return;
        // While a melee dispatch is in progress, the vanilla attack runs even for a player
        // GunActions handles.
        if (!GunActions.handles(p) || GunActions.isMeleeDispatch()) return;
        GunActions.attack(p);
        ci.cancel();
    }
}
