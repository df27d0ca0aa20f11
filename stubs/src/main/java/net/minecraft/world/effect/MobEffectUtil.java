// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    public static Component formatDuration(MobEffectInstance effect, float scale, float tickRate) {
        int seconds = (int) Math.floor(effect.getDuration() * scale / tickRate);
        return Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
