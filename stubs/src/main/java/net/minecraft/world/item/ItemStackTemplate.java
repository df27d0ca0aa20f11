// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Holder<Item> item, int count) {
    /**
     * Reads and writes only id and count; the game's template also carries item components.
     */
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(t -> BuiltInRegistries.ITEM.getKey(t.item().value())),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count)
    ).apply(i, (id, count) -> new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(id), count)));

    public ItemStackTemplate(Item item, int count) { this(item.builtInRegistryHolder(), count); }
    public ItemStackTemplate(Item item) { this(item, 1); }
    public boolean is(Item other) { return item.value() == other; }
    public ItemStack create() { return new ItemStack(item.value(), count); }
}
