// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.material.FluidState;

public class FluidStateModelSet {
    public FluidModel get(FluidState state) {
        return null;
    }
}
