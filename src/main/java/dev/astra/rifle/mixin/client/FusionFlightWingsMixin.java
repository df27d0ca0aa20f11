/*
 * Hooks the client's avatar renderer so that, once a player-like avatar's render state is filled
 * for a frame, FusionFlightEffects.animate can adjust it using the entity and the partial tick.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.client.FusionFlightEffects;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class FusionFlightWingsMixin {
    /**
     * Spreads the wings of a fusion flight chestplate once the player's render state is filled.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void yueyue$spreadFusionWings(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        // Running at TAIL means the vanilla values are already written, so changes made here are
        // not overwritten in the same extraction.
        FusionFlightEffects.animate(entity, state, partialTick);
    }
}
