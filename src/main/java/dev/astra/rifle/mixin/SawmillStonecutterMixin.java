/*
 * Makes StonecutterMenu behave as a sawmill when the menu is a SawmillMenu: recipe choices come
 * from Sawmill.visibleRecipes, and the result slot is cleared whenever the selected recipe can't
 * be crafted. slotsChanged reruns setupResultSlot with the menu's current selection, so a change
 * in input count updates the result even when the recipe list stays the same. Plain stonecutters
 * are untouched.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.Sawmill;
import dev.astra.rifle.SawmillMenu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SelectableRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StonecutterMenu.class)
public abstract class SawmillStonecutterMixin {
    @Shadow
    @Final
    private DataSlot selectedRecipeIndex;

    @Shadow
    @Final
    private Slot resultSlot;

    @Shadow
    private SelectableRecipe.SingleInputSet<StonecutterRecipe> recipesForInput;

    @Shadow
    private void setupResultSlot(int index) {
        // The shadowed body is replaced by the real method at runtime; the throw only satisfies
        // the compiler.
        throw new AssertionError();
    }

    @Inject(method = "slotsChanged", at = @At("RETURN"))
    private void quantityChanged(Container input, CallbackInfo ci) {
        // Runs at RETURN, after vanilla has handled the input change, so the recheck sees the new
        // input.
        if ((Object) this instanceof SawmillMenu menu) setupResultSlot(menu.getSelectedRecipeIndex());
    }

    @Inject(method = "setupResultSlot", at = @At("RETURN"))
    private void enoughMaterial(int selected, CallbackInfo ci) {
        // Runs after vanilla has filled the result slot, so when canCraftSelected is false the
        // output it placed is wiped.
        if ((Object) this instanceof SawmillMenu menu && !menu.canCraftSelected()) resultSlot.set(ItemStack.EMPTY);
    }

    @Inject(method = "setupRecipeList", at = @At("HEAD"), cancellable = true)
    private void sawmillChoices(ItemStack input, CallbackInfo ci) {
        if (!((Object) this instanceof SawmillMenu)) return;
        // Clearing the selection and the result before swapping the list keeps a stale index from
        // pointing into the new recipes.
        selectedRecipeIndex.set(-1);
        resultSlot.set(ItemStack.EMPTY);
        recipesForInput = Sawmill.visibleRecipes(input);
        // Cancelling stops vanilla from rebuilding the list from stonecutter recipes, which would
        // overwrite the sawmill choices.
        ci.cancel();
    }
}
