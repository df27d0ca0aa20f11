/*
 * Holds the oil-field biome key and a locator that finds the biome by enumerating large oil fields
 * near an origin rather than searching the climate grid. enabled() limits the feature to the
 * overworld and turns it off when the yueyue.disableLargeOil property is true.
 */
package dev.astra.rifle;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/** Oil-field biome; the vanilla climate and structure biome source remains unchanged. */
public final class OilBiomes {
	public static final ResourceKey<Biome> KEY =
			ResourceKey.create(Registries.BIOME, AstraRifle.id("oil_field"));

	public static boolean enabled(ServerLevel world) {
		return world.dimension() == Level.OVERWORLD
				&& !Boolean.getBoolean("yueyue.disableLargeOil");
	}
	/**
	 * Returns the nearest sampled point, inside a large field and within radius, whose stored
	 * biome is the oil field, or null if there is none.
	 */
	public static Pair<BlockPos, Holder<Biome>> locate(ServerLevel world, BlockPos origin,
			int radius) {
		ArrayList<BlockPos> candidates = new ArrayList<>();
		int cell = 2048;
		// Covers every 2048-block cell overlapping the square around origin; for x=100 and radius
		// 3000 that is floorDiv(-2900,2048)=-2 through floorDiv(3100,2048)=1.
		for (int cellX = Math.floorDiv(origin.getX() - radius, cell); cellX <= Math.floorDiv(
				origin.getX() + radius, cell); cellX++) {
			for (int cellZ = Math.floorDiv(origin.getZ() - radius, cell); cellZ <= Math.floorDiv(
					origin.getZ() + radius, cell); cellZ++) {
				LargeOilFieldFeature.Field f = LargeOilFieldFeature.field(world.getSeed(),
						cellX, cellZ);
				if (f == null) continue;
				// Samples every 32 blocks, at least 16 in from each edge, starting on a multiple
				// of 4 so the point sits on a biome-cell boundary; minX=1001 starts at 1020.
				for (int x = (f.minX() + 16 + 3) & ~3; x <= f.maxX() - 16; x += 32) {
					for (int z = (f.minZ() + 16 + 3) & ~3; z <= f.maxZ() - 16; z += 32) {
						if (!f.contains(x, -28, z)) continue;
						BlockPos p = new BlockPos(x, -28, z);
						// Long arithmetic keeps squared distances from overflowing int at large
						// coordinates.
						long dx = (long) x - origin.getX(), dz = (long) z - origin.getZ();
						if (dx * dx + dz * dz <= (long) radius * radius
								&& world.getWorldBorder().isWithinBounds(p)) {
							candidates.add(p);
						}
					}
				}
			}
		}
		candidates.sort(Comparator.comparingDouble(p -> {
			double dx = (double) p.getX() - origin.getX(), dz = (double) p.getZ() - origin.getZ();
			return dx * dx + dz * dz;
		}));
		for (BlockPos p : candidates) {
			// Reads the biome actually stored in the chunk, trying candidates nearest first, so
			// only columns generated as oil field count.
			LevelChunk chunk = world.getChunk(p.getX() >> 4, p.getZ() >> 4);
			Holder<Biome> biome = chunk.getNoiseBiome(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2);
			if (biome.is(KEY)) return Pair.of(p, biome);
		}
		return null;
	}
}
