/*
 * Block entity behind both advanced furnace blocks: an eight-slot blasting furnace. Slot 0 is the
 * input, slot 1 the fuel, slots 2 to 6 the results and slot 7 the packaging slot. The face tables
 * and the placement and extraction rules decide which slots automation can reach. The block state
 * sets the netherite tier, which goes into the server menu and, as screen-opening data, to the
 * client.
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

public final class AdvancedFurnaceBlockEntity extends AbstractFurnaceBlockEntity
        implements ExtendedMenuProvider<Boolean> {
    private static final int[] UP_SLOTS = {0};
    private static final int[] SIDE_SLOTS = {1, 7};
    /**
     * Downward extraction tries results 2 to 6 before fuel slot 1 and input slot 0;
     * canTakeItemThroughFace still decides what may leave those last two.
     */
    private static final int[] DOWN_SLOTS = {2, 3, 4, 5, 6, 1, 0};

    public AdvancedFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(AdvancedFurnaces.ENTITY, pos, state, RecipeType.BLASTING);
        // Replaces the superclass's item list so its size agrees with getContainerSize and the
        // eight-slot menu.
        this.items = NonNullList.withSize(8, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return 8; }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? DOWN_SLOTS : side == Direction.UP ? UP_SLOTS : SIDE_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 7) return ProcessingContainers.accepts(stack);
        // Fuel slot 1 takes only the advanced fuels or an empty bucket, and must still pass the
        // superclass check. Result slots 2 to 6 are always refused: slot 3, for example, fails the
        // slot < 2 test.
        if (slot == 1 && !AdvancedFurnaces.acceptsFuel(stack) && !stack.is(Items.BUCKET)) return false;
        return slot < 2 && super.canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Input slot 0 gives up its item to automation only when that item is a bucket.
        if (slot == 0) return stack.is(Items.BUCKET);
        return super.canTakeItemThroughFace(slot, stack, side);
    }

    /**
     * The tier is read from the current block, never stored, so both blocks can share one entity
     * type.
     */
    private boolean netherite() { return getBlockState().is(AdvancedFurnaces.NETHERITE); }

    @Override public Boolean getScreenOpeningData(ServerPlayer player) { return netherite(); }
    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected AbstractContainerMenu createMenu(int sync, Inventory inv) {
        return new AdvancedFurnaceMenu(sync, inv, this, dataAccess, netherite());
    }
}
