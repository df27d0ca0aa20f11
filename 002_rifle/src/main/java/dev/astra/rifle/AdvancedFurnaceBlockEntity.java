/*
 * Block entity for the diamond and netherite furnaces. It reuses the vanilla furnace's ticking
 * with blasting recipes but has eight slots. Placement and hopper rules decide which slots each
 * face may fill or empty. Whether the block state is netherite is sent to the client as
 * screen-opening data and is also passed to the server menu, so both sides agree on the tier.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AdvancedFurnaceBlockEntity extends AbstractFurnaceBlockEntity implements ExtendedMenuProvider<Boolean> {
    private static final int[] UP_SLOTS = {0};
    private static final int[] SIDE_SLOTS = {1, 7};
    /**
     * Downward extraction lists output slots 2–6 first, then fuel and input.
     * canTakeItemThroughFace still decides whether each slot may actually be emptied.
     */
    private static final int[] DOWN_SLOTS = {2, 3, 4, 5, 6, 1, 0};

    public AdvancedFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(AdvancedFurnaces.ENTITY, pos, state, RecipeType.BLASTING);
        // Replaces the list built by the superclass so its size matches getContainerSize; slots
        // 2–6 can never be filled through canPlaceItem.
        items = NonNullList.withSize(8, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return 8; }
    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? DOWN_SLOTS : side == Direction.UP ? UP_SLOTS : SIDE_SLOTS;
    }
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot 7 takes only what ProcessingContainers accepts; every other slot from 2 upward
        // refuses placement.
        if (slot == 7) return ProcessingContainers.accepts(stack);
        return slot < 2 && super.canPlaceItem(slot, stack);
    }
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Input can be pulled out only once it has become an empty bucket, so unfinished input
        // stays put.
        if (slot == 0) return stack.is(Items.BUCKET);
        return super.canTakeItemThroughFace(slot, stack, side);
    }
    private boolean netherite() { return getBlockState().is(AdvancedFurnaces.NETHERITE); }
    @Override
    public Boolean getScreenOpeningData(ServerPlayer player) { return netherite(); }
    @Override
    protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        return new AdvancedFurnaceMenu(containerId, playerInventory, this, dataAccess, netherite());
    }
}
