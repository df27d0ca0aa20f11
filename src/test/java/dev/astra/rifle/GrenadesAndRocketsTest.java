/*
 * Covers the explosive weapons: grenades thrown by the trigger packet or by GrenadeItem, their
 * fuse, charge curve and saved state, blast damage with its falloff, walls and the TNT rule,
 * rocket hits with fire, and the client renderer that turns the rocket model. Most tests spawn
 * projectiles by hand through the projectile helper, call detonate, tick or onHit directly, and
 * compare the damage recorded on WeaponsWorld targets with the blast helper's formula. Ballistics,
 * ServerTriggers and Magazines are cleared after each test.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GrenadesAndRocketsTest {
    @BeforeAll static void start() { Launch.start(); }

    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); }

    /**
     * Fails the test unless exactly one entity of the type exists, then returns it.
     */
    private static ExplosiveProjectile only(ServerLevel level, net.minecraft.world.entity.EntityType<ExplosiveProjectile> type) {
        List<ExplosiveProjectile> found = level.getEntities(type, e -> true);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * The owner and the firing weapon are set before the entity is added to the level.
     */
    private static ExplosiveProjectile projectile(ServerLevel level, net.minecraft.world.entity.EntityType<ExplosiveProjectile> type, ServerPlayer owner) {
        ExplosiveProjectile p = new ExplosiveProjectile(type, level);
        p.setOwner(owner);
        p.setFiringWeapon(owner.getMainHandItem());
        level.addFreshEntity(p);
        return p;
    }

    /** Expected blast damage for a target whose box centre is {@code distance} from the projectile. */
    private static float blast(float base, double radius, WeaponsWorld.Target target, ExplosiveProjectile at) {
        // Linear falloff: a target centre 3 blocks away, with base 180 and radius 7.5, takes 180 ×
        // (1 − 3/7.5) = 108.
        return (float) (base * (1.0 - target.getBoundingBox().getCenter().distanceTo(at.position()) / radius));
    }

    @Test void triggerThrowsAGrenadeThatExplodesWhenItsFuseRunsOut() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, new ItemStack(AstraRifle.GRENADE, 3));
        WeaponsWorld.Target target = new WeaponsWorld.Target(server.overworld(), 0, 0, 3);

        // With a grenade in hand the trigger packet throws at once: the stack drops from 3 to 2
        // and the item goes on cooldown.
        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        ExplosiveProjectile grenade = only(server.overworld(), AstraRifle.GRENADE_ENTITY);
        assertEquals(2, player.getMainHandItem().getCount());
        assertTrue(player.getCooldowns().isOnCooldown(player.getMainHandItem()));

        // 59 ticks leave one tick of the fuse; the 60th detonates.
        for (int i = 0; i < 59; i++) grenade.tick();
        assertTrue(target.hits.isEmpty(), "the fuse is 60 ticks");
        // The expected damage is worked out before the last tick, from where the grenade is at
        // that moment.
        float expected = blast(180F, 7.5, target, grenade);
        grenade.tick();
        assertTrue(grenade.isRemoved());
        assertEquals(expected, target.lastDamage, 1e-3);
    }

    @Test void chargeEasesOverTheFirstSecondOfHolding() {
        // A negative hold clamps to 0; 10 ticks, half of the 20-tick second, gives 1.25/3, about
        // 0.417; 20 ticks or more gives 1.
        assertEquals(0F, GrenadeItem.charge(-4));
        assertEquals(1.25F / 3F, GrenadeItem.charge(10), 1e-6);
        assertEquals(1F, GrenadeItem.charge(20));
        assertEquals(1F, GrenadeItem.charge(400));
    }

    @Test void secondThrowWaitsForTheCooldownCreativeKeepsTheStackAndAHeldChargeRestarts() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer thrower = WeaponsWorld.player(server, new ItemStack(AstraRifle.GRENADE, 3));
        thrower.startUsingItem(InteractionHand.MAIN_HAND);
        // The throw succeeds while the player is still using the item, so holding goes straight on
        // to charge the next grenade.
        assertTrue(GrenadeItem.throwGrenade(thrower));
        assertTrue(thrower.isUsingItem(), "holding keeps charging the next grenade");
        // The cooldown refuses the second throw and takes no grenade, leaving 2.
        assertFalse(GrenadeItem.throwGrenade(thrower), "cooldown");
        assertEquals(2, thrower.getMainHandItem().getCount());

        ServerPlayer creative = WeaponsWorld.player(server, new ItemStack(AstraRifle.GRENADE, 1));
        creative.setGameMode(GameType.CREATIVE);
        assertTrue(GrenadeItem.throwGrenade(creative));
        // In creative mode the single grenade stays in the stack.
        assertEquals(1, creative.getMainHandItem().getCount());
        assertFalse(creative.isUsingItem(), "a tap ends the use");
    }

    @Test void blastReachesOnlyItsRadiusAndTheTntRuleDefusesIt() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer owner = WeaponsWorld.player(server, new ItemStack(AstraRifle.GRENADE));
        // The owner stands 20 blocks back, far outside the 7.5 radius.
        owner.setPos(0, 0, -20);
        WeaponsWorld.Target near = new WeaponsWorld.Target(level, 0, 0, 4);
        WeaponsWorld.Target far = new WeaponsWorld.Target(level, 6, 0, 6); // inside the blast cube, outside its sphere

        ExplosiveProjectile grenade = projectile(level, AstraRifle.GRENADE_ENTITY, owner);
        grenade.detonate();
        assertEquals(blast(180F, 7.5, near, grenade), near.lastDamage, 1e-3);
        assertTrue(far.hits.isEmpty());

        // With TNT_EXPLODES off the next grenade is a dud: it is removed but deals no damage.
        level.getGameRules().set(GameRules.TNT_EXPLODES, false, server);
        near.hits.clear();
        ExplosiveProjectile dud = projectile(level, AstraRifle.GRENADE_ENTITY, owner);
        dud.detonate();
        assertTrue(dud.isRemoved());
        assertTrue(near.hits.isEmpty());
    }

    @Test void wallsShieldTargetsFromTheBlast() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = WeaponsWorld.walled(server, 2);
        ServerPlayer owner = WeaponsWorld.player(server, level, new ItemStack(AstraRifle.GRENADE));
        owner.setPos(0, 0, -20);
        // The two targets sit 4 blocks to either side; only the open one may be hit, and only
        // once.
        WeaponsWorld.Target open = new WeaponsWorld.Target(level, 0, 0, -4);
        WeaponsWorld.Target shielded = new WeaponsWorld.Target(level, 0, 0, 4);
        projectile(level, AstraRifle.GRENADE_ENTITY, owner).detonate();
        assertEquals(1, open.hits.size());
        assertTrue(shielded.hits.isEmpty());
    }

    @Test void rocketHitStrikesDirectlyThenBlastsAndIncendiaryRocketsSetFires() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer owner = WeaponsWorld.player(server, new ItemStack(AstraRifle.ROCKET_LAUNCHER));
        WeaponsWorld.Target struck = new WeaponsWorld.Target(level, 0, 0, 20).tough();
        WeaponsWorld.Target bystander = new WeaponsWorld.Target(level, 3, 0, 20).tough();

        ExplosiveProjectile rocket = projectile(level, AstraRifle.ROCKET_ENTITY, owner);
        rocket.setIncendiary(true);
        rocket.onHit(new EntityHitResult(struck));

        // The first recorded hit is the direct 300 and the second is the blast.
        assertEquals(300F, struck.hits.get(0));
        assertEquals(2, struck.hits.size(), "direct hit, then the blast");
        assertTrue(rocket.isRemoved());
        // The bystander 3 blocks to the side is set on fire by the incendiary rocket.
        assertTrue(bystander.isOnFire());
        // After the hit the rocket's item is still the incendiary round.
        assertSame(AstraRifle.INCENDIARY_ROCKET, rocket.getItem().getItem());
    }

    @Test void savedFuseIsClampedAndALandedGrenadeStaysPut() {
        MinecraftServer server = WeaponsWorld.server();
        ExplosiveProjectile grenade = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, server.overworld());
        CompoundTag tag = new CompoundTag();
        // 500 is above the 60-tick fuse and is clamped down to it; below, -3 is raised to 1.
        tag.putInt("AstraFuse", 500);
        tag.putBoolean("AstraLanded", true);
        grenade.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag));
        assertEquals(60, grenade.fuse());
        // A grenade saved as landed is read back with gravity off, so it stays where it lay.
        assertTrue(grenade.isNoGravity());

        tag.putInt("AstraFuse", -3);
        grenade.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag));
        assertEquals(1, grenade.fuse());
    }

    @Test void rocketRendererPointsTheModelAlongTheFlight() {
        @SuppressWarnings("unchecked")
        EntityRendererProvider<ExplosiveProjectile> provider = (EntityRendererProvider<ExplosiveProjectile>) WeaponsWorld.registered(
                net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.class, "PROVIDERS", AstraRifle.ROCKET_ENTITY);
        @SuppressWarnings("unchecked")
        EntityRenderer<ExplosiveProjectile, net.minecraft.client.renderer.entity.state.EntityRenderState> renderer =
                (EntityRenderer<ExplosiveProjectile, net.minecraft.client.renderer.entity.state.EntityRenderState>)
                        provider.create(new EntityRendererProvider.Context(null, new ItemModelResolver()));
        ExplosiveProjectile rocket = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, WeaponsWorld.server().overworld());
        // The velocity climbs 3 for every 3 forward, which is where the expected 45-degree pitch
        // comes from.
        rocket.setDeltaMovement(new Vec3(0, 3, -3));
        var state = renderer.createRenderState();
        renderer.extractRenderState(rocket, state, 0F);

        assertEquals(90F, (float) WeaponsWorld.get(state.getClass(), state, "yaw"), 1e-4);
        assertEquals(45F, (float) WeaponsWorld.get(state.getClass(), state, "pitch"), 1e-4);
        assertTrue((boolean) WeaponsWorld.get(state.getClass(), state, "flying"));
        // The grenade entity must also have a renderer registered.
        assertTrue(WeaponsWorld.registered(net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.class, "PROVIDERS", AstraRifle.GRENADE_ENTITY) != null);
    }
}
