package dev.astra.rifle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

/**
 * Milk or liquid rubber, source or flowing, chosen by the two flags. Both flow like water and carry
 * its tag, so lava meets them as it meets water, but neither forms new sources.
 */
public final class PourableFluid extends WaterFluid {
	private final boolean milk;
	private final boolean flowing;

	public PourableFluid(boolean milk, boolean flowing) {
		this.milk = milk;
		this.flowing = flowing;
	}

	@Override public Fluid getFlowing() {
		return milk ? PourableLiquids.FLOWING_MILK : PourableLiquids.FLOWING_RUBBER;
	}

	@Override public Fluid getSource() {
		return milk ? PourableLiquids.MILK : PourableLiquids.RUBBER;
	}

	/** Draining a source gives back the bucket it came from: vanilla milk or the rubber bucket. */
	@Override public Item getBucket() {
		return milk ? Items.MILK_BUCKET : IndustrialResources.RUBBER_BUCKET;
	}

	@Override public boolean isSame(Fluid fluid) {
		return fluid == getSource() || fluid == getFlowing();
	}

	@Override protected boolean canConvertToSource(ServerLevel level) {
		return false;
	}

	@Override public BlockState createLegacyBlock(FluidState state) {
		LiquidBlock block = milk ? PourableLiquids.MILK_BLOCK : PourableLiquids.RUBBER_BLOCK;
		return block.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
	}

	@Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
		super.createFluidStateDefinition(builder);
		builder.add(LEVEL);
	}

	@Override public int getAmount(FluidState state) {
		return flowing ? state.getValue(LEVEL) : 8;
	}

	@Override public boolean isSource(FluidState state) {
		return !flowing;
	}
}
