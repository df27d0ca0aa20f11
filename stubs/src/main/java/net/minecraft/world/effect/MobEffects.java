// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Effects are direct holders not tied to any registry, unlike Minecraft's registered references.
 */
public class MobEffects {
    public static final Holder<MobEffect> SPEED = effect("speed");
    public static final Holder<MobEffect> REGENERATION = effect("regeneration");
    public static final Holder<MobEffect> RESISTANCE = effect("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
    public static final Holder<MobEffect> WATER_BREATHING = effect("water_breathing");
    public static final Holder<MobEffect> POISON = effect("poison");
    public static final Holder<MobEffect> ABSORPTION = effect("absorption");
    public static final Holder<MobEffect> LUCK = effect("luck");
    public static final Holder<MobEffect> CONDUIT_POWER = effect("conduit_power");

    private static Holder<MobEffect> effect(String name) { return Holder.direct(new MobEffect("effect.minecraft." + name)); }
}
