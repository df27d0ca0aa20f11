/*
 * Registers a wood-cutting block, its block item and a menu type, and builds a table that maps
 * each vanilla wooden input item to the cuts it can be turned into. initialize fills CUTS in
 * stages over the item registry: planks and bamboo mosaic get direct products, and logs, wood,
 * stems, hyphae and bamboo blocks get planks. Those non-plank inputs then inherit their planks'
 * products with scaled counts, and unstripped inputs finally gain a stripped variant. recipes
 * looks up an input's cuts, and visibleRecipes wraps them as stonecutter-style selectable recipes
 * in the same order. Both return nothing for any input until initialize has run after vanilla
 * items are registered.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SelectableRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Vanilla-wood cutting table: block, item, menu type and the cut table.
 */
public final class Sawmill {
    /**
     * Keyed by input item in insertion order; each list holds at most one cut per output item, in
     * the order added, so a cut's position stays stable. The map and its lists are mutable and are
     * filled in this class through add and the derivation pass in initialize.
     */
    public static final Map<Item, List<Cut>> CUTS = new LinkedHashMap<>();

    /**
     * Copies oak plank properties, then sets hardness and blast resistance to 2.5 and points drops
     * at the blocks/sawmill loot table; it is registered when the class loads, before ITEM, which
     * needs this block.
     */
    public static final Block BLOCK = Registry.register(
            BuiltInRegistries.BLOCK,
            AstraRifle.id("sawmill"),
            new SawmillBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(2.5F)
                    .setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("sawmill")))
                    .overrideLootTable(Optional.of(ResourceKey.create(
                            Registries.LOOT_TABLE,
                            AstraRifle.id("blocks/sawmill"))))));

    public static final Item ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            AstraRifle.id("sawmill"),
            new BlockItem(BLOCK, new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("sawmill")))));

    /**
     * Menu type whose extra opening data is the block position, encoded with BlockPos.STREAM_CODEC
     * and passed to the SawmillMenu constructor along with the sync id and inventory.
     */
    public static final ExtendedMenuType<StonecutterMenu, BlockPos> TYPE = Registry.register(
            BuiltInRegistries.MENU,
            AstraRifle.id("sawmill"),
            new ExtendedMenuType<>(
                    (sync, inventory, pos) -> new SawmillMenu(sync, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Adds a cut from input to the vanilla item minecraft:output, silently skipping names that
     * resolve to null or air, so names built for a family that lacks such an item need no special
     * case. The input quantity depends only on the output name: 8 for barrel, chest and chiseled
     * bookshelf, 4 for composter and crafting table, else 1.
     */
    private static void add(Item input, String output, int count) {
        Item result = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", output));
        if (result == null || result == Items.AIR) {
            return;
        }
        // The input's list is created only after the output is known to exist, so a missing
        // product never leaves an empty entry in CUTS.
        List<Cut> cuts = CUTS.computeIfAbsent(input, ignored -> new ArrayList<>());
        int inputCount = switch (output) {
            case "barrel", "chest", "chiseled_bookshelf" -> 8;
            case "composter", "crafting_table" -> 4;
            default -> 1;
        };
        // Each product appears at most once per input; the first cut added wins.
        if (cuts.stream().noneMatch(existing -> existing.output() == result)) {
            cuts.add(new Cut(result, count, inputCount));
        }
    }

    /**
     * Returns the stored list itself, or an immutable empty list when the item has no cuts; stack
     * count and components play no part.
     */
    public static List<Cut> recipes(ItemStack input) {
        return CUTS.getOrDefault(input.getItem(), List.of());
    }

    /**
     * Builds stonecutter-style selectable recipes for the cuts of the given input.
     */
    public static SelectableRecipe.SingleInputSet<StonecutterRecipe> visibleRecipes(ItemStack input) {
        List<SelectableRecipe.SingleInputEntry<StonecutterRecipe>> entries = new ArrayList<>();
        for (Cut cut : recipes(input)) {
            // The ingredient is just the input item, so the entry matches any stack of that item.
            Ingredient ingredient = Ingredient.of(input.getItem());
            ItemStackTemplate result = new ItemStackTemplate(cut.output(), cut.count());
            StonecutterRecipe recipe = new StonecutterRecipe(new Recipe.CommonInfo(false), ingredient, result) {
                @Override
                public boolean isSpecial() {
                    return true;
                }
            };
            // Each generated recipe gets a distinct key built from both item paths, e.g. oak_log
            // cut to oak_planks gives sawmill/oak_log/oak_planks passed through AstraRifle.id.
            ResourceKey<Recipe<?>> key = ResourceKey.create(
                    Registries.RECIPE,
                    AstraRifle.id("sawmill/" + BuiltInRegistries.ITEM.getKey(input.getItem()).getPath()
                            + "/" + BuiltInRegistries.ITEM.getKey(cut.output()).getPath()));
            entries.add(new SelectableRecipe.SingleInputEntry<>(
                    ingredient,
                    new SelectableRecipe(
                            new SlotDisplay.ItemStackSlotDisplay(result),
                            Optional.of(new RecipeHolder<>(key, recipe)))));
        }
        // Entries keep the order of recipes(input), so entry positions match cut indexes; the
        // result is an immutable copy.
        return new SelectableRecipe.SingleInputSet<>(List.copyOf(entries));
    }

    /**
     * Iterates every registered item, so it must run after vanilla items exist; because add and
     * the derivation both skip outputs already present, a second call adds no new cuts.
     */
    public static void initialize() {
        // Planks cut into wood products; logs, wood, stems and hyphae cut into planks.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("minecraft")) {
                continue;
            }
            String path = id.getPath();
            if (path.endsWith("_planks") || path.equals("bamboo_mosaic")) {
                // bamboo_mosaic keeps its whole path as family, giving bamboo_mosaic_stairs and
                // bamboo_mosaic_slab; other planks drop the suffix, so oak_planks yields family
                // oak.
                String family = path.equals("bamboo_mosaic") ? path : path.substring(0, path.length() - "_planks".length());
                add(item, family + "_stairs", 1);
                add(item, family + "_slab", 2);
                add(item, "stick", 2);
                // Mosaic gets only stairs, slabs and sticks; every other plank, bamboo planks
                // included, gets the full set below.
                if (!path.equals("bamboo_mosaic")) {
                    add(item, family + "_fence", 1);
                    add(item, family + "_fence_gate", 1);
                    add(item, family + "_trapdoor", 1);
                    add(item, family + "_pressure_plate", 1);
                    add(item, family + "_button", 1);
                    add(item, family + "_door", 1);
                    add(item, family + "_sign", 1);
                    add(item, "composter", 1);
                    add(item, "ladder", 1);
                    add(item, "bowl", 1);
                    add(item, "crafting_table", 1);
                    add(item, "chest", 1);
                    add(item, "barrel", 1);
                    add(item, "chiseled_bookshelf", 1);
                }
                if (path.equals("bamboo_planks")) {
                    add(item, "bamboo_mosaic", 1);
                }
                continue;
            }

            // The stripped_ prefix is removed first, so stripped and plain logs map to the same
            // planks: stripped_oak_log becomes oak, then oak_planks, 4 per log. Items that match
            // no suffix add nothing.
            String family = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
            for (String suffix : new String[]{"_log", "_wood", "_stem", "_hyphae"}) {
                if (family.endsWith(suffix)) {
                    family = family.substring(0, family.length() - suffix.length());
                    add(item, family + "_planks", 4);
                    break;
                }
            }
            // Bamboo blocks end in none of the suffixes above, so they are handled here and give 2
            // bamboo planks.
            if (path.equals("bamboo_block") || path.equals("stripped_bamboo_block")) {
                add(item, "bamboo_planks", 2);
            }
        }

        // Give each non-plank input the products of the planks it cuts into,
        // scaled by how many planks one input yields.
        for (Map.Entry<Item, List<Cut>> entry : new ArrayList<>(CUTS.entrySet())) {
            String path = BuiltInRegistries.ITEM.getKey(entry.getKey()).getPath();
            if (path.endsWith("_planks") || path.equals("bamboo_mosaic")) {
                continue;
            }
            for (Cut cut : new ArrayList<>(entry.getValue())) {
                String outputPath = BuiltInRegistries.ITEM.getKey(cut.output()).getPath();
                if (!outputPath.endsWith("_planks")) {
                    continue;
                }
                for (Cut derived : List.copyOf(CUTS.getOrDefault(cut.output(), List.of()))) {
                    if (entry.getValue().stream().noneMatch(existing -> existing.output() == derived.output())) {
                        int producedPlanks = cut.count();
                        // Count: if one input yields at least the derived cut's plank cost, it
                        // makes whole batches (planks / cost × count); otherwise one batch. Input
                        // cost: plank cost divided by planks, rounded up, at least 1. Oak log (4
                        // planks): slab 4/1×2 = 8 from 1 log; chest 4 < 8, so 1 chest from
                        // ceil(8/4) = 2 logs; bamboo block (2 planks): 1 chest from ceil(8/2) = 4
                        // blocks.
                        entry.getValue().add(new Cut(
                                derived.output(),
                                producedPlanks >= derived.inputCount()
                                        ? producedPlanks / derived.inputCount() * derived.count()
                                        : derived.count(),
                                Math.max(1, (derived.inputCount() + producedPlanks - 1) / producedPlanks)));
                    }
                }
            }
        }

        // Stripping runs last, so stripped variants are appended after the plank and derived
        // products in each list.
        addStrippingRecipes();
    }

    /**
     * Adds a one-for-one stripping cut for every unstripped vanilla log, wood,
     * stem, hyphae and bamboo block that already has cuts.
     */
    private static void addStrippingRecipes() {
        // Snapshots the keys, so only items that already have cuts are considered and stripped
        // items gain nothing. The output name is the path with stripped_ prefixed, which add skips
        // if no such item exists; its input count is 1 because the name matches no case in add's
        // switch.
        List<Item> inputs = List.copyOf(CUTS.keySet());
        for (Item item : inputs) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            String path = id.getPath();
            if (id.getNamespace().equals("minecraft")
                    && !path.startsWith("stripped_")
                    && (path.endsWith("_log") || path.endsWith("_wood")
                            || path.endsWith("_stem") || path.endsWith("_hyphae")
                            || path.equals("bamboo_block"))) {
                add(item, "stripped_" + path, 1);
            }
        }
    }

    /**
     * One cut: the output item, the items produced per take (count), and the input items consumed
     * per take (inputCount); the two-argument constructor sets inputCount to 1.
     */
    public record Cut(Item output, int count, int inputCount) {
        public Cut(Item output, int count) {
            this(output, count, 1);
        }

        /**
         * Builds a fresh stack on each call, so callers can change it without affecting the cut.
         */
        public ItemStack stack() {
            return new ItemStack(output, count);
        }
    }
}
