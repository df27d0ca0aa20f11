/*
 * Defines a shapeless crafting recipe that fuses one core item, one netherite chestplate and one
 * elytra into the fusion chestplate. The helper ingredients scans the grid once, and both matches
 * and assemble go through it. The result starts from the chestplate's components, then takes the
 * fusion item's look and equip data and merges in the elytra's enchantments. placementInfo and
 * display list the same three inputs for the recipe book.
 */
package dev.astra.rifle;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public final class FusionFlightRecipe extends CustomRecipe {
	/**
	 * Returns {chestplate, elytra} only when the grid holds exactly one core, one netherite
	 * chestplate and one elytra, and nothing else besides empty slots; a second copy of any of
	 * them, or any other item, falls to the else branch and yields null.
	 */
	private ItemStack[] ingredients(CraftingInput input) {
		ItemStack chestplate = ItemStack.EMPTY;
		ItemStack elytra = ItemStack.EMPTY;
		boolean core = false;
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			if (stack.isEmpty()) continue;
			if (stack.is(FusionFlight.CORE) && !core) {
				core = true;
			} else if (stack.is(Items.NETHERITE_CHESTPLATE) && chestplate.isEmpty()) {
				chestplate = stack;
			} else if (stack.is(Items.ELYTRA) && elytra.isEmpty()) {
				elytra = stack;
			} else {
				return null;
			}
		}
		// The result puts the chestplate at index 0 and the elytra at index 1, and assemble relies
		// on that order; an empty grid leaves core false and returns null.
		return core && !chestplate.isEmpty() && !elytra.isEmpty() ? new ItemStack[]{chestplate, elytra} : null;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return ingredients(input) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		ItemStack[] source = ingredients(input);
		if (source == null) return ItemStack.EMPTY;
		ItemStack result = new ItemStack(FusionFlight.CHESTPLATE);
		// The copied map includes the netherite chestplate's own model, name and equippable data,
		// so the next three lines put back the fusion item's values; without them the result would
		// look and equip like a plain netherite chestplate.
		result.applyComponents(source[0].getComponents());
		result.set(DataComponents.ITEM_MODEL, FusionFlight.CHESTPLATE.components().get(DataComponents.ITEM_MODEL));
		result.set(DataComponents.ITEM_NAME, FusionFlight.CHESTPLATE.components().get(DataComponents.ITEM_NAME));
		result.set(DataComponents.EQUIPPABLE, FusionFlight.CHESTPLATE.components().get(DataComponents.EQUIPPABLE));
		result.set(DataComponents.RARITY, Rarity.EPIC);
		// Enchantments are merged by keeping the higher level, with getLevel giving 0 when absent;
		// e.g. chestplate Unbreaking 2 plus elytra Unbreaking 3 and Mending 1 gives Unbreaking 3
		// and Mending 1.
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(source[0].getEnchantments());
		for (Object2IntMap.Entry<Holder<Enchantment>> entry : source[1].getEnchantments().entrySet()) {
			enchantments.set(entry.getKey(), Math.max(enchantments.getLevel(entry.getKey()), entry.getIntValue()));
		}
		result.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
		// The output is always a single item, whatever count was copied from the chestplate stack.
		result.setCount(1);
		return result;
	}

	@Override public RecipeSerializer<? extends CustomRecipe> getSerializer() { return FusionFlight.RECIPE; }
	/**
	 * Returning false keeps the recipe visible in the recipe book, unlike special recipes.
	 */
	@Override public boolean isSpecial() { return false; }
	@Override public CraftingBookCategory category() { return CraftingBookCategory.EQUIPMENT; }
	@Override public PlacementInfo placementInfo() {
		return PlacementInfo.create(List.of(
			Ingredient.of(FusionFlight.CORE),
			Ingredient.of(Items.ELYTRA),
			Ingredient.of(Items.NETHERITE_CHESTPLATE)));
	}
	/**
	 * The display shows the three inputs as shapeless, the fusion chestplate as the result and the
	 * crafting table as the station.
	 */
	@Override public List<RecipeDisplay> display() {
		return List.of(new ShapelessCraftingRecipeDisplay(List.of(
			new SlotDisplay.ItemSlotDisplay(FusionFlight.CORE),
			new SlotDisplay.ItemSlotDisplay(Items.ELYTRA),
			new SlotDisplay.ItemSlotDisplay(Items.NETHERITE_CHESTPLATE)),
			new SlotDisplay.ItemSlotDisplay(FusionFlight.CHESTPLATE),
			new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
	}
}
