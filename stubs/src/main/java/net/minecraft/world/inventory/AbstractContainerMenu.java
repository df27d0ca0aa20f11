// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }
    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
    }
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }
    public static int getRedstoneSignalFromContainer(Container container) {
        if (container == null) return 0;
        float fill = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) fill += (float) stack.getCount() / Math.min(container.getMaxStackSize(), stack.getMaxStackSize());
        }
        fill /= container.getContainerSize();
        return fill > 0.0F ? (int) Math.floor(1 + fill * 14) : 0;
    }
    // The data slots are kept in order, so setData (the client's sync of a value) reaches the slot it names.
    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();
    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            int index = i;
            dataSlots.add(new DataSlot() {
                @Override public int get() { return data.get(index); }
                @Override public void set(int value) { data.set(index, value); }
            });
        }
    }
    protected DataSlot addDataSlot(DataSlot slot) { dataSlots.add(slot); return slot; }
    public void setData(int id, int value) { dataSlots.get(id).set(value); }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean clickMenuButton(Player player, int id) { return false; }
    /**
     * Ignores every click in this stub, while Minecraft moves, swaps, throws or quick-moves items
     * according to the input.
     */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {}
    public void slotsChanged(Container container) {}
    /**
     * Does nothing in this stub, while Minecraft sends changed slots and data values to the menu's
     * listeners.
     */
    public void broadcastChanges() {}
    /**
     * Keeps the carried stack in this stub, while Minecraft gives it back to the player or drops
     * it when the menu closes.
     */
    public void removed(Player player) {}

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int room = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize()) - there.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        there.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(slot.getMaxStackSize(), stack.getCount())));
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        return moved;
    }
}
