/*
 * Registers the mod's metals and rubber content while the class initializes. Each static field
 * calls a helper that registers a block or item under AstraRifle.id and appends the resulting item
 * to ITEMS. Static initializers run top to bottom, so ITEMS must be declared before the first
 * metal field, and it ends up in declaration order. initialize then adds ore and rubber tree
 * placed features to biomes and makes the rubber blocks flammable. entries replays every collected
 * item into a creative tab.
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

public final class IndustrialResources {
    /**
     * Groups one metal's registered parts. initialize uses only name, to build each ore's
     * placed-feature id.
     */
    public record Metal(String name, Block ore, Block deepOre, Item raw, Block rawBlock, Item ingot, Item nugget, Block block) {}
    /**
     * Filled as a side effect of every registering helper, in static field order.
     */
    private static final List<Item> ITEMS = new ArrayList<>();

    /**
     * Each metal registers four blocks with their block items and three plain items, which adds
     * seven ITEMS entries.
     */
    public static final Metal LEAD = metal("lead");
    public static final Metal ALUMINUM = metal("aluminum");
    public static final Metal TUNGSTEN = metal("tungsten");
    public static final Metal CHROMIUM = metal("chromium");

    public static final Item RUBBER = item("rubber", 64);
    /**
     * Registered like item with a stack size of 64, but as a RawRubberItem.
     */
    public static final Item RAW_RUBBER = rawRubber();
    public static final Item RUBBER_BUCKET = rubberBucket();
    public static final Block RUBBER_LOG = block("rubber_log", Blocks.OAK_LOG, RotatedPillarBlock::new);
    public static final Block RUBBER_PLANKS = block("rubber_planks", Blocks.OAK_PLANKS, Block::new);
    public static final Block RUBBER_LEAVES = block("rubber_leaves", Blocks.OAK_LEAVES, s -> new TintedParticleLeavesBlock(0.01F, s));
    /**
     * Only a key; nothing is registered here. The sapling's TreeGrower refers to the tree through
     * this id.
     */
    public static final ResourceKey<Feature> TREE = ResourceKey.create(Registries.FEATURE, AstraRifle.id("rubber_tree"));
    /**
     * TreeGrower receives the name, then three weighted lists and a final key. TREE fills the
     * first list and the last argument, and the other two lists are empty.
     */
    public static final Block RUBBER_SAPLING = block("rubber_sapling", Blocks.OAK_SAPLING,
            s -> new SaplingBlock(new TreeGrower("yueyue:rubber",
                    WeightedList.of(TREE), WeightedList.of(),
                    WeightedList.of(), TREE), s));

    private static Item rubberBucket() {
        // The bucket stacks to 1 and leaves an empty vanilla bucket as its crafting remainder. The
        // same id goes to both the registry and setId.
        BucketItem i = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("rubber_bucket"),
                new BucketItem(PourableLiquids.RUBBER, new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET)
                        .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("rubber_bucket")))));
        ITEMS.add(i); return i;
    }

    private static Item rawRubber() {
        RawRubberItem i = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("raw_rubber"),
                new RawRubberItem(new Item.Properties().stacksTo(64)
                        .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("raw_rubber")))));
        ITEMS.add(i); return i;
    }

    private static Item item(String n, int count) {
        // A plain item with the given stack size, registered and tagged with the same id.
        Item i = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(n), new Item(new Item.Properties().stacksTo(count).setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(n)))));
        ITEMS.add(i); return i;
    }
    private static Block block(String n, Block base, Function<BlockBehaviour.Properties, Block> factory) {
        // Copies every behaviour property of the base block, then lets factory choose the block
        // class, for example RotatedPillarBlock so the log keeps an axis.
        Block b = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(n), factory.apply(BlockBehaviour.Properties.ofFullCopy(base).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(n)))));
        // Every block gets a matching BlockItem under the same id. ITEMS stores the item, while
        // the caller receives the block.
        BlockItem i = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(n), new BlockItem(b, blockItemProperties(n).useBlockDescriptionPrefix().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id(n)))));
        ITEMS.add(i); return b;
    }

    private static Item.Properties blockItemProperties(String n) {
        Item.Properties settings = new Item.Properties();
        // Matches exact names. Log and planks share one fuel provider, and any other name gets
        // bare properties.
        if (n.equals("rubber_log") || n.equals("rubber_planks")) settings.cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, AstraRifle.id("rubber_wood_fuel")));
        if (n.equals("rubber_sapling")) settings.cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, AstraRifle.id("rubber_sapling_fuel")));
        // The sapling ends up with both a fuel value and the vanilla low compost chance, while the
        // leaves are only compostable.
        if (n.equals("rubber_sapling") || n.equals("rubber_leaves")) settings.compostable(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, Identifier.fromNamespaceAndPath("minecraft", "compostable/low")));
        return settings;
    }

    private static Metal metal(String n) {
        return new Metal(n, block(n + "_ore", Blocks.IRON_ORE, Block::new), block("deepslate_" + n + "_ore", Blocks.DEEPSLATE_IRON_ORE, Block::new),
                item("raw_" + n, 64), block("raw_" + n + "_block", Blocks.RAW_IRON_BLOCK, Block::new),
                item(n + "_ingot", 64), item(n + "_nugget", 64), block(n + "_block", Blocks.IRON_BLOCK, Block::new));
    }

    /**
     * Fixed order. A metal missing from this list gets no ore generation in initialize.
     */
    public static List<Metal> metals() { return List.of(LEAD, ALUMINUM, TUNGSTEN, CHROMIUM); }

    public static void initialize() {
        // Each metal expects a placed feature under id(name + "_ore"), so lead uses lead_ore. All
        // of them go into the overworld ore step.
        for (Metal m : metals()) BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), GenerationStep.Decoration.UNDERGROUND_ORES,
                ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id(m.name() + "_ore")));
        // Common rubber trees grow in forest and taiga tags plus the listed wooded, jungle and
        // swamp biomes.
        BiomeModifications.addFeature(BiomeSelectors.tag(BiomeTags.IS_FOREST)
                .or(BiomeSelectors.tag(BiomeTags.IS_TAIGA)).or(BiomeSelectors.includeByKey(Biomes.WINDSWEPT_FOREST,
                        Biomes.CHERRY_GROVE, Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE, Biomes.SWAMP, Biomes.MANGROVE_SWAMP)),
                GenerationStep.Decoration.VEGETAL_DECORATION, ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree")));
        // Plains use a separate sparse tree feature instead.
        BiomeModifications.addFeature(BiomeSelectors.includeByKey(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS), GenerationStep.Decoration.VEGETAL_DECORATION,
                ResourceKey.create(Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree_sparse")));
        // The two numbers are burn chance and spread chance, so leaves at 30 and 60 catch fire and
        // spread it most readily.
        FlammableBlockRegistry.getDefaultInstance().add(RUBBER_LOG, 5, 5);
        FlammableBlockRegistry.getDefaultInstance().add(RUBBER_PLANKS, 5, 20);
        FlammableBlockRegistry.getDefaultInstance().add(RUBBER_LEAVES, 30, 60);
    }

    /**
     * Adds items in registration order. Any call loads the class first, so ITEMS is already
     * filled.
     */
    public static void entries(CreativeModeTab.Output entries) { ITEMS.forEach(entries::accept); }
}
