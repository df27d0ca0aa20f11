/*
 * Makes bullet damage take the inherited Monster damage path instead of Enderman's own hurtServer
 * body. Endermen therefore take bullet hits like other monsters, and all other damage is
 * unchanged.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.AstraRifle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Enderman.class)
public abstract class EndermanEntityMixin extends Monster {
    /**
     * This constructor exists only so the class compiles as a Monster subclass. Mixin classes are
     * never instantiated.
     */
    protected EndermanEntityMixin(EntityType<? extends Monster> type, Level world) {
        super(type, world);
    }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void astra$allowBullet(ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (source.is(AstraRifle.BULLET_DAMAGE)) {
            // super refers to the inherited Monster implementation, so Enderman's override body is
            // skipped for this hit, and its result becomes the return value.
            cir.setReturnValue(super.hurtServer(world, source, amount));
        }
    }
}
