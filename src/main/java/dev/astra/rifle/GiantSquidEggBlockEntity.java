/*
 * Holds the two counters for one egg block and runs the per-tick drying rule. While the block is
 * waterlogged the dry counter is cleared. Otherwise it climbs each server tick until the eggs are
 * removed. Both counters are clamped on every write and load, and they persist under the same keys
 * the egg bucket uses.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GiantSquidEggBlockEntity extends BlockEntity {
  /**
   * 20 × 60 = 1200 ticks, one minute at 20 ticks per second.
   */
  public static final int DRY_DEATH_TICKS = 20 * 60;

  private int randomTickSelections;
  private int dryTicks;

  public GiantSquidEggBlockEntity(final BlockPos pos, final BlockState state) {
    super(GiantSquidNursery.EGG_BLOCK_ENTITY, pos, state);
  }

  public int getRandomTickSelections() {
    return randomTickSelections;
  }

  public void setRandomTickSelections(final int selections) {
    // The upper bound of 9 matches GiantSquidEggBlock.randomTick, which acts when the count would
    // reach 10.
    this.randomTickSelections = Mth.clamp(selections, 0, 9);
    setChanged();
  }

  public int getDryTicks() {
    return dryTicks;
  }

  public void setDryTicks(final int ticks) {
    this.dryTicks = Mth.clamp(ticks, 0, DRY_DEATH_TICKS);
    setChanged();
  }

  public static void tick(final Level level, final BlockPos pos, final BlockState state,
                          final GiantSquidEggBlockEntity eggs) {
    final BlockState current = level.getBlockState(pos);
    // A stale ticker does nothing unless this is a server, the position still holds an egg block
    // and the block entity there is this same one.
    if (!(level instanceof ServerLevel world) || !(current.getBlock() instanceof GiantSquidEggBlock)
        || level.getBlockEntity(pos) != eggs) return;

    if (current.getValue(GiantSquidEggBlock.WATERLOGGED)) {
      // The counter is written only when it is nonzero, which avoids marking the entity changed on
      // every wet tick.
      if (eggs.dryTicks != 0) eggs.setDryTicks(0);
      return;
    }

    // After 1200 consecutive dry ticks the eggs become air with a puff. If that change is refused,
    // the counter stays clamped at 1200 and removal is retried on the next tick.
    eggs.setDryTicks(eggs.dryTicks + 1);
    if (eggs.dryTicks >= DRY_DEATH_TICKS && world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState())) {
      world.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
          3, 0.12, 0.08, 0.12, 0.005);
    }
  }

  @Override
  protected void saveAdditional(final ValueOutput output) {
    super.saveAdditional(output);
    output.putInt("SquidEggRandomTicks", randomTickSelections);
    output.putInt("SquidEggDryTicks", dryTicks);
  }

  @Override
  protected void loadAdditional(final ValueInput input) {
    super.loadAdditional(input);
    // Loaded values are clamped to the same ranges the setters enforce, so out-of-range saved data
    // cannot escape them.
    this.randomTickSelections = Mth.clamp(input.getIntOr("SquidEggRandomTicks", 0), 0, 9);
    this.dryTicks = Mth.clamp(input.getIntOr("SquidEggDryTicks", 0), 0, DRY_DEATH_TICKS);
  }
}
