/*
 * Registers oil as a flowing fluid along with its two liquid blocks, a bucket and derived items,
 * plus two world-generation feature types. These are static initializers that run when the class
 * loads. initialize() sets up transport, a chunk-load hook that converts legacy oil, and a
 * chunk-generate hook for large fields unless a system property disables it. It also adds three
 * placed features to overworld biomes. entries() fills a creative tab.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.material.FlowingFluid;

public final class Oil {
	/**
	 * STILL must stay declared above BLOCK, LEGACY_OIL and BUCKET, whose initializers read it.
	 */
	public static final FlowingFluid STILL = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("oil"), new OilFluid.Still());
	public static final FlowingFluid FLOWING = Registry.register(BuiltInRegistries.FLUID, AstraRifle.id("flowing_oil"), new OilFluid.Flowing());
	public static final LiquidBlock BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("oil"),
			new LiquidBlock(STILL, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
					.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("oil")))));
	/**
	 * Registered under its own id, oil_deposit, wrapping the same still fluid with water's
	 * properties, like BLOCK.
	 */
	public static final LiquidBlock LEGACY_OIL = Registry.register(BuiltInRegistries.BLOCK,
			AstraRifle.id("oil_deposit"),
			new LiquidBlock(STILL, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
					.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("oil_deposit")))));
	public static final MapCodec<LargeOilFieldFeature> LARGE_FEATURE = Registry.register(
			BuiltInRegistries.FEATURE_TYPE, AstraRifle.id("large_oil_field"), LargeOilFieldFeature.CODEC);
	/**
	 * Only a key: the placed feature it names is looked up by that id in the data-driven
	 * placed-feature registry.
	 */
	public static final ResourceKey<PlacedFeature> LARGE_PLACED = ResourceKey.create(
			Registries.PLACED_FEATURE, AstraRifle.id("large_oil_field"));
	/**
	 * Stacks to one, and using it in crafting leaves an empty bucket behind.
	 */
	public static final BucketItem BUCKET = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("oil_bucket"),
			new BucketItem(STILL, new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET)
					.setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("oil_bucket")))));
	public static final Item PROCESSED = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("processed_oil_unit"),
			new Item(PetroleumProducts.fuelProperties("gasoline_unit")
					.setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("processed_oil_unit")))));
	public static final Item GASOLINE = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("gasoline"),
			new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("gasoline")))));

	public static final MapCodec<OilReservoirFeature> FEATURE = Registry.register(
			BuiltInRegistries.FEATURE_TYPE, AstraRifle.id("oil_reservoir"), OilReservoirFeature.CODEC);
	public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.create(
			Registries.PLACED_FEATURE, AstraRifle.id("oil_reservoir"));
	public static final ResourceKey<PlacedFeature> SMALL_SURFACE = ResourceKey.create(
			Registries.PLACED_FEATURE, AstraRifle.id("lake_oil_surface"));
	public static final ResourceKey<PlacedFeature> SMALL_UNDERGROUND = ResourceKey.create(
			Registries.PLACED_FEATURE, AstraRifle.id("lake_oil_underground"));

	public static void initialize() {
		OilTransport.initialize();
		// Runs on every chunk load, whether newly generated or read from disk, since the generated
		// flag is ignored.
		ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) ->
				LargeOilFieldFeature.migrateLegacyOil(level, chunk));
		// Boolean.getBoolean is true only when the JVM system property yueyue.disableLargeOil
		// equals "true" (case-insensitive), for example -Dyueyue.disableLargeOil=true. The
		// property is read once, when initialize runs.
		if (!Boolean.getBoolean("yueyue.disableLargeOil")) {
			ServerChunkEvents.CHUNK_GENERATE.register(LargeOilFieldFeature::generateCompletedChunk);
		}
		// The reservoir goes into the underground-ores step; the two small lake features follow in
		// the lakes step. All three apply to every biome that foundInOverworld selects.
		BiomeModifications.addFeature(
				BiomeSelectors.foundInOverworld(),
				GenerationStep.Decoration.UNDERGROUND_ORES,
				PLACED);
		BiomeModifications.addFeature(
				BiomeSelectors.foundInOverworld(),
				GenerationStep.Decoration.LAKES,
				SMALL_UNDERGROUND);
		BiomeModifications.addFeature(
				BiomeSelectors.foundInOverworld(),
				GenerationStep.Decoration.LAKES,
				SMALL_SURFACE);
	}

	/**
	 * Adds the pipe, the bucket and the processed unit, in that order.
	 */
	public static void entries(CreativeModeTab.Output entries) {
		entries.accept(OilTransport.PIPE_ITEM);
		entries.accept(BUCKET);
		entries.accept(PROCESSED);
	}
}
