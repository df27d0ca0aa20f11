/*
 * Keeps gravity-affected rounds in flight on the server and applies their hits. tryFire handles
 * hand-held weapons and fireMounted handles a player at a machine-gun mount; launch adds a round
 * directly. Each of these queues a Shot in a per-level list, except that the rocket launcher
 * spawns an ExplosiveProjectile entity instead. tick must run once per server tick for each level;
 * it advances every queued Shot through step and drops the ones that end. One per-player ready
 * tick is shared by hand firing, mounted firing and coolingDown, and clear empties both maps.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Gravity ballistics: rounds are simulated server-side in sub-steps, fall under
 * gravity, and stop at the first block or entity they cross or once they have
 * travelled {@link #MAX_RANGE}. Damage falls off with distance down to a floor.
 */
public final class Ballistics {
    /** Launch speed of a rifle round, blocks per second. */
    public static final double SPEED = 600.0;

    /** Baseline gravity used for the readout's tabulated drop. */
    public static final double GRAVITY = 9.81;

    /** The furthest a rifle round can travel, in blocks. */
    public static final double MAX_RANGE = 1000.0;

    /** Minimum ticks between consecutive shots. */
    public static final int SHOT_INTERVAL = 5;

    /**
     * Each 0.05 s game tick is split into 10 sub-steps of 0.005 s, so a 600 blocks/s round moves 3
     * blocks per sub-step instead of 30 per tick. This keeps the block and entity tests short
     * enough not to skip thin targets.
     */
    private static final int SUBSTEPS = 10;
    private static final double DT = 0.05 / SUBSTEPS;

    /**
     * Shot lists are keyed by level identity, created lazily by computeIfAbsent, and removed by
     * tick once empty; READY_TICK stores the server tick from which each player may fire again.
     */
    private static final Map<ServerLevel, List<Shot>> SHOTS = new IdentityHashMap<>();
    private static final Map<UUID, Integer> READY_TICK = new HashMap<>();

    private Ballistics() {
    }

    /** Damage dealt after a round has travelled {@code distance} blocks; it falls off to a tenth at 450 blocks. */
    public static double damageAt(double distance, int power) {
        // Worked example: at 200 blocks the factor is 1 - 200/500 = 0.6, giving 60; past 450
        // blocks the 0.1 floor holds it at 10, and a negative distance is clamped to 0, giving
        // 100. A power level p above zero multiplies by 1 + 0.25(p + 1): level 1 gives 1.5 and
        // level 3 gives 2.0.
        double base = 100.0 * Math.max(0.1, 1.0 - Math.max(0.0, distance) / 500.0);
        return base * (power > 0 ? 1.0 + 0.25 * (power + 1) : 1.0);
    }

    /** How far a round appears to drop (metres) after a range of {@code distance} metres. */
    public static double dropAt(double distance) {
        // Uses the fixed SPEED and GRAVITY rather than a weapon's own speed, with flight time
        // taken as distance / SPEED: at 600 m the time is 1 s, giving a drop of 0.5 * 9.81 = 4.905
        // m.
        return 0.5 * GRAVITY * Math.pow(distance / SPEED, 2);
    }

    /** Rounds available to a player: reserve rounds plus those loaded in the current weapon. */
    public static int ammoCount(ServerPlayer player) {
        return Magazines.reserve(player) + Magazines.get(Magazines.weapon(player)).rounds();
    }

    /**
     * A player with no stored entry compares against 0, so they are never reported as cooling
     * down.
     */
    public static boolean coolingDown(ServerPlayer player) {
        return player.level().getServer().getTickCount() < READY_TICK.getOrDefault(player.getUUID(), 0);
    }

