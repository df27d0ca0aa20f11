/*
 * Declares the battery block's single boolean state ACTIVE and sets it to true in the default
 * state. It creates a NuclearBatteryBlockEntity for each placed battery and ticks that entity only
 * on the server. When placed, the block copies the item's CHARGE component into the entity. Its
 * redstone output is read straight from ACTIVE.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The battery never runs down: an ACTIVE battery gives full redstone power on every side, and
 * its block entity turns an inactive (legacy) state back to ACTIVE.
 */
public final class NuclearBatteryBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() hands this instance out.
     */
    public static final MapCodec<NuclearBatteryBlock> CODEC = simpleCodec(NuclearBatteryBlock::new);

    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public NuclearBatteryBlock(Properties settings) {
        super(settings);
        // Because the default state is already ACTIVE, a newly placed battery powers neighbours
        // before its entity has ticked.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, true));
    }

    @Override protected MapCodec<NuclearBatteryBlock> codec() { return CODEC; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE must be registered here, or the setValue call in the constructor would fail
        // because the property would not belong to the state definition.
        builder.add(ACTIVE);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NuclearBatteryBlockEntity(pos, state);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. createTickerHelper returns the tick method only when the
        // requested type is BATTERY_BE, and null otherwise.
        return world.isClientSide() ? null : createTickerHelper(type, NuclearTechnology.BATTERY_BE, NuclearBatteryBlockEntity::tick);
    }

    /**
     * A placed battery takes the charge stored on its item.
     */
    @Override public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The pattern match skips placement when no battery entity is at pos. A stack with no
        // CHARGE component starts the battery at BATTERY_CAPACITY.
        if (world.getBlockEntity(pos) instanceof NuclearBatteryBlockEntity battery)
            battery.setCharge(stack.getOrDefault(NuclearTechnology.CHARGE, NuclearTechnology.BATTERY_CAPACITY));
    }

    /**
     * Redstone only asks getSignal of blocks that report themselves as a signal source.
     */
    @Override protected boolean isSignalSource(BlockState state) { return true; }

    @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so an active battery gives 15, the maximum, to every side, and
        // an inactive one gives 0.
        return state.getValue(ACTIVE) ? 15 : 0;
    }
}
