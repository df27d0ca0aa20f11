// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fills slots in order and ignores the source and side, unlike Minecraft, which honours a sided
 * container's faces.
 */
public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.HOPPER, pos, state); }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected Component getDefaultName() { return Component.translatable("container.hopper"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    public static boolean addItem(Container container, ItemEntity entity) {
        ItemStack rest = addItem(null, container, entity.getItem().copy(), null);
        // The item entity is kept even when emptied, unlike Minecraft, which discards it.
        entity.setItem(rest);
        return rest.isEmpty();
    }

    public static ItemStack addItem(Container from, Container to, ItemStack stack, Direction side) {
        for (int slot = 0; slot < to.getContainerSize() && !stack.isEmpty(); slot++) {
            if (!to.canPlaceItem(slot, stack)) continue;
            ItemStack present = to.getItem(slot);
            if (present.isEmpty()) {
                int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), to.getMaxStackSize()));
                to.setItem(slot, stack.split(moved));
            } else if (ItemStack.isSameItemSameComponents(present, stack)) {
                int moved = Math.min(stack.getCount(), Math.min(present.getMaxStackSize(), to.getMaxStackSize()) - present.getCount());
                if (moved > 0) {
                    present.grow(moved);
                    stack.shrink(moved);
                    to.setChanged();
                }
            }
        }
        return stack;
    }
}
