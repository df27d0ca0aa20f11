// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.block.state.BlockState;

public record BlockReplacement(BlockState target, BlockState state) {
    public static final Codec<BlockReplacement> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockState.CODEC.fieldOf("target").forGetter(BlockReplacement::target),
            BlockState.CODEC.fieldOf("state").forGetter(BlockReplacement::state)).apply(i, BlockReplacement::new));
}
