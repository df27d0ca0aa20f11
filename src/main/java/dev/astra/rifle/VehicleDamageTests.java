/*
 * Checks weapon and vehicle damage numbers on the running server in two phases. run tests bicycle
 * and rover health against one bullet-type hit and checks a rocket's direct impact on a cow. It
 * also spawns three high-health cows and keeps their ids in targets. tick, called with a tick
 * count, detonates a grenade, a rocket and an incendiary rocket one block from those cows at tick
 * 20 and checks the health lost. At tick 21 it releases the forced chunks and sets completed. run
 * must come first, since tick reads targets by index.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class VehicleDamageTests {
    /**
     * The cows are looked up again by UUID at tick 20. A lookup that finds no living entity gives
     * a loss of -1, which fails the check.
     */
    private static final List<UUID> targets = new ArrayList<>();
    public static boolean completed;

    public static void run(MinecraftServer server, BiConsumer<Boolean, String> c) {
        completed = false; targets.clear();
        ServerLevel level = server.overworld();
        // Chunks x 87 to 92 at z 87 cover blocks x 1392 to 1487 and z 1392 to 1407. That area
        // holds all the cows at x 1411 to 1480, z 1400.
        for (int x = 87; x <= 92; x++) level.setChunkForced(x, 87, true);
        DamageSource bullet = new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(AstraRifle.BULLET_DAMAGE));

        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, level);
        // The test expects a 200-damage bullet to leave the 300-health bicycle alive.
        c.accept(bike.getMaxHealth() == 300.0f
                && bike.hurtServer(level, bullet, 200.0f) && bike.isAlive()
                && bike.getHealth() > 0.0f, "300 health bicycle survives one heavy machine gun bullet");
        for (EntityType<RoverEntity> type : List.of(Rovers.OFFROAD_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY)) {
            RoverEntity rover = new RoverEntity(type, level);
            // Health above 1200 means the single bullet did less than 300 damage to a 1500-health
            // rover.
            c.accept(rover.getMaxHealth() == 1500.0f && rover.hurtServer(level, bullet, 200.0f)
                    && rover.isAlive() && rover.getHealth() > 1200.0f,
                    "1500 health rover survives one heavy machine gun bullet " + type);
        }

        for (int i = 0; i < 3; i++) {
            // The centres are at x 1410, 1430 and 1450. Each cow stands 1 block east of its
            // centre, so each blast is measured at one metre.
            Vec3 center = new Vec3(1410 + i * 20, 240.0, 1400.0);
            Cow cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
            // With 1000 health, loss is simply 1000 minus current health. Disabling AI and gravity
            // keeps the cow where it was placed.
            cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
            cow.setHealth(1000.0f); cow.setNoAi(true); cow.setNoGravity(true);
            cow.setPos(center.add(1.0, 0.0, 0.0)); level.addFreshEntity(cow); targets.add(cow.getUUID());
        }
        Cow direct = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        direct.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        direct.setHealth(1000.0f); direct.setPos(1480.0, 240.0, 1400.0); level.addFreshEntity(direct);
        ExplosiveProjectile rocket = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, level);
        // The rocket is driven through onHit with the cow as the hit entity. Health at or below
        // 580 means at least 420 damage (1000 - 580).
        rocket.setPos(1480.0, 240.0, 1400.0); rocket.onHit(new EntityHitResult(direct));
        c.accept(direct.getHealth() <= 580.0f,
                "rocket native impact applies at least 420 direct damage");
        direct.discard();
    }

    public static void tick(MinecraftServer server, int tick, BiConsumer<Boolean, String> c) {
        ServerLevel level = server.overworld();
        if (tick == 20) {
            for (int i = 0; i < 3; i++) {
                // Index 0 is a grenade, 1 a rocket and 2 an incendiary rocket. Their minimum
                // losses are 140, 270 and 200.
                ExplosiveProjectile p = new ExplosiveProjectile(i == 0 ? AstraRifle.GRENADE_ENTITY : AstraRifle.ROCKET_ENTITY, level);
                p.setIncendiary(i == 2);
                p.setPos(1410 + i * 20, 240.0, 1400.0); p.detonate();
                Entity bodyEntity = level.getEntity(targets.get(i));
                float loss = bodyEntity instanceof LivingEntity body ? 1000.0f - body.getHealth() : -1;
                c.accept(loss >= (i == 0 ? 140 : i == 1 ? 270 : 200),
                        "enhanced " + (i == 0 ? "grenade" : i == 1 ? "rocket" : "incendiary rocket") + " radial damage at one meter loss=" + loss);
                // Each cow is removed after it is measured.
                if (bodyEntity != null) bodyEntity.discard();
            }
        }
        if (tick == 21) {
            // Unforces exactly the chunks forced in run.
            for (int x = 87; x <= 92; x++) level.setChunkForced(x, 87, false);
            completed = true;
        }
    }
}
