/*
 * Client initializer that, only when enable-bottled-liquid-test.txt exists in the game directory,
 * waits 100 client ticks inside a singleplayer world. It then runs BottledLiquidChecks once on the
 * integrated server thread. If the check throws, the exception text goes to
 * bottled-liquid-failure.txt.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.BottledLiquidChecks;

import java.nio.file.Files;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

public final class BottledLiquidClientChecks implements ClientModInitializer {
    boolean started;
    int ticks;

    @Override
    public void onInitializeClient() {
        Minecraft mc = Minecraft.getInstance();
        if (!Files.exists(mc.gameDirectory.toPath().resolve("enable-bottled-liquid-test.txt"))) {
            return;
        }
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Ticks are only counted while a player and an integrated server exist; started stops
            // further runs.
            if (started || client.player == null || client.getSingleplayerServer() == null) {
                return;
            }
            if (++ticks < 100) {
                return;
            }
            IntegratedServer server = client.getSingleplayerServer();
            UUID id = client.player.getUUID();
            // Set before scheduling, so later ticks never queue a second run, even if the check
            // fails.
            started = true;
            server.execute(() -> {
                try {
                    BottledLiquidChecks.run(server.getPlayerList().getPlayer(id));
                } catch (Throwable e) {
                    try {
                        // Errors while writing the failure file are swallowed.
                        Files.writeString(server.getFile("bottled-liquid-failure.txt"), e.toString());
                    } catch (Exception ignored) {
                    }
                }
            });
        });
    }
}
