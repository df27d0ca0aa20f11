/*
 * Spawns a radiation cloud on the server 24 blocks east of the first player and returns its entity
 * id. The test waits until the client level holds an entity with that id and reports through check
 * whether it is a RadiationCloud. It then waits 10 ticks, takes a screenshot and discards the
 * cloud on the server.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.RadiationCloud;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;

/**
 * Client game test for the nuclear visuals: a radiation cloud spawned on the server reaches the
 * client, where the mushroom cloud renderer draws it for the screenshot.
 */
public final class NuclearVisualChecks {
    private NuclearVisualChecks() {}

    public static void run(ClientGameTestContext context, TestServerContext server, BiConsumer<Boolean, String> check) {
        int id = server.computeOnServer(s -> {
            var cloud = new RadiationCloud(NuclearTechnology.CLOUD, s.overworld());
            // getFirst throws if no player is connected.
            var p = s.getPlayerList().getPlayers().getFirst();
            cloud.setPos(p.getX() + 24, p.getY(), p.getZ());
            s.overworld().addFreshEntity(cloud);
            return cloud.getId();
        });
        // The client looks the cloud up by the entity id returned from the server.
        context.waitFor(client -> client.level.getEntity(id) != null);
        check.accept(context.computeOnClient(client -> client.level.getEntity(id) instanceof RadiationCloud),
                "radiation cloud reaches the client for the mushroom cloud renderer");
        context.waitTicks(10);
        context.takeScreenshot("nuclear-mushroom-cloud");
        // The null check covers a cloud that is already gone from the overworld by this point.
        server.runOnServer(s -> { var cloud = s.overworld().getEntity(id); if (cloud != null) cloud.discard(); });
    }
}
