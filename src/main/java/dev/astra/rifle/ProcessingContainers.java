package dev.astra.rifle;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Packaging items placed in an extra furnace slot that is serialized,
 * shown in the menu and reachable by hoppers.
 */
public final class ProcessingContainers {
    public static final Item CONTAINER = item("processing_container");
    public static final Item ALLOY_CONTAINER = item("alloy_container");

    /**
     * Each slot sits right after the existing slots: the blast furnace uses 0..2, and advanced
     * stations use 0..6 with outputs in 2..6.
     */
    public static final int BLAST_SLOT = 3;
    public static final int ADVANCED_SLOT = 7;

    private ProcessingContainers() {}

    private static Item item(String path) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new Item(new Item.Properties().setId(key)));
    }

    public static boolean accepts(ItemStack stack) {
        return stack.is(CONTAINER) || stack.is(ALLOY_CONTAINER);
    }

    // Maps a furnace container size to its packaging slot index, or -1 if it has none.
    public static int slot(int size) {
        // A size of 3, as in an ordinary furnace, gives -1.
        return size == 4 ? BLAST_SLOT : size == 8 ? ADVANCED_SLOT : -1;
    }

    /**
     * Calling this loads the class, which runs the static item registration above.
     */
    public static void initialize() {}
}
