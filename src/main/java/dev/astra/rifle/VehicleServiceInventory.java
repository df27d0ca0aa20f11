/*
 * Exposes one or two consecutive slots of another container as a small container of its own. Every
 * read, write, change notice and validity check goes to the source, after index() shifts the local
 * slot by the offset.
 */
package dev.astra.rifle;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class VehicleServiceInventory implements Container {
    private final Container source;
    private final int offset;
    private final int size;

    public VehicleServiceInventory(Container source, int offset) {
        this(source, offset, 2);
    }

    public VehicleServiceInventory(Container source, int offset, int size) {
        this.source = source;
        this.offset = offset;
        // Size must be 1 or 2, and the window must fit inside the source as it is sized now. An
        // offset of 5 with size 2 needs at least 7 source slots.
        if (size < 1 || size > 2 || offset < 0 || offset + size > source.getContainerSize()) {
            throw new IllegalArgumentException("Vehicle service slots");
        }
        this.size = size;
    }

    /**
     * Local slot 0 maps to offset and slot 1 to offset+1. Any other slot throws instead of
     * reaching a neighbouring source slot.
     */
    private int index(int slot) {
        if (slot < 0 || slot >= size) {
            throw new IndexOutOfBoundsException(slot);
        }
        return offset + slot;
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < size; slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return source.getItem(index(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return source.removeItem(index(slot), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return source.removeItemNoUpdate(index(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        source.setItem(index(slot), stack);
    }

    @Override
    public void setChanged() {
        source.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return source.stillValid(player);
    }

    /**
     * Clears only this window, one setItem per slot, and leaves the rest of the source untouched.
     */
    @Override
    public void clearContent() {
        for (int slot = 0; slot < size; slot++) {
            setItem(slot, ItemStack.EMPTY);
        }
    }
}
