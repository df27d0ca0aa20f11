// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>();
    public static final Identifier FILL_CAULDRON = Identifier.withDefaultNamespace("fill_cauldron");
    public static final Identifier USE_CAULDRON = Identifier.withDefaultNamespace("use_cauldron");

    private Stats() {}
}
