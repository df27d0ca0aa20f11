/*
 * Holds the slot rules for running oil, or heavy water, through a processing furnace. Slot 0 is
 * the input and slot 2 the first output; the container slot comes from
 * `ProcessingContainers.slot`. With eight slots, an oil input and a processed-oil result,
 * `applies` selects the full split: the five products go into slots 2 to 6, and `fits` and
 * `finish` check and fill them. Any other accepted result goes into slot 2 only. Callers check
 * with `canPackage` and then apply `finishPackage`, which uses up one input and one container.
 */
package dev.astra.rifle;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class OilFractionation {
   /**
    * Index i is delivered into slot i + 2; these stacks are templates that are only compared or
    * copied, never placed.
    */
   private static final ItemStack[] PRODUCTS =
      new ItemStack[] {
         new ItemStack(PetroleumProducts.NATURAL_GAS_UNIT),
         new ItemStack(Oil.PROCESSED),
         new ItemStack(PetroleumProducts.DIESEL_UNIT),
         new ItemStack(PetroleumProducts.HEAVY_OIL_BLOCK),
         new ItemStack(PetroleumProducts.ASPHALT_BLOCK)
      };

   private OilFractionation() {
   }

   public static boolean input(ItemStack item) {
      return item.is(Oil.BUCKET) || item.is(OilTransport.RAW);
   }

   /**
    * Returns a copy so callers can grow or place it without changing the template; an index
    * outside 0 to 4 throws.
    */
   public static ItemStack output(int index) { return PRODUCTS[index].copy(); }

   /**
    * Eight slots means input, fuel, five outputs and a container, so only that layout gets the
    * full split.
    */
   public static boolean applies(NonNullList<ItemStack> items,
                                 ItemStack result) {
      return items.size() == 8 && input(items.get(0)) &&
             result.is(Oil.PROCESSED);
   }

   public static boolean packaged(NonNullList<ItemStack> items,
                                  ItemStack result) {
      // `&&` binds tighter than `||`, so this is true for oil that gives processed oil or for
      // heavy water that gives deuterium.
      return input(items.get(0)) && result.is(Oil.PROCESSED) ||
             (items.get(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET) &&
              result.is(ThermonuclearTechnology.DEUTERIUM));
   }

   public static boolean canPackage(NonNullList<ItemStack> items, int maxStack,
                                    ItemStack result) {
      // A negative slot means this inventory size has no container slot, so nothing can be
      // packaged.
      int container = ProcessingContainers.slot(items.size());
      if (container < 0) {
         return false;
      }

      ItemStack packaging = items.get(container);
      if (result.is(ThermonuclearTechnology.DEUTERIUM)) {
         if (!packaging.is(ProcessingContainers.ALLOY_CONTAINER)) {
            return false;
         }
      } else if (!ProcessingContainers.accepts(packaging)) {
         return false;
      }

      if (applies(items, result)) {
         return fits(items, maxStack);
      }

      // Single-output case: slot 2 must be empty or hold the same item and components with room,
      // for example 60 + 4 ≤ 64 passes but 60 + 5 does not.
      ItemStack current = items.get(2);
      return current.isEmpty() ||
             ItemStack.isSameItemSameComponents(current, result) &&
                 current.getCount() + result.getCount() <=
                     Math.min(maxStack, current.getMaxStackSize());
   }

   /**
    * Assumes `canPackage` returned true, since the container slot is used below without a negative
    * check.
    */
   public static void finishPackage(NonNullList<ItemStack> items,
                                    ItemStack input, ItemStack result) {
      if (applies(items, result)) {
         finish(items, input);
      } else {
         ItemStack current = items.get(2);
         if (current.isEmpty()) {
            items.set(2, result.copy());
         } else {
            current.grow(result.getCount());
         }
         consumeInput(items, input);
      }

      // Every completed batch uses one container, whichever path ran.
      items.get(ProcessingContainers.slot(items.size())).shrink(1);
   }

   /**
    * Only room for one more is needed per slot because `finish` adds exactly one of each; a slot
    * at its cap, or holding another item, blocks the whole batch.
    */
   public static boolean fits(NonNullList<ItemStack> items, int maxStack) {
      for (int i = 0; i < 5; i++) {
         ItemStack current = items.get(i + 2);
         ItemStack result = PRODUCTS[i];
         if (!current.isEmpty() &&
             (!ItemStack.isSameItemSameComponents(current, result) ||
              current.getCount() >=
                  Math.min(maxStack, current.getMaxStackSize()))) {
            return false;
         }
      }
      return true;
   }

   public static void finish(NonNullList<ItemStack> items, ItemStack input) {
      for (int i = 0; i < 5; i++) {
         ItemStack current = items.get(i + 2);
         if (current.isEmpty()) {
            // Empty slots get a fresh copy so the template is never put into the inventory.
            items.set(i + 2, output(i));
         } else {
            current.grow(1);
         }
      }

      consumeInput(items, input);
   }

   /**
    * Assumes the input stack lives in slot 0, because buckets are swapped for an empty bucket
    * there instead of shrinking.
    */
   private static void consumeInput(NonNullList<ItemStack> items,
                                    ItemStack input) {
      if (input.is(Oil.BUCKET) ||
          input.is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)) {
         items.set(0, new ItemStack(Items.BUCKET));
      } else {
         input.shrink(1);
      }
   }
}
