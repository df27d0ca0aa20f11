/*
 * Exposes a primed TNT entity's private explosionPower field through a setter and a getter that
 * share one name.
 */
package dev.astra.rifle.mixin;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PrimedTnt.class)
public interface NuclearTntAccessor
{
    @Accessor("explosionPower")
    void astraExplosionPower(float power);

    @Accessor("explosionPower")
    float astraExplosionPower();
}
