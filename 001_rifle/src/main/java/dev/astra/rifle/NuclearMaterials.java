/*
 * Registers the mod's yellowcake and enriched uranium blocks and items with the vanilla registries
 * inside static field initializers, so every registration runs when the class is first loaded, and
 * calling the empty initialize() is enough to trigger that. Each of the two blocks is registered
 * first and then wrapped in a BlockItem under the same id. The two plain items go through the item
 * helper. entries hands the four items to a creative tab output.
 */
package dev.astra.rifle;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class NuclearMaterials {
    /**
     * Copies clay's properties and then overrides strength, occlusion, sound and map color; the
     * ResourceKey given to setId uses the same id as the registration.
     */
    public static final Block YELLOWCAKE_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK, AstraRifle.id("yellowcake"),
            new YellowcakeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CLAY).strength(0.5F).noOcclusion().sound(SoundType.SAND).mapColor(MapColor.COLOR_YELLOW).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("yellowcake")))));
    /**
     * Must stay after YELLOWCAKE_BLOCK, because static initializers run in textual order and the
     * block field would still be null if this ran first.
     */
    public static final Item YELLOWCAKE = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("yellowcake"), new BlockItem(YELLOWCAKE_BLOCK, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("yellowcake"))).useBlockDescriptionPrefix()));
    public static final Item NUCLEAR_FUEL = item("nuclear_fuel");
    public static final Item ENRICHED_URANIUM = item("enriched_uranium_235");
    public static final Block ENRICHED_URANIUM_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK,AstraRifle.id("enriched_uranium_235_block"),new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).setId(ResourceKey.create(Registries.BLOCK,AstraRifle.id("enriched_uranium_235_block")))));
    public static final Item ENRICHED_URANIUM_BLOCK_ITEM=Registry.register(BuiltInRegistries.ITEM,AstraRifle.id("enriched_uranium_235_block"),new BlockItem(ENRICHED_URANIUM_BLOCK,new Item.Properties().setId(ResourceKey.create(Registries.ITEM,AstraRifle.id("enriched_uranium_235_block"))).useBlockDescriptionPrefix()));

    /**
     * Builds the key once and uses it both as the registry key and as the properties id, so the
     * two cannot disagree.
     */
    private static Item item(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }

    public static void initialize() {
    }

    /**
     * Items appear in the tab in the order they are accepted here.
     */
    public static void entries(CreativeModeTab.Output e) {
        e.accept(YELLOWCAKE);
        e.accept(NUCLEAR_FUEL);
        e.accept(ENRICHED_URANIUM);
        e.accept(ENRICHED_URANIUM_BLOCK_ITEM);
    }
}
