/*
 * Checks that a gun's enchantments reach the bullets it fires. Looting seen during a hit comes
 * from the gun that fired, even after the shooter has switched items, and power raises bullet
 * damage. GunLoot's per-owner looting scope is checked directly, including nesting. Each firing
 * test builds a server through WeaponsWorld, fires by receiving a Trigger packet and then ticks
 * the server. The @AfterEach clears the static trackers those runs fill, so no bullet, trigger,
 * magazine or mount carries over into the next test.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GunEnchantmentsTest {
    @BeforeAll static void start() { Launch.start(); }

    /**
     * The four trackers are static and shared across tests. Without clearing them, a bullet still
     * in flight or a mount from one test could be ticked or found by the next one.
     */
    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); MountedGuns.clear(); }

    /**
     * getOrThrow fails the test at once if the key has no entry in the server's enchantment
     * registry, rather than enchanting with nothing.
     */
    private static Holder<Enchantment> enchantment(MinecraftServer server, net.minecraft.resources.ResourceKey<Enchantment> key) {
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    @Test void bulletHitCountsTheFiringGunsLootingEvenAfterTheShooterSwitchesItems() {
        MinecraftServer server = WeaponsWorld.server();
        Holder<Enchantment> looting = enchantment(server, Enchantments.LOOTING);
        ItemStack rifle = WeaponsWorld.loaded(AstraRifle.RIFLE, 5, AstraRifle.BULLET);
        rifle.enchant(looting, 3);
        ServerPlayer player = WeaponsWorld.player(server, rifle);
        WeaponsWorld.Target target = new WeaponsWorld.Target(server.overworld(), 0, 0, 20);
        target.attacker = player;

        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        // The selected slot is replaced after the trigger packet but before any tick. The bullet
        // therefore hits while the player already holds a bow, and the looting it sees must come
        // from the rifle that fired it.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.BOW));
        WeaponsWorld.tick(server, 1);

        // The Target records what was visible at the moment it was hit. This value must be 3 from
        // the rifle, not 0 from the bow.
        assertEquals(3, target.lootingDuringHit, "what GunLootEnchantmentMixin hands EnchantmentHelper.getEnchantmentLevel");
        assertSame(AstraRifle.RIFLE, target.mainHandDuringHit.getItem(), "what the mixin hands the equipment iteration");
        // Once the hit has been handled, a looting query for the shooter finds no open scope and
        // returns null.
        assertNull(GunLoot.looting(looting, player), "the scope ends with the hit");
    }

    @Test void powerOnTheGunRaisesBulletDamage() {
        MinecraftServer server = WeaponsWorld.server();
        ItemStack rifle = WeaponsWorld.loaded(AstraRifle.RIFLE, 5, AstraRifle.BULLET);
        rifle.enchant(enchantment(server, Enchantments.POWER), 1);
        ServerPlayer player = WeaponsWorld.player(server, rifle);
        WeaponsWorld.Target target = new WeaponsWorld.Target(server.overworld(), 0, 0, 20);

        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        WeaponsWorld.tick(server, 1);
        // The target stands at z 20. Damage with power 1 must fall within 0.75 of what
        // Ballistics.damageAt gives for 19.7 and level 1.
        assertEquals(Ballistics.damageAt(19.7, 1), target.lastDamage, 0.75);
    }

    @Test void lootingScopeCoversOnlyItsOwnerLootingTheMainHandAndNests() {
        MinecraftServer server = WeaponsWorld.server();
        Holder<Enchantment> looting = enchantment(server, Enchantments.LOOTING);
        Holder<Enchantment> power = enchantment(server, Enchantments.POWER);
        ItemStack rifle = new ItemStack(AstraRifle.RIFLE);
        rifle.enchant(looting, 2);
        ItemStack pistol = new ItemStack(AstraRifle.PISTOL);
        pistol.enchant(looting, 1);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(looting, 3);
        ServerPlayer owner = WeaponsWorld.player(server, ItemStack.EMPTY);
        ServerPlayer other = WeaponsWorld.player(server, ItemStack.EMPTY);

        // While the body runs, looting queries for the owner report the weapon's own level. Other
        // enchantments and other players get null. The main hand resolves to the weapon, and other
        // slots fall back to the default passed in.
        GunLoot.withWeapon(owner, rifle, () -> {
            assertEquals(2, GunLoot.looting(looting, owner));
            assertNull(GunLoot.looting(power, owner));
            assertNull(GunLoot.looting(looting, other));
            assertSame(rifle, GunLoot.equipment(owner, EquipmentSlot.MAINHAND, ItemStack.EMPTY));
            assertSame(ItemStack.EMPTY, GunLoot.equipment(owner, EquipmentSlot.OFFHAND, ItemStack.EMPTY));
            // A nested scope with the pistol reports its level 1 while it is open. Closing it
            // restores the rifle's level 2, as the next assertion shows.
            assertEquals(1, GunLoot.withWeapon(owner, pistol, () -> GunLoot.looting(looting, owner)));
            assertEquals(2, GunLoot.looting(looting, owner), "the outer scope is back");
            // An iron sword is not a gun, so withWeapon only runs the body and the outer rifle
            // scope still answers 2.
            assertEquals(2, GunLoot.withWeapon(owner, sword, () -> GunLoot.looting(looting, owner)), "a sword opens no scope");
            // withWeapon hands back whatever the body returns, so the outer body needs a return
            // value even though nothing uses it.
            return null;
        });
        // Outside every scope the owner's looting is null again.
        assertNull(GunLoot.looting(looting, owner));
    }

    @Test void playerAttackIsTakenOverForEveryGunButNotForOtherItems() {
        MinecraftServer server = WeaponsWorld.server();
        assertTrue(GunActions.handles(WeaponsWorld.player(server, new ItemStack(AstraRifle.PISTOL))));
        assertTrue(GunActions.handles(WeaponsWorld.player(server, new ItemStack(AstraRifle.GRENADE))));
        assertFalse(GunActions.handles(WeaponsWorld.player(server, new ItemStack(Items.IRON_SWORD))));
        // Outside any melee dispatch this flag is false.
        assertFalse(GunActions.isMeleeDispatch());
        // A Target is not a vehicle, so hitting it with a rifle is not treated as a recovery.
        assertFalse(VehicleRecovery.handles(WeaponsWorld.player(server, new ItemStack(AstraRifle.RIFLE)), new WeaponsWorld.Target(server.overworld(), 0, 0, 2)),
                "only vehicles are recovered by hitting them");
    }
}
