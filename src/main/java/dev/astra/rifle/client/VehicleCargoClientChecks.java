/*
 * Client game test that drives the real cargo screen for five vehicle types and reports each
 * result, with a description, through the check callback. It forces GUI scale 3 and then handles
 * each type in turn. On the server it resets the player, builds a stone floor with air above,
 * spawns the vehicle with stocked cargo and mounts it. On the client it opens the screen, checks
 * capacity and fit, shift-clicks items into cargo, and presses the service buttons where present.
 * It then checks that the scale is restored and that the OPEN key works both mounted and aimed at
 * a parked vehicle. Finally it discards the vehicle and expects the screen to close. The saved
 * scale option is restored at the end.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.CargoCarrier;
import dev.astra.rifle.Oil;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.VehicleCargo;
import dev.astra.rifle.VehicleCargoHandler;

import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import org.lwjgl.glfw.GLFW;

public final class VehicleCargoClientChecks {
	/**
	 * Converts a point given relative to the panel's top-left into window pixels. It mirrors the
	 * screen's centring (width 176, height screenHeight) and multiplies by the GUI scale. The
	 * waits let the cursor move register before the press, and let the server handle the click
	 * before checks run.
	 */
	private static void click(ClientGameTestContext c, int sx, int sy) {
		double[] pos = c.computeOnClient(mc -> {
			VehicleCargoHandler h = ((VehicleCargoScreen) mc.gui.screen()).getMenu();
			double scale = mc.getWindow().getGuiScale();
			return new double[]{((mc.getWindow().getGuiScaledWidth() - 176) / 2 + sx) * scale,
					((mc.getWindow().getGuiScaledHeight() - h.screenHeight()) / 2 + sy) * scale};
		});
		c.getInput().setCursorPos(pos[0], pos[1]);
		c.waitTicks(2);
		c.getInput().pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
		c.waitTicks(4);
	}

	public static void run(ClientGameTestContext c, TestServerContext s, BiConsumer<Boolean, String> check) {
		int oldScale = c.computeOnClient(mc -> mc.options.guiScale().get());
		c.runOnClient(mc -> {
			mc.options.guiScale().set(3);
			mc.resizeGui();
		});
		for (EntityType<?> type : List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY, Rovers.NUCLEAR_TANK_ENTITY)) {
			s.runOnServer(server -> {
				ServerLevel w = server.overworld();
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				p.closeContainer();
				p.stopRiding();
				p.getInventory().clearContent();
				// Slot 9 is the first main-inventory slot after the hotbar; these seven emeralds
				// are what the shift-click later moves.
				p.getInventory().setItem(9, new ItemStack(Items.EMERALD, 7));
				p.setNoGravity(false);
				p.setHealth(20);
				// Clears an area 9 by 4 by 21 around the spawn point, with stone at y 204 and air
				// above, so each vehicle starts on the same flat floor.
				for (BlockPos at : BlockPos.betweenClosed(696, 204, 696, 704, 207, 716))
					w.setBlockAndUpdate(at, at.getY() == 204 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
				LivingEntity e = (LivingEntity) type.create(w, EntitySpawnReason.COMMAND);
				e.setPos(700.5, 205, 700.5);
				w.addFreshEntity(e);
				VehicleCargo cargo = ((CargoCarrier) e).cargo();
				cargo.inventory.setItem(0, new ItemStack(Items.DIAMOND, 16));
				if (e instanceof RoverEntity r) {
					// Fuel set low leaves room to refuel. Gasoline and shells go into slots
					// capacity and capacity + 1, the slots the screen's buttons require to be
					// filled.
					r.setFuelTicks(50);
					cargo.inventory.setItem(cargo.capacity, new ItemStack(Oil.GASOLINE, 3));
					cargo.inventory.setItem(cargo.capacity + 1, new ItemStack(Rovers.SHELL, 20));
				}
				p.startRiding(e);
			});
			c.waitFor(mc -> mc.player.getVehicle() instanceof CargoCarrier);
			c.waitTicks(8);
			c.getInput().pressKey(o -> o.keyInventory);
			c.waitFor(mc -> mc.gui.screen() instanceof VehicleCargoScreen);
			c.waitTicks(8);
			// Expected cargo size: 27 for the bicycle, 72 for the two nuclear vehicles, 54 for the
			// rest.
			int expected = type == AstraRifle.BICYCLE_ENTITY ? 27 : type == Rovers.NUCLEAR_OFFROAD_ENTITY || type == Rovers.NUCLEAR_TANK_ENTITY ? 72 : 54;
			check.accept(c.computeOnClient(mc -> ((VehicleCargoScreen) mc.gui.screen()).getMenu().capacity) == expected,
					"real E opens " + expected + " slot cargo for " + type);
			check.accept(c.computeOnClient(mc -> {
				VehicleCargoHandler h = ((VehicleCargoScreen) mc.gui.screen()).getMenu();
				return mc.getWindow().getGuiScaledHeight() >= h.screenHeight() + 12;
			}), "all cargo rows fit at GUI scale 3 with adaptive screen sizing " + type);
			int vy = c.computeOnClient(mc -> ((VehicleCargoScreen) mc.gui.screen()).getMenu().vehicleSlots);
			int py = c.computeOnClient(mc -> ((VehicleCargoScreen) mc.gui.screen()).getMenu().playerY());
			c.runOnClient(mc -> {
				VehicleCargoScreen screen = (VehicleCargoScreen) mc.gui.screen();
				VehicleCargoHandler h = screen.getMenu();
				// Clicks the top-left player slot, 16 across and 8 below playerY, where the
				// emeralds sit.
				double x = (mc.getWindow().getGuiScaledWidth() - 176) / 2 + 16, y = (mc.getWindow().getGuiScaledHeight() - h.screenHeight()) / 2 + py + 8;
				screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1)), false);
			});
			c.waitTicks(6);
			check.accept(s.computeOnServer(server -> {
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				// The emeralds must land in cargo slot 1, because slot 0 already holds diamonds,
				// and none may remain in the player inventory.
				return ((CargoCarrier) p.getVehicle()).cargo().inventory.getItem(1).is(Items.EMERALD)
						&& ((CargoCarrier) p.getVehicle()).cargo().inventory.getItem(1).getCount() == 7
						&& p.getInventory().countItem(Items.EMERALD) == 0;
			}), "real shift click stores seven emeralds without duplication " + type);
			if (type != AstraRifle.BICYCLE_ENTITY) {
				int sy = c.computeOnClient(mc -> ((VehicleCargoScreen) mc.gui.screen()).getMenu().serviceY());
				// Only 54-slot types get a refuel check. Panel point 57 falls inside the refuel
				// button (x 30 to 88), and serviceY + 7 falls inside its 20-pixel height. Success
				// means fuel ticks of 19200 and gasoline reduced from 3 to 2.
				if (expected == 54) {
					click(c, 57, sy + 7);
					check.accept(s.computeOnServer(server -> {
						RoverEntity r = (RoverEntity) server.getPlayerList().getPlayers().getFirst().getVehicle();
						return r.fuelTicks() == 19200 && r.cargo().inventory.getItem(expected).getCount() == 2;
					}), "real cargo refuel button fills fuel and consumes one gasoline " + type);
				}
				if (type == Rovers.OIL_TANK_ENTITY || type == Rovers.NUCLEAR_TANK_ENTITY) {
					// Point 142 is inside the shell button (x 120 to 168). Loading 12 of the 20
					// shells should leave 8 in slot capacity + 1.
					click(c, 142, sy + 7);
					check.accept(s.computeOnServer(server -> {
						RoverEntity r = (RoverEntity) server.getPlayerList().getPlayers().getFirst().getVehicle();
						return r.rounds() == 12 && r.cargo().inventory.getItem(expected + 1).getCount() == 8;
					}), "real cargo ammo button loads twelve shells with eight retained " + type);
				}
			}
			c.takeScreenshot("cargo-" + expected + "-" + BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath());
			c.getInput().pressKey(o -> o.keyInventory);
			c.waitFor(mc -> mc.gui.screen() == null);
			// Closing the screen runs removed(), which must return the scale to the 3 that was
			// forced at the start.
			check.accept(c.computeOnClient(mc -> mc.getWindow().getGuiScale()) == 3,
					"closing cargo restores original GUI scale " + type);
			c.getInput().pressKey(o -> VehicleCargoClient.OPEN);
			c.waitFor(mc -> mc.gui.screen() instanceof VehicleCargoScreen);
			c.waitTicks(3);
			check.accept(true, "B reopens mounted cargo " + type);
			c.getInput().pressKey(o -> o.keyInventory);
			c.waitFor(mc -> mc.gui.screen() == null);
			int entityId = c.computeOnClient(mc -> mc.player.getVehicle().getId());
			s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().stopRiding());
			c.waitFor(mc -> !mc.player.isPassenger());
			// Puts the player 2.5 blocks along z from the vehicle, so the vehicle is within reach
			// for the crosshair test.
			s.runCommand("tp @p 700.5 205 703.0 180 12");
			c.waitTicks(6);
			// Turn the player to look at the dismounted vehicle.
			c.runOnClient(mc -> {
				// Aims at a point 0.6 above the vehicle's position. Yaw atan2(-dx, dz) and negated
				// pitch follow Minecraft's rotation conventions.
				var d = mc.level.getEntity(entityId).position().add(0, .6, 0).subtract(mc.player.getEyePosition());
				mc.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
				mc.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
			});
			c.waitFor(mc -> mc.hitResult instanceof EntityHitResult t && t.getEntity().getId() == entityId);
			c.getInput().pressKey(o -> VehicleCargoClient.OPEN);
			c.waitFor(mc -> mc.gui.screen() instanceof VehicleCargoScreen);
			check.accept(true, "B opens nearby unmounted vehicle through real crosshair and server packet " + type);
			// Discarding the entity while its cargo screen is open must close that screen, which
			// the wait below checks.
			s.runOnServer(server -> server.overworld().getEntity(entityId).discard());
			c.waitFor(mc -> mc.gui.screen() == null);
			check.accept(true, "removed vehicle closes active cargo screen " + type);
			c.waitTicks(5);
		}
		// Puts back the player's scale option saved before the loop.
		c.runOnClient(mc -> {
			mc.options.guiScale().set(oldScale);
			mc.resizeGui();
		});
	}
}
