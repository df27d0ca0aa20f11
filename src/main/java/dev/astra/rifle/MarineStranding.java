/*
 * Tracks how long a mob has been out of adequate water. While stranded it cancels breeding, gives
 * the mob a small hop every 80 ticks and, after a grace period, deals dry-out damage. tick() is
 * expected to run once per server tick, and any tick spent afloat resets the count. Only the
 * stranded tick count is saved.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

final class MarineStranding {
	/**
	 * ticks counts consecutive stranded ticks, and struggle counts down from 16 after each hop.
	 */
	private int ticks, struggle;
	boolean isStranded() { return ticks > 0; }
	int struggleTicks() { return struggle; }

	void tick(ServerLevel world, Mob mob) {
		if (struggle > 0) struggle--;
		if (!mob.isAlive() || sufficientlyAfloat(world, mob)) { ticks = 0; struggle = 0; return; }
		ticks++;
		if (mob instanceof Animal animal) animal.resetLove();
		// Hops happen on stranded ticks 1, 81, 161 and so on.
		if (ticks % 80 == 1) {
			struggle = 16;
			mob.setDeltaMovement(mob.getDeltaMovement().add((mob.getRandom().nextDouble() - 0.5D) * 0.015D, 0.015D, (mob.getRandom().nextDouble() - 0.5D) * 0.015D));
		}
		// Damage starts at tick 140 and repeats every 40 ticks, at 1 point each time (140, 180,
		// 220 and so on).
		if (ticks > 100 && (ticks - 100) % 40 == 0) mob.hurtServer(world, mob.damageSources().dryOut(), 1.0F);
	}

	/**
	 * An unloaded chunk under the body, or an unloaded sample block, counts as afloat, so a mob at
	 * the edge of loaded terrain is never stranded.
	 */
	private boolean sufficientlyAfloat(ServerLevel world, Mob mob) {
		if (!mob.isInWater()) return false;
		AABB box = mob.getBoundingBox();
		for (int x = Mth.floor(box.minX) >> 4; x <= Mth.floor(box.maxX) >> 4; x++)
			for (int z = Mth.floor(box.minZ) >> 4; z <= Mth.floor(box.maxZ) >> 4; z++)
				if (!world.hasChunk(x, z)) return true;
		// Nothing solid just below the body, so it is still swimming rather than resting on the ground.
		if (world.noCollision(mob, mob.getBoundingBox().move(0.0D, -0.15D, 0.0D))) return true;
		int wet = 0; double radius = mob.getBbWidth() * 0.35D;
		// Samples a 3-by-3 grid across 70% of the body width at two heights, 18 points in all. A
		// point counts as wet only if it lies below that block's water surface, and at least 12
		// must be wet.
		for (double dx : new double[]{-radius, 0.0D, radius}) for (double dz : new double[]{-radius, 0.0D, radius}) for (double dy : new double[]{0.15D, mob.getBbHeight() * 0.5D}) {
			BlockPos sampled = BlockPos.containing(mob.getX() + dx, mob.getY() + dy, mob.getZ() + dz);
			if (!world.hasChunkAt(sampled)) return true;
			FluidState fluid = world.getFluidState(sampled);
			if (fluid.is(FluidTags.WATER) && mob.getY() + dy < sampled.getY() + fluid.getHeight(world, sampled) + 1.0E-5D) wet++;
		}
		return wet >= 12;
	}

	void write(ValueOutput output) { output.putInt("MarineStrandedTicks", ticks); }
	/**
	 * The saved count is clamped to between 0 and 1,000,000. struggle is not saved, so it restarts
	 * at 0 after loading.
	 */
	void read(ValueInput input) { ticks = Mth.clamp(input.getIntOr("MarineStrandedTicks", 0), 0, 1_000_000); }
}
