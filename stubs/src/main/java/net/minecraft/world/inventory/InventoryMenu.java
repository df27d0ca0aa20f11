// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        net.minecraft.world.SimpleContainer craftingAndArmor = new net.minecraft.world.SimpleContainer(9);
        // Nine blank slots replace the game's crafting and armor slots, and no offhand slot
        // follows.
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftingAndArmor, i, 0, 0));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
