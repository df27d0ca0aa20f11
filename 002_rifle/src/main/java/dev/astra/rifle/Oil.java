/*
 * Registers the oil fluid pair, its two liquid blocks, the oil world-gen feature types, and the
 * oil items, all in static field initializers. Fields initialize in textual order, so the still
 * fluid exists before the blocks and bucket that reference it. `initialize` then hooks chunk load
 * and chunk generation into LargeOilFieldFeature and adds three placed features to every overworld
 * biome. `entries` fills a creative tab.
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
    * Must stay above `BLOCK`, `LEGACY_OIL` and `BUCKET`, which pass this instance to their
    * constructors; moving it below them would hand them null.
    */
   public static final FlowingFluid STILL = Registry.register(
      BuiltInRegistries.FLUID, AstraRifle.id("oil"), new OilFluid.Still()
   );
   public static final FlowingFluid FLOWING = Registry.register(
      BuiltInRegistries.FLUID,
      AstraRifle.id("flowing_oil"),
      new OilFluid.Flowing()
   );
   /**
    * Properties are a full copy of water's, so the block behaves like water apart from the fluid
    * it holds; the id set on the properties must equal the registry id.
    */
   public static final LiquidBlock BLOCK = Registry.register(
      BuiltInRegistries.BLOCK,
      AstraRifle.id("oil"),
      new LiquidBlock(STILL, BlockBehaviour.Properties
         .ofFullCopy(Blocks.WATER)
         .setId(
            ResourceKey.create(
               Registries.BLOCK, AstraRifle.id("oil")
            )
         ))
   );
   /**
    * A second liquid block under its own id, yet it holds the same still fluid as `BLOCK`.
    */
   public static final LiquidBlock LEGACY_OIL = Registry.register(
      BuiltInRegistries.BLOCK,
      AstraRifle.id("oil_deposit"),
      new LiquidBlock(STILL, BlockBehaviour.Properties
         .ofFullCopy(Blocks.WATER)
         .setId(
            ResourceKey.create(
               Registries.BLOCK,
               AstraRifle.id("oil_deposit")
            )
         ))
   );
   /**
    * Registering the codec makes the feature type available to data-driven configured features
    * under this id.
    */
   public static final MapCodec<LargeOilFieldFeature> LARGE_FEATURE =
      Registry.register(
         BuiltInRegistries.FEATURE_TYPE,
         AstraRifle.id("large_oil_field"),
         LargeOilFieldFeature.CODEC
      );
   /**
    * `ResourceKey.create` only builds a key; the placed feature it names must come from data, and
    * nothing is registered here.
    */
   public static final ResourceKey<PlacedFeature> LARGE_PLACED = ResourceKey.create(
      Registries.PLACED_FEATURE, AstraRifle.id("large_oil_field")
   );
   /**
    * Stacks to one and leaves an empty bucket behind when used as a crafting ingredient.
    */
   public static final BucketItem BUCKET =
      Registry.register(
         BuiltInRegistries.ITEM,
         AstraRifle.id("oil_bucket"),
         new BucketItem(STILL, new Item.Properties()
            .stacksTo(1)
            .craftRemainder(Items.BUCKET)
            .setId(ResourceKey.create(
                  Registries.ITEM, AstraRifle.id("oil_bucket")
               )))
      );
   /**
    * Takes its base properties from PetroleumProducts and only adds its own id.
    */
   public static final Item PROCESSED = Registry.register(
      BuiltInRegistries.ITEM,
      AstraRifle.id("processed_oil_unit"),
      new Item(PetroleumProducts
         .fuelProperties("gasoline_unit")
         .setId(
            ResourceKey.create(
               Registries.ITEM,
               AstraRifle.id("processed_oil_unit")
            )
         ))
   );
   public static final Item GASOLINE =
      Registry.register(
         BuiltInRegistries.ITEM,
         AstraRifle.id("gasoline"),
         new Item(new Item.Properties().setId(
            ResourceKey.create(
               Registries.ITEM, AstraRifle.id("gasoline")
            )
         ))
      );
   public static final MapCodec<OilReservoirFeature> FEATURE = Registry.register(
      BuiltInRegistries.FEATURE_TYPE,
      AstraRifle.id("oil_reservoir"),
      OilReservoirFeature.CODEC
   );
   public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.create(
      Registries.PLACED_FEATURE, AstraRifle.id("oil_reservoir")
   );
   public static final ResourceKey<PlacedFeature> SMALL_SURFACE = ResourceKey.create(
      Registries.PLACED_FEATURE, AstraRifle.id("lake_oil_surface")
   );
   public static final ResourceKey<PlacedFeature> SMALL_UNDERGROUND = ResourceKey.create(
      Registries.PLACED_FEATURE,
      AstraRifle.id("lake_oil_underground")
   );

   public static void initialize() {
      OilTransport.initialize();
      // Every chunk load, new or already saved, is passed to the legacy oil migration; this hook
      // is registered even when large oil generation is switched off.
      ServerChunkEvents.CHUNK_LOAD.register(
         (world, chunk, existing) -> LargeOilFieldFeature
            .migrateLegacyOil(world, chunk)
      );
      // `Boolean.getBoolean` reads a JVM system property, so launching with
      // `-Dastra.disableLargeOil=true` skips only the chunk-generate hook.
      if (!Boolean.getBoolean("astra.disableLargeOil")) {
         ServerChunkEvents.CHUNK_GENERATE.register(
            LargeOilFieldFeature::generateCompletedChunk
         );
      }

      // The reservoir is placed during the ore step, while both small oil lakes use the lakes
      // step, first the underground one and then the surface one.
      BiomeModifications.addFeature(
         BiomeSelectors.foundInOverworld(),
         GenerationStep.Decoration.UNDERGROUND_ORES,
         PLACED
      );
      BiomeModifications.addFeature(
         BiomeSelectors.foundInOverworld(),
         GenerationStep.Decoration.LAKES,
         SMALL_UNDERGROUND
      );
      BiomeModifications.addFeature(
         BiomeSelectors.foundInOverworld(),
         GenerationStep.Decoration.LAKES,
         SMALL_SURFACE
      );
   }

   /**
    * Order of the accept calls is the order the items appear in the tab; only these three items
    * are added here.
    */
   public static void entries(CreativeModeTab.Output entries) {
      entries.accept(OilTransport.PIPE_ITEM);
      entries.accept(BUCKET);
      entries.accept(PROCESSED);
   }
}
