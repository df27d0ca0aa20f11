package dev.astra.rifle.mixin.client;

import dev.astra.rifle.client.RifleClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class ScopeZoomWheelMixin {
    /**
     * While a scoped gun is aimed, the wheel changes the zoom and does not switch the hotbar slot.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void astra$scopeZoom(long window, double xOffset, double yOffset, CallbackInfo callback) {
        if (!RifleClient.scoped()) return;
        RifleClient.scroll(yOffset);
        callback.cancel();
    }
}
