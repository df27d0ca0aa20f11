/*
 * A world-generation feature that turns still water sources near the sea floor into heavy water,
 * in a small disc around the origin. It reads the ocean-floor heightmap at the origin and picks a
 * radius of 1 to 3. For each column inside the circle, it tries two layers starting at that
 * column's floor height, in deep ocean biomes only. It reports success only when at least one
 * block changed.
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

public final class HeavyWaterFeature implements Feature {
    /**
     * The feature has no configuration, so the unit codec always builds a fresh instance.
     */
    public static final MapCodec<HeavyWaterFeature> CODEC = MapCodec.unit(HeavyWaterFeature::new);
    public MapCodec<HeavyWaterFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int floor = world.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX(), origin.getZ());
        // Gives up when the origin floor is above y 48 or sits on the world's lowest block.
        if (floor > 48 || floor < world.getMinY() + 1) return false;
        // nextInt(3) returns 0 to 2, so the radius ranges from 1 to 3.
        int radius = 1 + random.nextInt(3);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Keeps only columns inside the circle. With radius 2, offset (1,1) passes because
                // 2 <= 4, while (2,1) is skipped because 5 > 4.
                if (x * x + z * z > radius * radius) continue;
                int y = world.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX() + x, origin.getZ() + z);
                // Skips columns above y 48 or more than 3 blocks from the origin's floor, which
                // keeps the patch level.
                if (y > 48 || Math.abs(y - floor) > 3) continue;
                for (int layer = 0; layer < 2; layer++) {
                    pos.set(origin.getX() + x, y + layer, origin.getZ() + z);
                    if (!world.ensureCanWrite(pos) || !ThermonuclearTechnology.isDeepOcean(world.getBiome(pos))) continue;
                    BlockState state = world.getBlockState(pos);
                    // Only still water sources are replaced; flowing water and all other blocks
                    // are left as they are.
                    if (!state.is(Blocks.WATER) || !state.getFluidState().isSource()) continue;
                    // Flag 2 sends the change to clients without triggering neighbour updates.
                    world.setBlock(pos, ThermonuclearTechnology.HEAVY_WATER_BLOCK.defaultBlockState(), 2);
                    changed++;
                }
            }
        }
        return changed > 0;
    }
}
