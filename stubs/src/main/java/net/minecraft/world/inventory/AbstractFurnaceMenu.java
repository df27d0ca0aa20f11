// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;

public abstract class AbstractFurnaceMenu extends RecipeBookMenu {
    private final Container container;
    private final ContainerData data;
    protected final Level level;
    private final ResourceKey<RecipePropertySet> acceptedInputs;

    protected AbstractFurnaceMenu(MenuType<?> menuType, ResourceKey<RecipePropertySet> acceptedInputs, int containerId, Inventory inventory, Container container, ContainerData data) {
        super(menuType, containerId);
        this.acceptedInputs = acceptedInputs;
        this.container = container;
        this.data = data;
        this.level = inventory.player.level();
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53));
        addSlot(new FurnaceResultSlot(inventory.player, container, 2, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    protected boolean canSmelt(ItemStack stack) { return level.recipeAccess().propertySet(acceptedInputs).test(stack); }
    /**
     * Always false in this stub, while Minecraft checks the level's fuel values.
     */
    protected boolean isFuel(ItemStack stack) { return false; }
    public float getBurnProgress() {
        int progress = data.get(2), total = data.get(3);
        return total != 0 && progress != 0 ? Math.clamp((float) progress / total, 0.0F, 1.0F) : 0.0F;
    }
    public float getLitProgress() {
        int total = data.get(1);
        return Math.clamp((float) data.get(0) / (total == 0 ? 200 : total), 0.0F, 1.0F);
    }
    public boolean isLit() { return data.get(0) > 0; }
    /**
     * Moves nothing in this stub, while Minecraft's furnace menu shift-clicks items between the
     * furnace slots and the inventory.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return container.stillValid(player); }
}
