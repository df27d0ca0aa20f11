/*
 * Places an ore vein as a random walk of size steps from the origin, using only positions at or
 * below y −54. At each in-range, writable position it replaces the block with the first target
 * state that canPlaceOre accepts. It returns true only if at least one block was placed.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.AbstractOreFeature;
import net.minecraft.world.level.levelgen.feature.BlockReplacement;

public final class DeepUraniumFeature extends AbstractOreFeature {
    public static final MapCodec<DeepUraniumFeature> CODEC = makeCodec(DeepUraniumFeature::new);
    public DeepUraniumFeature(List<BlockReplacement> targets, int size, float air) { super(targets, size, air); }
    @Override public MapCodec<DeepUraniumFeature> codec() { return CODEC; }
    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        var pos = origin.mutable(); boolean placed = false;
        // An origin above the depth cutoff or outside build height places nothing.
        if (pos.getY() > -54 || level.isOutsideBuildHeight(pos)) return false;
        for (int i = 0; i < size; ++i) {
            if (pos.getY() <= -54 && !level.isOutsideBuildHeight(pos) && level.ensureCanWrite(pos)) {
                for (var target : targetStates) {
                    if (canPlaceOre(level.getBlockState(pos), level::getBlockState, random, target, pos)) {
                        level.setBlock(pos, target.state(), 2); placed = true; break;
                    }
                }
            }
            // The walk still moves after a rejected position, so later steps can come back into
            // range.
            pos.move(Direction.values()[random.nextInt(6)]);
        }
        return placed;
    }
}
