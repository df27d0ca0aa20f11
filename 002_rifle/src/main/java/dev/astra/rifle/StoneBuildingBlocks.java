/*
 * Registers a smooth-stone stair block and a block item under the same id, then adds the block to
 * the vanilla building-blocks creative tab. Unlike classes that register in static fields,
 * everything here happens inside initialize, so SMOOTH_STONE_STAIRS is null until that call.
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
    /**
     * Assigned only by initialize; any code reading it earlier gets null.
     */
    public static Block SMOOTH_STONE_STAIRS;

    private StoneBuildingBlocks() {
    }

    public static void initialize() {
        Identifier id = AstraRifle.id("smooth_stone_stairs");
        // The stair shape takes smooth stone's default state as its base, and the properties are a
        // full copy of smooth stone with this block's own key and an explicit loot table key,
        // blocks/smooth_stone_stairs in the mod namespace.
        SMOOTH_STONE_STAIRS = Registry.register(
                BuiltInRegistries.BLOCK,
                id,
                new StairBlock(
                        Blocks.SMOOTH_STONE.defaultBlockState(),
                        BlockBehaviour.Properties.ofFullCopy(Blocks.SMOOTH_STONE)
                                .setId(ResourceKey.create(Registries.BLOCK, id))
                                .overrideLootTable(Optional.of(
                                        ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/smooth_stone_stairs"))))
                )
        );
        // Must follow the block registration because the item wraps the block just stored in
        // SMOOTH_STONE_STAIRS; useBlockDescriptionPrefix gives the item the block's translation
        // key.
        Registry.register(
                BuiltInRegistries.ITEM,
                id,
                new BlockItem(SMOOTH_STONE_STAIRS, new Item.Properties()
                        .useBlockDescriptionPrefix()
                        .setId(ResourceKey.create(Registries.ITEM, id)))
        );
        // Each call to initialize adds another listener, so the stairs would be appended to the
        // tab once per call.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS)
                .register(entries -> entries.accept(SMOOTH_STONE_STAIRS));
    }
}
