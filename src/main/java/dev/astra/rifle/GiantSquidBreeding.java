/*
 * Holds one giant squid's breeding state: a desire from 0 to 100 and a counter of ticks spent near
 * partners. Meals add desire. tickServer finds adult partners in water within 16 blocks, lays eggs
 * once both squid are at 100, and otherwise nudges desire by a random amount every 24,000 counted
 * ticks. findEggPosition picks the egg spot, and GiantSquidNursery decides whether it is valid egg
 * water. write and read save both values and clamp them on load.
 */
package dev.astra.rifle;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GiantSquidBreeding {
	public static final int UPDATE_INTERVAL_TICKS = 24_000;
	public static final double PARTNER_DISTANCE = 16.0;
	public static final int FOOD_DESIRE = 10;
	private static final String DESIRE_KEY = "SquidBreedingDesire";
	private static final String PROXIMITY_KEY = "SquidBreedingProximityTicks";
	private final GiantSquidEntity owner;
	private int desire;
	private int proximityTicks;

	public GiantSquidBreeding(GiantSquidEntity owner) { this.owner = owner; }
	public int getDesire() { return desire; }
	public int getProximityTicks() { return proximityTicks; }

	public void onMeal() {
		if (!(owner.level() instanceof ServerLevel) || !owner.isAlive() || owner.isBaby()) return;
		// Example: desire 95 after a meal becomes 100, not 105.
		desire = Mth.clamp(desire + FOOD_DESIRE, 0, 100);
	}

	private static boolean canReproduce(GiantSquidEntity squid) {
		return squid.isAlive() && !squid.isBaby() && squid.isInWater();
	}

	public void tickServer() {
		if (!(owner.level() instanceof ServerLevel world) || !canReproduce(owner)) return;
		// The inflated box only narrows the search; the squared-distance test makes the range a
		// sphere of radius 16.
		List<GiantSquidEntity> partners = world.getEntitiesOfClass(GiantSquidEntity.class,
			owner.getBoundingBox().inflate(PARTNER_DISTANCE),
			squid -> squid != owner && canReproduce(squid) && owner.distanceToSqr(squid) <= PARTNER_DISTANCE * PARTNER_DISTANCE);
		if (partners.isEmpty()) return;
		// Nearest partners come first, with UUID breaking ties so the order does not depend on
		// entity list order.
		partners.sort(Comparator.<GiantSquidEntity>comparingDouble(owner::distanceToSqr).thenComparing(GiantSquidEntity::getUUID));

		// Eggs do not depend on random desire polling once both adults are fully desired.
		if (hasReadyPartner(partners)) {
			tryLayEggs(world, partners);
			return;
		}

		// The counter only advances on ticks where a partner is near but no pair is ready yet.
		if (++proximityTicks >= UPDATE_INTERVAL_TICKS) {
			proximityTicks = 0;
			// The count includes the owner itself and nearby fry, so crowded means the owner plus
			// at least four others.
			boolean crowded = countNearbySquid(world) > 4;
			// When crowded the change is -20 to +5, otherwise -10 to +20.
			int change = crowded ? owner.getRandom().nextInt(26) - 20 : owner.getRandom().nextInt(31) - 10;
			desire = Mth.clamp(desire + change, 0, 100);
		}
		// Checked again because the random change may have just brought desire to 100.
		if (hasReadyPartner(partners)) tryLayEggs(world, partners);
	}

	public int countNearbySquid(ServerLevel world) {
		if (owner.level() != world) return 0;
		var box = owner.getBoundingBox().inflate(PARTNER_DISTANCE);
		int adults = world.getEntitiesOfClass(GiantSquidEntity.class, box,
			squid -> squid.isAlive() && owner.distanceToSqr(squid) <= PARTNER_DISTANCE * PARTNER_DISTANCE).size();
		int fry = world.getEntitiesOfClass(GiantSquidFryEntity.class, box,
			squid -> squid.isAlive() && owner.distanceToSqr(squid) <= PARTNER_DISTANCE * PARTNER_DISTANCE).size();
		return adults + fry;
	}

	private boolean hasReadyPartner(List<GiantSquidEntity> partners) {
		return desire == 100 && partners.stream().anyMatch(squid -> squid.getBreedingState().desire == 100);
	}

	private void tryLayEggs(ServerLevel world, List<GiantSquidEntity> partners) {
		for (var partner : partners) {
			var other = partner.getBreedingState();
			// Only the squid with the smaller UUID lays, so when both partners tick, the pair
			// produces one clutch rather than two.
			if (other.desire < 100 || owner.getUUID().compareTo(partner.getUUID()) >= 0) continue;
			// The egg spot is searched around a randomly chosen parent of the pair.
			var parent = owner.getRandom().nextBoolean() ? this : other;
			var chosen = parent.findEggPosition(world);
			if (chosen == null || !GiantSquidNursery.isEggWater(world, chosen)) continue;
			// If the block cannot be placed, the next partner is tried, and desire is reset only
			// after a successful placement.
			if (!world.setBlock(chosen, GiantSquidNursery.eggBlock(0).defaultBlockState(), Block.UPDATE_ALL)) continue;
			desire = 0;
			proximityTicks = 0;
			other.desire = 0;
			other.proximityTicks = 0;
			for (var parentSquid : List.of(owner, partner)) {
				world.sendParticles(ParticleTypes.HEART, parentSquid.getX(), parentSquid.getY() + parentSquid.getBbHeight() * 0.65,
					parentSquid.getZ(), 5, parentSquid.getBbWidth() * 0.18, 0.2, parentSquid.getBbWidth() * 0.18, 0.02);
			}
			return;
		}
	}

	/** Picks the deepest loaded egg-water position resting on a sturdy floor, breaking ties randomly. */
	public BlockPos findEggPosition(ServerLevel world) {
		if (owner.level() != world) return null;
		var origin = owner.blockPosition();
		BlockPos best = null;
		int bestY = Integer.MAX_VALUE, matches = 0;
		for (int dx = -16; dx <= 16; ++dx) for (int dz = -16; dz <= 16; ++dz) {
			int x = origin.getX() + dx, z = origin.getZ() + dz;
			// getChunkNow returns null for unloaded chunks, so the scan never loads chunks.
			if (world.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) continue;
			int y = origin.getY();
			var cursor = new BlockPos.MutableBlockPos(x, y, z);
			if (!world.getFluidState(cursor).is(FluidTags.WATER)) continue;
			// The descent goes down through water until a block with a sturdy top face, the world
			// bottom or non-water is reached.
			while (y >= world.getMinY() && !world.getBlockState(cursor.setY(y)).isFaceSturdy(world, cursor, Direction.UP)
				&& world.getFluidState(cursor).is(FluidTags.WATER)) --y;
			// A column whose descent left the water or passed the bottom without finding a sturdy
			// floor is skipped.
			if (y < world.getMinY() || !world.getBlockState(cursor.setY(y)).isFaceSturdy(world, cursor, Direction.UP)) continue;
			var candidate = cursor.above();
			if (!GiantSquidNursery.isEggWater(world, candidate)) continue;
			if (candidate.getY() < bestY) {
				bestY = candidate.getY();
				best = candidate.immutable();
				matches = 1;
			} else if (candidate.getY() == bestY && owner.getRandom().nextInt(++matches) == 0) best = candidate.immutable();
		}
		if (best != null) return best;

		// Otherwise pick a random egg-water block within range of the owner.
		BlockPos fallback = null;
		int candidates = 0;
		for (int dx = -16; dx <= 16; ++dx) for (int dz = -16; dz <= 16; ++dz) {
			int x = origin.getX() + dx, z = origin.getZ() + dz;
			if (world.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) continue;
			for (int dy = -8; dy <= 8; ++dy) {
				var candidate = new BlockPos(x, origin.getY() + dy, z);
				if (candidate.getY() < world.getMinY() || candidate.getY() > world.getMaxY()
					|| !GiantSquidNursery.isEggWater(world, candidate)) continue;
				if (owner.getRandom().nextInt(++candidates) == 0) fallback = candidate;
			}
		}
		// Returns null when no egg water exists in range, which makes tryLayEggs move to the next
		// partner.
		return fallback;
	}

	public void write(ValueOutput output) {
		output.putInt(DESIRE_KEY, desire);
		output.putInt(PROXIMITY_KEY, proximityTicks);
	}

	public void read(ValueInput input) {
		desire = Mth.clamp(input.getIntOr(DESIRE_KEY, 0), 0, 100);
		// Capping at 23,999 keeps the counter below the interval, so the next counted tick
		// triggers the desire update.
		proximityTicks = Mth.clamp(input.getIntOr(PROXIMITY_KEY, 0), 0, UPDATE_INTERVAL_TICKS - 1);
	}
}
