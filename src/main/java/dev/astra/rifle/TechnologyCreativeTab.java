/*
 * Fills the technology creative tab by adding items one group after another, partly by listing
 * them directly and partly by calling each feature class's own entries method. The call order
 * below is the display order. Listing items directly, instead of calling a group's entries method,
 * lets related items from different classes sit next to each other, such as bottles beside their
 * fluids.
 */
package dev.astra.rifle;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

public final class TechnologyCreativeTab {
	/**
	 * Private so the class is used only through its static method.
	 */
	private TechnologyCreativeTab() {
	}

	/** Adds all technology items in the order used by the creative inventory. */
	public static void entries(CreativeModeTab.Output output) {
		accept(output, Sawmill.ITEM, AdvancedFurnaces.DIAMOND_ITEM, AdvancedFurnaces.NETHERITE_ITEM,
				ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER);
		// Each metal adds seven items in ore, deep ore, raw, raw block, ingot, nugget, block
		// order. The metals follow the order of the collection that metals() returns.
		for (IndustrialResources.Metal metal : IndustrialResources.metals()) {
			accept(output, metal.ore(), metal.deepOre(), metal.raw(), metal.rawBlock(), metal.ingot(), metal.nugget(), metal.block());
		}
		Uranium.entries(output);
		// Lists the lithium items here instead of calling ThermonuclearTechnology.entries. That
		// method would also add the bottles, heavy water, deuterium and bomb, which this tab
		// places in later groups.
		accept(output, ThermonuclearTechnology.LITHIUM_ORE_ITEM, ThermonuclearTechnology.DEEPSLATE_LITHIUM_ORE_ITEM,
				ThermonuclearTechnology.RAW_LITHIUM, ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM,
				ThermonuclearTechnology.LITHIUM_INGOT, ThermonuclearTechnology.LITHIUM_NUGGET, ThermonuclearTechnology.LITHIUM_BLOCK_ITEM);
		accept(output, IndustrialResources.RUBBER_SAPLING, IndustrialResources.RUBBER_LOG, IndustrialResources.RUBBER_LEAVES,
				IndustrialResources.RUBBER_PLANKS, IndustrialResources.RAW_RUBBER, IndustrialResources.RUBBER_BUCKET,
				BottledLiquids.RUBBER_BOTTLE, IndustrialResources.RUBBER);
		Oil.entries(output);
		accept(output, BottledLiquids.OIL_BOTTLE);
		PetroleumProducts.entries(output);
		OceanContent.entries(output);
		OceanFeasts.entries(output);
		MarineLife.entries(output);
		Submarines.entries(output);
		NuclearMaterials.entries(output);
		accept(output, ThermonuclearTechnology.HEAVY_WATER_BUCKET, HeavyWaterUnit.ITEM, BottledLiquids.HEAVY_WATER_BOTTLE,
				ThermonuclearTechnology.DEUTERIUM, NuclearTechnology.BATTERY_ITEM, FusionFlight.CORE,
				FusionFlight.CHESTPLATE, BottledLiquids.MILK_BOTTLE);
		accept(output, AstraRifle.RIFLE, AstraRifle.ASSAULT_RIFLE, AstraRifle.PISTOL, AstraRifle.SNIPER_RIFLE, AstraRifle.MACHINE_GUN, AstraRifle.ROCKET_LAUNCHER);
		// Bayonets appear in the iteration order of that map's values.
		AstraRifle.BAYONETS.values().forEach(output::accept);
		accept(output, AstraRifle.BULLET, AstraRifle.PISTOL_BULLET, AstraRifle.SNIPER_BULLET, AstraRifle.MACHINE_GUN_BULLET,
				AstraRifle.ROCKET, AstraRifle.INCENDIARY_ROCKET, Rovers.SHELL, AstraRifle.GRENADE);
		EnchantedTnt.entries(output);
		accept(output, NuclearTechnology.BOMB_ITEM, ThermonuclearTechnology.BOMB_ITEM);
		accept(output, Rovers.WHEEL, Rovers.CHASSIS, Rovers.DIESEL_ENGINE, Rovers.NUCLEAR_DRIVE, Rovers.TRACK,
				Rovers.ARMOR, Rovers.TURRET, AstraRifle.BICYCLE, Rovers.OFFROAD, Rovers.NUCLEAR_OFFROAD, Rovers.OIL_TANK, Rovers.NUCLEAR_TANK);
		Speedboats.entries(output);
		accept(output, StoneBuildingBlocks.SMOOTH_STONE_STAIRS);
	}

	/**
	 * Adds the items in argument order. An empty argument list adds nothing.
	 */
	private static void accept(CreativeModeTab.Output output, ItemLike... items) {
		for (ItemLike item : items) {
			output.accept(item);
		}
	}
}
