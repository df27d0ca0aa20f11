/*
 * Cancels the loot-table drops of a dying fish when MarinePredation.consumesVanillaPrey reports
 * that this damage consumed it, so a swallowed fish leaves no loot.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.MarinePredation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.fish.AbstractFish;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class MarinePreyLootMixin {
    @Inject(method = "dropFromLootTable", at = @At("HEAD"), cancellable = true)
    private void yueyue$swallowedFish(ServerLevel world, DamageSource source, boolean causedByPlayer, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Non-fish entities, and fish for which consumesVanillaPrey returns false, fall through to
        // the normal loot drop.
        if (self instanceof AbstractFish && MarinePredation.consumesVanillaPrey(self, source)) {
            ci.cancel();
        }
    }
}
