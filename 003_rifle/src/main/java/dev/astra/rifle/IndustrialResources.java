/*
 * Registers the industrial metal families and the rubber tree set, then hooks them into world
 * generation and flammability. All registering happens in static initializers as the class loads:
 * every helper registers an item, or a block plus its block item, and appends the item to ITEMS,
 * so the creative tab order in entries follows field declaration order. initialize then adds
 * placed features to biomes purely by key, so each referenced placed feature must exist in data,
 * and it sets burn values for the rubber blocks.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Industry stock: lead, aluminum, tungsten and chromium ore families, plus rubber. */
public final class IndustrialResources {
  /**
   * Every item this class registers, in registration order; it is filled during static
   * initialization and read by entries.
   */
  private static final List<Item> ITEMS = new ArrayList<>();

  /**
   * One metal family: ore and deepslate ore blocks, raw item, raw storage block, ingot, nugget and
   * storage block, with every id built from name.
   */
  public record Metal(String name,
                      Block ore, Block deepOre, Item raw,
                      Block rawBlock, Item ingot, Item nugget,
                      Block block) {
  }

  /**
   * Each call registers four blocks with their block items and three plain items, so seven
   * creative entries per metal; for lead these are lead_ore, deepslate_lead_ore, raw_lead,
   * raw_lead_block, lead_ingot, lead_nugget and lead_block.
   */
  public static final Metal LEAD = metal("lead");
  public static final Metal ALUMINUM = metal("aluminum");
  public static final Metal TUNGSTEN = metal("tungsten");
  public static final Metal CHROMIUM = metal("chromium");

  public static final Item RUBBER = item("rubber", 64);
  public static final Item RAW_RUBBER = rawRubber();
  public static final Item RUBBER_BUCKET = rubberBucket();
  public static final Block RUBBER_LOG = block("rubber_log", Blocks.OAK_LOG, RotatedPillarBlock::new);
  public static final Block RUBBER_PLANKS = block("rubber_planks", Blocks.OAK_PLANKS, Block::new);
  public static final Block RUBBER_LEAVES = block("rubber_leaves", Blocks.OAK_LEAVES,
      settings -> new TintedParticleLeavesBlock(0.01f, settings));
  /**
   * Static fields initialize in declaration order, so this key is created before the sapling's
   * grower below captures it. The grower gets TREE as its first weighted list and as its last
   * argument, with the two lists in between left empty.
   */
  public static final ResourceKey<Feature> TREE = ResourceKey.create(Registries.FEATURE, AstraRifle.id("rubber_tree"));
  public static final Block RUBBER_SAPLING = block("rubber_sapling", Blocks.OAK_SAPLING,
      settings -> new SaplingBlock(new TreeGrower("yueyue:rubber", WeightedList.of(TREE), WeightedList.of(), WeightedList.of(), TREE), settings));

