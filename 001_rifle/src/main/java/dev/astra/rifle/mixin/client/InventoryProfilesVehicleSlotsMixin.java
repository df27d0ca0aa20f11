/*
 * Hooks the lambda in Inventory Profiles Next's `AreaTypes` that answers whether a slot is
 * disabled, forcing true for any slot backed by `VehicleServiceInventory`. `@Pseudo` lets the
 * mixin load even when that mod is absent.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.VehicleServiceInventory;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.anti_ad.mc.ipnext.inventory.AreaTypes", remap = false)
public abstract class InventoryProfilesVehicleSlotsMixin {
    @Inject(method = "_get_disabled_$lambda$0", at = @At("HEAD"), cancellable = true, remap = false)
    private static void yueyue$excludeVehicleService(
        AbstractContainerMenu menu, Slot slot, CallbackInfoReturnable<Boolean> result
    ) {
        // All other slots fall through to the original lambda's answer.
        if (slot.container instanceof VehicleServiceInventory) {
            result.setReturnValue(true);
        }
    }
}
