/*
 * Extends the recipe book's ghost filling so that, on an AdvancedFurnaceMenu, oil fractionation
 * recipes also show their outputs. A recipe counts as fractionation when every resolved ingredient
 * passes OilFractionation.input and the single result is Oil.PROCESSED. It then writes the five
 * fractionation outputs as ghost results through GhostSlotsResultInvoker. The injection runs at
 * RETURN, after the vanilla ghosts have been placed.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.AdvancedFurnaceMenu;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilFractionation;

import java.util.List;

import net.minecraft.client.gui.screens.recipebook.FurnaceRecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.GhostSlots;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FurnaceRecipeBookComponent.class)
public abstract class AdvancedFurnaceGhostRecipeMixin extends RecipeBookComponent<AbstractFurnaceMenu> {
    /**
     * Mixin does not merge this constructor; it only lets the class compile against
     * RecipeBookComponent.
     */
    protected AdvancedFurnaceGhostRecipeMixin(AbstractFurnaceMenu menu, List<TabInfo> tabs) {
        super(menu, tabs);
    }

    @Inject(method = "fillGhostRecipe(Lnet/minecraft/client/gui/screens/recipebook/GhostSlots;Lnet/minecraft/world/item/crafting/display/RecipeDisplay;Lnet/minecraft/util/context/ContextMap;)V", at = @At("RETURN"))
    private void fractionationGhosts(GhostSlots ghosts, RecipeDisplay display, ContextMap context, CallbackInfo ci) {
        if (!(this.menu instanceof AdvancedFurnaceMenu)
                || !(display instanceof FurnaceRecipeDisplay recipe)) return;
        // An empty ingredient list stops here, so allMatch is never applied to an empty stream.
        List<ItemStack> ingredients = recipe.ingredient().resolveForStacks(context);
        if (ingredients.isEmpty() || !ingredients.stream().allMatch(OilFractionation::input)) return;
        List<ItemStack> results = recipe.result().resolveForStacks(context);
        // The result must resolve to exactly one stack.
        if (results.size() != 1 || !results.getFirst().is(Oil.PROCESSED)) return;
        // The cast holds because Mixin applies this interface to GhostSlots at runtime.
        GhostSlotsResultInvoker writer = (GhostSlotsResultInvoker) ghosts;
        // Ghost every fractionation output into the five result slots starting at slot 2
        for (int i = 0; i < 5; i++) writer.yueyue$setResult(this.menu.getSlot(i + 2), context,
                new SlotDisplay.ItemSlotDisplay(OilFractionation.output(i).getItem()));
    }
}
