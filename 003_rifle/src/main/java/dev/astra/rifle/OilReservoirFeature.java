/*
 * Carves a small buried pool of oil during world generation, but only where a block of solid,
 * replaceable stone surrounds the whole site. place first checks every block in a box a little
 * larger than the pool and gives up on the first unsuitable one, so a rejected site gets no writes
 * at all. Only after that does it fill a disc two blocks deep with oil and clear the layer above
 * it to air.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class OilReservoirFeature implements Feature {
  public static final MapCodec<OilReservoirFeature> CODEC = MapCodec.unit(OilReservoirFeature::new);

  @Override
  public MapCodec<OilReservoirFeature> codec() {
    return CODEC;
  }

  @Override
  public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
    // The radius is 2 or 3.
    int radius = 2 + random.nextInt(2);
    // Origins below Y -47 or above 32 are rejected, which keeps reservoirs underground.
    if (origin.getY() < -47 || origin.getY() > 32) {
      return false;
    }

    // The box reaches one block past the disc on each side and two blocks above and below the
    // origin, while writes only touch Y -1 to +1. This leaves a shell of checked solid stone
    // around the oil. With radius 2 the box is 7×5×7, or 245 positions.
    for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius - 1, -2, -radius - 1),
        origin.offset(radius + 1, 2, radius + 1))) {
      if (!level.ensureCanWrite(pos) || level.isOutsideBuildHeight(pos)) {
        return false;
      }
      BlockState state = level.getBlockState(pos);
      // Nearby fluids, block entities or blocks that are not full cubes would let oil leak out or
      // destroy contents, so any of them cancels the site.
      if (!state.getFluidState().isEmpty() || state.hasBlockEntity() || !state.isCollisionShapeFullBlock(level, pos)) {
        return false;
      }
      if (!state.is(BlockTags.STONE_ORE_REPLACEABLES)
          && !state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
          && !state.is(EnchantedTnt.MINEABLE)) {
        return false;
      }
    }

    for (int x = -radius; x <= radius; x++) {
      for (int z = -radius; z <= radius; z++) {
        // This keeps cells within a circle. Radius 2 gives 13 columns and radius 3 gives 29.
        if (x * x + z * z > radius * radius) {
          continue;
        }
        // Flag 2 sends the change to clients without neighbour updates, so the oil does not start
        // flowing during generation.
        level.setBlock(origin.offset(x, -1, z), Oil.BLOCK.defaultBlockState(), 2);
        level.setBlock(origin.offset(x, 0, z), Oil.BLOCK.defaultBlockState(), 2);
        level.setBlock(origin.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 2);
      }
    }
    return true;
  }
}
