/*
 * Gives the listed items a default rarity, UNCOMMON for GOLD_ITEMS and RARE for BLUE_ITEMS,
 * through Fabric's default item component event. Both sets are built when this class initializes,
 * from static fields of other classes. Those items must therefore already exist by then.
 */
package dev.astra.rifle;

import java.util.Set;

import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

/** Assigns default rarity components to selected items. */
public final class ModernItemRarities {
	/**
	 * Set.of throws on a null or a duplicate element, so a missing bayonet lookup or an item
	 * listed twice fails class initialization.
	 */
	public static final Set<Item> GOLD_ITEMS = Set.of(
		AstraRifle.ASSAULT_RIFLE,
		AstraRifle.BAYONETS.get(Items.DIAMOND_SWORD), AstraRifle.BAYONETS.get(Items.NETHERITE_SWORD),
		Sawmill.ITEM, AdvancedFurnaces.DIAMOND_ITEM, NuclearMaterials.YELLOWCAKE
	);
	public static final Set<Item> BLUE_ITEMS = Set.of(
		AstraRifle.SNIPER_RIFLE, AstraRifle.MACHINE_GUN, AstraRifle.ROCKET_LAUNCHER,
		AdvancedFurnaces.NETHERITE_ITEM, NuclearTechnology.BATTERY_ITEM, NuclearTechnology.BOMB_ITEM, ThermonuclearTechnology.BOMB_ITEM,
		Rovers.NUCLEAR_OFFROAD, Rovers.NUCLEAR_TANK, Speedboats.NUCLEAR, Rovers.NUCLEAR_DRIVE, NuclearMaterials.NUCLEAR_FUEL, NuclearMaterials.ENRICHED_URANIUM, NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM, ThermonuclearTechnology.DEUTERIUM, Submarines.NUCLEAR_ITEM, OceanFeasts.GOLDEN_OCEAN_FEAST
	);
	private ModernItemRarities() {}
	/**
	 * Both accessors return the same immutable sets that initialize() uses.
	 */
	public static Set<Item> goldenItems() { return GOLD_ITEMS; }
	public static Set<Item> rareItems() { return BLUE_ITEMS; }
	public static void initialize() {
		// Each set gets its own listener, which writes only the RARITY component for the items in
		// that set.
		DefaultItemComponentEvents.MODIFY.register(context -> context.modify(GOLD_ITEMS, (builder, registries, item) -> builder.set(DataComponents.RARITY, Rarity.UNCOMMON)));
		DefaultItemComponentEvents.MODIFY.register(context -> context.modify(BLUE_ITEMS, (builder, registries, item) -> builder.set(DataComponents.RARITY, Rarity.RARE)));
	}
}
