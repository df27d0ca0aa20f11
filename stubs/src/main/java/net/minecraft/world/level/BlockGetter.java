// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
    BlockEntity getBlockEntity(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    /**
     * Always a miss at the ray's end here, with no block tested, while the game traces the blocks
     * along the ray.
     */
    default BlockHitResult clip(ClipContext context) { return BlockHitResult.miss(context.getTo(), Direction.UP, new BlockPos((int) Math.floor(context.getTo().x), (int) Math.floor(context.getTo().y), (int) Math.floor(context.getTo().z))); }
    default int getMinY() { return -64; }
    default int getMaxY() { return 319; }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }
    default int getSectionIndex(int y) { return (y >> 4) - (getMinY() >> 4); }
}
