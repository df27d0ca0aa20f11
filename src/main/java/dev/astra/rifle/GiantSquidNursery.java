/*
 * Registers giant squid nursery content: three egg blocks with their block items, one block entity
 * type shared by all three, the fry entity type, and an egg bucket and a fry bucket for each
 * stage. Stages run from 0 to 2, and the stage lookups clamp any input into that range. Static
 * fields register in declaration order, so the egg blocks exist before the block entity type and
 * FRY exists before the fry buckets that reference it. isEggWater is the placement test for eggs;
 * initialize has an empty body, and calling it loads the class and runs the registrations.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
  * Content side of giant squid husbandry: three egg stages with their
  * blocks, items and buckets, and three fry buckets.
  */
public final class GiantSquidNursery {
  /**
   * The array index is the stage; a stage's egg block, egg item and egg bucket all take their ids
   * from the same entry, the bucket adding "_bucket".
   */
  private static final String[] EGG_NAMES = {
      "giant_squid_eggs_fresh", "giant_squid_eggs_embryonic", "giant_squid_eggs_hatching"};
  private static final String[] FRY_BUCKET_NAMES = {
      "giant_squid_fry_bucket", "growing_giant_squid_fry_bucket", "strong_giant_squid_fry_bucket"};

  public static final Block FRESH_EGGS = eggBlock(EGG_NAMES[0], 0);
  public static final Block EMBRYONIC_EGGS = eggBlock(EGG_NAMES[1], 1);
  public static final Block HATCHING_EGGS = eggBlock(EGG_NAMES[2], 2);

  public static final Item FRESH_EGGS_ITEM = eggItem(EGG_NAMES[0], FRESH_EGGS);
  public static final Item EMBRYONIC_EGGS_ITEM = eggItem(EGG_NAMES[1], EMBRYONIC_EGGS);
  public static final Item HATCHING_EGGS_ITEM = eggItem(EGG_NAMES[2], HATCHING_EGGS);

