/*
 * Exercises the gun magazine system end to end on a test server and client. The reload command and
 * the reload and unload packets start a timed reload or unload through Magazines, and
 * WeaponsWorld.tick advances the server until that timer ends, after which the held stack and the
 * inventory counts are checked. Other tests read and save Magazine values directly, feed a
 * ReloadState packet to the client reload bar, press the bound keys and capture the HUD text. The
 * game is started once for the class, while the static state of Ballistics, ServerTriggers,
 * Magazines and MountedGuns is cleared after each test.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MagazinesTest {
    @BeforeAll static void start() { Launch.start(); }

    /**
     * Clears the static pending reloads, triggers and mounts so that a timer or mount left by one
     * test cannot finish or fire inside the next one.
     */
    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); MountedGuns.clear(); }

    /**
     * Runs the reload command with the player as the source entity, level and position. The
     * returned int is the command result, which these tests expect to be 1 when a reload starts
     * and 0 when it is refused.
     */
    private static int reload(MinecraftServer server, ServerPlayer player) throws Exception {
        return server.getCommands().getDispatcher().execute("yueyue reload",
                new CommandSourceStack(server, player.level(), player.position(), player));
    }

    @Test void reloadCommandFillsTheMagazineFromTheInventoryWhenTheTimerEnds() throws Exception {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 4, AstraRifle.BULLET));
        ItemStack bullets = new ItemStack(AstraRifle.BULLET, 64);
        player.getInventory().setItem(8, bullets);

        assertEquals(1, reload(server, player));
        // Ticking one short of the reload time must leave the magazine at 4, so the rounds only
        // arrive on the final tick.
        WeaponsWorld.tick(server, WeaponSpec.RIFLE.reloadTicks - 1);
        assertEquals(4, Magazines.get(player.getMainHandItem()).rounds(), "still reloading");
        WeaponsWorld.tick(server, 1);

        // The rifle holds 30 rounds. Starting from 4 it needs 26, so the 64 bullets in slot 8 drop
        // to 38.
        assertEquals(30, Magazines.get(player.getMainHandItem()).rounds());
        assertEquals(38, bullets.getCount());
        assertFalse(Magazines.reloading(player));
    }

    @Test void reloadIsRefusedWhenFullWithoutAmmoOrFromTheConsole() throws Exception {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer full = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.PISTOL, 12, AstraRifle.PISTOL_BULLET));
        full.getInventory().setItem(8, new ItemStack(AstraRifle.PISTOL_BULLET, 10));
        ServerPlayer dry = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.PISTOL, 3, AstraRifle.PISTOL_BULLET));
        dry.getInventory().setItem(8, new ItemStack(AstraRifle.BULLET, 10));

        // A pistol already at 12 rounds counts as full, so the command returns 0 even though
        // matching pistol ammunition is in the inventory.
        assertEquals(0, reload(server, full));
        assertEquals(0, reload(server, dry), "rifle bullets do not fit a pistol");
        // The server console source has no player entity, so the command fails with a syntax
        // exception instead of returning 0.
        assertThrows(com.mojang.brigadier.exceptions.CommandSyntaxException.class, () -> server.getCommands().getDispatcher().execute("yueyue reload", server.createCommandSourceStack()));
    }

    @Test void creativeReloadFillsToCapacityWithoutTakingAmmo() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.SNIPER_RIFLE, 0, AstraRifle.SNIPER_BULLET));
        player.setGameMode(GameType.CREATIVE);
        // In creative mode the inventory holds no sniper bullets, yet after the reload time the
        // magazine reaches 5 rounds typed as sniper_bullet.
        assertTrue(Magazines.start(player));
        WeaponsWorld.tick(server, WeaponSpec.SNIPER_RIFLE.reloadTicks);
        assertEquals(new Magazine(5, AstraRifle.id("sniper_bullet")), Magazines.get(player.getMainHandItem()));
    }

    @Test void reloadDrawsSeveralStacksButNeverMixesAmmunition() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.ROCKET_LAUNCHER, 0, AstraRifle.ROCKET));
        ItemStack incendiary = new ItemStack(AstraRifle.INCENDIARY_ROCKET, 3);
        ItemStack plain = new ItemStack(AstraRifle.ROCKET, 3);
        player.getInventory().setItem(3, incendiary);
        player.getInventory().setItem(4, plain);
        assertTrue(Magazines.start(player));
        WeaponsWorld.tick(server, WeaponSpec.ROCKET_LAUNCHER.reloadTicks);
        // The launcher takes one rocket. Slot 3 is reached before slot 4 here, so the incendiary
        // stack sets the type and drops from 3 to 2, and the plain rockets are untouched.
        assertEquals(new Magazine(1, AstraRifle.id("incendiary_rocket")), Magazines.get(player.getMainHandItem()), "the first stack found fixes the type");
        assertEquals(2, incendiary.getCount());

        ServerPlayer gunner = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 10, AstraRifle.BULLET));
        ItemStack first = new ItemStack(AstraRifle.BULLET, 5);
        ItemStack second = new ItemStack(AstraRifle.BULLET, 64);
        gunner.getInventory().setItem(3, first);
        gunner.getInventory().setItem(4, second);
        assertTrue(Magazines.start(gunner));
        WeaponsWorld.tick(server, WeaponSpec.RIFLE.reloadTicks);
        // The rifle needs 20 more rounds. The 5-bullet stack in slot 3 is emptied first, and the
        // other 15 come from the 64 stack, leaving 49.
        assertEquals(30, Magazines.get(gunner.getMainHandItem()).rounds());
        assertEquals(0, first.getCount());
        assertEquals(49, second.getCount());
    }

    @Test void magazineReadsCapAtCapacityAndRejectForeignAmmunition() {
        // Reading caps the stored count at the gun's capacity, so 45 stored rounds read as 30 on a
        // rifle. Ammunition that does not match the gun reads as EMPTY.
        assertEquals(30, Magazines.get(WeaponsWorld.loaded(AstraRifle.RIFLE, 45, AstraRifle.BULLET)).rounds());
        assertEquals(Magazine.EMPTY, Magazines.get(WeaponsWorld.loaded(AstraRifle.RIFLE, 10, AstraRifle.PISTOL_BULLET)));
        assertEquals(Magazine.EMPTY, Magazines.get(WeaponsWorld.loaded(AstraRifle.GRENADE, 10, AstraRifle.BULLET)), "not a gun");

        // A JSON round trip must return an equal Magazine. Raising rounds to 101 in the saved
        // object then makes parsing fail.
        JsonObject saved = Magazine.CODEC.encodeStart(JsonOps.INSTANCE, new Magazine(7, AstraRifle.id("bullet"))).getOrThrow().getAsJsonObject();
        assertEquals(new Magazine(7, AstraRifle.id("bullet")), Magazine.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow());
        saved.addProperty("rounds", 101);
        assertTrue(Magazine.CODEC.parse(JsonOps.INSTANCE, saved).isError(), "saved magazines hold 0..100 rounds");
    }

    @Test void unloadPacketReturnsTheRoundsAndASecondUnloadCancels() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, WeaponsWorld.loaded(AstraRifle.RIFLE, 12, AstraRifle.BULLET));
        // The first unload packet starts an unload timer. Calling unload while that timer runs
        // cancels it rather than starting another.
        assertTrue(WeaponsWorld.receive(GunPackets.Unload.INSTANCE, player));
        assertTrue(Magazines.unload(player), "unloading again cancels");
        assertFalse(Magazines.reloading(player));

        WeaponsWorld.receive(GunPackets.Unload.INSTANCE, player);
        // Unloading also lasts the rifle's reload time. Afterwards the 12 loaded rounds sit in the
        // reserve, the magazine is empty, and a further unload returns false.
        WeaponsWorld.tick(server, WeaponSpec.RIFLE.reloadTicks);
        assertEquals(0, Magazines.get(player.getMainHandItem()).rounds());
        assertEquals(12, Magazines.reserve(player));
        assertFalse(Magazines.unload(player), "nothing left to unload");
    }

    @Test void reloadPacketIsDroppedWhenTheHeldStackChanges() {
        MinecraftServer server = WeaponsWorld.server();
        ItemStack rifle = WeaponsWorld.loaded(AstraRifle.RIFLE, 0, AstraRifle.BULLET);
        ServerPlayer player = WeaponsWorld.player(server, rifle);
        player.getInventory().setItem(8, new ItemStack(AstraRifle.BULLET, 64));
        // With 64 bullets available the reload packet starts the timer, and while that timer runs
        // unload is refused.
        assertTrue(WeaponsWorld.receive(GunPackets.Reload.INSTANCE, player));
        assertTrue(Magazines.reloading(player));
        assertFalse(Magazines.unload(player), "a pending reload blocks unloading");

        // The held rifle is replaced with an equal copy, which is a different stack object. The
        // pending reload then ends without loading, so rounds stay at 0 and all 64 bullets remain
        // in reserve.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), rifle.copy());
        WeaponsWorld.tick(server, WeaponSpec.RIFLE.reloadTicks);
        assertFalse(Magazines.reloading(player));
        assertEquals(0, Magazines.get(player.getMainHandItem()).rounds());
        assertEquals(64, Magazines.reserve(player));
    }

    @Test void reloadStatePacketDrivesTheClientReloadBar() {
        // ReloadState carries two tick counts and an unload flag. With 30 of 60 ticks the bar
        // reads 0.5, and both reloading and unloading report true.
        assertTrue(WeaponsWorld.receiveOnClient(new GunPackets.ReloadState(30, 60, true)));
        assertTrue(dev.astra.rifle.client.RifleClient.reloading());
        assertTrue(dev.astra.rifle.client.RifleClient.unloading());
        assertEquals(0.5F, dev.astra.rifle.client.RifleClient.reloadProgress(), 1e-6);

        // With zero ticks no timer runs, so both flags read false even though the unload flag is
        // set, and progress is 0.
        WeaponsWorld.receiveOnClient(new GunPackets.ReloadState(0, 0, true));
        assertFalse(dev.astra.rifle.client.RifleClient.reloading());
        assertFalse(dev.astra.rifle.client.RifleClient.unloading(), "the flag only counts while a timer runs");
        assertEquals(0F, dev.astra.rifle.client.RifleClient.reloadProgress());
    }

    /** Presses and releases a key on the keyboard, as a player would. */
    static void press(int key) {
        // Sends a press and then a release through the keyboard handler with window handle 0, so
        // the matching key mapping records one click.
        Minecraft.getInstance().keyboardHandler.keyPress(0L, InputConstants.PRESS, new KeyEvent(key, 0, 0));
        Minecraft.getInstance().keyboardHandler.keyPress(0L, InputConstants.RELEASE, new KeyEvent(key, 0, 0));
    }

    @Test void theKeysRAndCReloadAndUnload() {
        var reload = dev.astra.rifle.client.RifleClient.RELOAD_KEY;
        var unload = dev.astra.rifle.client.RifleClient.UNLOAD_KEY;
        // Drains clicks left from earlier input so the assertions below see only the presses made
        // here.
        while (reload.consumeClick() || unload.consumeClick()) { }
        press(GLFW.GLFW_KEY_R);
        assertTrue(reload.consumeClick(), "R reloads");
        // Pressing R must not also click the unload mapping, and C below must not click reload.
        assertFalse(unload.consumeClick());
        press(GLFW.GLFW_KEY_C);
        assertTrue(unload.consumeClick(), "C unloads");
        assertFalse(reload.consumeClick());
    }

    /** Draws the HUD element the client part registered and keeps the texts it writes. */
    private static List<Component> hud(ItemStack mainHand, ItemStack reserve) {
        Minecraft client = Minecraft.getInstance();
        // The client level and local player get null in the connection arguments and use the test
        // server's registries. This is enough for the HUD to read the held and reserve stacks.
        ClientLevel level = new ClientLevel(null, Level.OVERWORLD, WeaponsWorld.server().registryAccess());
        client.player = new LocalPlayer(level, null, WeaponsWorld.profile());
        // The gun goes in the selected hotbar slot so it becomes the main hand item. The reserve
        // stack goes in slot 20, outside the hotbar.
        client.player.getInventory().setItem(client.player.getInventory().getSelectedSlot(), mainHand);
        client.player.getInventory().setItem(20, reserve);
        List<Component> texts = new ArrayList<>();
        try {
            HudElement scope = (HudElement) WeaponsWorld.registered(HudElementRegistry.class, "ELEMENTS", AstraRifle.id("scope"));
            // A 320 by 240 extractor overrides text to record each Component instead of drawing
            // it, so the test compares exactly what the element wrote.
            scope.extractRenderState(new GuiGraphicsExtractor(320, 240) {
                @Override public void text(Font font, Component text, int x, int y, int color) { texts.add(text); }
            }, null);
        } finally {
            // Resets the shared client player even when rendering throws, so later tests start
            // without this player.
            client.player = null;
        }
        return texts;
    }

    @Test void hudShowsLoadedRoundsCapacityAndReserveOrTheGrenadeCount() {
        // A rifle shows loaded rounds, capacity and reserve: 12, 30 and 40. For grenades, 3 held
        // plus 4 in reserve give the single count 7.
        assertEquals(List.of(Component.translatable("hud.yueyue.magazine", 12, 30, 40)),
                hud(WeaponsWorld.loaded(AstraRifle.RIFLE, 12, AstraRifle.BULLET), new ItemStack(AstraRifle.BULLET, 40)));
        assertEquals(List.of(Component.translatable("hud.yueyue.ammo", 7)),
                hud(new ItemStack(AstraRifle.GRENADE, 3), new ItemStack(AstraRifle.GRENADE, 4)));
    }
}
