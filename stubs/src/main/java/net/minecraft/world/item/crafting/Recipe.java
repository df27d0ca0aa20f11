// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);
    ItemStack assemble(T input);
    RecipeSerializer<? extends Recipe<T>> getSerializer();
    RecipeType<? extends Recipe<T>> getType();
    PlacementInfo placementInfo();
    RecipeBookCategory recipeBookCategory();

    default boolean isSpecial() { return false; }
    default List<RecipeDisplay> display() { return List.of(); }

    record CommonInfo(boolean showNotification) {}
}
