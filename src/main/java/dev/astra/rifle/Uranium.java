/*
 * Registers the uranium blocks, items and ore feature type as static fields, initialized in
 * declaration order, so each block exists before its block item. initialize adds the deep_uranium
 * placed feature to every overworld biome at the underground-ores step, and entries lists the five
 * items for a creative tab.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class Uranium {
	public static final int MAX_Y = -54;
	public static final Block ORE = block("deepslate_uranium_ore", true);
	public static final Item ORE_ITEM = blockItem("deepslate_uranium_ore", ORE);
	public static final Item RAW = item("raw_uranium");
	public static final Item INGOT = item("uranium_ingot");
	/**
	 * The uranium block copies iron block properties and is registered inline rather than through
	 * block.
	 */
	public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("uranium_block"), new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("uranium_block")))));
	public static final Item BLOCK_ITEM = blockItem("uranium_block", BLOCK);
	public static final Block RAW_BLOCK = block("raw_uranium_block", false);
	public static final Item RAW_BLOCK_ITEM = blockItem("raw_uranium_block", RAW_BLOCK);
	/**
	 * Registers the feature's codec as a feature type; PLACED is only a key that names the placed
	 * feature by the same id.
	 */
	public static final MapCodec<DeepUraniumFeature> FEATURE = Registry.register(BuiltInRegistries.FEATURE_TYPE, AstraRifle.id("deep_uranium"), DeepUraniumFeature.CODEC);
	public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("deep_uranium"));

	private static Block block(String name, boolean ore) {
		// Every block built here starts from deepslate diamond ore properties, with the registry
		// id set on the properties so it matches the name it is registered under.
		var settings = BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name)));
		// Ore blocks drop 2 to 5 experience; the raw block instead gets hardness 5 and blast
		// resistance 6 over the copied values.
		return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(name), ore ? new DropExperienceBlock(UniformInt.of(2, 5), settings) : new Block(settings.strength(5.0f, 6.0f)));
	}

	private static Item blockItem(String name, Block block) {
		// useBlockDescriptionPrefix gives the item the block's description key, so both share one
		// name.
		return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name), new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))));
	}

	private static Item item(String name) {
		return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))));
	}

	public static void initialize() {
		BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), GenerationStep.Decoration.UNDERGROUND_ORES, PLACED);
	}

	public static void entries(CreativeModeTab.Output entries) {
		entries.accept(ORE_ITEM);
		entries.accept(RAW);
		entries.accept(RAW_BLOCK_ITEM);
		entries.accept(INGOT);
		entries.accept(BLOCK_ITEM);
	}
}
