// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.util;

import java.util.List;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class EntryIngredients {
    private EntryIngredients() {
    }

    public static EntryIngredient of(Item item) {
        return new EntryIngredient(List.of(EntryStacks.of(item)));
    }

    public static EntryIngredient of(ItemStack stack) {
        return new EntryIngredient(List.of(new EntryStack<>(stack)));
    }

    public static EntryIngredient ofItems(List<? extends Item> items) {
        return ofItems(items, 1);
    }

    public static EntryIngredient ofItems(List<? extends Item> items, int amount) {
        return new EntryIngredient(items.stream().map(item -> new EntryStack<>(new ItemStack(item, amount))).toList());
    }

    // The stacks the slot display names (REI resolves them the same way), as one ingredient.
    public static EntryIngredient ofSlotDisplay(SlotDisplay display) {
        return new EntryIngredient(display.resolveForStacks(null).stream().map(EntryStack::new).toList());
    }

    public static boolean testFuzzy(EntryIngredient ingredient, EntryStack<?> stack) {
        for (EntryStack<?> candidate : ingredient) {
            if (candidate.getValue() instanceof ItemStack a && stack.getValue() instanceof ItemStack b) {
                if (a.getItem() == b.getItem()) return true;
            } else if (java.util.Objects.equals(candidate.getValue(), stack.getValue())) {
                return true;
            }
        }
        return false;
    }
}
