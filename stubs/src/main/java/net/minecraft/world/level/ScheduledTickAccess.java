// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface ScheduledTickAccess {
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}
}
