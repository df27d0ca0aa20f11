/*
 * For every slab block registered under the "minecraft" namespace, registers a vertical
 * counterpart block and block item, with copied properties and its own loot table. It also adds a
 * rotated smooth stone variant, calls VerticalStairs.initialize, and then registers a creative
 * tab. As with the stairs, a first pass fills BLOCKS and copies flammability, and a second pass
 * over the finished map links copper oxidation stages and waxed forms. The tab lists vertical
 * slabs first, then the rotated smooth stone slab, then the vertical stairs, and reads both maps
 * when it builds its entries.
 */
package dev.astra.rifle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class VerticalSlabs {

    /**
     * Maps each vanilla slab to its vertical form, in registry stream order, which the creative
     * tab keeps.
     */
    public static final Map<Block, VerticalSlabBlock> BLOCKS = new LinkedHashMap<>();

    /**
     * Null until initialize runs.
     */
    public static VerticalSlabBlock ROTATED_SMOOTH_STONE;

    public static void initialize() {
        // Collected into a list before the loop registers new blocks into the same registry.
        var originals = BuiltInRegistries.BLOCK.stream().filter(
                b -> b instanceof SlabBlock && BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft"))
                .toList();

        for (var original : originals) {
            // Example: minecraft:stone_slab yields vertical_stone_slab in the mod namespace.
            var id = AstraRifle.id("vertical_" + BuiltInRegistries.BLOCK.getKey(original).getPath());

            // The block key is set before construction, and the loot table is redirected to
            // blocks/vertical_<path>.
            var properties = BlockBehaviour.Properties.ofFullCopy(original).setId(ResourceKey.create(Registries.BLOCK, id))
                    .overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/" + id.getPath()))));

            // Copper slabs get the weathering variant with the original's age.
            var block = Registry.register(BuiltInRegistries.BLOCK, id,
                    (original instanceof WeatheringCopper copper)
                            ? new WeatheringVerticalSlabBlock(
                                    copper.getAge(), properties)
                            : new VerticalSlabBlock(properties));

            Registry.register(BuiltInRegistries.ITEM, id,
                    new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

            BLOCKS.put(original, block);

            var fire = FlammableBlockRegistry.getDefaultInstance();
            var entry = fire.get(original);

            // Only slabs that have a flammability entry pass their odds on.
            if (entry != null)
                fire.add(block, entry.getIgniteOdds(), entry.getBurnOdds());
        }

        BLOCKS.forEach((original, vertical) -> {
            // Links an oxidation stage only when the next stage's slab also has a vertical form.
            WeatheringCopper.getNext(original).filter(BLOCKS::containsKey)
                    .ifPresent(n -> OxidizableBlocksRegistry.registerNextStage(vertical, BLOCKS.get(n)));

            var id = BuiltInRegistries.BLOCK.getKey(original);

            // Pairs each unwaxed slab with minecraft:waxed_<path> when that block is a key of
            // BLOCKS; slabs that are already waxed are skipped.
            if (!id.getPath().startsWith("waxed_")) {
                var waxed = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft",
                        "waxed_" + id.getPath()));

                if (BLOCKS.containsKey(waxed))
                    OxidizableBlocksRegistry.registerWaxable(vertical, BLOCKS.get(waxed));
            }
        });

        // This extra block is not in BLOCKS, so it gets no flammability, oxidation or waxing
        // links, and it is listed separately in the tab.
        var id = AstraRifle.id("rotated_vertical_smooth_stone_slab");

        ROTATED_SMOOTH_STONE = Registry.register(BuiltInRegistries.BLOCK, id,
                new VerticalSlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SMOOTH_STONE_SLAB).setId(ResourceKey.create(Registries.BLOCK, id))
                        .overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/" + id.getPath()))))));

        Registry.register(BuiltInRegistries.ITEM, id,
                new BlockItem(ROTATED_SMOOTH_STONE, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

        // Stairs are registered after all slab blocks and items.
        VerticalStairs.initialize();

        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, AstraRifle.id("vertical_slabs"),
                FabricCreativeModeTab.builder().title(Component.translatable("itemGroup.yueyue.vertical_slabs"))
                        .icon(() -> new ItemStack(AstraRifle.YUEYUE_ICON))
                        .displayItems((context, entries) -> {
                            // Tab order: vertical slabs, rotated smooth stone, vertical stairs.
                            BLOCKS.values().forEach(entries::accept);
                            entries.accept(ROTATED_SMOOTH_STONE);
                            VerticalStairs.BLOCKS.values().forEach(entries::accept);
                        })
                        .build());
    }
}
