/*
 * Lets the client open a vehicle's cargo menu. A key, B by default, asks the server to open the
 * storage of the ridden vehicle or else of the entity under the crosshair, and openMounted() does
 * the same for the ridden vehicle only. A request is sent only for a CargoCarrier and only when
 * the server accepts the Open payload.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.CargoCarrier;
import dev.astra.rifle.VehicleStorage;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import org.lwjgl.glfw.GLFW;

public final class VehicleCargoClient {
    /**
     * Null until initialize() registers it.
     */
    public static KeyMapping OPEN;

    public static boolean openMounted() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && request(client.player.getVehicle());
    }

    private static boolean request(Entity vehicle) {
        // When getVehicle() returns null the instanceof test fails, so an unmounted player sends
        // nothing; the method returns true only when the packet was sent.
        if (vehicle instanceof CargoCarrier && ClientPlayNetworking.canSend(VehicleStorage.Open.ID)) {
            ClientPlayNetworking.send(new VehicleStorage.Open(vehicle.getId()));
            return true;
        }
        return false;
    }

    public static void initialize() {
        MenuScreens.register(VehicleStorage.TYPE, VehicleCargoScreen::new);
        OPEN = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.yueyue.vehicle_cargo", GLFW.GLFW_KEY_B, KeyMapping.Category.INVENTORY));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press; presses made with no player or while a screen is open are
            // consumed and dropped.
            while (OPEN.consumeClick()) {
                if (client.player == null || client.gui.screen() != null) continue;
                // The mounted vehicle comes first, then the entity under the crosshair.
                if (request(client.player.getVehicle())) continue;
                if (client.hitResult instanceof EntityHitResult result) request(result.getEntity());
            }
        });
    }
}
