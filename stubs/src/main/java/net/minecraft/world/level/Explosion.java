// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public interface Explosion {
    static DamageSource getDefaultDamageSource(Level level, Entity source) { return level.damageSources().explosion(source, null); }

    Entity getDirectSourceEntity();

    enum BlockInteraction { DESTROY }
}
