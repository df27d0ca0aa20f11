/*
 * Copper vertical slab that stores its own weathering stage, fixed at construction, and uses the
 * default WeatheringCopper logic to swap to the next registered stage on random ticks.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class WeatheringVerticalSlabBlock extends VerticalSlabBlock implements WeatheringCopper {
    private final WeatheringCopper.WeatherState age;

    public WeatheringVerticalSlabBlock(WeatheringCopper.WeatherState age, BlockBehaviour.Properties properties) {
        super(properties);
        this.age = age;
    }

    @Override public WeatheringCopper.WeatherState getAge() { return age; }
    /**
     * Random ticks are requested only while a next stage is registered, so the final stage never
     * ticks.
     */
    @Override protected boolean isRandomlyTicking(BlockState state) { return WeatheringCopper.getNext(this).isPresent(); }
    @Override protected void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) { changeOverTime(state, world, pos, random); }
}
