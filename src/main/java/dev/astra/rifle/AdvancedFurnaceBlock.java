/*
 * Furnace block for both advanced furnaces that stores a speed factor and hands cooking, ticking
 * and menu opening to AdvancedFurnaceBlockEntity. The checks read speed to derive expected cook
 * times as 200 / speed.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AdvancedFurnaceBlock extends FurnaceBlock {
    private final int speed;

    public AdvancedFurnaceBlock(BlockBehaviour.Properties properties, int speed) {
        super(properties);
        this.speed = speed;
    }

    public int speed() {
        return speed;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvancedFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The ticker is built for AdvancedFurnaces.ENTITY, so the furnace tick runs only when the
        // block entity has that type.
        return createFurnaceTicker(level, type, AdvancedFurnaces.ENTITY);
    }

    @Override
    protected void openContainer(Level level, BlockPos pos, Player player) {
        // Opens only on the server and only when the entity at this position is the advanced
        // entity; openMenu then uses the entity's screen opening data to send the netherite flag
        // to the client.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AdvancedFurnaceBlockEntity entity) {
            player.openMenu(entity);
        }
    }
}
