// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    @Override public boolean isSpecial() { return true; }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
