/*
 * A plain block that returns one fixed box for every state, position and context.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A placed heap of yellowcake, shaped like an uneaten cake.
 */
public final class YellowcakeBlock extends Block {
   /**
    * Measured in sixteenths of a block: inset one pixel on each side, giving a 14 by 14 footprint,
    * and 8 high, which is half a block.
    */
   private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 8, 15);

   public YellowcakeBlock(Properties settings) {
      super(settings);
   }

   @Override
   protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return SHAPE;
   }
}
