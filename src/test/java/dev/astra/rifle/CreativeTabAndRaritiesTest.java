/*
 * Checks the "technology" creative tab and the rarity components after the start. The tab's
 * contents are built and checked for order, duplicates, empty stacks and a sample of expected
 * items. Rarities are read from the `RARITY` component of new stacks.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CreativeTabAndRaritiesTest {
    @BeforeAll static void start() { Launch.start(); }

    /**
     * The tab's icon must be the `YUEYUE_ICON` item. Its contents must start with the sawmill item
     * and end with smooth stone stairs.
     */
    @Test void theTechnologyTabListsEveryItemOnceFromSawmillToSmoothStoneStairs() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AstraRifle.id("technology"));
        // `getDisplayItems` is read only after `buildContents` has filled the tab.
        tab.buildContents(null);
        List<ItemStack> stacks = List.copyOf(tab.getDisplayItems());
        assertSame(AstraRifle.YUEYUE_ICON, tab.getIconItem().getItem());
        assertSame(Sawmill.ITEM, stacks.getFirst().getItem());
        assertSame(StoneBuildingBlocks.SMOOTH_STONE_STAIRS.asItem(), stacks.getLast().getItem());
        // The game refuses a tab that shows an empty stack or the same item twice.
        Set<Item> seen = new HashSet<>();
        for (ItemStack stack : stacks) {
            assertFalse(stack.isEmpty(), "empty stack after " + seen.size() + " items");
            // `Set.add` returns false for an item already seen, which catches the second
            // appearance of any item.
            assertTrue(seen.add(stack.getItem()), "shown twice: " + stack.getItem());
        }
        // Spot-checks one item from each of several groups: weapons, feasts, spawn eggs, bayonets,
        // nuclear items and vehicles.
        for (Item item : List.of(AstraRifle.ASSAULT_RIFLE, OceanFeasts.ENCHANTED_OCEAN_FEAST, MarineLife.ORCA_SPAWN_EGG,
                AstraRifle.BAYONETS.get(Items.NETHERITE_SWORD), NuclearTechnology.BOMB_ITEM, AstraRifle.BICYCLE))
            assertTrue(seen.contains(item), "missing " + item);
    }

    @Test void theStartMakesGoldItemsUncommonAndBlueItemsRareWithoutOverlap() {
        assertEquals(Rarity.UNCOMMON, rarity(AstraRifle.ASSAULT_RIFLE));
        assertEquals(Rarity.UNCOMMON, rarity(AstraRifle.BAYONETS.get(Items.DIAMOND_SWORD)));
        assertEquals(Rarity.RARE, rarity(AstraRifle.SNIPER_RIFLE));
        // The feast is registered UNCOMMON; the default components make it RARE.
        assertEquals(Rarity.RARE, rarity(OceanFeasts.GOLDEN_OCEAN_FEAST));
        // The pistol has no rarity component at all, so the lookup gives null rather than a
        // default rarity.
        assertNull(rarity(AstraRifle.PISTOL));
        // The intersection of the golden and rare item sets must be empty, so no item falls into
        // both rarity groups.
        Set<Item> both = new HashSet<>(ModernItemRarities.goldenItems());
        both.retainAll(ModernItemRarities.rareItems());
        assertEquals(Set.of(), both);
    }

    /**
     * Reads the component from a fresh stack of the item, so the result comes from the item's
     * default components. It returns null when the component is absent.
     */
    private static Rarity rarity(Item item) {
        return new ItemStack(item).get(DataComponents.RARITY);
    }
}
