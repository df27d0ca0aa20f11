/*
 * Registers the lithium ore blocks and items, the heavy-water still and flowing fluids with their
 * liquid block and bucket, the bomb block, and a world-generation feature type; all registration
 * happens in static field initializers when the class is first loaded. Field order matters because
 * later fields use earlier ones: the liquid block and bucket pass HEAVY_WATER, and the block items
 * pass their blocks. initialize then attaches data-defined placed features to Overworld and
 * deep-ocean biomes, isDeepOcean is the biome test shared with the world checks, and entries fills
 * a creative tab.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.material.FlowingFluid;

public final class ThermonuclearTechnology {
    public static final int BLAST_RADIUS = 256;

    /**
     * Copies every behaviour property of the prototype block and registers the new block under the
     * same mod-namespaced path that is used for its properties' resource key, so the two ids
     * match.
     */
    private static Block block(String path, Block proto) {
        return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(path), new Block(BlockBehaviour.Properties.ofFullCopy(proto).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(path)))));
    }

    /**
     * Wraps the block in a BlockItem whose translation key comes from the block, with stack size
     * max; the ores use 64 and the bomb uses 1.
     */
    private static Item blockItem(String path, Block block, int max) {
        return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(path), new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(path))).useBlockDescriptionPrefix().stacksTo(max)));
    }

    private static Item item(String path) {
        return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(path), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(path)))));
    }

    public static final Block LITHIUM_ORE = block("lithium_ore", Blocks.IRON_ORE);
    public static final Block DEEPSLATE_LITHIUM_ORE = block("deepslate_lithium_ore", Blocks.DEEPSLATE_IRON_ORE);
    public static final Block LITHIUM_BLOCK = block("lithium_block", Blocks.IRON_BLOCK);
    public static final Block RAW_LITHIUM_BLOCK = block("raw_lithium_block", Blocks.RAW_IRON_BLOCK);
    public static final Item LITHIUM_ORE_ITEM = blockItem("lithium_ore", LITHIUM_ORE, 64);
    public static final Item DEEPSLATE_LITHIUM_ORE_ITEM = blockItem("deepslate_lithium_ore", DEEPSLATE_LITHIUM_ORE, 64);
    public static final Item LITHIUM_BLOCK_ITEM = blockItem("lithium_block", LITHIUM_BLOCK, 64);
    public static final Item RAW_LITHIUM_BLOCK_ITEM = blockItem("raw_lithium_block", RAW_LITHIUM_BLOCK, 64);
    public static final Item RAW_LITHIUM = item("raw_lithium");
    public static final Item LITHIUM_INGOT = item("lithium_ingot");
    public static final Item LITHIUM_NUGGET = item("lithium_nugget");
    public static final Item DEUTERIUM = item("deuterium_unit");
    /**
     * Source and flowing variants are two instances differing only in the constructor flag,
     * registered under separate ids.
     */
    public static final FlowingFluid HEAVY_WATER = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("heavy_water"), new HeavyWaterFluid(false));
    public static final FlowingFluid FLOWING_HEAVY_WATER = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("flowing_heavy_water"), new HeavyWaterFluid(true));
    /**
     * Must stay below HEAVY_WATER: static initializers run top to bottom, so moving it up would
     * hand the LiquidBlock a null fluid.
     */
    public static final LiquidBlock HEAVY_WATER_BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("heavy_water"), new LiquidBlock(HEAVY_WATER, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("heavy_water")))));
    /**
     * Stacks to one and leaves an empty bucket behind when used in crafting.
     */
    public static final BucketItem HEAVY_WATER_BUCKET = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("heavy_water_bucket"), new BucketItem(HEAVY_WATER, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("heavy_water_bucket"))).stacksTo(1).craftRemainder(Items.BUCKET)));
    /**
     * A plain TntBlock copying vanilla TNT's properties; BLAST_RADIUS is not read anywhere in this
     * class.
     */
    public static final TntBlock BOMB = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("thermonuclear_bomb"), new TntBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("thermonuclear_bomb")))));
    public static final Item BOMB_ITEM = blockItem("thermonuclear_bomb", BOMB, 1);
    /**
     * Registers the feature's codec as a feature type; the placed feature "heavy_water_patch" used
     * in initialize is looked up by key.
     */
    public static final MapCodec<HeavyWaterFeature> HEAVY_WATER_FEATURE = Registry.register(BuiltInRegistries.FEATURE_TYPE, AstraRifle.id("heavy_water_patch"), HeavyWaterFeature.CODEC);

    private static final List<ResourceKey<Biome>> DEEP_OCEANS = List.of(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN);

    /**
     * True when the biome holder matches any of the four deep-ocean keys, for example a deep cold
     * ocean; every other biome gives false.
     */
    public static boolean isDeepOcean(Holder<Biome> biome) {
        return DEEP_OCEANS.stream().anyMatch(biome::is);
    }

    /**
     * Calling this static method first runs the class's static initializers, so all the fields
     * above are registered before the biome hooks are added.
     */
    public static void initialize() {
        BottledLiquids.initialize();
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), GenerationStep.Decoration.UNDERGROUND_ORES, ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("lithium_ore")));
        // Repeats the four keys of DEEP_OCEANS, so changing one list without the other would place
        // patches in biomes that isDeepOcean rejects.
        BiomeModifications.addFeature(BiomeSelectors.includeByKey(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN), GenerationStep.Decoration.FLUID_SPRINGS, ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("heavy_water_patch")));
    }

    public static void entries(CreativeModeTab.Output entries) {
        // List order is the order in which the items are added to the tab.
        for (Item item : List.of(LITHIUM_ORE_ITEM, DEEPSLATE_LITHIUM_ORE_ITEM, RAW_LITHIUM, RAW_LITHIUM_BLOCK_ITEM, LITHIUM_INGOT, LITHIUM_NUGGET, LITHIUM_BLOCK_ITEM, HEAVY_WATER_BUCKET, BottledLiquids.HEAVY_WATER_BOTTLE, BottledLiquids.MILK_BOTTLE, BottledLiquids.OIL_BOTTLE, BottledLiquids.RUBBER_BOTTLE, DEUTERIUM, BOMB_ITEM)) entries.accept(item);
    }
}
