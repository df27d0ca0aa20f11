/*
 * Makes riders of a live SubmarineEntity immune to drowning and in-wall suffocation damage by
 * returning false from hurtServer before any damage is applied.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.SubmarineEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class SubmarinePassengerMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void yueyue$sealedPressureCabin(ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Boolean> result) {
        // All three checks are needed: if the submarine is dead, or the damage is of any other
        // type, such as a mob attack, normal damage applies.
        if (((LivingEntity) (Object) this).getVehicle() instanceof SubmarineEntity submarine
                && submarine.isAlive()
                && (source.is(DamageTypes.DROWN) || source.is(DamageTypes.IN_WALL))) {
            result.setReturnValue(false);
        }
    }
}
