/*
 * Hooks a lambda in Inventory Profiles Next's area types and forces a true "disabled" result for
 * any slot whose container is a VehicleServiceInventory. Other slots run the original code.
 * @Pseudo and require = 0 let the mixin load when that mod or method is absent, in which case it
 * does nothing.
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
    // Marks vehicle service slots as disabled for Inventory Profiles Next
    @Inject(method = "_get_disabled_$lambda$0(Lnet/minecraft/world/inventory/AbstractContainerMenu;Lnet/minecraft/world/inventory/Slot;)Z",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void yueyue$excludeVehicleService(AbstractContainerMenu menu, Slot slot,
                                                     CallbackInfoReturnable<Boolean> cir) {
        // The check is on the slot's backing container, so the slot's menu does not affect the
        // result.
        if (slot.container instanceof VehicleServiceInventory) {
            cir.setReturnValue(true);
        }
    }
}
