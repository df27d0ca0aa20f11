/*
 * Block entity for the nuclear battery: it reports and saves a fixed charge of 24000 and keeps its
 * block's ACTIVE property set to true. Any tick that finds ACTIVE false sets it and notifies
 * neighbours.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NuclearBatteryBlockEntity extends BlockEntity {
	public NuclearBatteryBlockEntity(BlockPos pos, BlockState state) {
		super(NuclearTechnology.BATTERY_BE, pos, state);
	}

	/** Always reports a full charge. */
	public int charge() { return 24000; }

	public void setCharge(int value) {
		setChanged();
		updateState();
	}

	/**
	 * Only runs on the server; flag 3 both updates neighbours and sends the change to clients, and
	 * neighbours are notified even when ACTIVE is already true.
	 */
	private void updateState() {
		if (level == null || level.isClientSide()) return;
		BlockState state = level.getBlockState(worldPosition);
		if (state.is(NuclearTechnology.BATTERY) && !state.getValue(NuclearBatteryBlock.ACTIVE)) {
			level.setBlock(worldPosition, state.setValue(NuclearBatteryBlock.ACTIVE, true), 3);
		}
		level.updateNeighborsAt(worldPosition, NuclearTechnology.BATTERY);
	}

	public static void tick(Level level, BlockPos pos, BlockState state, NuclearBatteryBlockEntity be) {
		if (!state.getValue(NuclearBatteryBlock.ACTIVE)) {
			be.updateState();
			be.setChanged();
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// The saved charge is always 24000, matching charge().
		output.putInt("Charge", 24000);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
	}
}
