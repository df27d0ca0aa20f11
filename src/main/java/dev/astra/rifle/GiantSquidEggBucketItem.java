/*
 * A water bucket that, when emptied, places a waterlogged egg block of its own stage instead of
 * plain water. After placement it copies the progress counter kept in the stack's custom data onto
 * the new block entity, so growth resumes where collection left it.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A water bucket that places the squid egg block of its stage when emptied.
 */
public final class GiantSquidEggBucketItem extends BucketItem {
  private final int stage;

  public GiantSquidEggBucketItem(final Properties properties, final int stage) {
    super(Fluids.WATER, properties);
    if (stage < 0 || stage > 2) throw new IllegalArgumentException("Egg stage must be 0..2");
    this.stage = stage;
  }

  public int getStage() {
    return stage;
  }

  @Override
  public boolean emptyContents(final LivingEntity user, final Level world,
                               final BlockPos pos, final BlockHitResult hit) {
    // The bucket is refused outside the world bounds and wherever the environment says water
    // evaporates; returning false leaves it unused.
    if (!world.isInWorldBounds(pos) || world.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos)) {
      return false;
    }
    // The target must be air or a position GiantSquidNursery.isEggWater accepts.
    if (!world.getBlockState(pos).isAir() && !GiantSquidNursery.isEggWater(world, pos)) return false;

    final boolean placed = world.setBlock(pos,
        GiantSquidNursery.eggBlock(stage).defaultBlockState().setValue(GiantSquidEggBlock.WATERLOGGED, true),
        Block.UPDATE_NEIGHBORS | Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
    if (placed) playEmptySound(user, world, pos);
    return placed;
  }

  @Override
  public void checkExtraContent(final LivingEntity user, final Level world,
                                final ItemStack stack, final BlockPos pos) {
    // Placement only carries over if the position holds this stage's egg block with its entity.
    // Missing data gives a counter of 0, and the dry counter is reset. For example, a bucket
    // collected at 7 places eggs that need three more counted random ticks.
    if (!world.getBlockState(pos).is(GiantSquidNursery.eggBlock(stage)) ||
        !(world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs)) return;
    final CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    eggs.setRandomTickSelections(data.getIntOr("SquidEggRandomTicks", 0));
    eggs.setDryTicks(0);
  }

  @Override
  protected void playEmptySound(final LivingEntity user, final LevelAccessor world, final BlockPos pos) {
    world.playSound(null, pos, SoundEvents.BUCKET_EMPTY_FISH, SoundSource.BLOCKS, 1.0f, 1.0f);
  }
}
