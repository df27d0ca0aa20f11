// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

public class Consumables {
    public static final Consumable DEFAULT_FOOD = Consumable.builder().build();
    public static final Consumable DEFAULT_DRINK = Consumable.builder().build();
    public static final Consumable MILK_BUCKET = Consumable.builder().build();
}
