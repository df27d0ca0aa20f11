// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private static final Codec<ItemStack> SLOT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.intRange(0, 99).fieldOf("count").forGetter(ItemStack::getCount)
    ).apply(i, (id, count) -> new ItemStack(BuiltInRegistries.ITEM.getValue(id), count)));
    /**
     * Decoding ignores the size field and keeps the list as written, and each slot holds only id
     * and count. The game's format stores slot-indexed entries with full item data.
     */
    public static final Codec<ItemContainerContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            SLOT_CODEC.listOf().fieldOf("items").forGetter(c -> c.items),
            Codec.intRange(0, 256).fieldOf("size").forGetter(c -> c.items.size())
    ).apply(i, (items, size) -> fromItems(items)));
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }
    public Iterable<ItemStackTemplate> nonEmptyItems() {
        List<ItemStackTemplate> out = new ArrayList<>();
        for (ItemStack stack : items) if (!stack.isEmpty()) out.add(new ItemStackTemplate(stack.getItem(), stack.getCount()));
        return out;
    }
}
