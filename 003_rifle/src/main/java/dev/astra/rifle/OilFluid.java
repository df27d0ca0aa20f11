/*
 * Defines a flowing oil fluid that spreads slowly, never forms new sources, and burns away when it
 * touches lava. The abstract base holds the shared flow rules and the lava reaction, and its two
 * nested subclasses only differ in how they report amount and source status. Each server tick
 * first runs the lava check and falls back to normal fluid flow only when no reaction happened.
 * The getters return fluids, a block and a bucket taken from the static fields of Oil, so the oil
 * fluids need those fields set before they are used.
 */
package dev.astra.rifle;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class OilFluid extends FlowingFluid {
  @Override
  public Fluid getFlowing() {
    return Oil.FLOWING;
  }

  @Override
  public Fluid getSource() {
    return Oil.STILL;
  }

  @Override
  public Item getBucket() {
    return Oil.BUCKET;
  }

  /**
   * Returning false means two oil sources side by side never fill the gap between them, so oil
   * cannot be duplicated the way water can.
   */
  @Override
  protected boolean canConvertToSource(ServerLevel world) {
    return false;
  }

  @Override
  protected void beforeDestroyingBlock(LevelAccessor world, BlockPos pos, BlockState state) {
    Block.dropResources(state, world, pos, state.hasBlockEntity() ? world.getBlockEntity(pos) : null);
  }

  @Override
  public int getSlopeFindDistance(LevelReader world) {
    return 3;
  }

  /**
   * FlowingFluid subtracts this from the amount on each sideways step, so from a source of 8 the
   * flow goes 6, 4, 2 and then stops, about three blocks out.
   */
  @Override
  public int getDropOff(LevelReader world) {
    return 2;
  }

  /**
   * A delay of 15 ticks makes oil spread more slowly than water's 5.
   */
  @Override
  public int getTickDelay(LevelReader world) {
    return 15;
  }

  @Override
  protected float getExplosionResistance() {
    return 100.0F;
  }

  @Override
  public boolean isSame(Fluid fluid) {
    return fluid == Oil.STILL || fluid == Oil.FLOWING;
  }

  @Override
  public BlockState createLegacyBlock(FluidState state) {
    return Oil.BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
  }

  @Override
  public boolean canBeReplacedWith(FluidState state, BlockGetter world, BlockPos pos, Fluid fluid,
      Direction direction) {
    return false;
  }

  @Override
  public Optional<SoundEvent> getPickupSound() {
    return Optional.of(SoundEvents.BUCKET_FILL);
  }

  @Override
  public void tick(ServerLevel world, BlockPos pos, BlockState blockState, FluidState state) {
    // When oil has reacted, the block at pos is already air or fire, so normal flowing must not
    // run on it.
    if (reactWithLava(world, pos)) {
      return;
    }
    super.tick(world, pos, blockState, state);
  }

  /**
   * Returns true only after oil next to lava has been burned off. It checks all six neighbours,
   * including above and below.
   */
  public static boolean reactWithLava(ServerLevel world, BlockPos pos) {
    // Two cases skip the reaction. The position must hold a fluid that Oil.STILL.isSame accepts,
    // and the FIRE_SPREAD_RADIUS_AROUND_PLAYER game rule must not be 0, which is read here as fire
    // spread being turned off.
    if (!Oil.STILL.isSame(world.getFluidState(pos).getType()) || world.getGameRules().get(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER) == 0) {
      return false;
    }

    boolean lava = false;
    for (Direction side : Direction.values()) {
      if (world.getFluidState(pos.relative(side)).is(FluidTags.LAVA)) {
        lava = true;
        break;
      }
    }
    if (!lava) {
      return false;
    }
    // The oil is cleared to air first, so it is removed even when fire cannot be placed because
    // nothing supports it.
    world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    if (Blocks.FIRE.defaultBlockState().canSurvive(world, pos)) {
      world.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
    }
    world.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5,
        pos.getY() + 0.5, pos.getZ() + 0.5, 24, 0.35, 0.3, 0.35, 0.04);
    world.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5,
        pos.getY() + 0.8, pos.getZ() + 0.5, 18, 0.3, 0.3, 0.3, 0.035);
    OilContactSounds.play(world, pos);
    // The box is the block's own cube grown by 3 on every side, so it spans 7×7×7 blocks. Each
    // living entity inside is set on fire for 8 seconds and takes 20 fire damage.
    for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(3.0),
        entity -> entity.isAlive())) {
      e.igniteForSeconds(8.0F);
      e.hurtServer(world, world.damageSources().inFire(), 20.0F);
    }
    return true;
  }

  /**
   * A source block always reports the full amount of 8.
   */
  public static final class Still extends OilFluid {
    @Override
    public int getAmount(FluidState state) {
      return 8;
    }

    @Override
    public boolean isSource(FluidState state) {
      return true;
    }
  }

  public static final class Flowing extends OilFluid {
    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
      super.createFluidStateDefinition(builder);
      builder.add(LEVEL);
    }

    @Override
    public int getAmount(FluidState state) {
      return state.getValue(LEVEL);
    }

    @Override
    public boolean isSource(FluidState state) {
      return false;
    }
  }
}
