// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Ignores the registries argument and wraps each key in a standalone holder made here, whereas
 * Minecraft looks every type up in the damage type registry.
 */
public class DamageSources {
    public DamageSources(RegistryAccess registries) {}

    private static DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(Holder.Reference.createStandAlone(key), direct, causing);
    }
    private static DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource mace(Entity attacker) { return source(DamageTypes.MACE_SMASH, attacker, attacker); }
    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource thrown(Entity projectile, Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource explosion(Entity source, Entity owner) {
        return source(owner instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, source, owner);
    }
}
