/*
 * Places a small oil pool as a world-generation feature, only inside solid stone-like rock between
 * y -47 and 32. place picks a radius of 2 or 3, rejects the spot unless every block in a box one
 * wider than the pool and two blocks up and down is writable, fluid-free, block-entity-free,
 * full-collision and ore-replaceable, and then carves a round pool of two oil layers with an air
 * layer above.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class OilReservoirFeature implements Feature {
	public static final MapCodec<OilReservoirFeature> CODEC = MapCodec.unit(OilReservoirFeature::new);

	public MapCodec<OilReservoirFeature> codec() { return CODEC; }

	@Override public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		// The radius is drawn before the height test, so each call uses one random value even when
		// it returns false.
		var radius = 2 + random.nextInt(2);
		if (origin.getY() < -47 || origin.getY() > 32) return false;
		// The whole surrounding volume must be writable, solid, fluid-free ore-replaceable stone.
		for (var p : BlockPos.betweenClosed(origin.offset(-radius - 1, -2, -radius - 1), origin.offset(radius + 1, 2, radius + 1))) {
			// Scanning the pool plus a one-block ring and two layers above and below leaves the
			// carved pool enclosed by checked solid blocks.
			if (!world.ensureCanWrite(p) || world.isOutsideBuildHeight(p)) return false;
			var state = world.getBlockState(p);
			if (!state.getFluidState().isEmpty() || state.hasBlockEntity() || !state.isCollisionShapeFullBlock(world, p)) return false;
			if (!(state.is(BlockTags.STONE_ORE_REPLACEABLES) || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || state.is(EnchantedTnt.MINEABLE))) return false;
		}
		for (var x = -radius; x <= radius; x++)
			for (var z = -radius; z <= radius; z++) {
				// The round cut keeps 13 columns for radius 2 and 29 for radius 3.
				if (x * x + z * z > radius * radius) continue;
				// Flag 2 sends the change to clients without neighbour updates, so the new oil
				// does not get neighbour block updates while the feature is placed.
				world.setBlock(origin.offset(x, -1, z), Oil.BLOCK.defaultBlockState(), 2);
				world.setBlock(origin.offset(x, 0, z), Oil.BLOCK.defaultBlockState(), 2);
				world.setBlock(origin.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 2);
			}
		return true;
	}
}