  /**
   * One block entity type serves all three egg blocks, so each of them must be registered before
   * this line.
   */
  public static final BlockEntityType<GiantSquidEggBlockEntity> EGG_BLOCK_ENTITY =
      Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
          AstraRifle.id("giant_squid_eggs"),
          FabricBlockEntityTypeBuilder.create(GiantSquidEggBlockEntity::new,
              FRESH_EGGS, EMBRYONIC_EGGS, HATCHING_EGGS).build());

  /**
   * The fry uses squid attributes with max health overridden to 6 and spawns in the LARGE_OCEAN
   * category. Clients track it within 8 chunks and receive updates every 2 ticks.
   */
  public static final EntityType<GiantSquidFryEntity> FRY =
      Registry.register(BuiltInRegistries.ENTITY_TYPE,
          AstraRifle.id("giant_squid_fry"),
          FabricEntityType.Builder.createMob(GiantSquidFryEntity::new, MarineSpawnCategories.LARGE_OCEAN,
                  settings -> settings.defaultAttributes(
                      () -> Squid.createAttributes().add(Attributes.MAX_HEALTH, 6.0)))
              .sized(0.35F, 0.3F)
              .eyeHeight(0.18F)
              .clientTrackingRange(8)
              .updateInterval(2)
              .build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("giant_squid_fry"))));

  private static final Item[] EGG_BUCKETS = {
      eggBucket(EGG_NAMES[0] + "_bucket", 0),
      eggBucket(EGG_NAMES[1] + "_bucket", 1),
      eggBucket(EGG_NAMES[2] + "_bucket", 2)
  };
  /**
   * Built after FRY is registered, because every fry bucket holds a reference to that entity type.
   */
  private static final Item[] FRY_BUCKETS = {
      fryBucket(FRY_BUCKET_NAMES[0], 0),
      fryBucket(FRY_BUCKET_NAMES[1], 1),
      fryBucket(FRY_BUCKET_NAMES[2], 2)
  };

  private GiantSquidNursery() {
  }

  /**
   * Egg blocks have no collision or occlusion, break instantly, take random ticks and have no loot
   * table; the stage is handed to GiantSquidEggBlock.
   */
  private static Block eggBlock(String name, int stage) {
    return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(name),
        new GiantSquidEggBlock(BlockBehaviour.Properties.of()
            .setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name)))
            .noCollision()
            .noOcclusion()
            .instabreak()
            .randomTicks()
            .noLootTable()
            .sound(SoundType.FROGSPAWN), stage));
  }

  /**
   * Shared by the egg and fry buckets: one per stack, uncommon rarity.
   */
  private static Item.Properties bucketProperties(String name) {
    return new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))
        .stacksTo(1)
        .rarity(Rarity.UNCOMMON);
  }

  private static Item eggBucket(String name, int stage) {
    return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name),
        new GiantSquidEggBucketItem(bucketProperties(name), stage));
  }

  private static Item eggItem(String name, Block block) {
    ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
    return Registry.register(BuiltInRegistries.ITEM, key,
        new BlockItem(block, new Item.Properties()
            .setId(key)
            .useBlockDescriptionPrefix()
            .rarity(Rarity.UNCOMMON)));
  }

  private static Item fryBucket(String name, int stage) {
    // Negative starting age: each later stage starts one day closer to adulthood.
    CompoundTag defaults = new CompoundTag();
    // Stage 0 starts at -3 * 24000 = -72000, stage 1 at -48000 and stage 2 at -24000.
    defaults.putInt("Age", -(3 - stage) * 24000);
    // The defaults are stored as bucket entity data, which MobBucketItem applies to the fry it
    // releases.
    return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name),
        new MobBucketItem(FRY, Fluids.WATER, SoundEvents.BUCKET_EMPTY_FISH,
            bucketProperties(name).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.of(defaults))));
  }

  public static Block eggBlock(int stage) {
    // Clamping maps stage -1 to FRESH_EGGS and stage 5 to HATCHING_EGGS.
    return switch (Math.clamp(stage, 0, 2)) {
      case 0 -> FRESH_EGGS;
      case 1 -> EMBRYONIC_EGGS;
      default -> HATCHING_EGGS;
    };
  }

  public static Item eggBucket(int stage) {
    // Clamping keeps the index inside the three-entry array, so a bad stage yields the nearest
    // bucket instead of an exception.
    return EGG_BUCKETS[Math.clamp(stage, 0, 2)];
  }

  public static Item eggItem(int stage) {
    return switch (Math.clamp(stage, 0, 2)) {
      case 0 -> FRESH_EGGS_ITEM;
      case 1 -> EMBRYONIC_EGGS_ITEM;
      default -> HATCHING_EGGS_ITEM;
    };
  }

  public static Item fryBucket(int stage) {
    return FRY_BUCKETS[Math.clamp(stage, 0, 2)];
  }

  // Water the eggs may go into: no block entity, no eggs already there,
  // and plain water or a replaceable or underwater plant block.
  public static boolean isEggWater(Level level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    FluidState fluid = state.getFluidState();
    // The fluid check comes first: a waterlogged stair has water but fails the final clause, while
    // seagrass passes it. Any block with a block entity is ruled out, as are blocks where eggs
    // already sit.
    return fluid.is(FluidTags.WATER)
        && !state.hasBlockEntity()
        && !(state.getBlock() instanceof GiantSquidEggBlock)
        && (state.is(Blocks.WATER) || state.canBeReplaced()
            || state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT)
            || state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS));
  }

  public static void initialize() {
  }

  /**
   * Only the six buckets are listed; the egg block items are not added here.
   */
  public static void entries(CreativeModeTab.Output output) {
    for (Item bucket : EGG_BUCKETS) {
      output.accept(bucket);
    }
    for (Item bucket : FRY_BUCKETS) {
      output.accept(bucket);
    }
  }
}
