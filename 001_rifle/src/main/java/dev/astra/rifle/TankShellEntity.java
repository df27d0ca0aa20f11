/*
 * A gravity-affected thrown shell that trails smoke on the server and removes itself after a fixed
 * lifetime. On impact it hurts any struck entity and, when the TNT game rule allows, explodes with
 * particles and a sound. The lifetime counter is counted down in tick and written and read by the
 * save-data hooks, so a reloaded shell keeps the time it had left.
 */
package dev.astra.rifle;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class TankShellEntity extends ThrowableItemProjectile {
    /**
     * 20 * 6 = 120 ticks, which is six seconds at 20 server ticks per second. It is only counted
     * down on the server.
     */
    private int remaining = 20 * 6;

    public TankShellEntity(EntityType<? extends TankShellEntity> type,
            net.minecraft.world.level.Level world) {
        super(type, world);
    }

    @Override
    protected Item getDefaultItem() {
        return Rovers.SHELL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.02D;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies skip the smoke and the countdown. So does a shell that super.tick already
        // removed, for example through onHit.
        if (!(level() instanceof ServerLevel w) || isRemoved()) {
            return;
        }
        w.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 1,
                0.02D, 0.02D, 0.02D, 0.005D);
        // With the pre-decrement, a fresh shell at 120 is discarded on its 120th server tick, when
        // the counter reaches 0.
        if (--remaining <= 0) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        if (!(level() instanceof ServerLevel w) || isRemoved()) {
            return;
        }
        // Moving to the exact hit point centres the damage, explosion, particles and sound on the
        // impact, not on the last ticked position.
        setPos(hit.getLocation());
        if (hit instanceof EntityHitResult e) {
            // The 400 damage is applied before, and regardless of, the game-rule check below.
            e.getEntity().hurtServer(w,
                    w.damageSources().thrown(this, getOwner()), 400F);
        }
        // When the rule is off there is no blast, smoke or sound, but the shell is still discarded
        // below.
        if (w.getGameRules().get(GameRules.TNT_EXPLODES)) {
            w.explode(this, getX(), getY(), getZ(), 6F, false,
                    Level.ExplosionInteraction.TNT);
            w.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(),
                    getY(), getZ(), 32, 1D, 1D, 1D, 0.08D);
            w.playSound(null, blockPosition(), AstraRifle.EXPLOSION,
                    SoundSource.BLOCKS, 3F, 0.65F);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput v) {
        super.addAdditionalSaveData(v);
        v.putInt("ShellLifetime", remaining);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput v) {
        super.readAdditionalSaveData(v);
        // A missing key gives 120. Values of 0 or below become 1, so the shell is discarded on its
        // next tick, and values above 120 are capped at 120.
        remaining = Math.clamp(v.getIntOr("ShellLifetime", 120), 1, 120);
    }
}
