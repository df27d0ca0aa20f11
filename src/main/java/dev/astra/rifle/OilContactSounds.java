/*
 * Rate-limits the oil–lava hiss: play() keeps one map per level from section key to last game tick
 * and plays the fire-extinguish sound only when allow() accepts. Levels are held as weak keys, so
 * a level no longer referenced elsewhere drops its map; clear() empties all of them.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class OilContactSounds {
	public static final float VOLUME = 0.16F;
	public static final int COOLDOWN_TICKS = 10;

	private static final Map<ServerLevel, Map<Long, Long>> TIMES = new WeakHashMap<>();

	private static long key(int x, int y, int z) {
		return net.minecraft.core.BlockPos.asLong(x, y, z);
	}

	/**
	 * Allows one sound per 16-block section and its neighbours every ten game
	 * ticks; entries stamped later than the current tick are ignored.
	 */
	public static boolean allow(Map<Long, Long> times, BlockPos pos, long tick) {
		// Coordinates become 16-block section indices; floorDiv keeps negatives right, so y=-5
		// gives -1, not 0.
		int x = Math.floorDiv(pos.getX(), 16);
		int y = Math.floorDiv(pos.getY(), 16);
		int z = Math.floorDiv(pos.getZ(), 16);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					Long previous = times.get(key(x + dx, y + dy, z + dz));
					// With a stamp at tick 100, tick 105 is refused and tick 110 is allowed.
					if (previous != null && tick >= previous
							&& tick - previous < COOLDOWN_TICKS) return false;
				}
			}
		}
		// Above 256 entries, expired and future-stamped entries are pruned before the new stamp is
		// stored.
		if (times.size() > 256) {
			times.entrySet().removeIf(e -> tick < e.getValue()
					|| tick - e.getValue() >= COOLDOWN_TICKS);
		}
		times.put(key(x, y, z), tick);
		return true;
	}

	public static void play(ServerLevel world, BlockPos pos) {
		if (allow(TIMES.computeIfAbsent(world, ignored -> new HashMap<>()), pos,
				world.getGameTime())) {
			world.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
					VOLUME, 0.7F);
		}
	}

	public static void clear() {
		TIMES.clear();
	}

}
