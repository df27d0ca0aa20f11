// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) { this.enchantments = enchantments; }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return enchantments.object2IntEntrySet(); }
    public boolean isEmpty() { return enchantments.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && enchantments.equals(e.enchantments); }
    @Override public int hashCode() { return enchantments.hashCode(); }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments source) { enchantments = new Object2IntLinkedOpenHashMap<>(source.enchantments); }

        public void set(Holder<Enchantment> enchantment, int level) {
            // Levels above 255 are kept as given here, while the game caps them at 255.
            if (level <= 0) enchantments.removeInt(enchantment); else enchantments.put(enchantment, level);
        }
        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }
        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments)); }
    }
}
