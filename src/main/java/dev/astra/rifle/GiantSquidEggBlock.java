/*
 * Models squid eggs in three growth stages, with a separate block instance for each stage, while a
 * GiantSquidEggBlockEntity holds two counters: random-tick progress and dry ticks. Random ticks
 * only count while the block is waterlogged. On the tenth counted tick the block swaps to the next
 * stage's block, or at the last stage hatches a GiantSquidFryEntity and leaves water behind.
 * Buckets move the eggs into a stage-matched egg bucket that carries the progress counter in
 * custom data. A null collector in pickupBlock instead drains only the water, leaving dry eggs for
 * the block entity's drying countdown.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Waterloggable block of deposited squid eggs.  Their growth/desiccation state is stored on
 * the block entity.
 */
public final class GiantSquidEggBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
  /**
   * The stage is serialized next to the block properties, and decoding goes through the
   * constructor, so a stored stage outside 0..2 throws.
   */
  public static final MapCodec<GiantSquidEggBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec(),
      Codec.INT.fieldOf("stage").forGetter(GiantSquidEggBlock::getStage)).apply(i, GiantSquidEggBlock::new));

  public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

  /**
   * Three boxes in sixteenths of a block, used only as the outline for targeting, since collision
   * and occlusion shapes below are empty.
   */
  private static final VoxelShape OUTLINE = Shapes.or(
      Block.box(2, 1, 3, 8, 6, 10),
      Block.box(7, 1, 5, 14, 7, 13),
      Block.box(5, 1, 9, 10, 5, 15));

  /**
   * Fixed for the instance, so advancing a stage means replacing the block with the one
   * GiantSquidNursery.eggBlock returns for the next stage.
   */
  private final int stage;

  public GiantSquidEggBlock(final Properties properties, final int stage) {
    super(properties);
    if (stage < 0 || stage > 2) throw new IllegalArgumentException("Egg stage must be 0..2");
    this.stage = stage;
    // The default state is waterlogged, so any block set from its default state, including the
    // stage swap in randomTick, starts out wet.
    registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, true));
  }

  @Override
  protected MapCodec<GiantSquidEggBlock> codec() { return CODEC; }

  public int getStage() {
    return stage;
  }

  @Override
  public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
    return new GiantSquidEggBlockEntity(pos, state);
  }

  @Override
  protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
    super.createBlockStateDefinition(builder);
    builder.add(WATERLOGGED);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
      final Level world, final BlockState state, final BlockEntityType<T> type) {
    // Only the server gets a ticker, and it hands each tick to GiantSquidEggBlockEntity.tick,
    // which runs the drying countdown.
    if (world.isClientSide()) return null;
    return createTickerHelper(type, GiantSquidNursery.EGG_BLOCK_ENTITY,
        (level, pos, blockState, eggs) -> GiantSquidEggBlockEntity.tick(level, pos, blockState, eggs));
  }

  @Override
  protected RenderShape getRenderShape(final BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  protected VoxelShape getShape(final BlockState state, final BlockGetter world,
                                final BlockPos pos, final CollisionContext context) {
    return OUTLINE;
  }

  @Override
  protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter world,
                                         final BlockPos pos, final CollisionContext context) {
    // Entities pass through the eggs.
    return Shapes.empty();
  }

  @Override
  protected VoxelShape getOcclusionShape(final BlockState state) {
    // An empty occlusion shape keeps the eggs from hiding neighbouring faces.
    return Shapes.empty();
  }

  @Override
  protected FluidState getFluidState(final BlockState state) {
    // While waterlogged the block reports a still water source, so fluid logic treats it as water.
    return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
  }

  @Override
  protected BlockState updateShape(final BlockState state, final LevelReader world,
                                   final ScheduledTickAccess ticks, final BlockPos pos,
                                   final Direction direction, final BlockPos neighborPos,
                                   final BlockState neighbor, final RandomSource random) {
    if (state.getValue(WATERLOGGED)) {
      // Like other waterloggable blocks, a neighbour change schedules a water tick so the held
      // water can spread.
      ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(world));
    }
    return super.updateShape(state, world, ticks, pos, direction, neighborPos, neighbor, random);
  }

  @Override
  public boolean placeLiquid(final LevelAccessor world, final BlockPos pos,
                             final BlockState state, final FluidState fluid) {
    final boolean placed = SimpleWaterloggedBlock.super.placeLiquid(world, pos, state, fluid);
    // Once water is put back into dry eggs, the dry counter is cleared at once instead of waiting
    // for the ticker's next pass.
    if (placed && world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs) {
      eggs.setDryTicks(0);
    }
    return placed;
  }

  @Override
  protected InteractionResult useItemOn(final ItemStack stack, final BlockState state,
                                        final Level world, final BlockPos pos, final Player player,
                                        final InteractionHand hand, final BlockHitResult hit) {
    // Items other than the two buckets fall through to normal use. An empty bucket on dry eggs
    // fails with an overlay message. Otherwise both buckets end in collectEggs, the empty bucket
    // by way of pickupBlock with the player as a non-null collector. For example, a water bucket
    // on dry eggs collects them and leaves air.
    final boolean suppliesWater = stack.is(Items.WATER_BUCKET);
    if (!suppliesWater && !stack.is(Items.BUCKET)) return InteractionResult.TRY_WITH_EMPTY_HAND;
    if (!suppliesWater && !state.getValue(WATERLOGGED)) {
      if (!world.isClientSide()) {
        player.sendOverlayMessage(Component.translatable("message.yueyue.squid_eggs_need_water"));
      }
      return InteractionResult.FAIL;
    }
    // The client only reports success; the world change happens on the server.
    if (world.isClientSide()) return InteractionResult.SUCCESS;

    final ItemStack filled = suppliesWater ? collectEggs(world, pos) : pickupBlock(player, world, pos, state);
    // An empty result means the block was no longer these eggs or its removal was refused, so the
    // held bucket is left untouched.
    if (filled.isEmpty()) return InteractionResult.FAIL;

    // createFilledResult swaps the held bucket for the filled one.
    player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, filled));
    player.awardStat(Stats.ITEM_USED.get(suppliesWater ? Items.WATER_BUCKET : Items.BUCKET));
    world.playSound(null, pos, SoundEvents.BUCKET_FILL_FISH, SoundSource.PLAYERS, 1.0f, 1.0f);
    world.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
    if (player instanceof ServerPlayer serverPlayer) {
      CriteriaTriggers.FILLED_BUCKET.trigger(serverPlayer, filled);
    }
    return InteractionResult.SUCCESS;
  }

  @Override
  protected void randomTick(final BlockState state, final ServerLevel world,
                            final BlockPos pos, final RandomSource random) {
    // The state is read again, and eggs that are not waterlogged never advance.
    final BlockState current = world.getBlockState(pos);
    if (!current.is(this) || !current.getValue(WATERLOGGED) ||
        !(world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs)) return;

    // The stored counter stays in 0..9, and the action fires on the tenth counted tick. For
    // example, a stored 9 gives 10 here, and the block advances or hatches.
    final int selections = eggs.getRandomTickSelections() + 1;
    if (selections < 10) {
      eggs.setRandomTickSelections(selections);
      return;
    }

    // Storing 9 before acting means that if the swap or hatch fails, the very next random tick
    // tries again.
    eggs.setRandomTickSelections(9);
    if (stage < 2) {
      // The new stage's block entity is zeroed explicitly, so the next stage again needs ten
      // counted ticks.
      if (world.setBlockAndUpdate(pos, GiantSquidNursery.eggBlock(stage + 1).defaultBlockState()) &&
          world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity next) {
        next.setRandomTickSelections(0);
      }
    } else {
      // Stage 2 is the last, so it hatches instead of advancing.
      hatch(world, pos, current);
    }
  }

  /**
   * Builds the fry, sets it persistent, and centres it just above the block floor. If creation
   * returns null, nothing changes and the counter left at 9 retries hatching on the next random
   * tick.
   */
  private void hatch(final ServerLevel world, final BlockPos pos, final BlockState state) {
    final GiantSquidFryEntity fry = GiantSquidNursery.FRY.create(world, EntitySpawnReason.BREEDING);
    if (fry == null) return;
    fry.setAge(-72000);
    fry.setPersistenceRequired();
    fry.setPos(pos.getX() + 0.5, pos.getY() + 0.15, pos.getZ() + 0.5);

    // If the block change is denied, leave the eggs; if the fry cannot be added, put them back.
    if (!world.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState())) return;
    if (!world.addFreshEntity(fry)) {
      // The waterlogged state captured in randomTick is restored with its counter at 9, so
      // hatching is attempted again next time.
      world.setBlockAndUpdate(pos, state);
      if (world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity restored) {
        restored.setRandomTickSelections(9);
      }
      return;
    }
    // Sound and bubbles only follow a successful spawn.
    world.playSound(null, pos, SoundEvents.FROGSPAWN_HATCH, SoundSource.BLOCKS, 0.55f, 0.8f);
    world.sendParticles(ParticleTypes.BUBBLE, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
        10, 0.2, 0.15, 0.2, 0.02);
  }

  @Override
  public ItemStack pickupBlock(final LivingEntity collector, final LevelAccessor world,
                               final BlockPos pos, final BlockState state) {
    // Nothing is picked up unless the position still holds this block and it is waterlogged.
    if (!world.getBlockState(pos).is(this)) return ItemStack.EMPTY;
    final BlockState current = world.getBlockState(pos);
    if (!current.getValue(WATERLOGGED)) return ItemStack.EMPTY;
    // With a null collector only the water is drained, and the eggs stay as a dry block. Progress
    // is read before the state change and written back after it. The dry counter starts at 0, so
    // the ticker's countdown to DRY_DEATH_TICKS begins fresh.
    if (collector == null) {
      final int progress = world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs ?
          eggs.getRandomTickSelections() : 0;
      if (!world.setBlock(pos, current.setValue(WATERLOGGED, false), Block.UPDATE_ALL)) {
        return ItemStack.EMPTY;
      }
      if (world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs) {
        eggs.setRandomTickSelections(progress);
        eggs.setDryTicks(0);
      }
      return new ItemStack(Items.WATER_BUCKET);
    }
    // Any non-null collector takes the eggs themselves rather than the water.
    return collectEggs(world, pos);
  }

  /**
   * The bucket matches this block's stage. Its custom-data keys are the ones
   * GiantSquidEggBlockEntity saves and GiantSquidEggBucketItem.checkExtraContent reads back, and
   * the dry count is always stored as 0.
   */
  private ItemStack collectEggs(final LevelAccessor world, final BlockPos pos) {
    final BlockState current = world.getBlockState(pos);
    if (!current.is(this)) return ItemStack.EMPTY;
    final int selections = world.getBlockEntity(pos) instanceof GiantSquidEggBlockEntity eggs ?
        eggs.getRandomTickSelections() : 0;
    final ItemStack result = new ItemStack(GiantSquidNursery.eggBucket(stage));
    CustomData.update(DataComponents.CUSTOM_DATA, result, data -> {
      data.putInt("SquidEggRandomTicks", selections);
      data.putInt("SquidEggDryTicks", 0);
    });
    // Waterlogged eggs leave water, dry ones leave air. If the block change is refused, the bucket
    // is discarded and the caller fails.
    final BlockState remaining = current.getValue(WATERLOGGED) ?
        Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    return world.setBlock(pos, remaining, Block.UPDATE_ALL) ? result : ItemStack.EMPTY;
  }

  @Override
  public Optional<SoundEvent> getPickupSound() {
    return Optional.of(SoundEvents.BUCKET_FILL_FISH);
  }
}
