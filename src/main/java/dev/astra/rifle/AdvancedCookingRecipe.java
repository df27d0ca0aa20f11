/*
 * Cooking recipe for the advanced furnaces. Apart from the cooking data stored by the parent
 * class, each override only switches on the stored flag. The recipe type it reports decides where
 * the REI plugin lists it: the diamond type gets displays in both furnace categories, the other
 * type only in the netherite one.
 */
package dev.astra.rifle;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Cooking recipe for the advanced furnaces; the flag selects the diamond or
 * netherite recipe type and serializer.
 */
public final class AdvancedCookingRecipe extends AbstractCookingRecipe {
    private final boolean netheriteOnly;

    public AdvancedCookingRecipe(Recipe.CommonInfo common, AbstractCookingRecipe.CookingBookInfo book,
            Ingredient ingredient, ItemStackTemplate result, float experience, int cookingTime,
            boolean netheriteOnly) {
        super(common, book, ingredient, result, experience, cookingTime);
        this.netheriteOnly = netheriteOnly;
    }

    @Override
    public RecipeSerializer<AdvancedCookingRecipe> getSerializer() {
        // Serializer and type are picked from the same flag, so a recipe is written by the
        // serializer that matches its type.
        return netheriteOnly ? AdvancedFurnaces.NETHERITE_SERIALIZER : AdvancedFurnaces.DIAMOND_SERIALIZER;
    }

    @Override
    public RecipeType<AdvancedCookingRecipe> getType() {
        return netheriteOnly ? AdvancedFurnaces.NETHERITE_RECIPE : AdvancedFurnaces.DIAMOND_RECIPE;
    }

    @Override
    protected Item furnaceIcon() {
        // Item icon in the recipe book: the netherite or diamond furnace item, following the flag.
        return netheriteOnly ? AdvancedFurnaces.NETHERITE_ITEM : AdvancedFurnaces.DIAMOND_ITEM;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Same category for both flags.
        return RecipeBookCategories.FURNACE_MISC;
    }
}
