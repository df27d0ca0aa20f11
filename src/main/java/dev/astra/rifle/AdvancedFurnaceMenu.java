/*
 * Furnace menu for the eight-slot advanced furnace. It keeps the vanilla furnace's input and fuel
 * slots, then rebuilds the result column and adds a packaging slot before the player inventory.
 * The short constructor backs the slots with a fresh eight-slot container and four data values for
 * the client side. The netherite flag picks the registered menu type and widens what shift-click
 * treats as smeltable. Shift-click routing goes to FurnaceTransfers, with the player inventory
 * starting at menu index 8.
 */
package dev.astra.rifle;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;

public final class AdvancedFurnaceMenu extends FurnaceMenu {
    private final boolean netherite;

    public AdvancedFurnaceMenu(int sync, Inventory inv, boolean netherite) {
        this(sync, inv, new SimpleContainer(8), new SimpleContainerData(4), netherite);
    }

    public AdvancedFurnaceMenu(int sync, Inventory inv, Container container, ContainerData data, boolean netherite) {
        super(sync, inv, container, data);
        this.netherite = netherite;
    }

    /**
     * The furnace constructor adds the player inventory through this, right after slots 0 to 2. The
     * outputs 2 to 6 stand in one column (slot 2 moves up to head it), the packaging slot 7 sits
     * under the arrow, and the player inventory goes below the column, from menu slot 8.
     */
    @Override
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        // The furnace constructor passes the player Inventory here, so the cast holds; slot 0,
        // already added, supplies the furnace container.
        Player player = ((Inventory) inventory).player;
        Container furnace = slots.get(0).container;
        Slot result = new FurnaceResultSlot(player, furnace, 2, 116, 17);
        // Replacing the list entry bypasses addSlot, so the index addSlot would have assigned is
        // set by hand to keep this slot at menu index 2.
        result.index = 2;
        slots.set(2, result);
        // Results 3 to 6 stack 18 pixels apart under slot 2: slot 3 sits at y 35, slot 6 at y 89.
        for (int i = 3; i < 7; i++) addSlot(new FurnaceResultSlot(player, furnace, i, 116, 17 + (i - 2) * 18));
        // Slots 0 to 6 already exist, so this becomes menu index 7, matching container slot 7.
        addSlot(new Slot(furnace, 7, 80, 53));
        // The given top is replaced by 116 so the inventory clears the lengthened result column.
        super.addStandardInventorySlots(inventory, left, 116);
    }

    /**
     * Reports the tier's registered type instead of the vanilla furnace type the superclass
     * constructor records.
     */
    @Override public MenuType<?> getType() { return netherite ? AdvancedFurnaces.NETHERITE_MENU : AdvancedFurnaces.DIAMOND_MENU; }

    @Override
    protected boolean canSmelt(ItemStack stack) {
        // Shift-click sends a stack to the input if a smelting or blasting recipe takes it, or if
        // it is one of the uranium items. Heavy-water items count only in the netherite menu.
        return super.canSmelt(stack)
                || level.recipeAccess().propertySet(RecipePropertySet.BLAST_FURNACE_INPUT).test(stack)
                || stack.is(NuclearMaterials.YELLOWCAKE) || stack.is(Uranium.RAW) || stack.is(Uranium.RAW_BLOCK_ITEM)
                || netherite && (stack.is(ThermonuclearTechnology.HEAVY_WATER_BUCKET) || stack.is(HeavyWaterUnit.ITEM));
    }

    /**
     * Same fuel test as the block entity's slot 1, so shift-click never sends a fuel the slot
     * would refuse.
     */
    @Override protected boolean isFuel(ItemStack stack) { return AdvancedFurnaces.acceptsFuel(stack); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // 8 marks where the player inventory starts in the menu, right after furnace slots 0 to 7.
        return FurnaceTransfers.move(this, player, index, 8, this::canSmelt, this::isFuel, this::moveItemStackTo);
    }
}
