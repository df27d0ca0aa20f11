// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public boolean canEnchant(net.minecraft.world.item.ItemStack stack) { return false; }
    public boolean isSupportedItem(net.minecraft.world.item.ItemStack stack) { return false; }
}
