package dev.astra.rifle.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipePropertySet;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The constructor exists only so this class compiles.
 */
@Mixin(BlastFurnaceMenu.class)
public abstract class BlastFurnaceSlotMixin extends AbstractFurnaceMenu {
    protected BlastFurnaceSlotMixin(MenuType<?> type, ResourceKey<RecipePropertySet> inputs, int id, Inventory inventory, Container container, ContainerData data) {
        super(type, inputs, id, inventory, container, data);
    }

    /**
     * The furnace constructor adds the player inventory through this, right after slots 0 to 2, so
     * the packaging slot 3 (AdvancedFurnaceMixin) goes in first. The client builds the menu on a
     * 3-slot container; there the packaging slot keeps its synchronized stack in a container of its own.
     */
    @Override
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        Container furnace = slots.get(0).container;
        addSlot(new Slot(furnace.getContainerSize() > 3 ? furnace : new SimpleContainer(4), 3, 80, 53));
        super.addStandardInventorySlots(inventory, left, top);
    }
}
