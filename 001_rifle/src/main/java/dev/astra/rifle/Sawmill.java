/*
 * Builds a table of sawmill cuts from vanilla wood items and serves it to a stonecutter-style
 * menu. Loading the class registers the block, its item and a menu type. initialize must run once
 * the item registry holds the vanilla entries. It fills CUTS in two passes: first planks and
 * log-like items, then log entries extended with their planks' cuts. recipes reads that shared map
 * for a stack, and visibleRecipes wraps each cut as a stonecutter recipe for display.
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

public final class Sawmill {
    /**
     * Keyed by input item, and each list holds at most one Cut per output item. Insertion order of
     * inputs and cuts is kept, so menu order follows the order in which initialize added them.
     */
    public static final Map<Item, List<Cut>> CUTS = new LinkedHashMap<>();
    public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("sawmill"), new SawmillBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5f).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("sawmill"))).overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/sawmill"))))));
    public static final Item ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("sawmill"), new BlockItem(BLOCK, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("sawmill")))));
    /**
     * The menu type sends the block position to the client through BlockPos.STREAM_CODEC, and the
     * factory builds a SawmillMenu from it.
     */
    public static final ExtendedMenuType<StonecutterMenu, BlockPos> TYPE = Registry.register(BuiltInRegistries.MENU, AstraRifle.id("sawmill"), new ExtendedMenuType<>((sync, inv, pos) -> new SawmillMenu(sync, inv, pos), BlockPos.STREAM_CODEC));

    /**
     * Adds a cut from input to the vanilla item named target, giving out of it. Targets that don't
     * resolve to a real item are dropped silently, so names built for wood types that lack that
     * variant cost nothing. A second cut to the same output is ignored and the first count is
     * kept.
     */
    private static void add(Item input, String target, int out) {
        var output = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", target));
        if (output == null || output == Items.AIR) {
            return;
        }
        var list = CUTS.computeIfAbsent(input, k -> new ArrayList<>());
        if (list.stream().noneMatch(c -> c.output() == output)) {
            list.add(new Cut(output, out));
        }
    }

    /**
     * Returns the live list stored in CUTS, or an immutable empty list for an item with no cuts,
     * so callers should not add to the result.
     */
    public static List<Cut> recipes(ItemStack stack) {
        return CUTS.getOrDefault(stack.getItem(), List.of());
    }

    /**
     * Turns each cut for the stack's item into a display entry that wraps an ad hoc
     * StonecutterRecipe, using the cut count as the output count.
     */
    public static SelectableRecipe.SingleInputSet<StonecutterRecipe> visibleRecipes(ItemStack stack) {
        List<SelectableRecipe.SingleInputEntry<StonecutterRecipe>> entries = new ArrayList<>();
        for (var cut : recipes(stack)) {
            var input = Ingredient.of(stack.getItem());
            var output = new ItemStackTemplate(cut.output(), cut.count());
            var recipe = new StonecutterRecipe(new Recipe.CommonInfo(false), input, output) {
                @Override
                public boolean isSpecial() {
                    return true;
                }
            };
            // The key joins input and output paths, so cutting oak_log to oak_slab gives
            // sawmill/oak_log/oak_slab in this mod's namespace, one key per input and output pair.
            var id = ResourceKey.create(Registries.RECIPE, AstraRifle.id("sawmill/" + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath() + "/" + BuiltInRegistries.ITEM.getKey(cut.output()).getPath()));
            entries.add(new SelectableRecipe.SingleInputEntry<>(input, new SelectableRecipe(new SlotDisplay.ItemStackSlotDisplay(output), Optional.of(new RecipeHolder<>(id, recipe)))));
        }
        return new SelectableRecipe.SingleInputSet<>(List.copyOf(entries));
    }

    public static void initialize() {
        for (var item : BuiltInRegistries.ITEM) {
            var itemId = BuiltInRegistries.ITEM.getKey(item);
            // Only vanilla items are scanned, which matches add resolving every target in the
            // minecraft namespace.
            if (!itemId.getNamespace().equals("minecraft")) {
                continue;
            }
            var path = itemId.getPath();
            if (path.endsWith("_planks") || path.equals("bamboo_mosaic")) {
                // Strips _planks to get the wood name, so oak_planks gives oak and the adds below
                // look up oak_stairs, oak_slab and so on. bamboo_mosaic keeps its full path,
                // giving bamboo_mosaic_stairs and bamboo_mosaic_slab.
                var wood = path.equals("bamboo_mosaic") ? path : path.substring(0, path.length() - "_planks".length());
                add(item, wood + "_stairs", 1);
                add(item, wood + "_slab", 2);
                add(item, "stick", 2);
                // The mosaic gets only stairs, slabs and sticks; fence, gate, trapdoor, plate and
                // button names are never looked up for it.
                if (!path.equals("bamboo_mosaic") ) {
                    add(item, wood + "_fence", 1);
                    add(item, wood + "_fence_gate", 1);
                    add(item, wood + "_trapdoor", 1);
                    add(item, wood + "_pressure_plate", 1);
                    add(item, wood + "_button", 1);
                }
                if (path.equals("bamboo_planks")) {
                    add(item, "bamboo_mosaic", 1);
                }
                continue;
            }
            // A stripped_ prefix is removed first so stripped and plain variants map to the same
            // planks. For example, stripped_crimson_hyphae becomes crimson_hyphae, then crimson,
            // giving 4 crimson_planks.
            var base = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
            for (var suffix : new String[]{"_log","_wood","_stem","_hyphae"}) {
                if (base.endsWith(suffix)) {
                    base = base.substring(0, base.length() - suffix.length());
                    add(item, base + "_planks", 4);
                    // Only the first matching suffix applies.
                    break;
                }
            }
            // Both bamboo blocks yield 2 bamboo planks instead of the 4 given by logs.
            if (path.equals("bamboo_block") || path.equals("stripped_bamboo_block")) {
                add(item, "bamboo_planks", 2);
            }
        }
        // Logs also get every cut of the planks they turn into, scaled by the plank count
        for (var entry : new ArrayList<>(CUTS.entrySet())) {
            var inputPath = BuiltInRegistries.ITEM.getKey(entry.getKey()).getPath();
            // Plank and mosaic entries supply the extra cuts and are never changed here, so the
            // result doesn't depend on map order.
            if (inputPath.endsWith("_planks") || inputPath.equals("bamboo_mosaic")) {
                continue;
            }
            // Iterating a snapshot lets new cuts be appended to the live list inside the loop.
            // Only cuts that existed before this pass are expanded, so cuts reached through a
            // second step, such as the mosaic's own stairs from bamboo_block, are not added.
            var base = new ArrayList<>(entry.getValue());
            for (var cut : base) {
                var planksPath = BuiltInRegistries.ITEM.getKey(cut.output()).getPath();
                if (planksPath.endsWith("_planks")) {
                    for (var secondary : List.copyOf(CUTS.getOrDefault(cut.output(), List.of()))) {
                        if (entry.getValue().stream().noneMatch(c -> c.output() == secondary.output())) {
                            // Counts multiply: oak_log gives 4 oak_planks and planks give 2
                            // oak_slab, so the log gets 8 slabs. An output the log already has
                            // keeps its existing count.
                            entry.getValue().add(new Cut(secondary.output(), cut.count() * secondary.count()));
                        }
                    }
                }
            }
        }
    }

    /**
     * One result of cutting: the output item and how many of it a single input yields.
     */
    public record Cut(Item output, int count) {
        /**
         * Builds a new stack on each call.
         */
        public ItemStack stack() {
            return new ItemStack(output, count);
        }
    }
}
