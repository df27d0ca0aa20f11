/*
 * Furnace menu shared by both advanced furnaces; the netherite flag picks its menu type and widens
 * which items count as smeltable. The client uses the short constructor with empty local storage,
 * and the server uses the long one with the block entity and its data.
 */
package dev.astra.rifle;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;

public final class AdvancedFurnaceMenu extends FurnaceMenu {
    private final boolean netherite;

    /**
     * Client-side constructor: a blank 3-slot container and 4 data values that the server's synced
     * values fill in.
     */
    public AdvancedFurnaceMenu(int id, Inventory inventory, boolean netherite) {
        this(id, inventory, new SimpleContainer(3),
                new SimpleContainerData(4), netherite);
    }

    public AdvancedFurnaceMenu(int id, Inventory inventory, Container container,
            ContainerData data, boolean netherite) {
        super(id, inventory, container, data);
        this.netherite = netherite;
    }

    @Override
    public MenuType<?> getType() {
        // Must return the type the menu was opened with; the checks expect the diamond or
        // netherite menu type to match the block.
        return netherite ? AdvancedFurnaces.NETHERITE_MENU : AdvancedFurnaces.DIAMOND_MENU;
    }

    @Override
    protected boolean canSmelt(ItemStack stack) {
        // Used by shift-click routing to decide whether a stack goes to the input slot. Anything a
        // plain furnace accepts passes, then blast furnace inputs and yellowcake. A heavy water
        // bucket passes only for netherite, because && binds tighter than ||.
        return super.canSmelt(stack)
                || level.recipeAccess().propertySet(RecipePropertySet.BLAST_FURNACE_INPUT).test(stack)
                || stack.is(NuclearMaterials.YELLOWCAKE)
                || netherite && stack.is(ThermonuclearTechnology.HEAVY_WATER_BUCKET);
    }
}
