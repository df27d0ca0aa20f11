// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceResultSlot extends Slot {
    private final Player player;

    public FurnaceResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }
}
