/*
 * Defines a water-like fluid where one class serves as both the still source and the flowing
 * variant, chosen by the constructor flag. The flag alone decides the amount and whether a state
 * is a source. The registered instances and the bucket and block held in ThermonuclearTechnology
 * tie the two variants together.
 */
package dev.astra.rifle;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

public final class HeavyWaterFluid extends WaterFluid {
    /**
     * True for the flowing variant. It is fixed at construction, so each variant needs its own
     * instance.
     */
    private final boolean flowing;
    public HeavyWaterFluid(boolean flowing) { this.flowing = flowing; }
    @Override public Fluid getFlowing() { return ThermonuclearTechnology.FLOWING_HEAVY_WATER; }
    @Override public Fluid getSource() { return ThermonuclearTechnology.HEAVY_WATER; }
    @Override public Item getBucket() { return ThermonuclearTechnology.HEAVY_WATER_BUCKET; }
    /**
     * Counts either registered variant as the same fluid as this one, so source and flowing heavy
     * water are treated as one liquid.
     */
    @Override public boolean isSame(Fluid fluid) { return fluid == getSource() || fluid == getFlowing(); }
    @Override public BlockState createLegacyBlock(FluidState state) {
        // Places the heavy water block, copying the fluid's legacy level into the block's LEVEL
        // property.
        return ThermonuclearTechnology.HEAVY_WATER_BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }
    @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        // Adds LEVEL after the inherited properties, because getAmount reads it on flowing states.
        super.createFluidStateDefinition(builder); builder.add(new Property[]{LEVEL});
    }
    /**
     * A source always reports a full 8. A flowing state reports its stored LEVEL, so LEVEL 5 gives
     * an amount of 5.
     */
    @Override public int getAmount(FluidState state) { return flowing ? state.getValue(LEVEL) : 8; }
    @Override public boolean isSource(FluidState state) { return !flowing; }
}
