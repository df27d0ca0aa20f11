// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No dye colour, and createMenu gives null, unlike Minecraft's coloured boxes with menus.
 */
public class ShulkerBoxBlockEntity extends RandomizableContainerBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SHULKER_BOX, pos, state); }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected Component getDefaultName() { return Component.translatable("container.shulkerBox"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }
}
