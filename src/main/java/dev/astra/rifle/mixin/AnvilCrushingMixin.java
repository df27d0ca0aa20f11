/*
 * Calls Crushing.impact the first time a falling block entity takes fall damage over a positive
 * distance. A per-entity flag stops later fall-damage calls on the same entity from calling it
 * again.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.Crushing;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.FallingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FallingBlockEntity.class)
public class AnvilCrushingMixin {
    /**
     * The flag is set before Crushing.impact runs, so any nested fall-damage call made during the
     * impact is also skipped.
     */
    @Unique private boolean yueyue$crushed;
    @Inject(method = "causeFallDamage", at = @At("HEAD"))
    private void crush(double fallDistance, float multiplier, DamageSource source,
            CallbackInfoReturnable<Boolean> cir) {
        // The injection does not cancel, so vanilla fall damage still runs after the crush.
        if (fallDistance > 0.0 && !yueyue$crushed) {
            yueyue$crushed = true;
            Crushing.impact((FallingBlockEntity) (Object) this);
        }
    }
}
