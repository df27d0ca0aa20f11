/*
 * Makes living entities riding a rover in tank mode immune to bullets, arrows, fire-tagged damage
 * and hits from tank shells. hurtServer answers false before any damage is applied. Other damage,
 * and riders of rovers not in tank mode, take the vanilla path.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.TankShellEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class VehicleProtectionMixin
{
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void astra$tankProtection(ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Boolean> ci)
    {
        LivingEntity actor = (LivingEntity) (Object) this;
        // Only the immediate vehicle counts, so a rider stacked on another rider is not covered.
        if (!(actor.getVehicle() instanceof RoverEntity tank) || !tank.tank()) return;
        if (source.is(AstraRifle.BULLET_DAMAGE) || source.is(DamageTypes.ARROW)
            || source.is(DamageTypeTags.IS_FIRE) || source.getDirectEntity() instanceof TankShellEntity)
            ci.setReturnValue(false);
    }
}
