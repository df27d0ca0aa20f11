/*
 * Implements a heavy shell projectile that falls slowly, leaves a smoke trail and explodes on its
 * first hit. On each server tick it draws four smoke puffs along the path just travelled and
 * counts down a 120-tick lifetime, discarding the shell when it runs out. onHit deals 400 damage
 * to a struck entity. Only when the TNT explosion game rule allows does it also create an
 * explosion with smoke and sound. The remaining lifetime is saved and clamped back into range on
 * load.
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
    private int remaining = 120;
    /**
     * Guards onHit so a shell that reports more than one hit still damages and explodes only once.
     */
    private boolean impacted;

    public TankShellEntity(EntityType<? extends TankShellEntity> type, Level level) {
        super(type, level);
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
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Squared distances are compared, so the 256-block range times the view scale is squared;
        // at scale 1 the limit is 65536.
        double range = 256.0D * getViewScale();
        return distance < range * range;
    }

    @Override
    public void tick() {
        // The position before super.tick moves the shell is kept so the trail spans the old and
        // new positions.
        Vec3 previous = position();
        super.tick();
        if (!(level() instanceof ServerLevel server) || isRemoved()) return;
        Vec3 movement = position().subtract(previous);
        for (int index = 0; index < 4; index++) {
            // Fractions 0, 0.25, 0.5 and 0.75 place puffs from the start of the step up to, but
            // not including, the new position.
            Vec3 point = previous.add(movement.scale(index / 4.0D));
            server.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.005D);
        }
        // With the pre-decrement, a shell starting at 120 is discarded on its 120th server tick.
        if (--remaining <= 0) discard();
    }

    @Override
    protected void onHit(HitResult result) {
        if (!(level() instanceof ServerLevel server) || isRemoved() || impacted) return;
        impacted = true;
        // Snaps to the hit point so damage and explosion are centred where the shell struck.
        setPos(result.getLocation());
        if (result instanceof EntityHitResult entityHit) {
            entityHit.getEntity().hurtServer(server, server.damageSources().thrown(this, getOwner()), 400.0F);
        }
        // With the rule off, only the direct entity damage applies, and the shell is still
        // discarded.
        if (server.getGameRules().get(GameRules.TNT_EXPLODES)) {
            server.explode(this, getX(), getY(), getZ(), 6.0F, false, Level.ExplosionInteraction.TNT);
            server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY(), getZ(), 32,
                    1.0D, 1.0D, 1.0D, 0.08D);
            server.playSound(null, blockPosition(), AstraRifle.EXPLOSION, SoundSource.BLOCKS, 3.0F, 0.65F);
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
        // Missing data gives a full 120 ticks; stored values are forced into 1 to 120, so a saved
        // 0 or a negative value resumes for one tick.
        remaining = Math.clamp(input.getIntOr("ShellLifetime", 120), 1, 120);
    }
}
