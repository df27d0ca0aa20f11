/*
 * Handles shift-click transfers for furnace menus that have a packaging slot just before the
 * player inventory. After a range check, the clicked slot's index picks the route: outputs go to
 * the player inventory in reverse, other machine slots go to the player inventory, and player
 * items go to the packaging, input or fuel slot if they match, or else move between the 27 main
 * slots and the 9 hotbar slots. The actual merge is done by the supplied `Mover`, and the result
 * follows the usual quick-move rule: the original copy if anything moved, otherwise empty.
 */
package dev.astra.rifle;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class FurnaceTransfers {
   private FurnaceTransfers() {
   }

   public static ItemStack move(
      AbstractFurnaceMenu menu,
      Player player,
      int index,
      int playerStart,
      Predicate<ItemStack> accepts,
      Predicate<ItemStack> fuel,
      Mover mover
   ) {
      // An out-of-range index, such as one from a stale click, gives empty rather than throwing.
      if (index < 0 || index >= menu.slots.size()) {
         return ItemStack.EMPTY;
      }

      Slot slot = menu.slots.get(index);
      if (!slot.hasItem()) {
         return ItemStack.EMPTY;
      }

      ItemStack item = slot.getItem();
      ItemStack copy = item.copy();
      // Slot 0 is the input, 1 the fuel, 2 up to the packaging slot the outputs;
      // the packaging slot sits right before the player inventory.
      int packaging = playerStart - 1;
      // Worked case: `playerStart` 8 gives packaging 7, `playerEnd` 44 and `hotbarEnd` 35.
      int playerEnd = playerStart + 36;
      int hotbarEnd = playerStart + 27;
      if (index >= 2 && index < packaging) {
         if (!mover.move(item, playerStart, playerEnd, true)) {
            return ItemStack.EMPTY;
         }
         // Lets the output slot react to the amount taken out, which only applies to results.
         slot.onQuickCraft(item, copy);
      } else if (index < playerStart) {
         if (!mover.move(item, playerStart, playerEnd, false)) {
            return ItemStack.EMPTY;
         }
      } else if (ProcessingContainers.accepts(item)) {
         if (!mover.move(item, packaging, packaging + 1, false)) {
            return ItemStack.EMPTY;
         }
      } else if (accepts.test(item)) {
         if (!mover.move(item, 0, 1, false)) {
            return ItemStack.EMPTY;
         }
      } else if (fuel.test(item)) {
         if (!mover.move(item, 1, 2, false)) {
            return ItemStack.EMPTY;
         }
      } else if (index < hotbarEnd) {
         if (!mover.move(item, hotbarEnd, playerEnd, false)) {
            return ItemStack.EMPTY;
         }
      } else if (!mover.move(item, playerStart, hotbarEnd, false)) {
         return ItemStack.EMPTY;
      }

      if (item.isEmpty()) {
         slot.setByPlayer(ItemStack.EMPTY);
      } else {
         slot.setChanged();
      }

      // An unchanged count means nothing was moved, and empty tells the caller to stop.
      if (item.getCount() == copy.getCount()) {
         return ItemStack.EMPTY;
      }

      slot.onTake(player, item);
      return copy;
   }

   @FunctionalInterface
   public interface Mover {
      boolean move(ItemStack item, int start, int end, boolean reverse);
   }
}
