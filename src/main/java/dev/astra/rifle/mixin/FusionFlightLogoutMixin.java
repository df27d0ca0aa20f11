/*
 * At the start of PlayerList.remove, before the rest of that method handles the departing player,
 * suspends the player's fusion flight through FusionFlight.suspend.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.FusionFlight;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
public abstract class FusionFlightLogoutMixin {
    @Inject(method = "remove", at = @At("HEAD"))
    private void yueyue$restoreBeforeSaving(ServerPlayer player, CallbackInfo ci) {
        FusionFlight.suspend(player);
    }
}
