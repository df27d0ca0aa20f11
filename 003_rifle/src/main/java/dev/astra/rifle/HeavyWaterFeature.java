/*
 * Converts water source blocks on deep ocean floors into heavy water in a small disc around the
 * origin column. Nothing happens unless the floor heightmap at the origin is at or below Y 48.
 * Each column in a disc of radius 1 to 3 is checked against the origin's floor height, and the two
 * blocks starting at its heightmap value are replaced only while they are water sources in a deep
 * ocean biome.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Small patches of heavy water turning up on deep ocean floors. */
public final class HeavyWaterFeature implements Feature {
  public static final MapCodec<HeavyWaterFeature> CODEC = MapCodec.unit(HeavyWaterFeature::new);

  @Override
  public MapCodec<HeavyWaterFeature> codec() {
    return CODEC;
  }

  @Override
  public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) {
    int floor = world.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX(), origin.getZ());
    if (floor > 48 || floor < world.getMinY() + 1) {
      return false;
    }

    int radius = 1 + random.nextInt(3);
    int changed = 0;
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    for (int x = -radius; x <= radius; x++) {
      for (int z = -radius; z <= radius; z++) {
        // Keeps the patch round: with radius 2, offset (2,0) passes since 4 is not above 4, while
        // (2,1) gives 5 and is skipped.
        if (x * x + z * z > radius * radius) {
          continue;
        }
        int y = world.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX() + x, origin.getZ() + z);
        // Columns whose floor lies more than 3 blocks from the origin's floor are skipped, so a
        // patch stays on roughly level ground.
        if (y > 48 || Math.abs(y - floor) > 3) {
          continue;
        }

        for (int layer = 0; layer < 2; layer++) {
          pos.set(origin.getX() + x, y + layer, origin.getZ() + z);
          if (!world.ensureCanWrite(pos) || !ThermonuclearTechnology.isDeepOcean(world.getBiome(pos))) {
            continue;
          }
          BlockState state = world.getBlockState(pos);
          if (state.is(Blocks.WATER) && state.getFluidState().isSource()) {
            world.setBlock(pos, ThermonuclearTechnology.HEAVY_WATER_BLOCK.defaultBlockState(), 2);
            changed++;
          }
        }
      }
    }
    // Placement counts as a success only when at least one block was converted.
    return changed > 0;
  }
}
