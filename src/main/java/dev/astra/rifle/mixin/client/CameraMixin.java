/*
 * While aiming, narrows the FOV from `calculateFov` by `RifleClient.aimMagnification`, dividing
 * the tangent of the half-angle rather than the angle itself. This makes the zoom a true
 * magnification: 70° at 4× gives tan 35° ≈ 0.700, divided by 4 is 0.175, and twice its arctangent
 * ≈ 19.9°.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.client.RifleClient;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void astra$opticalZoom(float tickDelta, CallbackInfoReturnable<Float> result) {
        if (!RifleClient.isAiming()) return;
        double base = Math.toRadians(result.getReturnValue());
        result.setReturnValue((float) Math.toDegrees(2.0 * Math.atan(Math.tan(base / 2.0) / RifleClient.aimMagnification())));
    }
}
