/*
 * Drives a staged in-game check of the "creativeAdvancements" display toggle, advanced by repeated
 * calls to tick until it returns true. Each stage waits 30 ticks, then queues a snapshot on the
 * integrated server thread. For stages 2, 4 and 6 that snapshot first runs the toggle command or
 * switches game mode, then records server node count, completed advancements and player XP. Once
 * the snapshot is done and 65 ticks have passed, the client-visible tree is compared: full tree in
 * stages 0 and 6, reduced tree in 2 and 4, and real tab clicks in stage 1. Every stage also checks
 * that completion count and XP still match the stage-0 baseline.
 */
package dev.astra.rifle.client;

import betteradvancements.common.gui.BetterAdvancementTabType;
import betteradvancements.common.gui.BetterAdvancementsScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class AdvancementDisplayChecks {
    /**
     * Current step, 0 through 6. Stages 3 and 5 make no visibility check but still run the
     * baseline comparison.
     */
    int stage;
    /**
     * Ticks since the current stage began; reset when the stage advances.
     */
    int ticks;
    /**
     * Pending server snapshot for the current stage; null until the stage schedules one.
     */
    CompletableFuture<int[]> task;
    /**
     * Baseline values, set only in stage 0 and compared in every later stage.
     */
    int total;
    int earned;
    int xp;
    /**
     * Accumulated PASS lines; the whole list is rewritten to disk on each pass.
     */
    List<String> report = new ArrayList<>();

    /**
     * Looks up a field declared directly on the runtime class, so a field inherited from a
     * superclass is not found and throws.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Rewriting the full list each time means the file always holds every pass so far, including
     * after a later failure.
     */
    private void pass(Minecraft client, String text) throws Exception {
        report.add("PASS " + text);
        Files.write(client.gameDirectory.toPath().resolve("advancement-display-checks.txt"), report);
    }

    public boolean tick(Minecraft client) throws Exception {
        if (++ticks < 30) {
            return false;
        }
        IntegratedServer server = client.getSingleplayerServer();
        if (task == null) {
            task = new CompletableFuture<>();
            // Copied so the server-side lambda acts on the stage that was current when it was
            // scheduled.
            int phase = stage;
            server.execute(() -> {
                try {
                    ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
                    // The argument is "false" for phase 2 and "true" for phases 4 and 6.
                    if (phase == 2 || phase == 4 || phase == 6) {
                        server.getCommands().getDispatcher().execute(
                                "Yisibite creativeAdvancements " + (phase != 2),
                                server.createCommandSourceStack());
                    }
                    if (phase == 4) {
                        player.setGameMode(GameType.SURVIVAL);
                    }
                    if (phase == 6) {
                        player.setGameMode(GameType.CREATIVE);
                    }
                    @SuppressWarnings("unchecked") Map<AdvancementHolder, AdvancementProgress> progress =
                            (Map<AdvancementHolder, AdvancementProgress>) field(player.getAdvancements(), "progress");
                    // Snapshot layout: [0] server advancement node count, [1] completed
                    // advancements, [2] total XP.
                    task.complete(new int[]{
                            server.getAdvancements().tree().nodes().size(),
                            (int) progress.values().stream().filter(AdvancementProgress::isDone).count(),
                            player.totalExperience
                    });
                } catch (Throwable e) {
                    // The failure is rethrown by join on the client thread, which ends tick with
                    // an exception.
                    task.completeExceptionally(e);
                }
            });
            return false;
        }
        if (!task.isDone()) {
            return false;
        }
        // join does not block here because isDone was checked. The extra wait to 65 ticks gives
        // the client time to receive the updated tree before it is counted.
        int[] snapshot = task.join();
        if (ticks < 65) {
            return false;
        }
        int visible = client.player.connection.getAdvancements().tree().nodes().size();
        if (stage == 0) {
            total = snapshot[0];
            earned = snapshot[1];
            xp = snapshot[2];
            if (visible != total) {
                throw new AssertionError("Creative full tree " + visible + " != " + total);
            }
            pass(client, "default true shows all " + total + " advancement nodes without awarding them");
            var hidden = client.player.connection.getAdvancements().tree().get(
                    Identifier.parse("minecraft:adventure/arbalistic"));
            // orElseThrow throws if the node has no display data at all.
            if (hidden == null || hidden.advancement().display().orElseThrow().hidden()) {
                throw new AssertionError("Hidden advancement still hidden");
            }
            pass(client, "hidden challenge displays without completion");
            client.gui.setScreen(new BetterAdvancementsScreen(client.player.connection.getAdvancements()));
        } else if (stage == 1) {
            Screen screen = client.gui.screen();
            @SuppressWarnings("unchecked") Map<AdvancementHolder, Object> tabs =
                    (Map<AdvancementHolder, Object>) field(screen, "tabs");
            int clicked = 0;
            for (var entry : tabs.entrySet()) {
                Object tab = entry.getValue();
                BetterAdvancementTabType type = (BetterAdvancementTabType) field(tab, "type");
                int index = (Integer) field(tab, "index");
                int w = (Integer) field(screen, "internalWidth");
                int h = (Integer) field(screen, "internalHeight");
                // Origin offsets 30 and 40 and area sizes w-60 and h-80 mirror the screen layout;
                // the +12 below aims inside the tab icon rather than at its corner.
                int ox = 30 + (screen.width - w) / 2;
                int oy = 40 + (screen.height - h) / 2;
                double x = ox + type.getX(index, w - 60, h - 80) + 12;
                double y = oy + type.getY(index, w - 60, h - 80) + 12;
                // SDL codes: button 1 is the left button, modifier 3 is either Shift key
                for (int modifiers : new int[]{0, 3}) {
                    // onMove takes window pixels, so GUI coordinates are multiplied by the GUI
                    // scale.
                    double scale = client.getWindow().getGuiScale();
                    client.mouseHandler.onMove(client.getWindow().handle(), x * scale, y * scale, 0.0, 0.0);
                    MouseButtonInfo info = new MouseButtonInfo(
                            1,
                            modifiers
                    );
                    // Action 1 is press and action 0 is release, so each iteration is a full
                    // click.
                    client.mouseHandler.onButton(
                            client.getWindow().handle(),
                            info,
                            1
                    );
                    client.mouseHandler.onButton(
                            client.getWindow().handle(),
                            info,
                            0
                    );
                    // The tab must be selected after both the plain and the Shift click, so
                    // clicked ends at twice the tab count.
                    if (field(screen, "selectedTab") != tab) {
                        throw new AssertionError("Real left click failed " + entry.getKey().id()
                                + " mods=" + modifiers);
                    }
                    clicked++;
                }
            }
            pass(client, "real SDL mouse handler selects " + tabs.size()
                    + " categories with normal and Shift left click (" + clicked + " checks)");
            Screenshot.grab(client, false);
            client.gui.setScreen(null);
        } else if (stage == 2 || stage == 4) {
            // Must be strictly fewer nodes than the server total.
            if (visible >= total) {
                throw new AssertionError("Disabled/survival view still exposes full tree");
            }
            pass(client, (stage == 2 ? "false command" : "survival mode")
                    + " restores normal visibility: " + visible + " / " + total);
        } else if (stage == 6) {
            if (visible != total) {
                throw new AssertionError("Creative return not refreshed");
            }
            pass(client, "true persists and creative return shows all nodes again");
        }
        // Runs in every stage, so no stage, including the click stage, may change completions or
        // XP.
        if (snapshot[1] != earned || snapshot[2] != xp) {
            throw new AssertionError("Display toggle awarded advancement or XP");
        }
        if (stage == 6) {
            pass(client, "all toggles and mode changes preserve completion count " + earned
                    + " and XP " + xp);
            return true;
        }
        // Clearing task makes the next call schedule a fresh snapshot for the new stage.
        stage++;
        ticks = 0;
        task = null;
        return false;
    }
}
