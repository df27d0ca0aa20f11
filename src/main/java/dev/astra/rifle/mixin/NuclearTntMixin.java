/*
 * Sends primed TNT whose block state counts as a bomb to NuclearTechnology.fallout instead of the
 * vanilla explosion. Other TNT explodes normally.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.NuclearTechnology;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PrimedTnt.class)
public class NuclearTntMixin
{
    @Inject(method = "explode", at = @At("HEAD"), cancellable = true)
    private void fallout(CallbackInfo ci)
    {
        PrimedTnt tnt = (PrimedTnt) (Object) this;
        // Only the entity's carried block state is checked. Anything not classed as a bomb returns
        // to the vanilla explosion.
        if (!NuclearTechnology.isBomb(tnt.getBlockState())) return;

        NuclearTechnology.fallout(tnt);
        ci.cancel();
    }
}
