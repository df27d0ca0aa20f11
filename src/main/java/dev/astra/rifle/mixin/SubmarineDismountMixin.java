/*
 * Keeps a player seated in a SubmarineEntity by answering false to wantsToStopRiding, so the usual
 * dismount request never ends the ride.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.SubmarineEntity;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class SubmarineDismountMixin {
    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void yueyue$shiftControlsBallast(CallbackInfoReturnable<Boolean> result) {
        // For any other vehicle, or no vehicle, the vanilla answer is used unchanged.
        if (((Player) (Object) this).getVehicle() instanceof SubmarineEntity) {
            result.setReturnValue(false);
        }
    }
}
