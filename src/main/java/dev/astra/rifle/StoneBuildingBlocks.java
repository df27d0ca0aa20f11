/*
 * Adds a smooth stone stair block with a matching block item and lists it in the vanilla
 * building-blocks creative tab. Nothing is registered until initialize runs, so
 * SMOOTH_STONE_STAIRS is null before that call.
 */
package dev.astra.rifle;

import java.util.Optional;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class StoneBuildingBlocks {
    public static Block SMOOTH_STONE_STAIRS;

    private StoneBuildingBlocks() {
    }

    public static void initialize() {
        Identifier id = AstraRifle.id("smooth_stone_stairs");
        // The stairs use smooth stone's default state as their base and copy all of its block
        // properties. Their loot table key is set explicitly to blocks/smooth_stone_stairs in this
        // mod's namespace.
        SMOOTH_STONE_STAIRS = Registry.register(BuiltInRegistries.BLOCK, id,
                new StairBlock(
                        Blocks.SMOOTH_STONE.defaultBlockState(),
                        BlockBehaviour.Properties.ofFullCopy(Blocks.SMOOTH_STONE)
                                .setId(ResourceKey.create(Registries.BLOCK, id))
                                .overrideLootTable(Optional.of(ResourceKey.create(
                                        Registries.LOOT_TABLE,
                                        AstraRifle.id("blocks/smooth_stone_stairs"))))));
        // The item reuses the block's id, and useBlockDescriptionPrefix gives it the block's
        // translation key, so one name entry covers both.
        Registry.register(BuiltInRegistries.ITEM, id,
                new BlockItem(SMOOTH_STONE_STAIRS, new Item.Properties()
                        .useBlockDescriptionPrefix()
                        .setId(ResourceKey.create(Registries.ITEM, id))));
        // The tab listener reads the static field when the tab contents are built, by which time
        // initialize has assigned it.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS)
                .register(entries -> entries.accept(SMOOTH_STONE_STAIRS));
    }
}
