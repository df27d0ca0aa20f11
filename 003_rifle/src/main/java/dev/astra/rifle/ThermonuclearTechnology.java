/*
 * Registers the lithium ores, blocks and items, the heavy water fluids with their block and
 * bucket, the thermonuclear bomb block and item, and the heavy water patch feature type, all at
 * class load in field order. Each field that another field uses is declared above it. Calling
 * initialize() runs that registration if it has not already happened, sets up bottled liquids, and
 * attaches the lithium ore and heavy water patch placed features to biomes. entries() and
 * isDeepOcean() only read the registered values.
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
	 * Each lithium block copies every property of its vanilla iron counterpart, so hardness, sound
	 * and tool needs match iron. Its block item is registered under the same name just below.
	 */
	public static final Block LITHIUM_ORE = block("lithium_ore", Blocks.IRON_ORE);
	public static final Block DEEPSLATE_LITHIUM_ORE = block("deepslate_lithium_ore", Blocks.DEEPSLATE_IRON_ORE);
	public static final Block LITHIUM_BLOCK = block("lithium_block", Blocks.IRON_BLOCK);
	public static final Block RAW_LITHIUM_BLOCK = block("raw_lithium_block", Blocks.RAW_IRON_BLOCK);
	/**
	 * Ore and storage block items stack to 64. The bomb item further down passes 1, so bombs never
	 * stack.
	 */
	public static final Item LITHIUM_ORE_ITEM = blockItem("lithium_ore", LITHIUM_ORE, 64);
	public static final Item DEEPSLATE_LITHIUM_ORE_ITEM = blockItem("deepslate_lithium_ore", DEEPSLATE_LITHIUM_ORE, 64);
	public static final Item LITHIUM_BLOCK_ITEM = blockItem("lithium_block", LITHIUM_BLOCK, 64);
	public static final Item RAW_LITHIUM_BLOCK_ITEM = blockItem("raw_lithium_block", RAW_LITHIUM_BLOCK, 64);
	public static final Item RAW_LITHIUM = item("raw_lithium");
	public static final Item LITHIUM_INGOT = item("lithium_ingot");
	public static final Item LITHIUM_NUGGET = item("lithium_nugget");
	public static final Item DEUTERIUM = item("deuterium_unit");
	/**
	 * The still and flowing fluids must be registered before the liquid block and bucket below,
	 * which take HEAVY_WATER as their fluid.
	 */
	public static final FlowingFluid HEAVY_WATER = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("heavy_water"), new HeavyWaterFluid(false));
	public static final FlowingFluid FLOWING_HEAVY_WATER = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("flowing_heavy_water"), new HeavyWaterFluid(true));
	/**
	 * The liquid block reuses the id "heavy_water" that the fluid uses. This works because fluids
	 * and blocks are separate registries.
	 */
	public static final LiquidBlock HEAVY_WATER_BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("heavy_water"), new LiquidBlock(HEAVY_WATER, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("heavy_water")))));
	/**
	 * Bucket stacks to 1, and an empty bucket is left behind when it is used as a crafting
	 * ingredient.
	 */
	public static final BucketItem HEAVY_WATER_BUCKET = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("heavy_water_bucket"), new BucketItem(HEAVY_WATER, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("heavy_water_bucket"))).stacksTo(1).craftRemainder(Items.BUCKET)));
	public static final TntBlock BOMB = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("thermonuclear_bomb"), new TntBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("thermonuclear_bomb")))));
	public static final Item BOMB_ITEM = blockItem("thermonuclear_bomb", BOMB, 1);
	public static final MapCodec<HeavyWaterFeature> HEAVY_WATER_FEATURE = Registry.register(BuiltInRegistries.FEATURE_TYPE, AstraRifle.id("heavy_water_patch"), HeavyWaterFeature.CODEC);

	/**
	 * Holds the same four biomes that initialize() passes to includeByKey. Editing one list does
	 * not change the other.
	 */
	private static final List<ResourceKey<Biome>> DEEP_OCEANS = List.of(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN);

	/**
	 * Builds the block id once for the registry entry and once inside the properties. The two ids
	 * must match for the registration to be accepted.
	 */
	private static Block block(String name, Block base) {
		return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(name), new Block(BlockBehaviour.Properties.ofFullCopy(base).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name)))));
	}

	/**
	 * useBlockDescriptionPrefix gives the item the block's translation key, so the block and its
	 * item share one display name.
	 */
	private static Item blockItem(String name, Block block, int stack) {
		return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name), new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name))).useBlockDescriptionPrefix().stacksTo(stack)));
	}

	private static Item item(String name) {
		return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))));
	}

	/**
	 * Returns true if the holder matches any of the four keys. For example, a deep frozen ocean
	 * holder returns true and a plain ocean holder returns false.
	 */
	public static boolean isDeepOcean(Holder<Biome> biome) {
		return DEEP_OCEANS.stream().anyMatch(biome::is);
	}

	public static void initialize() {
		BottledLiquids.initialize();
		// The placed feature is looked up by key when worlds generate, so a placed feature named
		// lithium_ore must exist in the data for any ore to appear.
		BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), GenerationStep.Decoration.UNDERGROUND_ORES, ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("lithium_ore")));
		// Heavy water patches are added in the fluid springs step, and only in the four deep ocean
		// biomes.
		BiomeModifications.addFeature(BiomeSelectors.includeByKey(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN), GenerationStep.Decoration.FLUID_SPRINGS, ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("heavy_water_patch")));
	}

	/** Adds the lithium, heavy water, bottle and bomb entries to the given output. */
	public static void entries(CreativeModeTab.Output entries) {
		// Items appear in the output in exactly this list order.
		for (var item : List.of(LITHIUM_ORE_ITEM, DEEPSLATE_LITHIUM_ORE_ITEM, RAW_LITHIUM, RAW_LITHIUM_BLOCK_ITEM, LITHIUM_INGOT, LITHIUM_NUGGET, LITHIUM_BLOCK_ITEM, HEAVY_WATER_BUCKET, BottledLiquids.HEAVY_WATER_BOTTLE, BottledLiquids.MILK_BOTTLE, BottledLiquids.OIL_BOTTLE, BottledLiquids.RUBBER_BOTTLE, DEUTERIUM, BOMB_ITEM)) {
			entries.accept(item);
		}
	}
}
