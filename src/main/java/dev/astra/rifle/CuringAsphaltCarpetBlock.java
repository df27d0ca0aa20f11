package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wet asphalt carpet. Placing it schedules one tick CURING_TICKS later, which turns it into dry
 * asphalt; it keeps the carpet's height and need for support.
 */
public final class CuringAsphaltCarpetBlock extends CarpetBlock {
  public CuringAsphaltCarpetBlock(Properties settings) {
    super(settings);
  }

  @Override
  protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    level.scheduleTick(pos, this, PetroleumProducts.CURING_TICKS);
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    level.setBlockAndUpdate(pos, PetroleumProducts.DRY_ASPHALT.defaultBlockState());
  }
}
