/*
 * Makes heavy water reuse the water fluid's behaviour while pointing its source, flowing form,
 * bucket and block at the ThermonuclearTechnology entries. One class serves both forms, and the
 * `flowing` flag decides the amount and whether a state is a source. Two sources cannot make a new
 * source, because `canConvertToSource` is always false.
 */
package dev.astra.rifle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

public final class HeavyWaterFluid extends WaterFluid {
   private final boolean flowing;

   public HeavyWaterFluid(boolean flowing) {
      this.flowing = flowing;
   }

   public Fluid getFlowing() {
      return ThermonuclearTechnology.FLOWING_HEAVY_WATER;
   }

   public Fluid getSource() {
      return ThermonuclearTechnology.HEAVY_WATER;
   }

   public Item getBucket() {
      return ThermonuclearTechnology.HEAVY_WATER_BUCKET;
   }

   /**
    * Treats both forms as one fluid so that flowing heavy water merges with its source and not
    * with plain water.
    */
   public boolean isSame(Fluid fluid) {
      return fluid == getSource() || fluid == getFlowing();
   }

   protected boolean canConvertToSource(ServerLevel level) {
      return false;
   }

   public BlockState createLegacyBlock(FluidState state) {
      // `getLegacyLevel` maps the fluid state to the block's level property so that the placed
      // block matches the fluid.
      return ThermonuclearTechnology.HEAVY_WATER_BLOCK.defaultBlockState().setValue(
         LiquidBlock.LEVEL, Integer.valueOf(getLegacyLevel(state)));
   }

   @Override
   protected void createFluidStateDefinition(
      StateDefinition.Builder<Fluid, FluidState> builder
   ) {
      super.createFluidStateDefinition(builder);
      // Adds `LEVEL` for both forms; only the flowing form reads it, and a source always reports
      // the full amount of 8.
      builder.add(LEVEL);
   }

   public int getAmount(FluidState state) {
      return this.flowing ? state.getValue(LEVEL) : 8;
   }

   public boolean isSource(FluidState state) {
      return !this.flowing;
   }
}
