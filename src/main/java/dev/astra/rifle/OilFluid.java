/*
 * Defines oil as a source form and a flowing form sharing one base that ties both to the fluids,
 * block and bucket registered in Oil. Each fluid tick first checks for adjacent lava. If lava
 * touches the oil, the oil burns away into fire with particles, a rate-limited sound and damage to
 * nearby creatures, and normal flow is skipped. Otherwise vanilla FlowingFluid spreading runs with
 * oil's own slower, shorter settings.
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
	 * Two adjacent sources never form a new source, so oil cannot be multiplied the way water can.
	 */
	@Override
	protected boolean canConvertToSource(ServerLevel world) {
		return false;
	}

	/**
	 * Drops the items of whatever block the spreading oil is about to wash away, including
	 * block-entity contents when present.
	 */
	@Override
	protected void beforeDestroyingBlock(LevelAccessor world, BlockPos pos, BlockState state) {
		Block.dropResources(state, world, pos, state.hasBlockEntity() ? world.getBlockEntity(pos) : null);
	}

	@Override
	public int getSlopeFindDistance(LevelReader world) {
		return 3;
	}

	/**
	 * Level falls by 2 per block and holes are sought up to 3 blocks away, so oil spreads less far
	 * than water; it updates every 15 game ticks.
	 */
	@Override
	public int getDropOff(LevelReader world) {
		return 2;
	}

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

	/**
	 * No fluid may ever flow into an oil block, so water or lava cannot overwrite it.
	 */
	@Override
	public boolean canBeReplacedWith(FluidState state, BlockGetter world, BlockPos pos,
			Fluid fluid, Direction direction) {
		return false;
	}

	@Override
	public Optional<SoundEvent> getPickupSound() {
		return Optional.of(SoundEvents.BUCKET_FILL);
	}

	@Override
	public void tick(ServerLevel world, BlockPos pos, BlockState blockState, FluidState state) {
		// The early return matters: after a reaction the block is air or fire, and the flow logic
		// must not run on it.
		if (reactWithLava(world, pos)) return;
		super.tick(world, pos, blockState, state);
	}

	public static boolean reactWithLava(ServerLevel world, BlockPos pos) {
		// isSame accepts both forms, so flowing oil reacts as well as sources.
		if (!Oil.STILL.isSame(world.getFluidState(pos).getType())) return false;
		// A fire-spread radius of 0 turns the reaction off entirely.
		if (world.getGameRules().get(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER) == 0) return false;
		boolean lava = false;
		for (Direction side : Direction.values()) {
			if (world.getFluidState(pos.relative(side)).is(FluidTags.LAVA)) {
				lava = true;
				break;
			}
		}
		if (!lava) return false;
		world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
		// Fire is placed only where it could survive; otherwise the spot stays air.
		if (Blocks.FIRE.defaultBlockState().canSurvive(world, pos)) {
			world.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
		}
		world.sendParticles(ParticleTypes.FLAME,
				pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
				24, 0.35, 0.3, 0.35, 0.04);
		world.sendParticles(ParticleTypes.LARGE_SMOKE,
				pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
				18, 0.3, 0.3, 0.3, 0.035);
		OilContactSounds.play(world, pos);
		// The box is the block's cube grown by 3 in every direction, 7×7×7, and only living
		// entities that are still alive are hit.
		List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class,
				new AABB(pos).inflate(3.0), entity -> entity.isAlive());
		for (LivingEntity entity : victims) {
			entity.igniteForSeconds(8.0F);
			// Each victim is set alight for 8 seconds and takes 20 in-fire damage.
			entity.hurtServer(world, world.damageSources().inFire(), 20.0F);
		}
		return true;
	}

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
		/**
		 * Only the flowing form carries the LEVEL property, whose value getAmount reports; the
		 * source always reports 8.
		 */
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
