// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> MEAT = create("meat");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> SWORDS = create("swords");

    private ItemTags() {}

    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)); }
}
