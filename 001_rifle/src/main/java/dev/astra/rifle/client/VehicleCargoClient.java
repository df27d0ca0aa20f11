/*
 * Adds a key binding, default B, that asks the server to open a vehicle's cargo menu, and
 * registers the client screen for that menu type. At the end of each client tick, every queued
 * press first tries the vehicle the player rides, then the entity under the crosshair.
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
	public static KeyMapping OPEN;

	/** Requests the cargo screen of the vehicle the local player is riding. */
	public static boolean openMounted() {
		var client = Minecraft.getInstance();
		return client.player != null && request(client.player.getVehicle());
	}

	/**
	 * Sends the open packet only when the entity implements CargoCarrier and the server accepts
	 * the packet type. A null vehicle fails the instanceof test and returns false.
	 */
	private static boolean request(Entity vehicle) {
		if (vehicle instanceof CargoCarrier && ClientPlayNetworking.canSend(VehicleStorage.Open.ID)) {
			ClientPlayNetworking.send(new VehicleStorage.Open(vehicle.getId()));
			return true;
		}
		return false;
	}

	public static void initialize() {
		MenuScreens.register(VehicleStorage.TYPE, VehicleCargoScreen::new);
		OPEN = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.yueyue.vehicle_cargo", GLFW.GLFW_KEY_B, KeyMapping.Category.INVENTORY));
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Drains every click queued since the last tick, so repeated presses are not lost.
			// Requests are skipped while any screen is open.
			while (OPEN.consumeClick())
				if (client.player != null && client.gui.screen() == null && !request(client.player.getVehicle())
					&& client.hitResult instanceof EntityHitResult hit)
					request(hit.getEntity());
		});
	}
}
