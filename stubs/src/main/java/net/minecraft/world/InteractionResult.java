// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Fail, InteractionResult.Pass, InteractionResult.TryEmptyHandInteraction {
    Success SUCCESS = new Success(true, null);
    Success CONSUME = new Success(false, null);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    record Success(boolean swings, ItemStack heldItemTransformedTo) implements InteractionResult {
        public Success heldItemTransformedTo(ItemStack stack) { return new Success(swings, stack); }
        @Override public boolean consumesAction() { return true; }
    }

    record Fail() implements InteractionResult {}

    record Pass() implements InteractionResult {}

    record TryEmptyHandInteraction() implements InteractionResult {}
}
