/*
 * Runs a self-driving reload test inside the client as a ClientModInitializer, advanced one step
 * per END_CLIENT_TICK. From the title screen it creates a fresh creative world, then runs four
 * cases in order: rifle and machine gun in creative with no ammunition, then both again in
 * survival with 64 rounds in slot 9. Each case equips the gun on the server thread, taps R through
 * the keyboard handler, waits out the reload, and checks the magazine on both the server and
 * client stacks. Results go into a report written to reload-input-checks.txt before the client
 * stops; any exception ends the run as a failure.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.MountedGuns;
import dev.astra.rifle.WeaponSpec;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class ReloadInputChecks implements ClientModInitializer {
    /**
     * started guards world creation, pressed marks that R was sent for the current case, and done
     * stops all later tick work.
     */
    boolean started, pressed, done;
    /**
     * test indexes the cases 0–3 (even uses the rifle, odd the machine gun, 2 and up are
     * survival). ticks counts ticks while the case's gun is held.
     */
    int test, ticks;
    /**
     * The server thread completes this once the case's inventory setup has run; null means setup
     * has not been requested yet.
     */
    CompletableFuture<Void> setup;
    final List<String> report = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (done) return;
            try {
                if (!started && c.gui.screen() instanceof TitleScreen) {
                    started = true;
                    // The timestamp gives each run its own save name.
                    String name = "ReloadInput_" + System.currentTimeMillis();
                    LevelSettings settings = new LevelSettings(name, GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                            true, WorldDataConfiguration.DEFAULT);
                    // The fixed seed keeps the generated world the same across runs.
                    c.createWorldOpenFlows().createFreshLevel(name, settings,
                            new WorldOptions(20261009L, false, false), WorldPresets::createNormalWorldDimensions, c.gui.screen());
                    return;
                }
                // Nothing below runs until the world has loaded and the player exists.
                if (c.level == null || c.player == null) return;

                Item gun = test % 2 == 0 ? AstraRifle.RIFLE : AstraRifle.MACHINE_GUN;
                WeaponSpec spec = test % 2 == 0 ? WeaponSpec.RIFLE : WeaponSpec.MACHINE_GUN;
                IntegratedServer server = c.getSingleplayerServer();
                // Setup edits the server-side player, so it runs via server.execute; the client
                // returns here and polls the future on later ticks.
                if (setup == null) {
                    setup = new CompletableFuture<>();
                    server.execute(() -> {
                        try {
                            ServerPlayer p = server.getPlayerList().getPlayer(c.player.getUUID());
                            Magazines.clear(p);
                            MountedGuns.release(p);
                            p.releaseUsingItem();
                            p.setGameMode(test < 2 ? GameType.CREATIVE : GameType.SURVIVAL);
                            p.getInventory().clearContent();
                            p.getInventory().setSelectedSlot(0);
                            p.getInventory().setItem(0, new ItemStack(gun));
                            if (test >= 2) p.getInventory().setItem(9, new ItemStack(spec.ammunition(), 64));
                            p.inventoryMenu.broadcastChanges();
                            setup.complete(null);
                        } catch (Throwable e) {
                            setup.completeExceptionally(e);
                        }
                    });
                    return;
                }
                if (!setup.isDone()) return;
                // join rethrows a failure from setup, so the outer catch records it as FAIL.
                setup.join();
                // Because of short-circuiting, ticks only advances once the client hand holds this
                // case's gun. Twenty such ticks must pass before R is pressed.
                if (!c.player.getMainHandItem().is(gun) || ++ticks < 20) return;
                if (!pressed) {
                    if (!RifleClient.RELOAD_KEY.matches(new KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_R, 0, 0)))
                        throw new AssertionError("Reload is not bound to R");
                    // Closing any open screen sends the synthetic key to in-game input rather than
                    // to a screen.
                    c.gui.setScreen(null);
                    // A press followed by a release simulates a single tap of R.
                    c.keyboardHandler.keyPress(c.getWindow().handle(), org.lwjgl.glfw.GLFW.GLFW_PRESS, new KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_R, 0, 0));
                    c.keyboardHandler.keyPress(c.getWindow().handle(), org.lwjgl.glfw.GLFW.GLFW_RELEASE, new KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_R, 0, 0));
                    pressed = true;
                    // Resetting ticks makes the reload wait below count from the key press.
                    ticks = 0;
                    return;
                }
                // Waits the weapon's reload time plus 30 ticks of margin for completion and client
                // sync.
                if (ticks < spec.reloadTicks + 30) return;
                ServerPlayer p = server.getPlayerList().getPlayer(c.player.getUUID());
                // Creative needs no ammunition, so the magazine fills to capacity; survival is
                // capped by the 64 rounds in slot 9. For example, a capacity of 30 expects 30
                // rounds and leaves 34 in the slot.
                int expected = test < 2 ? spec.capacity : Math.min(64, spec.capacity);
                // Checking both the server and client stacks proves the reloaded magazine was
                // synced.
                if (Magazines.get(p.getMainHandItem()).rounds() != expected || Magazines.get(c.player.getMainHandItem()).rounds() != expected)
                    throw new AssertionError("R reload test " + test + " server=" + Magazines.get(p.getMainHandItem()) + " client=" + Magazines.get(c.player.getMainHandItem()));
                if (test >= 2 && p.getInventory().getItem(9).getCount() != 64 - expected)
                    throw new AssertionError("Wrong ammunition consumption");
                report.add("PASS physical R -> payload -> completed magazine -> client sync: " + spec + " " + (test < 2 ? "creative without ammo" : "survival with ammo") + " rounds=" + expected);
                // The fourth passing case ends the run; otherwise per-case state is cleared so the
                // next tick starts setup for the next case.
                if (++test == 4) {
                    report.add("RESULT: PASS");
                    finish(c);
                } else {
                    setup = null;
                    pressed = false;
                    ticks = 0;
                }
            } catch (Throwable e) {
                report.add("RESULT: FAIL " + e);
                finish(c);
            }
        });
    }

    private void finish(Minecraft c) {
        // done is set first so any later tick exits immediately.
        done = true;
        // Each report entry becomes one line. A write failure is rethrown unchecked, and then stop
        // is not reached.
        try { Files.write(c.gameDirectory.toPath().resolve("reload-input-checks.txt"), report); }
        catch (Exception e) { throw new RuntimeException(e); }
        c.stop();
    }
}
