// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractOreFeature implements Feature {
    protected final List<BlockReplacement> targetStates;
    protected final int size;
    protected final float discardChanceOnAirExposure;

    protected AbstractOreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = targetStates; this.size = size; this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }

    protected static <T extends AbstractOreFeature> MapCodec<T> makeCodec(Function3<List<BlockReplacement>, Integer, Float, T> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                BlockReplacement.CODEC.listOf().fieldOf("targets").forGetter(f -> f.targetStates),
                Codec.intRange(0, 64).fieldOf("size").forGetter(f -> f.size),
                Codec.floatRange(0, 1).fieldOf("discard_chance_on_air_exposure").forGetter(f -> f.discardChanceOnAirExposure)).apply(i, factory));
    }

    public List<BlockReplacement> targetStates() { return targetStates; }
    public int size() { return size; }

    protected boolean canPlaceOre(BlockState state, Function<BlockPos, BlockState> getter, RandomSource random, BlockReplacement target, BlockPos.MutableBlockPos pos) {
        // Matches by block only and ignores the random, getter and air-exposure discard chance
        // that Minecraft's ore placement applies.
        return state.getBlock() == target.target().getBlock();
    }
}
