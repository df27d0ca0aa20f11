// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

/**
 * Only effects kept; the game also stores duration, animation and sound.
 */
public record Consumable(List<ConsumeEffect> onConsumeEffects) {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder onConsume(ConsumeEffect effect) { effects.add(effect); return this; }
        public Consumable build() { return new Consumable(List.copyOf(effects)); }
    }
}
