// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SelectableRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public class StonecutterMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final DataSlot selectedRecipeIndex = DataSlot.standalone();
    private SelectableRecipe.SingleInputSet<StonecutterRecipe> recipesForInput = SelectableRecipe.SingleInputSet.empty();
    final Slot inputSlot;
    final Slot resultSlot;
    public final Container container = new SimpleContainer(1);
    private final Container resultContainer = new SimpleContainer(2);

    public StonecutterMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.NULL); }
    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId);
        this.access = access;
        selectedRecipeIndex.set(-1);
        inputSlot = addSlot(new Slot(container, 0, 20, 33));
        resultSlot = addSlot(new Slot(resultContainer, 1, 143, 33) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlot(selectedRecipeIndex);
    }

    public int getSelectedRecipeIndex() { return selectedRecipeIndex.get(); }
    public int getNumberOfVisibleRecipes() { return recipesForInput.size(); }
    /**
     * This is always true here; the game checks that the stonecutter is still in reach.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= getNumberOfVisibleRecipes()) return false;
        selectedRecipeIndex.set(id);
        return true;
    }
    /**
     * Unlike the game, a changed input never rebuilds the recipe list, so the list stays empty and
     * clickMenuButton always returns false.
     */
    @Override public void slotsChanged(Container container) { super.slotsChanged(container); }
    private void setupRecipeList(ItemStack input) {}
    private void setupResultSlot(int index) {}
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
