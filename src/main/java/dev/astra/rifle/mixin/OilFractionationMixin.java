/*
 * Takes over vanilla's output-space check and cooking step for results that
 * OilFractionation.packaged recognises, and leaves every other result to vanilla. canBurn and burn
 * both delegate to OilFractionation.canPackage, so the furnace's decision to cook and the actual
 * output move use the same capacity rule.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.OilFractionation;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class OilFractionationMixin {
    @Inject(method = "canBurn", at = @At("HEAD"), cancellable = true)
    private static void outputCapacity(NonNullList<ItemStack> items, int max, ItemStack result, CallbackInfoReturnable<Boolean> cir) {
        // Replaces vanilla's room-in-result-slot test with OilFractionation's capacity rule, using
        // the max stack size the caller passes.
        if (OilFractionation.packaged(items, result)) cir.setReturnValue(OilFractionation.canPackage(items, max, result));
    }

    @Inject(method = "burn", at = @At("HEAD"), cancellable = true)
    private static void outputs(NonNullList<ItemStack> items, ItemStack input, ItemStack result, CallbackInfo ci) {
        if (OilFractionation.packaged(items, result)) {
            // This hook receives no max, so 64 is passed as the capacity; when the output doesn't
            // fit, the items are left unchanged.
            if (OilFractionation.canPackage(items, 64, result)) OilFractionation.finishPackage(items, input, result);
            // Cancelled for every packaged result, so vanilla never also moves the result or
            // shrinks the input for these items.
            ci.cancel();
        }
    }
}
