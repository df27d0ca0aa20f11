/*
 * For every stair block registered under the "minecraft" namespace, registers a vertical
 * counterpart block and block item in the mod's namespace, with properties copied from the
 * original and a loot table of its own. A first pass creates the blocks, fills BLOCKS and copies
 * flammability. A second pass walks the finished map to link copper oxidation stages and waxed
 * variants, so it must come after every vertical stair exists. VerticalSlabs.initialize calls this
 * after registering the slabs.
 */
package dev.astra.rifle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class VerticalStairs {

    /**
     * Keys are the vanilla stairs and values their vertical forms; insertion order follows the
     * registry stream, and the creative tab lists the stairs in that order.
     */
    public static final Map<Block, VerticalStairBlock> BLOCKS = new LinkedHashMap<>();

    public static void initialize() {
        // The matches are collected into a list first, so the loop below registers into BLOCK
        // without streaming it at the same time.
        var originals = BuiltInRegistries.BLOCK.stream().filter(
                b -> b instanceof StairBlock && BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft"))
                .toList();

        for (var original : originals) {
            // Example: minecraft:oak_stairs yields the id vertical_oak_stairs under
            // AstraRifle.id's namespace.
            var id = AstraRifle.id("vertical_" + BuiltInRegistries.BLOCK.getKey(original).getPath());

            // The copied properties get the new block key before the block is constructed, and the
            // loot table points to blocks/vertical_<path> rather than the original's table.
            var properties = BlockBehaviour.Properties.ofFullCopy(original).setId(ResourceKey.create(Registries.BLOCK, id))
                    .overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/" + id.getPath()))));

            // Copper originals become a weathering variant that keeps the original's age, so
            // oxidation can advance it.
            var block = Registry.register(BuiltInRegistries.BLOCK, id,
                    (original instanceof WeatheringCopper copper)
                            ? new WeatheringVerticalStairBlock(
                                    copper.getAge(), properties)
                            : new VerticalStairBlock(properties));

            Registry.register(BuiltInRegistries.ITEM, id,
                    new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

            BLOCKS.put(original, block);

            var fire = FlammableBlockRegistry.getDefaultInstance();
            var entry = fire.get(original);

            // A null entry means the original has no flammability, so only flammable stairs pass
            // ignite and burn odds on to their vertical form.
            if (entry != null)
                fire.add(block, entry.getIgniteOdds(), entry.getBurnOdds());
        }

        BLOCKS.forEach((original, vertical) -> {
            // The next oxidation stage is linked only when that stage's stair also has a vertical
            // form, which the complete map guarantees to be checkable here.
            WeatheringCopper.getNext(original).filter(BLOCKS::containsKey)
                    .ifPresent(n -> OxidizableBlocksRegistry.registerNextStage(vertical, BLOCKS.get(n)));

            var id = BuiltInRegistries.BLOCK.getKey(original);

            // Waxed pairing goes by name: cut_copper_stairs looks up
            // minecraft:waxed_cut_copper_stairs, while already waxed stairs are skipped; if the
            // lookup gives a block that is not in BLOCKS, nothing is registered.
            if (!id.getPath().startsWith("waxed_")) {
                var waxed = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft",
                        "waxed_" + id.getPath()));

                if (BLOCKS.containsKey(waxed))
                    OxidizableBlocksRegistry.registerWaxable(vertical, BLOCKS.get(waxed));
            }
        });
    }
}
