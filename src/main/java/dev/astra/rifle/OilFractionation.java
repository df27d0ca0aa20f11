/*
 * Works out the rules for a processing machine's inventory: which inputs it accepts, how many
 * packaging containers a run costs, whether outputs fit, and how slots change when a run finishes.
 * Slot 0 holds the input, slots 2 to 6 hold the five fractionation products, and
 * ProcessingContainers.slot gives the packaging slot for an inventory of a given size. The full
 * five-product split applies only to 8-slot inventories; other recipes put a single result in slot
 * 2. Callers are expected to check canPackage or fits before finishing; finishPackage runs that
 * check itself.
 */
package dev.astra.rifle;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class OilFractionation {
  /**
   * Product index i always goes to inventory slot i + 2. Index 1 is Oil.PROCESSED, which is also
   * the recipe result that turns on fractionation.
   */
  private static final ItemStack[] PRODUCTS = {
      new ItemStack(PetroleumProducts.NATURAL_GAS_UNIT),
      new ItemStack(Oil.PROCESSED),
      new ItemStack(PetroleumProducts.DIESEL_UNIT),
      new ItemStack(PetroleumProducts.HEAVY_OIL_BLOCK),
      new ItemStack(PetroleumProducts.ASPHALT_BLOCK)
  };

  private OilFractionation() {}

  public static boolean input(ItemStack stack) {
    return stack.is(Oil.BUCKET) || stack.is(OilTransport.RAW) || stack.is(OceanContent.WHALE_BLUBBER.asItem());
  }

  public static ItemStack output(int index) {
    // A copy is returned so callers never change the template stacks. The index must be 0 to 4.
    return PRODUCTS[index].copy();
  }

  public static boolean applies(NonNullList<ItemStack> inventory, ItemStack recipeResult) {
    // The full split needs an 8-slot inventory, a valid input in slot 0, and a recipe that yields
    // processed oil.
    return inventory.size() == 8 && input(inventory.get(0)) && recipeResult.is(Oil.PROCESSED);
  }

  public static boolean packaged(NonNullList<ItemStack> inventory, ItemStack result) {
    // && binds tighter than ||, so this is either a valid input producing processed oil, or heavy
    // water, as a bucket or a unit, producing deuterium.
    return input(inventory.get(0)) && result.is(Oil.PROCESSED)
        || (inventory.get(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)
            || inventory.get(0).is(HeavyWaterUnit.ITEM))
            && result.is(ThermonuclearTechnology.DEUTERIUM);
  }

  public static int packagingCount(NonNullList<ItemStack> inventory, ItemStack result) {
    if (!applies(inventory, result)) {
      return 1;
    }
    // Full fractionation uses 3 containers, or 2 when the input is whale blubber; every other
    // recipe uses 1.
    return inventory.get(0).is(OceanContent.WHALE_BLUBBER.asItem()) ? 2 : 3;
  }

  public static boolean canPackage(NonNullList<ItemStack> inventory, int max, ItemStack result) {
    int container = ProcessingContainers.slot(inventory.size());
    if (container < 0) {
      return false;
    }

    ItemStack packaging = inventory.get(container);
    // Deuterium needs an alloy container, while other results take any container that
    // ProcessingContainers.accepts.
    if (result.is(ThermonuclearTechnology.DEUTERIUM)
        ? !packaging.is(ProcessingContainers.ALLOY_CONTAINER)
        : !ProcessingContainers.accepts(packaging)) {
      return false;
    }
    if (packaging.getCount() < packagingCount(inventory, result)) {
      return false;
    }

    if (applies(inventory, result)) {
      return fits(inventory, max);
    }

    result = singleOutput(inventory, result);
    ItemStack current = inventory.get(2);
    // Slot 2 must be empty, or hold the same item and components with room left under both max and
    // the item's own stack limit.
    return current.isEmpty()
        || ItemStack.isSameItemSameComponents(current, result)
            && current.getCount() + result.getCount() <= Math.min(max, current.getMaxStackSize());
  }

  public static void finishPackage(NonNullList<ItemStack> inventory, ItemStack input, ItemStack result) {
    // The cost is read before the input is used up, because consumeInput can turn slot 0 into an
    // empty bucket or an empty stack, which would change packagingCount.
    int cost = packagingCount(inventory, result);
    // Sets max to 64; the item's own stack limit still applies inside canPackage.
    if (!canPackage(inventory, 64, result)) {
      return;
    }

    if (applies(inventory, result)) {
      finish(inventory, input);
    } else {
      result = singleOutput(inventory, result);
      ItemStack current = inventory.get(2);
      if (current.isEmpty()) {
        inventory.set(2, result.copy());
      } else {
        current.grow(result.getCount());
      }
      consumeInput(inventory, input);
    }
    inventory.get(ProcessingContainers.slot(inventory.size())).shrink(cost);
  }

  public static boolean fits(NonNullList<ItemStack> inventory, int maxStack) {
    // Each product slot only needs room for one more item, since finish adds exactly one of each.
    // For example, whale blubber only checks slots 3 and 4.
    for (int i = 0; i < 5; i++) {
      if (!produces(inventory.get(0), i)) {
        continue;
      }
      ItemStack current = inventory.get(i + 2);
      ItemStack result = PRODUCTS[i];
      if (!current.isEmpty() && (!ItemStack.isSameItemSameComponents(current, result)
          || current.getCount() >= Math.min(maxStack, current.getMaxStackSize()))) {
        return false;
      }
    }
    return true;
  }

  public static void finish(NonNullList<ItemStack> inventory, ItemStack input) {
    for (int i = 0; i < 5; i++) {
      if (!produces(input, i)) {
        continue;
      }
      ItemStack current = inventory.get(i + 2);
      if (current.isEmpty()) {
        inventory.set(i + 2, output(i));
      } else {
        current.grow(1);
      }
    }
    consumeInput(inventory, input);
  }

  private static boolean produces(ItemStack input, int index) {
    // Whale blubber yields only processed oil (index 1) and diesel (index 2); every other input
    // yields all five products.
    return !input.is(OceanContent.WHALE_BLUBBER.asItem()) || index == 1 || index == 2;
  }

  private static ItemStack singleOutput(NonNullList<ItemStack> inventory, ItemStack recipeResult) {
    int slot = ProcessingContainers.slot(inventory.size());
    // Whale blubber in an alloy container gives a diesel unit instead of the recipe result;
    // everything else keeps the recipe result.
    return inventory.get(0).is(OceanContent.WHALE_BLUBBER.asItem()) && slot >= 0
        && inventory.get(slot).is(ProcessingContainers.ALLOY_CONTAINER)
            ? new ItemStack(PetroleumProducts.DIESEL_UNIT)
            : recipeResult;
  }

  private static void consumeInput(NonNullList<ItemStack> inventory, ItemStack input) {
    // Buckets are swapped for an empty bucket in slot 0, while other inputs lose one item from the
    // stack passed in.
    if (input.is(Oil.BUCKET) || input.is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)) {
      inventory.set(0, new ItemStack(Items.BUCKET));
    } else {
      input.shrink(1);
    }
  }
}
