/*
 * Registers milk and liquid rubber, each as a source and a flowing fluid, plus a liquid block for
 * each source. It also handles pouring milk from a held bucket. pourMilk turns the player's view
 * into a target block next to the face they are looking at, and checks permissions. It then places
 * milk through placeMilk and turns the held item into its emptied form. The public two-argument
 * placeMilk lets other code place milk without a player.
 */
package dev.astra.rifle;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class PourableLiquids {
  /**
   * The two booleans given to PourableFluid say whether the fluid is milk and whether it is the
   * flowing form.
   */
  public static final FlowingFluid MILK = fluid("milk", true, false);
  public static final FlowingFluid FLOWING_MILK = fluid("flowing_milk", true, true);
  public static final FlowingFluid RUBBER = fluid("liquid_rubber", false, false);
  public static final FlowingFluid FLOWING_RUBBER = fluid("flowing_liquid_rubber", false, true);
  /**
   * The blocks are declared after the fluids because static fields initialize in order and each
   * block needs its source fluid to exist.
   */
  public static final LiquidBlock MILK_BLOCK = block("milk", MILK);
  public static final LiquidBlock RUBBER_BLOCK = block("liquid_rubber", RUBBER);

  private static FlowingFluid fluid(String id, boolean milk, boolean flow) {
    return Registry.register(BuiltInRegistries.FLUID, AstraRifle.id(id),
        new PourableFluid(milk, flow));
  }

  private static LiquidBlock block(String id, FlowingFluid fluid) {
    return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(id),
        new LiquidBlock(fluid, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
            .setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(id)))));
  }

  public static void initialize() {
  }

  public static InteractionResult pourMilk(Level world, Player user, InteractionHand hand) {
    ItemStack stack = user.getItemInHand(hand);
    // The ray stops at the player's block reach and passes through fluids, because includeFluids
    // is false.
    HitResult result = user.pick(user.blockInteractionRange(), 1.0F, false);
    if (!(result instanceof BlockHitResult hit) || result.getType() != HitResult.Type.BLOCK) {
      return InteractionResult.PASS;
    }
    // Milk goes into the block next to the face that was hit, as a bucket places fluid.
    BlockPos target = hit.getBlockPos().relative(hit.getDirection());
    if (!world.mayInteract(user, hit.getBlockPos()) || !user.mayUseItemAt(target, hit.getDirection(), stack)) {
      return InteractionResult.FAIL;
    }
    if (!placeMilk(world, target, user)) {
      return InteractionResult.FAIL;
    }
    if (user instanceof ServerPlayer player) {
      CriteriaTriggers.PLACED_BLOCK.trigger(player, target, stack);
    }
    user.awardStat(Stats.ITEM_USED.get(Items.MILK_BUCKET));
    // The held stack is swapped for what BucketItem.getEmptySuccessItem gives, through
    // ItemUtils.createFilledResult.
    return InteractionResult.SUCCESS.heldItemTransformedTo(
        ItemUtils.createFilledResult(stack, user, BucketItem.getEmptySuccessItem(stack, user)));
  }

  public static boolean placeMilk(Level world, BlockPos pos) {
    // A null player means that no client is excluded from the sounds, so every nearby player hears
    // them.
    return placeMilk(world, pos, null);
  }

  private static boolean placeMilk(Level world, BlockPos pos, Player user) {
    BlockState state = world.getBlockState(pos);
    boolean replaceable = state.canBeReplaced(MILK);
    // The target must be air or a block that milk can replace, such as grass; anything else fails
    // and nothing changes.
    if (!state.isAir() && !replaceable) {
      return false;
    }
    // This branch needs both a dimension where water evaporates and milk tagged as water. Then the
    // milk hisses away, and the method still returns true, so the bucket is emptied without
    // placing anything. The pitch is 2.6 plus a value between -0.8 and 0.8, so it falls between
    // 1.8 and 3.4.
    if (world.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos) && MILK.is(FluidTags.WATER)) {
      world.playSound(user, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.5F,
          2.6F + (world.getRandom().nextFloat() - world.getRandom().nextFloat()) * 0.8F);
      for (int i = 0; i < 8; i++) {
        world.addParticle(ParticleTypes.LARGE_SMOKE, pos.getX() + Math.random(),
            pos.getY() + Math.random(), pos.getZ() + Math.random(), 0.0, 0.0, 0.0);
      }
      return true;
    }
    // Only the server breaks a replaceable non-liquid block, with drops, so items are not spawned
    // twice.
    if (!world.isClientSide() && replaceable && !state.liquid()) {
      world.destroyBlock(pos, true);
    }
    // Flag 11 updates neighbours, sends the change to clients, and redraws at once. If setBlock
    // changes nothing, this still counts as success when the spot already held a source fluid.
    if (!world.setBlock(pos, MILK.defaultFluidState().createLegacyBlock(), 11)
        && !state.getFluidState().isSource()) {
      return false;
    }
    world.playSound(user, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
    world.gameEvent(user, GameEvent.FLUID_PLACE, pos);
    return true;
  }
}
