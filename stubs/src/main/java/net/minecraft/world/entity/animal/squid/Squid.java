// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.animal.squid;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Squid extends AgeableMob {
    /**
     * These stay 0 in this stub, while the game's Squid updates them every tick.
     */
    public float xBodyRot, xBodyRotO, tentacleMovement, oldTentacleMovement;

    public Squid(EntityType<? extends Squid> type, Level level) { super(type, level); }
    public static AttributeSupplier.Builder createAttributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0D); }
    @Override public boolean canBreatheUnderwater() { return true; }
}
