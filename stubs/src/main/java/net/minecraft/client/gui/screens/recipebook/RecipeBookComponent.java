// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public abstract class RecipeBookComponent<T extends RecipeBookMenu> {
    protected final T menu;
    private final List<TabInfo> tabInfos;
    private final GhostSlots ghostSlots = new GhostSlots();

    public RecipeBookComponent(T menu, List<TabInfo> tabInfos) {
        this.menu = menu;
        this.tabInfos = tabInfos;
    }

    public void fillGhostRecipe(RecipeDisplay display) {
        ghostSlots.clear();
        // Passes a null context, unlike Minecraft, which builds one from the client level.
        fillGhostRecipe(ghostSlots, display, null);
    }

    protected abstract void fillGhostRecipe(GhostSlots ghostSlots, RecipeDisplay display, ContextMap context);

    public record TabInfo(ItemStack primaryIcon) {
    }
}
