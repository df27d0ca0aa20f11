/*
 * Furnace block entity that cooks with the blasting recipe type and serves one menu class for both
 * advanced furnaces. Whether it is the netherite variant is read from the block state on every
 * call, so the same entity type serves both blocks. That flag goes to the client as screen opening
 * data and into the server menu, so both sides build a menu of the same type.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AdvancedFurnaceBlockEntity extends AbstractFurnaceBlockEntity
        implements ExtendedMenuProvider<Boolean> {

    public AdvancedFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(AdvancedFurnaces.ENTITY, pos, state, RecipeType.BLASTING);
    }

    /**
     * True only when the block at this position is the netherite furnace; any other block state
     * counts as the diamond variant.
     */
    private boolean netherite() {
        return getBlockState().is(AdvancedFurnaces.NETHERITE);
    }

    @Override
    public Boolean getScreenOpeningData(ServerPlayer player) {
        return netherite();
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new AdvancedFurnaceMenu(id, inventory, this, dataAccess, netherite());
    }
}
