// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
}