  /**
   * A single-stack bucket of liquid rubber that leaves an empty vanilla bucket behind when used in
   * crafting; PourableLiquids.RUBBER must already be initialized when this runs.
   */
  private static Item rubberBucket() {
    Item bucket = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("rubber_bucket"),
        new BucketItem(
            PourableLiquids.RUBBER,
            new Item.Properties()
                .stacksTo(1)
                .craftRemainder(Items.BUCKET)
                .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("rubber_bucket")))));
    ITEMS.add(bucket);
    return bucket;
  }

  private static Item rawRubber() {
    Item raw = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("raw_rubber"),
        new RawRubberItem(new Item.Properties()
            .stacksTo(64)
            .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("raw_rubber")))));
    ITEMS.add(raw);
    return raw;
  }

  private static Item item(String name, int count) {
    Item registered = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name),
        new Item(new Item.Properties()
            .stacksTo(count)
            .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))));
    ITEMS.add(registered);
    return registered;
  }

  /**
   * Copies every property of base into a new block built by factory, then registers a block item
   * under the same id; only the item goes into ITEMS. The factory picks the block class, for
   * example RotatedPillarBlock for the log.
   */
  private static Block block(String name, Block base, Function<BlockBehaviour.Properties, Block> factory) {
    Block registered = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(name),
        factory.apply(BlockBehaviour.Properties.ofFullCopy(base).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name)))));
    BlockItem blockItem = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name),
        new BlockItem(registered, blockItemProperties(name).useBlockDescriptionPrefix().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(name)))));
    ITEMS.add(blockItem);
    return registered;
  }

  // Fuel and compost values of the rubber wood items refer to data-driven
  // int providers; other block items get plain properties.
  private static Item.Properties blockItemProperties(String name) {
    Item.Properties settings = new Item.Properties();
    if (name.equals("rubber_log") || name.equals("rubber_planks")) {
      settings.cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
          AstraRifle.id("rubber_wood_fuel")));
    }
    if (name.equals("rubber_sapling")) {
      settings.cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
          AstraRifle.id("rubber_sapling_fuel")));
    }
    // The sapling thus gets both a fuel and a compost value, the leaves only compost, and the log
    // and planks only fuel.
    if (name.equals("rubber_sapling") || name.equals("rubber_leaves")) {
      settings.compostable(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
          Identifier.fromNamespaceAndPath("minecraft", "compostable/low")));
    }
    return settings;
  }

  /**
   * Arguments must follow the record's component order; because blocks and items register as they
   * are built, this order also decides the creative tab order.
   */
  private static Metal metal(String name) {
    return new Metal(
        name,
        block(name + "_ore", Blocks.IRON_ORE, Block::new),
        block("deepslate_" + name + "_ore", Blocks.DEEPSLATE_IRON_ORE, Block::new),
        item("raw_" + name, 64),
        block("raw_" + name + "_block", Blocks.RAW_IRON_BLOCK, Block::new),
        item(name + "_ingot", 64),
        item(name + "_nugget", 64),
        block(name + "_block", Blocks.IRON_BLOCK, Block::new));
  }

  /**
   * Fixed order lead, aluminum, tungsten, chromium, returned as an immutable list.
   */
  public static List<Metal> metals() {
    return List.of(LEAD, ALUMINUM, TUNGSTEN, CHROMIUM);
  }

  public static void initialize() {
    for (Metal metal : metals()) {
      // Tungsten is not added to the whole overworld here; the diamond-linked loop below places it
      // instead.
      if (metal == TUNGSTEN) {
        continue;
      }
      BiomeModifications.addFeature(
          BiomeSelectors.foundInOverworld(),
          GenerationStep.Decoration.UNDERGROUND_ORES,
          ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id(metal.name() + "_ore")));
    }
    // Each tungsten ore variant goes into the biomes that have the matching
    // vanilla diamond ore variant.
    for (String diamondVariant : List.of("", "_medium", "_large", "_buried")) {
      // With the empty variant the vanilla key is ore_diamond and the added feature tungsten_ore;
      // with "_buried" they become ore_diamond_buried and tungsten_ore_buried.
      ResourceKey<PlacedFeature> diamond = ResourceKey.create(
          Registries.PLACED_FEATURE, Identifier.withDefaultNamespace("ore_diamond" + diamondVariant));
      // The selector checks whether a biome already carries that vanilla diamond feature, so each
      // tungsten variant goes exactly where its diamond counterpart does.
      BiomeModifications.addFeature(
          context -> context.hasPlacedFeature(diamond),
          GenerationStep.Decoration.UNDERGROUND_ORES,
          ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("tungsten_ore" + diamondVariant)));
    }

    // Full-density rubber trees go into every forest or taiga biome plus the seven listed biomes.
    BiomeModifications.addFeature(
        BiomeSelectors.tag(BiomeTags.IS_FOREST)
            .or(BiomeSelectors.tag(BiomeTags.IS_TAIGA))
            .or(BiomeSelectors.includeByKey(
                Biomes.WINDSWEPT_FOREST, Biomes.CHERRY_GROVE, Biomes.JUNGLE,
                Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE, Biomes.SWAMP, Biomes.MANGROVE_SWAMP)),
        GenerationStep.Decoration.VEGETAL_DECORATION,
        ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree")));
    // Sparse rubber trees on the plains.
    BiomeModifications.addFeature(
        BiomeSelectors.includeByKey(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS),
        GenerationStep.Decoration.VEGETAL_DECORATION,
        ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree_sparse")));

    // Values are burn chance then spread chance: leaves catch and spread fire far more readily
    // than the log, and planks spread more than logs.
    FlammableBlockRegistry.getDefaultInstance().add(RUBBER_LOG, 5, 5);
    FlammableBlockRegistry.getDefaultInstance().add(RUBBER_PLANKS, 5, 20);
    FlammableBlockRegistry.getDefaultInstance().add(RUBBER_LEAVES, 30, 60);
  }

  /**
   * Pushes every registered item, in the order it was registered, into the creative tab output.
   */
  public static void entries(CreativeModeTab.Output entries) {
    ITEMS.forEach(entries::accept);
  }
}
