// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;

public final class FluidRenderingRegistry {
    private static final Map<Fluid, FluidModel.Unbaked> MODELS = new ConcurrentHashMap<>();

    private FluidRenderingRegistry() {
    }

    public static void register(Fluid still, Fluid flowing, FluidModel.Unbaked model) {
        MODELS.put(still, model);
        MODELS.put(flowing, model);
    }
}
