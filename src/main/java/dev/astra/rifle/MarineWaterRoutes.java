/*
 * Checks whether a mob's bounding box can sit in water at a point, and along a straight line to a
 * destination. A point passes only if all chunks under the moved box are loaded, the box collides
 * with nothing, and water covers the samples at 0.30 blocks and at 80% of the body height.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Route-level swept water checks for marine navigation. */
final class MarineWaterRoutes {
	private MarineWaterRoutes() {}

	/** Whether a fully loaded, collision-free body can occupy this water sample. */
	static boolean clearWaterAt(Mob mob, Vec3 position) {
		Level world = mob.level();
		// The current box is shifted by the offset to the target, so its size stays the same.
		AABB destination = mob.getBoundingBox().move(position.subtract(mob.position()));
		for (int x = Mth.floor(destination.minX) >> 4; x <= Mth.floor(destination.maxX) >> 4; x++)
			for (int z = Mth.floor(destination.minZ) >> 4; z <= Mth.floor(destination.maxZ) >> 4; z++)
				if (!world.hasChunk(x, z)) return false;
		return world.noCollision(mob, destination)
			&& wetAt(mob, position.add(0.0D, 0.30D, 0.0D))
			&& wetAt(mob, position.add(0.0D, mob.getBbHeight() * 0.80D, 0.0D));
	}

	private static boolean wetAt(Mob mob, Vec3 sample) {
		BlockPos block = BlockPos.containing(sample);
		FluidState fluid = mob.level().getFluidState(block);
		// The small tolerance lets a sample exactly at the water surface count as wet.
		return fluid.is(FluidTags.WATER) && sample.y < block.getY() + fluid.getHeight(mob.level(), block) + 1.0E-5D;
	}

	static boolean clearRoute(Mob mob, Vec3 destination) {
		double distance = mob.position().distanceTo(destination);
		// Samples are spaced at most 2 blocks apart, and the start position itself is not checked.
		// For example, a distance of 5 gives 3 samples, at 1/3, 2/3 and the destination, while a
		// distance of 0 still checks the destination once.
		int samples = Math.max(1, (int) Math.ceil(distance / 2.0D));
		for (int step = 1; step <= samples; step++) {
			if (!clearWaterAt(mob, mob.position().lerp(destination, step / (double) samples))) return false;
		}
		return true;
	}
}
