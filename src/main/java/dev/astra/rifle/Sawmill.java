/*
 * Builds a table of wood-cutting recipes, keyed by input item, from vanilla item ids, and serves
 * them as stonecutter-style selectable recipes for the sawmill block and its menu. initialize()
 * fills CUTS in stages. Plank and log cuts come first, then non-plank inputs inherit their planks'
 * cuts. Stripping, carved pumpkin and shelf cuts follow. add() drops unknown outputs and any
 * output an input already has, so an earlier stage wins. The menu picks a cut by its index in the
 * input's list, so insertion order in each list is also the order players select from.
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
import net.minecraft.world.entity.player.Inventory;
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
	 * count is how many outputs one craft gives; inputCount is how many input items it uses up.
	 */
	public record Cut(Item output, int count, int inputCount) {
		public Cut(Item output, int count) {
			this(output, count, 1);
		}

		public ItemStack stack() {
			return new ItemStack(output, count);
		}
	}

	/**
	 * LinkedHashMap keeps inputs in insertion order. Each list's order fixes the recipe index that
	 * visibleRecipes and SawmillMenu share.
	 */
	public static final Map<Item, List<Cut>> CUTS = new LinkedHashMap<>();
	public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("sawmill"), new SawmillBlock(
		BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5F)
			.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("sawmill")))
			.overrideLootTable(Optional.of(ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("blocks/sawmill"))))));
	public static final Item ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("sawmill"),
		new BlockItem(BLOCK, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("sawmill")))));
	public static final ExtendedMenuType<StonecutterMenu, BlockPos> TYPE = Registry.register(BuiltInRegistries.MENU, AstraRifle.id("sawmill"),
		new ExtendedMenuType<>(Sawmill::createMenu, BlockPos.STREAM_CODEC));

	/**
	 * The cost follows from the output name: crafting tables and composters take 4 inputs, chests,
	 * barrels and chiseled bookshelves take 8, everything else 1.
	 */
	private static void add(Item input, String output, int count) {
		add(input, output, count, switch (output) {
			case "crafting_table", "composter" -> 4;
			case "chest", "barrel", "chiseled_bookshelf" -> 8;
			default -> 1;
		});
	}

	private static void add(Item input, String output, int count, int cost) {
		// Outputs are looked up by path in the minecraft namespace. A name with no item resolves
		// to null or air and is skipped, so guessed names such as a missing fence are harmless.
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", output));
		if (item == null || item == Items.AIR)
			return;
		var cuts = CUTS.computeIfAbsent(input, k -> new ArrayList<>());
		// Only the first cut for a given output is kept; later stages cannot override its count or
		// cost.
		if (cuts.stream().noneMatch(c -> c.output() == item))
			cuts.add(new Cut(item, count, cost));
	}

	/**
	 * Inputs with no cuts get an empty list, so callers can index it without a null check.
	 */
	public static List<Cut> recipes(ItemStack input) {
		return CUTS.getOrDefault(input.getItem(), List.of());
	}

	@SuppressWarnings("unchecked")
	public static SelectableRecipe.SingleInputSet<StonecutterRecipe> visibleRecipes(ItemStack input) {
		var entries = new ArrayList<SelectableRecipe.SingleInputEntry<StonecutterRecipe>>();
		for (Cut cut : recipes(input)) {
			// Marking the recipe special keeps it apart from ordinary data-driven recipe handling.
			Ingredient ingredient = Ingredient.of(input.getItem());
			var result = new ItemStackTemplate(cut.output(), cut.count());
			var recipe = new StonecutterRecipe(new Recipe.CommonInfo(false), ingredient, result) {
				@Override
				public boolean isSpecial() {
					return true;
				}
			};
			var key = ResourceKey.create(Registries.RECIPE, AstraRifle.id("sawmill/" + BuiltInRegistries.ITEM.getKey(input.getItem()).getPath()
				+ "/" + BuiltInRegistries.ITEM.getKey(cut.output()).getPath()));
			entries.add(new SelectableRecipe.SingleInputEntry<>(ingredient,
				new SelectableRecipe(new SlotDisplay.ItemStackSlotDisplay(result),
					Optional.of(new RecipeHolder<Recipe<?>>(key, recipe)))));
		}
		return new SelectableRecipe.SingleInputSet<>(List.copyOf(entries));
	}

	public static void initialize() {
		// Only minecraft items are scanned. Each non-plank input gets at most one planks cut from
		// the first matching suffix.
		for (Item item : BuiltInRegistries.ITEM) {
			var id = BuiltInRegistries.ITEM.getKey(item);
			if (!id.getNamespace().equals("minecraft"))
				continue;
			String path = id.getPath();
			if (path.endsWith("_planks") || path.equals("bamboo_mosaic")) {
				// For example oak_planks becomes family oak, giving oak_stairs, oak_slab and so
				// on.
				String family = path.equals("bamboo_mosaic") ? path : path.substring(0, path.length() - "_planks".length());
				add(item, family + "_stairs", 1); add(item, family + "_slab", 2); add(item, "stick", 2);
				// Bamboo mosaic gets only stairs, slabs and sticks. Bamboo planks also yield the
				// mosaic.
				if (!path.equals("bamboo_mosaic")) {
					add(item, family + "_fence", 1); add(item, family + "_fence_gate", 1); add(item, family + "_trapdoor", 1); add(item, family + "_pressure_plate", 1);
					add(item, family + "_button", 1); add(item, family + "_door", 1); add(item, family + "_sign", 1);
					add(item, "composter", 1); add(item, "ladder", 1); add(item, "bowl", 1); add(item, "crafting_table", 1); add(item, "chest", 1);
					add(item, "barrel", 1); add(item, "chiseled_bookshelf", 1);
				}
				if (path.equals("bamboo_planks"))
					add(item, "bamboo_mosaic", 1);
			} else {
				// For example stripped_oak_log drops the prefix, then the suffix, and cuts into 4
				// oak_planks.
				String family = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
				for (String suffix : new String[] { "_log", "_wood", "_stem", "_hyphae" }) {
					if (family.endsWith(suffix)) {
						family = family.substring(0, family.length() - suffix.length());
						add(item, family + "_planks", 4);
						break;
					}
				}
				// Bamboo blocks match no suffix above and give only 2 planks each.
				if (path.equals("bamboo_block") || path.equals("stripped_bamboo_block"))
					add(item, "bamboo_planks", 2);
			}
		}
		// Non-plank inputs also get every cut of the planks they yield, scaled by
		// how many planks one input gives.
		for (var entry : new ArrayList<Map.Entry<Item, List<Cut>>>(CUTS.entrySet())) {
			// Plank inputs are skipped since they are the source of the inherited cuts.
			String path = BuiltInRegistries.ITEM.getKey(entry.getKey()).getPath();
			if (path.endsWith("_planks") || path.equals("bamboo_mosaic"))
				continue;
			// The list is copied because the loop below appends to the live list.
			var outputs = new ArrayList<Cut>(entry.getValue());
			for (Cut base : outputs) {
				if (!BuiltInRegistries.ITEM.getKey(base.output()).getPath().endsWith("_planks"))
					continue;
				for (Cut derived : List.copyOf(CUTS.getOrDefault(base.output(), List.of()))) {
					// Outputs the input already has, including those just inherited, are skipped.
					if (entry.getValue().stream().anyMatch(c -> c.output() == derived.output()))
						continue;
					// With oak_log giving 4 planks: a slab (1 plank for 2) gives (4/1)*2 = 8 for
					// boardCost (1+3)/4 = 1. A chest (8 planks) gives 1 for (8+3)/4 = 2 logs. A
					// crafting table gives (4/4)*1 = 1 for 1 log.
					int count = base.count() >= derived.inputCount()
						? (base.count() / derived.inputCount()) * derived.count()
						: derived.count();
					int boardCost = Math.max(1, (derived.inputCount() + base.count() - 1) / base.count());
					entry.getValue().add(new Cut(derived.output(), count, boardCost));
				}
			}
		}
		// Logs/wood/bamboo blocks also become their stripped variants, and pumpkins
		// become carved pumpkins.
		addStrippingRecipes();
		// Stripping and pumpkin cuts come after inheritance, so their outputs never pass their own
		// cuts on.
		add(Items.PUMPKIN, "carved_pumpkin", 1);
		addShelfRecipes();
	}

	// One shelf per whole log, wood or bamboo block, or per several planks.
	private static void addShelfRecipes() {
		// Shelf cuts come last, after every other stage.
		for (Item input : BuiltInRegistries.ITEM) {
			var id = BuiltInRegistries.ITEM.getKey(input);
			if (!id.getNamespace().equals("minecraft"))
				continue;
			String path = id.getPath();
			String family = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
			int boards;
			// Planks cost 4 per shelf, and bamboo planks 2.
			if (family.endsWith("_planks")) {
				family = family.substring(0, family.length() - "_planks".length());
				boards = family.equals("bamboo") ? 2 : 4;
			} else if (family.equals("bamboo_block")) {
				family = "bamboo";
				boards = 1;
			} else {
				boolean whole = false;
				for (String suffix : new String[] { "_log", "_wood", "_stem", "_hyphae" }) {
					if (family.endsWith(suffix)) {
						family = family.substring(0, family.length() - suffix.length());
						whole = true;
						break;
					}
				}
				if (!whole)
					continue;
				boards = 1;
			}
			// If the built name has no item, for example a family with no shelf, add() skips it.
			add(input, family + "_shelf", 1, boards);
		}
	}

	private static void addStrippingRecipes() {
		// Only inputs that already have cuts are checked, so the snapshot limits stripping to logs
		// and blocks found earlier.
		for (Item input : List.copyOf(CUTS.keySet())) {
			var id = BuiltInRegistries.ITEM.getKey(input);
			String path = id.getPath();
			// For example oak_log gains stripped_oak_log. Inputs already stripped are excluded.
			if (id.getNamespace().equals("minecraft") && !path.startsWith("stripped_") && (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae") || path.equals("bamboo_block")))
				add(input, "stripped_" + path, 1);
		}
	}

	/**
	 * The position arrives through the BlockPos stream codec given to TYPE.
	 */
	private static StonecutterMenu createMenu(int sync, Inventory inv, BlockPos pos) {
		return new SawmillMenu(sync, inv, pos);
	}
}
