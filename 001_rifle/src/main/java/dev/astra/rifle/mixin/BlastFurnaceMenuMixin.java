/*
 * Widens what a blast furnace menu accepts as smeltable input. When vanilla canSmelt rejects a
 * stack in a BlastFurnaceMenu, the stack is retested against the ordinary furnace input set. Other
 * furnace menus are left unchanged.
 */
package dev.astra.rifle.mixin;

import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceMenu.class)
public abstract class BlastFurnaceMenuMixin {
    @Shadow @Final protected Level level;

    @Inject(method = "canSmelt", at = @At("RETURN"), cancellable = true)
    private void recipes(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // The recheck runs only after a vanilla rejection, so stacks vanilla already accepts stay
        // accepted and only rejected ones can be admitted.
        if ((Object) this instanceof BlastFurnaceMenu && !cir.getReturnValue()) {
            cir.setReturnValue(level.recipeAccess().propertySet(RecipePropertySet.FURNACE_INPUT).test(stack));
        }
    }
}
