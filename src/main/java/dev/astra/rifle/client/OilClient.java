/*
 * Registers rendering for the still and flowing oil fluids together: a still and a flowing texture
 * from this mod's namespace, and a constant tint.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.Oil;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;

/**
 * Client side of the oil fluid: its still and flowing textures, untinted.
 */
public final class OilClient {
    private OilClient() {}

    public static void initialize() {
        // The tint 0xFFFFFFFF is opaque white, so both textures keep their own colours. The third
        // material slot is left null.
        FluidRenderingRegistry.register(
                Oil.STILL,
                Oil.FLOWING,
                new FluidModel.Unbaked(
                        new Material(AstraRifle.id("block/oil_still")),
                        new Material(AstraRifle.id("block/oil_flow")),
                        null,
                        state -> 0xFFFFFFFF
                )
        );
    }
}
