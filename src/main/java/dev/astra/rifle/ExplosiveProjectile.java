/*
 * Implements one projectile class for both rockets and grenades, choosing behaviour by entity
 * type, plus a synced incendiary flag that changes the item, damage values and fire. On the
 * server, each tick resets a rocket's speed before physics and emits exhaust particles. A grenade
 * instead counts down its fuse and calls detonate at zero. onHit deals direct damage and detonates
 * a rocket at the hit point, or pins a grenade where it landed. detonate applies line-of-sight
 * area damage, creates the explosion under the stored firing weapon, optionally ignites nearby
 * entities and then discards the entity. Fuse, landed state, incendiary flag and firing weapon are
 * kept in save data.
 */
package dev.astra.rifle;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rocket or grenade projectile. Rockets fly straight at constant speed and
 * explode on impact; grenades land, rest without gravity and explode when
 * their fuse runs out. Incendiary rockets start fires and ignite nearby
 * living entities.
 */
public final class ExplosiveProjectile extends ThrowableItemProjectile {
    /**
     * Synced entity data, so the client also sees the flag; getItem reads it on both sides to pick
     * the item this projectile reports.
     */
    private static final EntityDataAccessor<Boolean> INCENDIARY =
        SynchedEntityData.defineId(ExplosiveProjectile.class, EntityDataSerializers.BOOLEAN);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the default of false; entityData.get and set on INCENDIARY rely on this
        // definition existing.
        builder.define(INCENDIARY, false);
    }

    public void setIncendiary(boolean value) {
        entityData.set(INCENDIARY, value);
    }

    public boolean isIncendiary() {
        return entityData.get(INCENDIARY);
    }

    @Override
    public net.minecraft.world.item.ItemStack getItem() {
        // Only an incendiary projectile overrides the item, with a fresh stack on every call; all
        // others return whatever the base class holds.
        return isIncendiary() ? new net.minecraft.world.item.ItemStack(AstraRifle.INCENDIARY_ROCKET) : super.getItem();
    }
    /**
     * Grenade fuse in ticks.
     */
    private int fuse = 60;
    /**
     * Set by onHit for grenades only; while it is true, tick zeroes motion after every physics
     * step, and it is saved so a reloaded grenade stays put.
     */
    private boolean landed;
    // Keep the weapon that fired this projectile so the explosion damage
    // remains attributable to it.
    private net.minecraft.world.item.ItemStack firingWeapon = net.minecraft.world.item.ItemStack.EMPTY;

    public void setFiringWeapon(net.minecraft.world.item.ItemStack weapon) {
        // Keeps a single-item copy, so later changes to the shooter's stack do not alter what is
        // stored here.
        this.firingWeapon = weapon.copyWithCount(1);
    }

    public ExplosiveProjectile(EntityType<? extends ExplosiveProjectile> type, Level world) {
        super(type, world);
    }

    public boolean isRocket() {
        // Rocket versus grenade is decided only by the registered entity type, and every branch
        // below keys off this check.
        return getType() == AstraRifle.ROCKET_ENTITY;
    }

    public int fuse() {
        return fuse;
    }

    @Override
    protected Item getDefaultItem() {
        return isRocket() ? AstraRifle.ROCKET : AstraRifle.GRENADE;
    }

    /**
     * Rockets are self-propelled and ignore gravity; grenades fall like thrown items.
     */
    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps a rocket on its launch line, while grenades drop by 0.04 per tick.
        return isRocket() ? 0.0D : 0.04D;
    }

    @Override
    public void tick() {
        // Computed before super.tick: a resting grenade is one that landed (no gravity) and is
        // practically still, and its rotation is captured so any change made during the physics
        // step can be undone afterwards.
        boolean resting = !isRocket() && isNoGravity()
            && getDeltaMovement().lengthSqr() < 1.0E-8D;
        float restingYaw = getYRot();
        float restingPitch = getXRot();
        // The motion check skips a stopped rocket, which has no direction to normalize; otherwise
        // the velocity keeps its direction and its length is reset to the fixed constant each
        // tick.
        if (isRocket() && getDeltaMovement().lengthSqr() > 1.0E-8D) {
            // Constant propulsion: reset the speed before every physics step.
            setDeltaMovement(getDeltaMovement().normalize().scale(3.0303030303030303D));
        }
        super.tick();
        if (resting) {
            setYRot(restingYaw);
            setXRot(restingPitch);
        }
        // super.tick may have run onHit, which detonates and discards a rocket, so nothing further
        // happens for a removed entity.
        if (isRemoved()) return;
        if (level() instanceof ServerLevel w) {
            if (isRocket()) {
                // Exhaust is placed behind the rocket along its flight direction: moving along +x
                // from x=0, flame appears at x=-0.25 and smoke at x=-0.85.
                Vec3 direction = getDeltaMovement().normalize();
                Vec3 nozzle = position().subtract(direction.scale(0.25D));
                Vec3 trail = position().subtract(direction.scale(0.85D));
                w.sendParticles(ParticleTypes.SMOKE, trail.x, trail.y, trail.z,
                    3, 0.05, 0.05, 0.05, 0.012);
                w.sendParticles(ParticleTypes.FLAME, nozzle.x, nozzle.y, nozzle.z,
                    2, 0.012, 0.012, 0.012, 0.008);
                // Remove a rocket that has flown for ten seconds without hitting anything.
                if (tickCount >= 200) discard();
            } else {
                w.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.15D, getZ(),
                    1, 0.0, 0.0, 0.0, 0.01);
                // The fuse counts server ticks from spawn, in flight as well as at rest: starting
                // at 60, it reaches 0 and detonates on the 60th tick.
                if (--fuse <= 0) detonate();
            }
        }
        // Runs after the physics step on both sides, cancelling any motion a landed grenade picked
        // up during the tick.
        if (landed) setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void onHit(HitResult hit) {
        // Hits are handled only on the server; the client ignores them.
        if (level().isClientSide()) return;
        if (isRocket()) {
            // Snap to the hit point so the explosion is centred on it.
            setPos(hit.getLocation());
            if (hit instanceof EntityHitResult target && level() instanceof ServerLevel world) {
                // Direct-hit damage is 420, or 300 for incendiary rockets; a target that survives
                // and is still within the blast radius can then also take area damage from
                // detonate.
                GunLoot.hurt(world, target.getEntity(),
                    world.damageSources().explosion(this, getOwner()),
                    isIncendiary() ? 300.0F : 420.0F,
                    getOwner(), firingWeapon);
            }
            detonate();
        } else {
            // Grenades stop where they land and wait for the fuse.
            landed = true;
            // Turning gravity off is what makes the next tick count the grenade as resting.
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Damages living entities in line of sight within the blast radius, falling
     * off with distance, then creates the explosion itself.
     */
    public void detonate() {
        // The removal check stops a second detonation, for example a fuse expiring after a
        // previous detonation already discarded the entity.
        if (isRemoved() || !(level() instanceof ServerLevel w)) return;
        // With TNT explosions disabled by the game rule, the projectile vanishes without damage,
        // sound or particles.
        if (!w.getGameRules().get(GameRules.TNT_EXPLODES)) {
            discard();
            return;
        }
        // Blast radius 10 for rockets and 7.5 for grenades; base damage 320 for rockets, 240 for
        // incendiary rockets, and 180 for any grenade, whatever its flag.
        double radius = isRocket() ? 10.0D : 7.5D;
        float base = isRocket()
            ? (isIncendiary() ? 240.0F : 320.0F)
            : 180.0F;
        // The query box is a cube inflated by the radius, so the distance check below trims it to
        // a sphere measured from each target's centre.
        for (LivingEntity target : w.getEntitiesOfClass(
            LivingEntity.class, getBoundingBox().inflate(radius),
            e -> e.isAlive() && !e.isSpectator())) {
            Vec3 center = target.getBoundingBox().getCenter();
            double distance = center.distanceTo(position());
            if (distance > radius) continue;
            // Solid terrain fully shields the target, keeping rockets and grenades
            // tactical instead of granting wall-penetrating explosives.
            BlockHitResult ray = w.clip(new ClipContext(position(), center,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // MISS means no block collider lies between the blast and the target's centre.
            if (ray.getType() == HitResult.Type.MISS) {
                // Linear falloff: a rocket target 4 blocks away gets 320 × (1 − 4/10) = 192; one
                // exactly at the radius gets 0.
                float strength = Math.max(0.0F, base * (float) (1.0D - (distance / radius)));
                GunLoot.hurt(w, target, w.damageSources().explosion(this, getOwner()),
                    strength, getOwner(), firingWeapon);
            }
        }
        // The vanilla explosion runs inside GunLoot.withWeapon with the owner and stored weapon,
        // matching the direct damage calls above. Its power is 3.5 for a rocket, 2.0 for an
        // incendiary rocket and 2.5 for a grenade, and it creates fire whenever the incendiary
        // flag is set.
        GunLoot.withWeapon(getOwner(), firingWeapon, () -> {
            w.explode(this, getX(), getY(), getZ(), isRocket()
                ? (isIncendiary() ? 2.0F : 3.5F)
                : 2.5F, isIncendiary(), Level.ExplosionInteraction.TNT);
            return null;
        });
        // Incendiary blasts play the same sound at a lower pitch, 0.8 instead of 1.0.
        w.playSound(null, blockPosition(), AstraRifle.EXPLOSION, SoundSource.BLOCKS,
            2.8F, isIncendiary() ? 0.8F : 1.0F);
        if (isIncendiary()) {
            // The ignition area is a 4-block cube around the projectile, not a sphere. Each
            // living, non-spectator entity with a clear line of sight burns for 6 seconds.
            for (Entity entity : w.getEntities(this, getBoundingBox().inflate(4.0D),
                candidate -> candidate instanceof LivingEntity && !candidate.isSpectator() && candidate.isAlive())) {
                BlockHitResult hit = w.clip(new ClipContext(position(), entity.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (hit.getType() == HitResult.Type.MISS) entity.igniteForSeconds(6.0F);
            }
            w.sendParticles(ParticleTypes.LAVA, getX(), getY(), getZ(),
                20, 1.2D, 0.5D, 1.2D, 0.15D);
        }
        w.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY(), getZ(),
            18, 0.7D, 0.7D, 0.7D, 0.06D);
        w.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(),
            22, 0.6D, 0.6D, 0.6D, 0.1D);
        // Discarded last, because every effect above reads this entity's position and bounding
        // box.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putBoolean("Incendiary", isIncendiary());
        view.putInt("AstraFuse", fuse);
        view.putBoolean("AstraLanded", landed);
        // The weapon is written only when one was set, so an unattributed projectile saves no
        // weapon entry.
        if (!firingWeapon.isEmpty()) view.store("YueyueFiringWeapon", net.minecraft.world.item.ItemStack.CODEC, firingWeapon);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        setIncendiary(view.getBooleanOr("Incendiary", false));
        // A missing fuse defaults to 60, and stored values are clamped to 1..60: a stored 0 or
        // negative value becomes 1 and detonates on the next server tick.
        fuse = Mth.clamp(view.getIntOr("AstraFuse", 60), 1, 60);
        // A saved weapon survives only if GunLoot.isWeapon accepts it; otherwise the projectile
        // reloads with no firing weapon.
        firingWeapon = view.read("YueyueFiringWeapon", net.minecraft.world.item.ItemStack.CODEC)
            .filter(GunLoot::isWeapon).orElse(net.minecraft.world.item.ItemStack.EMPTY);
        landed = view.getBooleanOr("AstraLanded", false);
        // Restores the pinned state that onHit set, since the landed flag alone does not turn
        // gravity off.
        if (landed) {
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
        }
    }
}
