/*
 * Fills the mod's creative tab, listing items in the order of the calls below and handing some
 * groups to the entries methods of other classes.
 */
package dev.astra.rifle;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

public final class TechnologyCreativeTab {
    private TechnologyCreativeTab() {}

    /**
     * Items appear in the tab in exactly the order they are passed to out, so changing the order
     * of these calls rearranges the tab.
     */
    public static void entries(CreativeModeTab.Output out) {
        accept(out, Sawmill.ITEM,
                AdvancedFurnaces.DIAMOND_ITEM,
                AdvancedFurnaces.NETHERITE_ITEM,
                ProcessingContainers.CONTAINER,
                ProcessingContainers.ALLOY_CONTAINER);
        // Each metal contributes seven items in the listed order, and the metals follow the order
        // in which IndustrialResources.metals() returns them.
        for (IndustrialResources.Metal metal : IndustrialResources.metals())
            accept(out, metal.ore(), metal.deepOre(), metal.raw(),
                    metal.rawBlock(), metal.ingot(), metal.nugget(),
                    metal.block());
        // Delegated groups such as Uranium are placed at this point in the sequence, between the
        // metals and the lithium items.
        Uranium.entries(out);
        accept(out, ThermonuclearTechnology.LITHIUM_ORE_ITEM,
                ThermonuclearTechnology.DEEPSLATE_LITHIUM_ORE_ITEM,
                ThermonuclearTechnology.RAW_LITHIUM,
                ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM,
                ThermonuclearTechnology.LITHIUM_INGOT,
                ThermonuclearTechnology.LITHIUM_NUGGET,
                ThermonuclearTechnology.LITHIUM_BLOCK_ITEM);
        accept(out, IndustrialResources.RUBBER_SAPLING,
                IndustrialResources.RUBBER_LOG,
                IndustrialResources.RUBBER_LEAVES,
                IndustrialResources.RUBBER_PLANKS,
                IndustrialResources.RAW_RUBBER,
                IndustrialResources.RUBBER_BUCKET,
                BottledLiquids.RUBBER_BOTTLE,
                IndustrialResources.RUBBER);
        // Oil's own entries come first, followed by the oil bottle, then the petroleum and nuclear
        // material groups.
        Oil.entries(out);
        accept(out, BottledLiquids.OIL_BOTTLE);
        PetroleumProducts.entries(out);
        NuclearMaterials.entries(out);
        accept(out, ThermonuclearTechnology.HEAVY_WATER_BUCKET,
                BottledLiquids.HEAVY_WATER_BOTTLE,
                ThermonuclearTechnology.DEUTERIUM,
                NuclearTechnology.BATTERY_ITEM,
                BottledLiquids.MILK_BOTTLE);
        accept(out, AstraRifle.RIFLE, AstraRifle.PISTOL,
                AstraRifle.SNIPER_RIFLE, AstraRifle.MACHINE_GUN,
                AstraRifle.ROCKET_LAUNCHER);
        // Bayonets are added in the iteration order of the BAYONETS map's values.
        AstraRifle.BAYONETS.values().forEach(out::accept);
        accept(out, AstraRifle.BULLET, AstraRifle.PISTOL_BULLET,
                AstraRifle.SNIPER_BULLET,
                AstraRifle.MACHINE_GUN_BULLET, AstraRifle.ROCKET,
                AstraRifle.INCENDIARY_ROCKET, Rovers.SHELL,
                AstraRifle.GRENADE);
        // EnchantedTnt adds its group between the ammunition and the two bombs.
        EnchantedTnt.entries(out);
        accept(out, NuclearTechnology.BOMB_ITEM,
                ThermonuclearTechnology.BOMB_ITEM);
        accept(out, Rovers.WHEEL, Rovers.CHASSIS,
                Rovers.DIESEL_ENGINE, Rovers.NUCLEAR_DRIVE,
                Rovers.TRACK, Rovers.ARMOR, Rovers.TURRET,
                AstraRifle.BICYCLE,
                Rovers.OFFROAD, Rovers.NUCLEAR_OFFROAD,
                Rovers.OIL_TANK, Rovers.NUCLEAR_TANK);
        // Speedboats are listed after the land vehicles and their parts, and the stairs are added
        // last.
        Speedboats.entries(out);
        accept(out, StoneBuildingBlocks.SMOOTH_STONE_STAIRS);
    }

    /**
     * Varargs helper that passes each item to out in argument order.
     */
    private static void accept(CreativeModeTab.Output out,
            ItemLike... items) {
        for (ItemLike item : items) out.accept(item);
    }
}