    /**
     * Fires one round from the player's hand weapon: an explosive rocket for the
     * rocket launcher, otherwise a simulated bullet with the weapon's speed,
     * spread and damage.
     */
    public static boolean tryFire(ServerPlayer player) {
        ItemStack weapon = player.getMainHandItem();
        if (!player.isAlive() || player.isSpectator() || !(weapon.getItem() instanceof RifleItem rifle)) {
            return false;
        }
        ServerLevel level = player.level();
        int now = level.getServer().getTickCount();
        // A missing entry means the player has not fired since the last clear, so they may fire at
        // once.
        Integer ready = READY_TICK.get(player.getUUID());
        if (ready != null && now < ready) {
            return false;
        }
        // The interval starts before ammunition is consumed, so a dry trigger pull also waits out
        // the full interval.
        READY_TICK.put(player.getUUID(), now + rifle.spec().interval);
        // The ammunition type is read before consume runs, so it reflects the round being fired.
        boolean incendiary = Magazines.get(weapon).ammunition().equals(AstraRifle.id("incendiary_rocket"));
        if (!Magazines.consume(player, weapon)) {
            return false;
        }

        int power = EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER), weapon);
        // Rockets are real entities that move by their own ticking, at three blocks per tick along
        // the view vector. They do not enter the Shot simulation.
        if (rifle.spec() == WeaponSpec.ROCKET_LAUNCHER) {
            ExplosiveProjectile rocket = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, level);
            rocket.setIncendiary(incendiary);
            rocket.setFiringWeapon(weapon);
            rocket.setOwner(player);
            rocket.setPos(player.getEyePosition());
            rocket.setDeltaMovement(player.getViewVector(1.0f).scale(3.0));
            level.addFreshEntity(rocket);
        } else {
            // Each axis gets an independent Gaussian offset scaled by the weapon's spread, cut to
            // a fifth while the player is using the item. Normalising afterwards means
            // spec().speed alone sets the muzzle speed.
            Vec3 direction = player.getViewVector(1.0f)
                    .add(
                            level.getRandom().nextGaussian() * (rifle.spec().spread * (player.isUsingItem() ? 0.2 : 1.0)),
                            level.getRandom().nextGaussian() * (rifle.spec().spread * (player.isUsingItem() ? 0.2 : 1.0)),
                            level.getRandom().nextGaussian() * (rifle.spec().spread * (player.isUsingItem() ? 0.2 : 1.0)))
                    .normalize();
            SHOTS.computeIfAbsent(level, ignored -> new ArrayList<>())
                    .add(new Shot(player, player.getEyePosition(), direction.scale(rifle.spec().speed), power, rifle.spec().damage, weapon));
        }
        TechnologyAdvancements.step(player, "weapons/first_shot");
        GunEffects.muzzle(player, rifle.spec() == WeaponSpec.ROCKET_LAUNCHER);
        player.awardStat(Stats.ITEM_USED.get(weapon.getItem()));
        // Durability is spent only after the round is queued, so the Shot has already copied the
        // weapon.
        weapon.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        // Slightly varied pitch so rapid fire does not repeat one identical sample.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), sound(rifle.spec()),
                SoundSource.PLAYERS, shotVolume(rifle.spec()), 0.98f + level.getRandom().nextFloat() * 0.04f);
        return true;
    }

    /**
     * Fires a mounted machine gun along the player's aim. Ammunition comes out of
     * the mounted weapon ({@link Magazines#consume}); when the weapon breaks the
     * mount is destroyed and the player released.
     */
    public static boolean fireMounted(ServerPlayer player, MachineGunBlockEntity gun) {
        ServerLevel level = player.level();
        int now = level.getServer().getTickCount();
        // The player must currently be the one mounted on this exact gun, and must be off the same
        // cooldown used by hand weapons.
        if (!player.isAlive() || player.isSpectator()
                || MountedGuns.gun(player) != gun
                || now < READY_TICK.getOrDefault(player.getUUID(), 0)) {
            return false;
        }
        // As in tryFire, the machine-gun interval is set even if the mounted weapon turns out to
        // be empty.
        READY_TICK.put(player.getUUID(), now + WeaponSpec.MACHINE_GUN.interval);
        ItemStack weapon = gun.weapon();
        if (!Magazines.consume(player, weapon)) {
            return false;
        }
        int power = EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER), weapon);
        // The aim is computed from the gun's origin, not the player's eye, and the mount is turned
        // to match before the spread is added.
        Vec3 direction = MountedGuns.direction(player, gun.origin());
        gun.aim(direction);
        // A fixed spread with a standard deviation of 0.004 per axis, independent of the player's
        // state.
        Vec3 shot = direction.add(
                level.getRandom().nextGaussian() * 0.004,
                level.getRandom().nextGaussian() * 0.004,
                level.getRandom().nextGaussian() * 0.004).normalize();
        SHOTS.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new Shot(player, gun.origin(), shot.scale(WeaponSpec.MACHINE_GUN.speed),
                        power, WeaponSpec.MACHINE_GUN.damage, weapon));
        // The muzzle flash is placed 0.85 blocks out along the unspread aim.
        GunEffects.muzzleAt(player, gun.origin().add(direction.scale(0.85)), direction, false);
        level.playSound(null, gun.getBlockPos(), AstraRifle.MACHINE_GUN_SHOT, SoundSource.BLOCKS,
                shotVolume(WeaponSpec.MACHINE_GUN), 1.0f);
        player.awardStat(Stats.ITEM_USED.get(AstraRifle.MACHINE_GUN));
        TechnologyAdvancements.step(player, "weapons/first_shot");
        TechnologyAdvancements.step(player, "weapons/heavy");
        weapon.hurtAndBreak(1, level, player, item -> {
        });
        // Synced after the durability change so the mount's weapon state is sent out. The break
        // check follows, because hurtAndBreak empties the stack when it breaks.
        gun.sync();
        if (weapon.isEmpty()) { // the weapon broke: remove the mount
            level.destroyBlock(gun.getBlockPos(), false, player);
            MountedGuns.release(player);
        }
        return true;
    }

    /** Launches a simulated round with the given velocity; near-zero or non-finite velocities are ignored. */
    public static void launch(ServerLevel level, LivingEntity owner, Vec3 eye, Vec3 velocity, int power) {
        // Rejects NaN or infinite velocities and any speed below 0.01 blocks per second. A base
        // damage of 100 makes damageAt apply unscaled.
        if (!Double.isFinite(velocity.lengthSqr()) || velocity.lengthSqr() < 1.0e-4) {
            return;
        }
        SHOTS.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new Shot(owner, eye, velocity, power, 100, owner.getMainHandItem()));
    }

    public static void tick(ServerLevel level) {
        List<Shot> shots = SHOTS.get(level);
        if (shots == null) {
            return;
        }
        // step returns false for a round that ended, so removeIf drops it in the same pass that
        // advances the others.
        shots.removeIf(shot -> !step(level, shot));
        if (shots.isEmpty()) {
            SHOTS.remove(level);
        }
    }

    /** @return whether the shot should keep flying */
    private static boolean step(ServerLevel level, Shot shot) {
        // age is incremented before the check, so a round gets at most 200 ticks of movement. The
        // check also ends rounds whose owner entity has been removed.
        shot.age++;
        // Rounds expire after 200 ticks.
        if (shot.age > 200 || shot.owner.isRemoved()) {
            return false;
        }
        for (int substep = 0; substep < SUBSTEPS; substep++) {
            Vec3 start = shot.position;
            // Moves by v*dt - g*dt²/2, and the velocity is reduced by g*dt only after the
            // sub-step. Together these follow the exact constant-gravity path.
            Vec3 end = start.add(shot.velocity.scale(DT)).add(0.0, -GRAVITY * DT * DT * 0.5, 0.0);
            // A round entering an unloaded chunk is dropped.
            if (!level.hasChunkAt(BlockPos.containing(end))) {
                return false;
            }
            BlockHitResult wall = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, shot.owner));
            // Squared distances are compared throughout. On a miss the whole segment length plus
            // 1e-5 is used, so an entity crossed exactly at the segment's end still passes the
            // strict comparison below; on a block hit, an entity must lie strictly nearer than the
            // wall.
            double closest = wall.getType() == HitResult.Type.MISS
                    ? start.distanceToSqr(end) + 1.0e-5
                    : start.distanceToSqr(wall.getLocation());
            Entity hit = null;
            Vec3 impact = null;
            // The swept box is padded by 0.1 only to collect candidates; each candidate is then
            // tested precisely against the segment.
            AABB swept = new AABB(start, end).inflate(0.1);
            for (Entity entity : level.getEntities(shot.owner, swept, entity -> entity.isAlive()
                    && !entity.isSpectator()
                    && entity.isPickable())) {
                if (entity.is(shot.owner)) {
                    continue;
                }
                // The 0.025 padding lets thin boxes catch a passing round. A round starting inside
                // a box hits at distance zero, since clip would not report a crossing from inside.
                AABB box = entity.getBoundingBox().inflate(0.025);
                Optional<Vec3> crossing = box.contains(start) ? Optional.of(start) : box.clip(start, end);
                if (crossing.isPresent()) {
                    double distance = start.distanceToSqr(crossing.get());
                    if (distance < closest) {
                        closest = distance;
                        hit = entity;
                        impact = crossing.get();
                    }
                }
            }

            if (hit != null) {
                // The total range at impact is the distance covered before this sub-step plus the
                // partial segment up to the crossing point.
                double distance = shot.travelled + start.distanceTo(impact);
                Holder.Reference<DamageType> damageType = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(AstraRifle.BULLET_DAMAGE);
                DamageSource source = new DamageSource(damageType, shot.owner, shot.owner);
                // The damage curve is scaled by baseDamage / 100: a weapon with base 40, at 200
                // blocks and power 0, deals 60 * 0.4 = 24.
                boolean dealt = GunLoot.hurt(level, hit, source,
                        (float) (damageAt(distance, shot.power) * shot.baseDamage / 100.0), shot.owner, shot.weapon);
                if (dealt && shot.owner instanceof ServerPlayer marksman) {
                    GunEffects.feedback(marksman, 5);
                }
                // Tank rovers also throw sparks on impact.
                if (hit instanceof RoverEntity tank && tank.tank()) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z,
                            9, 0.08, 0.08, 0.08, 0.08);
                }
                level.sendParticles(ParticleTypes.CRIT, impact.x, impact.y, impact.z,
                        5, 0.08, 0.08, 0.08, 0.1);
                level.playSound(null, impact.x, impact.y, impact.z, AstraRifle.IMPACT, SoundSource.PLAYERS, 0.6f, 1.15f);
                // The round stops at the first entity; there is no penetration.
                return false;
            }
            // The block is handled after entities because any entity nearer than the wall has
            // already ended the round above.
            if (wall.getType() != HitResult.Type.MISS) {
                Vec3 where = wall.getLocation();
                level.sendParticles(ParticleTypes.SMOKE, where.x, where.y, where.z,
                        4, 0.04, 0.04, 0.04, 0.025);
                level.sendParticles(new BlockParticleOption(
                                ParticleTypes.BLOCK, level.getBlockState(wall.getBlockPos())),
                        where.x, where.y, where.z, 8, 0.06, 0.06, 0.06, 0.08);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, where.x, where.y, where.z,
                        3, 0.04, 0.04, 0.04, 0.05);
                level.playSound(null, where.x, where.y, where.z, AstraRifle.IMPACT, SoundSource.BLOCKS, 0.5f, 0.8f);
                return false;
            }
            // Range accumulates the straight chord of each sub-step. At 3 blocks per sub-step, the
            // 1000-block limit is reached on the 334th sub-step, about 34 ticks.
            shot.travelled += start.distanceTo(end);
            // Out of range: the round ends silently mid-air.
            if (shot.travelled >= MAX_RANGE) {
                return false;
            }
            shot.position = end;
            shot.velocity = shot.velocity.add(0.0, -GRAVITY * DT, 0.0);
            // A trail particle is emitted on sub-steps 0, 3, 6 and 9, giving four per tick.
            if (substep % 3 == 0) {
                level.sendParticles(ParticleTypes.CRIT, end.x, end.y, end.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        return true;
    }

    /**
     * Any spec not listed, such as the plain rifle, gets 1.2.
     */
    private static float shotVolume(WeaponSpec spec) {
        return switch (spec) {
            case SNIPER_RIFLE -> 1.4f;
            case ROCKET_LAUNCHER -> 2.0f;
            case MACHINE_GUN -> 0.9f;
            case PISTOL -> 0.9f;
            default -> 1.2f;
        };
    }

    private static SoundEvent sound(WeaponSpec spec) {
        return switch (spec) {
            case PISTOL -> AstraRifle.PISTOL_SHOT;
            case MACHINE_GUN -> AstraRifle.MACHINE_GUN_SHOT;
            case SNIPER_RIFLE -> AstraRifle.SNIPER_SHOT;
            case ROCKET_LAUNCHER -> AstraRifle.ROCKET_SHOT;
            default -> AstraRifle.SHOT;
        };
    }

    /**
     * Afterwards no round is stepped and every player can fire immediately.
     */
    public static void clear() {
        SHOTS.clear();
        READY_TICK.clear();
    }

    /**
     * Mutable flight state for one round. position, velocity, travelled and age change each
     * sub-step, while damage inputs are fixed at launch.
     */
    private static final class Shot {
        final LivingEntity owner;
        Vec3 position;
        Vec3 velocity;
        final int power;
        final double baseDamage;
        final ItemStack weapon;
        double travelled;
        int age;

        Shot(LivingEntity owner, Vec3 position, Vec3 velocity, int power, double baseDamage,
             ItemStack weapon) {
            this.owner = owner;
            this.position = position;
            this.velocity = velocity;
            this.power = power;
            this.baseDamage = baseDamage;
            // Copying at launch keeps the weapon as it was when fired, so the later hurtAndBreak
            // on the live stack, even one that breaks it, does not change what GunLoot.hurt
            // receives.
            this.weapon = weapon.copy();
        }
    }
}
