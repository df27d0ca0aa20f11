/*
 * Skips the vanilla underwater screen overlay whenever SubmarineCabin reports the camera inside a
 * cabin. The check runs at HEAD so nothing of the overlay is submitted that frame.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.client.SubmarineCabin;

import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenEffectRenderer.class)
public abstract class SubmarineWaterOverlayMixin {
    @Inject(method = "submitWater", at = @At("HEAD"), cancellable = true)
    private static void yueyue$dryCabinOverlay(CallbackInfo ci) {
        if (SubmarineCabin.cameraInside()) ci.cancel();
    }
}
