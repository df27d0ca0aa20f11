// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface WeatheringCopper {
    /**
     * Starts empty in this stub, so getNext gives an empty result unless something fills the map,
     * unlike the game's prefilled copper chain.
     */
    Map<Block, Block> NEXT_BY_BLOCK = new HashMap<>();

    WeatherState getAge();

    /**
     * Empty here, so copper never ages, whereas the game randomly advances it to the next
     * weathering stage.
     */
    default void changeOverTime(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    static Optional<Block> getNext(Block block) { return Optional.ofNullable(NEXT_BY_BLOCK.get(block)); }

    enum WeatherState {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED
    }
}
