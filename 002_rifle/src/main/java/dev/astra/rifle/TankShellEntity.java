/*
 * Implements the tank cannon shell as a throwable-item projectile that lives at most 120 ticks.
 * Each server tick it lets the base class move it, leaves four smoke puffs along the stretch it
 * just travelled and counts down its lifetime. On a hit it detonates once: it deals 400 thrown
 * damage to any struck entity and, only if the TNT gamerule allows it, makes a power-6 explosion
 * with smoke and a sound before removing itself. The remaining lifetime is saved and clamped again
 * on load.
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TankShellEntity extends ThrowableItemProjectile {
    /**
     * Ticks left before the shell removes itself without hitting anything.
     */
    private int remaining = 120;
    /**
     * Set on the first hit so a second onHit call before removal cannot deal damage or explode
     * again.
     */
    private boolean impacted;

    public TankShellEntity(EntityType<? extends TankShellEntity> type, Level world) {
        super(type, world);
    }

    @Override
    protected Item getDefaultItem() {
        return Rovers.SHELL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.02;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so it is compared with the squared range; at a view
        // scale of 1 that is 256 × 256 = 65536, so shells render out to 256 blocks.
        double range = 256.0 * getViewScale();
        return distance < range * range;
    }

    @Override
    public void tick() {
        // The position is captured before super.tick moves the shell, so the trail covers this
        // tick's movement.
        var previous = position();
        super.tick();
        // Particles and the lifetime count run only on the server, and not at all once super.tick
        // has removed the shell, for example after an impact.
        if (!(level() instanceof ServerLevel world) || isRemoved()) {
            return;
        }
        var movement = position().subtract(previous);
        for (int i = 0; i < 4; i++) {
            // The fractions are 0, 0.25, 0.5 and 0.75, so puffs start at the old position and stop
            // short of the new one.
            var trail = previous.add(movement.scale(i / 4.0));
            world.sendParticles(ParticleTypes.SMOKE, trail.x, trail.y, trail.z,
                    1, 0.02, 0.02, 0.02, 0.005);
        }
        // The pre-decrement means a fresh shell starting at 120 is discarded on its 120th server
        // tick.
        if (--remaining <= 0) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        if (!(level() instanceof ServerLevel world) || isRemoved() || impacted) {
            return;
        }
        impacted = true;
        // Moving to the hit location centres the explosion, particles and sound on the impact
        // point rather than on the last tick position.
        setPos(hit.getLocation());
        if (hit instanceof EntityHitResult entityHit) {
            // The damage source names the shell and its owner; 400 is applied before any
            // explosion, so the explosion's damage adds to it.
            entityHit.getEntity().hurtServer(world, world.damageSources().thrown(this, getOwner()), 400.0f);
        }
        // With TNT_EXPLODES off the struck entity is still damaged and the shell is still removed,
        // but no blocks break.
        if (world.getGameRules().get(GameRules.TNT_EXPLODES)) {
            world.explode(this, getX(), getY(), getZ(), 6.0f, false, Level.ExplosionInteraction.TNT);
            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY(), getZ(), 32, 1.0, 1.0, 1.0, 0.08);
            world.playSound(null, blockPosition(), AstraRifle.EXPLOSION, SoundSource.BLOCKS, 3.0f, 0.65f);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("ShellLifetime", remaining);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing value defaults to 120, and the clamp keeps loaded values between 1 and 120: a
        // saved 0 loads as 1 and a saved 500 loads as 120.
        remaining = Math.clamp(input.getIntOr("ShellLifetime", 120), 1, 120);
    }
}
