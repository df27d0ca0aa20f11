// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.consume_effects;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) implements ConsumeEffect {
    public ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects) { this(effects, 1.0F); }
}
