/*
 * Makes a whale, white shark or giant squid go for the nearest reachable food item lying in water
 * and eat it. canUse scans a 16 by 8 by 16 box at most once per 10 ticks and picks the closest
 * item that both the body centre and the mouth can see. tick steers by setting velocity directly
 * while navigation is held in wait. baseTick must run every tick to count down the scan delay and
 * the post-meal cooldown; the cooldown is also saved and reloaded. For squid, afterSquidAiStep
 * puts back the velocity chosen in tick.
 */
package dev.astra.rifle;

import dev.astra.rifle.mixin.MarineItemTargetAccessor;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Lets marine mobs swim to and eat food items dropped in water. */
final class MarineDroppedFoodGoal extends Goal {
	private final Mob mob;
	private ItemEntity food;
	/**
	 * Ticks before the mob may seek food again after a meal: 24 for sharks, 40 otherwise.
	 */
	private int cooldown;
	/**
	 * Ticks before canUse may run another item search.
	 */
	private int nextScan;
	private Vec3 squidVelocity;
	/**
	 * Yaw toward the food, fixed when the goal starts.
	 */
	private float intakeYaw;

	MarineDroppedFoodGoal(Mob mob) {
		this.mob = mob;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	void baseTick() {
		if (this.cooldown > 0) this.cooldown--;
		if (this.nextScan > 0) this.nextScan--;
	}

	int cooldown() {
		return this.cooldown;
	}

	boolean seeking() {
		return this.food != null;
	}

	void write(ValueOutput out) {
		out.putInt("DroppedFoodCooldown", this.cooldown);
	}

	void read(ValueInput in) {
		// Clamped to 0..40, the largest cooldown tick sets.
		this.cooldown = Mth.clamp(in.getIntOr("DroppedFoodCooldown", 0), 0, 40);
	}

	private boolean ready() {
		// Needs the server side, a living mob with AI, in water and without an attack target; mob
		// types other than the three below never qualify.
		if (!(this.mob.level() instanceof ServerLevel) || !this.mob.isAlive() || this.mob.isNoAi() || !this.mob.isInWater() || this.mob.getTarget() != null) {
			return false;
		}
		if (this.mob instanceof WhaleEntity whale) {
			return !whale.isStranded()
				&& !whale.isInLove()
				&& whale.getAirSupply() > whale.getMaxAirSupply() / 4
				&& whale.getCarriedLiverCount() == 0
				&& whale.getFeedingAnimation(0.0F) == 0.0F
				&& !whale.needsOwnerReturn();
		}
		if (this.mob instanceof WhiteSharkEntity shark) {
			return !shark.isStranded() && !shark.isInLove() && !shark.isFleeingOrca();
		}
		// Squid also need water at their mid-height.
		return this.mob instanceof GiantSquidEntity
			&& this.mob.level().getFluidState(BlockPos.containing(this.mob.position().add(0.0D, this.mob.getBbHeight() * 0.5D, 0.0D)))
				.is(FluidTags.WATER);
	}

	boolean validFood(ItemEntity item) {
		// Items are skipped during pickup delay, when the accessor already reports a target, or
		// when they are not in a water block.
		if (!item.isAlive() || item.getItem().isEmpty() || item.hasPickUpDelay()
			|| ((MarineItemTargetAccessor) item).yueyue$getTarget() != null
			|| !this.mob.level().getFluidState(item.blockPosition()).is(FluidTags.WATER)) {
			return false;
		}
		ItemStack stack = item.getItem();
		if (this.mob instanceof WhaleEntity whale) return whale.isFood(stack) && whale.canSeekDroppedFoodAt(item.position());
		if (this.mob instanceof WhiteSharkEntity shark) return shark.isFood(stack);
		return this.mob instanceof GiantSquidEntity squid && squid.isDroppedFood(stack);
	}

	private Vec3 mouth() {
		if (this.mob instanceof WhaleEntity whale) return whale.mouthPosition();
		if (this.mob instanceof WhiteSharkEntity shark) return shark.mouthPosition();
		return ((GiantSquidEntity) this.mob).mouthPosition();
	}

	private boolean visible(ItemEntity item) {
		// Blocks stop the ray but fluids do not; it ends 0.1 above the item.
		return this.mob.level().clip(new ClipContext(
			this.mouth(), item.position().add(0.0D, 0.1D, 0.0D),
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.mob)).getType() == HitResult.Type.MISS;
	}

	private boolean reachable(ItemEntity item) {
		Vec3 center = this.mob.position().add(0.0D, this.mob.getBbHeight() * 0.5D, 0.0D);
		if (this.mob.level().clip(new ClipContext(
			center, item.position(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.mob))
			.getType() != HitResult.Type.MISS) return false;
		return this.visible(item);
	}

	@Override public boolean canUse() {
		if (this.cooldown > 0 || this.nextScan > 0 || !this.ready()) return false;
		this.nextScan = 10;
		// Sorting by distance first means the reachability raycasts stop at the nearest item that
		// passes.
		this.food = this.mob.level().getEntitiesOfClass(ItemEntity.class,
				this.mob.getBoundingBox().inflate(16.0D, 8.0D, 16.0D), this::validFood).stream()
			.sorted(Comparator.comparingDouble(this.mob::distanceToSqr))
			.filter(this::reachable).findFirst().orElse(null);
		return this.food != null;
	}

	@Override public boolean canContinueToUse() {
		// Drops the item once it is 40 or more blocks away, or no longer valid or reachable.
		return this.cooldown == 0 && this.ready() && this.food != null
			&& this.mob.distanceToSqr(this.food) < 40.0D * 40.0D
			&& this.validFood(this.food) && this.reachable(this.food);
	}

	@Override public void start() {
		if (this.mob instanceof GiantSquidEntity) {
			MarineSounds.voice(this.mob).play(this.mob, MarineSounds.Cue.HUNT);
		}
		Vec3 toward = this.food.position().subtract(this.mob.position());
		// Under 0.1 blocks of horizontal offset the angle is unstable, so the current yaw is kept;
		// otherwise atan2 in degrees minus 90 gives a yaw whose facing vector (-sin yaw, cos yaw)
		// points at the food.
		this.intakeYaw = toward.horizontalDistanceSqr() < 0.01D
			? this.mob.getYRot()
			: (float) (Math.atan2(toward.z, toward.x) * (180.0D / Math.PI)) - 90.0F;
	}

	@Override public void tick() {
		if (!this.canContinueToUse()) return;
		// Navigation and move control are paused so they do not overwrite the velocity set below.
		this.mob.getNavigation().stop();
		this.mob.getMoveControl().setWait();
		Vec3 direction = this.food.position().subtract(this.mob.position().add(0.0D, this.mob.getBbHeight() * 0.5D, 0.0D));
		if (!(this.mob instanceof GiantSquidEntity)) {
			// Turn toward the food and pitch so the mouth, not the body
			// centre, lines up with it; both angle and turn rate are clamped.
			this.mob.setYRot(Mth.approachDegrees(this.mob.getYRot(), this.intakeYaw, 4.0F));
			this.mob.yBodyRot = this.mob.getYRot();
			this.mob.setYHeadRot(this.mob.getYRot());
			double mouthErrorY = this.food.getY() + 0.1D - this.mouth().y;
			// Horizontal distance is floored at 1 so pitch does not swing steeply when the mob is
			// right over the food.
			float pitch = this.mob.getXRot() - (float) (Math.atan2(mouthErrorY, Math.max(1.0D, direction.horizontalDistance())) * (180.0D / Math.PI));
			this.mob.setXRot(Mth.approach(Mth.clamp(this.mob.getXRot(), -25.0F, 25.0F), Mth.clamp(pitch, -18.0F, 18.0F), 2.0F));
		}
		Vec3 mouth = this.mouth();
		Vec3 toFood = this.food.position().add(0.0D, 0.1D, 0.0D).subtract(mouth);
		// Eats once the mouth is within 1 block of the point 0.1 above the item and still has line
		// of sight.
		if (toFood.lengthSqr() <= 1.0D && this.visible(this.food)) {
			// One item is eaten; the stack shrinks, or is discarded when that was the last.
			ItemStack eaten = this.food.getItem().copyWithCount(1);
			ItemStack remaining = this.food.getItem().copy();
			remaining.shrink(1);
			if (remaining.isEmpty()) this.food.discard(); else this.food.setItem(remaining);
			if (this.mob instanceof WhaleEntity whale) whale.swallowDroppedFood(eaten);
			else if (this.mob instanceof WhiteSharkEntity shark) shark.swallowDroppedFood(eaten);
			else ((GiantSquidEntity) this.mob).swallowDroppedFood(eaten);
			((ServerLevel) this.mob.level()).sendParticles(new ItemParticleOption(ParticleTypes.ITEM, eaten.getItem()),
				mouth.x, mouth.y, mouth.z, 7, 0.15D, 0.12D, 0.15D, 0.03D);
			this.cooldown = this.mob instanceof WhiteSharkEntity ? 24 : 40;
			this.mob.heal(1.0F);
			// stop clears the target, so canContinueToUse fails from here on.
			this.stop();
			return;
		}
		double speed = this.mob instanceof WhiteSharkEntity ? 0.18D
			: this.mob instanceof GiantSquidEntity ? 0.13D : 0.15D;
		// Speed falls off near the food: at 0.5 blocks the step is 0.075, under every species cap.
		Vec3 velocity = toFood.normalize().scale(Math.min(speed, toFood.length() * 0.15D));
		// If the next position is not clear water, the mob holds still this tick.
		if (!MarineWaterRoutes.clearWaterAt(this.mob, this.mob.position().add(velocity))) {
			velocity = Vec3.ZERO;
		}
		this.mob.setDeltaMovement(velocity);
		this.squidVelocity = velocity;
	}

	/**
	 * tick runs every game tick, since the velocity is set afresh each time.
	 */
	@Override public boolean requiresUpdateEveryTick() {
		return true;
	}

	void afterSquidAiStep() {
		// Applies only while a target is held and the mob is still ready.
		if (this.seeking() && this.squidVelocity != null && this.ready()) {
			// Reapply the goal's velocity after the squid's own AI step.
			this.mob.setDeltaMovement(this.squidVelocity);
		}
	}

	@Override public void stop() {
		this.food = null;
		this.squidVelocity = null;
		this.mob.getMoveControl().setWait();
	}
}
