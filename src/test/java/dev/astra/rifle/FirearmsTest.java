/*
 * Drives the gun code through a test server built by WeaponsWorld: packets go to the registered
 * receivers, ticks are run by hand, and the tests then check the magazine count and the hits
 * recorded on Target entities. Launch.start runs once for the whole class. The tear-down clears
 * Ballistics, ServerTriggers, Magazines and MountedGuns after each test, so no round in flight,
 * held trigger or magazine state leaks into the next test. Each test builds its own server and
 * players, so the only state the tests share is what those clear calls reset.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FirearmsTest {
    @BeforeAll static void start() { Launch.start(); }

    /**
     * This runs after every test, even one that fails; without these resets a held trigger or a
     * round still flying could keep acting in the next test.
     */
    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); MountedGuns.clear(); }

    /**
     * Reads the magazine of the main-hand item; tests count shots this way because each shot takes
     * one round.
     */
    private static int rounds(ServerPlayer player) { return Magazines.get(player.getMainHandItem()).rounds(); }

    @Test void triggerPacketFiresARoundThatFliesAndHitsAlongTheAim() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 5, AstraRifle.BULLET));
        WeaponsWorld.Target target = new WeaponsWorld.Target(server.overworld(), 0, 0, 20);

        // receive returns whether a receiver for the packet type was found, so this also proves
        // the start registered the trigger handler; the round leaves the magazine at once, before
        // any tick.
        assertTrue(WeaponsWorld.receive(new GunPackets.Trigger(true), player), "trigger receiver registered by the start");
        assertEquals(4, rounds(player));
        // One tick is all the round gets to cross the 20 blocks to the target.
        WeaponsWorld.tick(server, 1);

        assertTrue(target.lastSource.is(AstraRifle.BULLET_DAMAGE));
        // The expected value uses the falloff at 19.7 blocks with a tolerance of 0.5, so the test
        // does not pin the exact point on the path where the hit is counted.
        assertEquals(Ballistics.damageAt(19.7, 0), target.lastDamage, 0.5);
    }

    @Test void damageFallsOffWithDistanceToAFloorAndPowerRaisesIt() {
        // The points pin the curve: a negative distance gives the full 100, 250 blocks gives 50,
        // 450 blocks and beyond stay at the floor of 10, and power 1 and 2 at point blank give 150
        // and 175, so the second power step adds half as much as the first.
        assertEquals(100.0, Ballistics.damageAt(-5, 0), 1e-9);
        assertEquals(50.0, Ballistics.damageAt(250, 0), 1e-9);
        assertEquals(10.0, Ballistics.damageAt(450, 0), 1e-9);
        assertEquals(10.0, Ballistics.damageAt(5000, 0), 1e-9);
        assertEquals(150.0, Ballistics.damageAt(0, 1), 1e-9);
        assertEquals(175.0, Ballistics.damageAt(0, 2), 1e-9);
    }

    @Test void heldTriggerRepeatsForAutomaticGunsOnly() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer gunner = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.ASSAULT_RIFLE, 30, AstraRifle.BULLET));
        ServerPlayer pistolero = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.PISTOL, 12, AstraRifle.PISTOL_BULLET));
        WeaponsWorld.receive(new GunPackets.Trigger(true), gunner);
        WeaponsWorld.receive(new GunPackets.Trigger(true), pistolero);
        // Ten ticks after one press the automatic gun has gone from 30 to 24, six rounds counting
        // the press, while the pistol has spent only one.
        WeaponsWorld.tick(server, 10);

        assertEquals(24, rounds(gunner), "assault rifle: the press, then one shot every 2 ticks while held");
        assertEquals(11, rounds(pistolero), "pistol: one shot per press");
    }

    @Test void pressDuringCooldownIsBufferedAndFiredOnceWhenReady() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.PISTOL, 12, AstraRifle.PISTOL_BULLET));
        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        // Two full press-and-release pairs arrive before any tick; only the first fires at once.
        WeaponsWorld.receive(new GunPackets.Trigger(false), player);
        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        WeaponsWorld.receive(new GunPackets.Trigger(false), player);
        assertEquals(11, rounds(player), "the second press came during the cooldown");

        // The buffered press outlives the release that followed it and fires when the cooldown
        // ends, only once.
        WeaponsWorld.tick(server, 10);
        assertEquals(10, rounds(player), "the buffered press fires once");
    }

    @Test void emptyGunDoesNotFireButStillStartsTheCooldown() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 0, AstraRifle.BULLET));
        // The magazine is empty, so tryFire returns false, but the attempt still starts the
        // rifle's cooldown.
        assertFalse(Ballistics.tryFire(player));
        // Setting the magazine component directly reloads the gun in place, so the next false can
        // only come from the cooldown.
        player.getMainHandItem().set(AstraRifle.MAGAZINE, new Magazine(5, AstraRifle.id("bullet")));
        assertFalse(Ballistics.tryFire(player), "still cooling down from the empty click");
        // Skipping exactly the rifle's interval is enough to end the cooldown.
        WeaponsWorld.skip(server, WeaponSpec.RIFLE.interval);
        assertTrue(Ballistics.tryFire(player));
        assertEquals(4, rounds(player));
    }

    @Test void rocketLauncherLaunchesARocketThatKeepsTheIncendiaryRound() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.ROCKET_LAUNCHER, 1, AstraRifle.INCENDIARY_ROCKET));
        assertTrue(GunActions.attack(player));

        List<ExplosiveProjectile> rockets = server.overworld().getEntities(AstraRifle.ROCKET_ENTITY, e -> true);
        assertEquals(1, rockets.size());
        assertTrue(rockets.get(0).isIncendiary());
        // The single incendiary round becomes a rocket entity moving 3 blocks per tick straight
        // along +z.
        assertTrue(rockets.get(0).getDeltaMovement().distanceTo(new Vec3(0, 0, 3)) < 1e-6, "3 blocks per tick along the aim");
        assertEquals(0, rounds(player));
    }

    @Test void aimPacketStartsUseOnlyForGunsAndReleasesOnlyGunUse() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer rifleman = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 5, AstraRifle.BULLET));
        // The bow holder is the control case: the aim packet must neither start nor stop the use
        // of an item that is not a gun.
        ServerPlayer archer = WeaponsWorld.player(server, new ItemStack(Items.BOW));
        WeaponsWorld.receive(new GunPackets.Aim(true), rifleman);
        WeaponsWorld.receive(new GunPackets.Aim(true), archer);
        assertTrue(rifleman.isUsingItem());
        assertFalse(archer.isUsingItem());

        // The archer starts drawing on its own, so the release packet can be shown to leave that
        // use alone.
        archer.startUsingItem(net.minecraft.world.InteractionHand.MAIN_HAND);
        WeaponsWorld.receive(new GunPackets.Aim(false), rifleman);
        WeaponsWorld.receive(new GunPackets.Aim(false), archer);
        assertFalse(rifleman.isUsingItem());
        assertTrue(archer.isUsingItem(), "drawing a bow is left alone");
    }

    @Test void wallStopsTheRoundBeforeATargetBehindIt() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = WeaponsWorld.walled(server, 10);
        ServerPlayer player = WeaponsWorld.player(server, level, WeaponsWorld.loaded(AstraRifle.RIFLE, 5, AstraRifle.BULLET));
        // The target at z 20 stands behind the wall of this level.
        WeaponsWorld.Target behind = new WeaponsWorld.Target(level, 0, 0, 20);
        assertTrue(Ballistics.tryFire(player));
        // Only this level's end-of-tick event runs, five times, which gives the round time to fly
        // without it ever reaching the target.
        for (int i = 0; i < 5; i++) ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        assertTrue(behind.hits.isEmpty());
    }
}
