// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    record ItemSlotDisplay(Item item) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(new ItemStack(item)); }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.create()); }
    }
}
