/*
 * Hides HUD elements for the rifle view: the hotbar, decorations and selected-item name while
 * scoped, and the vanilla crosshair while aiming or while `RifleClient.mounted` is set.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.client.RifleClient;

import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class InGameHudMixin {
    /**
     * One injection serves both methods because it reads none of their arguments.
     */
    @Inject(method = {"extractHotbarAndDecorations", "extractSelectedItemName"},
        at = @At("HEAD"), cancellable = true)
    private void astra$clearScopeView(CallbackInfo callback) {
        if (RifleClient.scoped()) callback.cancel();
    }

    @Inject(method = "extractCrosshair", at = @At("HEAD"), cancellable = true)
    private void astra$replaceCrosshair(CallbackInfo callback) {
        if (RifleClient.isAiming() || RifleClient.mounted) callback.cancel();
    }
}
