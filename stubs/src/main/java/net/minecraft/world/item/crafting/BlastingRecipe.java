// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

public abstract class BlastingRecipe extends AbstractCookingRecipe {
    protected BlastingRecipe(Recipe.CommonInfo common, AbstractCookingRecipe.CookingBookInfo book, Ingredient input, net.minecraft.world.item.ItemStackTemplate result, float experience, int cookingTime) {
        super(common, book, input, result, experience, cookingTime);
    }
}
