/*
 * Creates a vertical counterpart for every stair block in the minecraft namespace. Each one is
 * registered as a block and a BlockItem under "vertical_<path>", recorded in BLOCKS against its
 * original, and given the original's flammability. A second pass, which needs every counterpart in
 * BLOCKS first, links the copper oxidation stages and waxing between the vertical blocks by
 * mirroring the vanilla links.
 */
package dev.astra.rifle;

import java.util.LinkedHashMap;
import java.util.List;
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
    public static final Map<Block, VerticalStairBlock> BLOCKS = new LinkedHashMap<>();

    public static void initialize() {
        // Collected into a list before the loop, so the loop registers into the block registry
        // without streaming over it at the same time.
        List<Block> originals = BuiltInRegistries.BLOCK.stream()
                .filter(b -> b instanceof StairBlock && BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft"))
                .toList();
        for (Block original : originals) {
            Identifier id = AstraRifle.id("vertical_" + BuiltInRegistries.BLOCK.getKey(original).getPath());
            // Copies every property of the original and points the loot table at this mod's own
            // path, for example oak_stairs becomes blocks/vertical_oak_stairs.
            BlockBehaviour.Properties properties = BlockBehaviour.Properties.ofFullCopy(original)
                    .setId(ResourceKey.create(Registries.BLOCK, id))
                    .overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/" + id.getPath()))));
            // Copper originals get the weathering subclass with the same age, so the vertical
            // copper stairs keep the original's oxidation stage.
            VerticalStairBlock block = Registry.register(BuiltInRegistries.BLOCK, id,
                    original instanceof WeatheringCopper copper ? new WeatheringVerticalStairBlock(copper.getAge(), properties) : new VerticalStairBlock(properties));
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
            BLOCKS.put(original, block);
            FlammableBlockRegistry fire = FlammableBlockRegistry.getDefaultInstance();
            var entry = fire.get(original);
            // Only originals that already have a flammability entry pass their ignite and burn
            // odds on to the vertical block.
            if (entry != null) fire.add(block, entry.getIgniteOdds(), entry.getBurnOdds());
        }
        BLOCKS.forEach((original, vertical) -> {
            // Links a stage only when the original's next stage is itself one of the wrapped
            // stairs.
            WeatheringCopper.getNext(original).filter(BLOCKS::containsKey).ifPresent(next -> OxidizableBlocksRegistry.registerNextStage(vertical, BLOCKS.get(next)));
            Identifier key = BuiltInRegistries.BLOCK.getKey(original);
            // Finds the waxed form by name, so cut_copper_stairs is paired with
            // waxed_cut_copper_stairs; a lookup that returns any block outside BLOCKS registers
            // nothing.
            if (!key.getPath().startsWith("waxed_")) {
                Block waxed = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "waxed_" + key.getPath()));
                if (BLOCKS.containsKey(waxed)) OxidizableBlocksRegistry.registerWaxable(vertical, BLOCKS.get(waxed));
            }
        });
    }
}
