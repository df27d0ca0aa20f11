/*
 * Runs OilViscosity.tick at the start of each living entity's AI step. The vanilla step still runs
 * afterwards, since nothing is cancelled.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.OilViscosity;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class OilLivingEntityMixin
{
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void astra$viscousOil(CallbackInfo ci)
    {
        OilViscosity.tick((LivingEntity) (Object) this);
    }
}
