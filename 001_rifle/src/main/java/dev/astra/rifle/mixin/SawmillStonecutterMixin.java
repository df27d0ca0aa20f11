/*
 * Rebuilds the recipe list for sawmill menus in place of the stonecutter's own. When the input
 * changes, the selection and result are cleared and the choices come from Sawmill.visibleRecipes.
 * Other stonecutter menus keep the vanilla behaviour.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.Sawmill;
import dev.astra.rifle.SawmillMenu;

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
public abstract class SawmillStonecutterMixin
{
    @Shadow @Final private DataSlot selectedRecipeIndex;
    @Shadow @Final private Slot resultSlot;
    @Shadow private SelectableRecipe.SingleInputSet<StonecutterRecipe> recipesForInput;

    /// Sawmill menus reuse the stonecutter menu but supply their own recipe choices.
    @Inject(method = "setupRecipeList", at = @At("HEAD"), cancellable = true)
    private void sawmillChoices(ItemStack input, CallbackInfo ci)
    {
        // Ordinary stonecutter menus return here, so the vanilla setupRecipeList body still runs
        // for them.
        if (!((Object) this instanceof SawmillMenu)) return;
        // -1 means no recipe is selected, so the result slot is emptied to match before the new
        // list is installed.
        selectedRecipeIndex.set(-1);
        resultSlot.set(ItemStack.EMPTY);
        recipesForInput = Sawmill.visibleRecipes(input);
        // Cancelling skips the vanilla body, so its own recipe lookup cannot replace the sawmill
        // set.
        ci.cancel();
    }
}
