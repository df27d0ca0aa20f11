/*
 * Registers source and flowing fluids for milk and liquid rubber, plus one liquid block per source
 * that copies water's block properties. pourMilk handles a milk-bucket use. It ray-picks the block
 * face the player looks at and checks permissions on the clicked block and the cell in front of
 * it. It places milk there, records the trigger and stat, and returns an emptied bucket. placeMilk
 * does the placement itself: it fizzles where water evaporates, drops a replaceable block first
 * and updates clients and neighbours.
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
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Source and flowing plain fluids for pourable food and raw rubber. */
public final class PourableLiquids {
	/**
	 * Fluids are declared before blocks so MILK and RUBBER are already registered when the liquid
	 * blocks are built from them.
	 */
	public static final FlowingFluid MILK = register("milk", true, false);
	public static final FlowingFluid FLOWING_MILK = register("flowing_milk", true, true);
	public static final FlowingFluid RUBBER = register("liquid_rubber", false, false);
	public static final FlowingFluid FLOWING_RUBBER = register("flowing_liquid_rubber", false, true);

	public static final LiquidBlock MILK_BLOCK = register("milk", MILK);
	public static final LiquidBlock RUBBER_BLOCK = register("liquid_rubber", RUBBER);

	private static FlowingFluid register(String id, boolean milk, boolean flow) {
		return Registry.register(BuiltInRegistries.FLUID, AstraRifle.id(id), new PourableFluid(milk, flow));
	}

	private static LiquidBlock register(String id, FlowingFluid fluid) {
		return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(id), new LiquidBlock(fluid,
				BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
					.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(id)))));
	}

	/**
	 * Calling this empty method forces class initialization, which runs every static registration
	 * above.
	 */
	public static void initialize() {
	}

	public static InteractionResult pourMilk(Level world, Player user, InteractionHand hand) {
		var stack = user.getItemInHand(hand);
		// The false argument makes the pick pass through fluids, so a milk surface is not hit as a
		// block.
		var result = user.pick(user.blockInteractionRange(), 1.0F, false);
		if (!(result instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
			return InteractionResult.PASS;
		}
		// Milk goes into the cell in front of the clicked face, not into the clicked block.
		var target = hit.getBlockPos().relative(hit.getDirection());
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
		// The held stack is swapped for the emptied-bucket result only after a placement has
		// succeeded.
		return InteractionResult.SUCCESS.heldItemTransformedTo(
				ItemUtils.createFilledResult(stack, user, BucketItem.getEmptySuccessItem(stack, user)));
	}

	/**
	 * This entry point has no player, so sounds and the game event are sent with no source entity.
	 */
	public static boolean placeMilk(Level world, BlockPos pos) {
		return placeMilk(world, pos, null);
	}

	private static boolean placeMilk(Level world, BlockPos pos, Player user) {
		var state = world.getBlockState(pos);
		var replaceable = state.canBeReplaced(MILK);
		// Only air or a state that milk may replace can take the fluid, and anything else fails
		// without side effects.
		if (!state.isAir() && !replaceable) {
			return false;
		}
		// Where water evaporates and milk carries the water tag, the pour still counts as done: it
		// plays hiss and smoke, places nothing and returns true.
		if (world.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos)
				&& MILK.is(FluidTags.WATER)) {
			world.playSound(user, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.5F,
					2.6F + (world.getRandom().nextFloat() - world.getRandom().nextFloat()) * 0.8F);
			for (int i = 0; i < 8; i++) {
				world.addParticle(ParticleTypes.LARGE_SMOKE, pos.getX() + Math.random(), pos.getY() + Math.random(),
						pos.getZ() + Math.random(), 0.0D, 0.0D, 0.0D);
			}
			return true;
		}
		// Only the server breaks a replaceable solid block, dropping its items, and liquids are
		// simply overwritten.
		if (!world.isClientSide() && replaceable && !state.liquid()) {
			world.destroyBlock(pos, true);
		}
		// Flag 11 combines neighbour updates, client sync and immediate rerender. A failed set
		// still counts as success when the cell already held a source fluid.
		if (!world.setBlock(pos, MILK.defaultFluidState().createLegacyBlock(), 11)
				&& !state.getFluidState().isSource()) {
			return false;
		}
		world.playSound(user, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
		world.gameEvent(user, GameEvent.FLUID_PLACE, pos);
		return true;
	}
}
