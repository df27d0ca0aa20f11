// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class OreFeature extends AbstractOreFeature {
    public OreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) { super(targetStates, size, discardChanceOnAirExposure); }

    @Override public MapCodec<OreFeature> codec() { return makeCodec(OreFeature::new); }
    /**
     * Places nothing and reports failure; Minecraft's ore feature generates a vein here.
     */
    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) { return false; }
}
