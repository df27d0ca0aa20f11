// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PistonBaseBlock extends Block {
    public PistonBaseBlock(BlockBehaviour.Properties properties) { super(properties); }
    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) { return false; }
}
