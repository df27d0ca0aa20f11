/*
 * Corrects the furnace menu's lit flag and flame progress when burn durations don't fit a signed
 * short. Both hooks read data slot 0 (remaining burn time) and slot 1 (total burn duration), and
 * they take over only when slot 1 arrives negative.
 */
package dev.astra.rifle.mixin;

import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ContainerData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceMenu.class)
public abstract class LongFuelMenuMixin {
    @Shadow
    @Final
    private ContainerData data;

    // Burn durations above the signed short range arrive negative; read them as unsigned 16-bit values.
    @Inject(method = "isLit", at = @At("HEAD"), cancellable = true)
    private void unsignedLit(CallbackInfoReturnable<Boolean> cir) {
        // The lower bound limits this to values a 16-bit sync can produce; for example, a duration
        // of 40000 arrives as -25536, and masking with 0xFFFF restores 40000.
        if (data.get(1) < 0 && data.get(1) >= Short.MIN_VALUE) cir.setReturnValue((data.get(0) & 0xFFFF) > 0);
    }

    @Inject(method = "getLitProgress", at = @At("HEAD"), cancellable = true)
    private void unsignedProgress(CallbackInfoReturnable<Float> cir) {
        // Both values are masked before dividing, so 20000 remaining of 40000 gives 0.5; the clamp
        // keeps the flame height within 0 to 1.
        if (data.get(1) < 0 && data.get(1) >= Short.MIN_VALUE) cir.setReturnValue(Math.clamp((float) (data.get(0) & 0xFFFF) / (data.get(1) & 0xFFFF), 0, 1));
    }
}
