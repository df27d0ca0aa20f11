// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public class FurnaceRecipeBookComponent extends RecipeBookComponent<AbstractFurnaceMenu> {
    /**
     * Takes no filter name, unlike the Minecraft constructor.
     */
    public FurnaceRecipeBookComponent(AbstractFurnaceMenu menu, List<TabInfo> tabInfos) {
        super(menu, tabInfos);
    }

    @Override
    protected void fillGhostRecipe(GhostSlots ghostSlots, RecipeDisplay display, ContextMap context) {
        if (display instanceof FurnaceRecipeDisplay recipe) {
            ghostSlots.setInput(menu.getSlot(0), context, recipe.ingredient());
            ghostSlots.setResult(menu.getSlot(2), context, recipe.result());
        }
    }
}
