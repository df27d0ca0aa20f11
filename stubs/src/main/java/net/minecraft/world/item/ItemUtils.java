// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack filled) {
        held.consume(1, player);
        if (held.isEmpty()) return filled;
        player.getInventory().placeItemBackInInventory(filled);
        return held;
    }
}
