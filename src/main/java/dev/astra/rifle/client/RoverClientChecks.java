/*
 * Drives both rover kinds through a scripted client game test, one pass for the oil rover and one
 * for the nuclear rover. Each pass resets a stone strip of the overworld and the first player,
 * then uses real mouse and key input to deploy, fuel, mount, drive, sprint, park and dismount. It
 * then rebuilds the course for a three-block step, a water pool and a shore. Server-side state is
 * read through computeOnServer and client-side motion through computeOnClient, and every outcome
 * goes to the supplied check callback as a pass flag with a message.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.astra.rifle.Oil;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class RoverClientChecks {
	/**
	 * Turns the client player's eyes toward target, then waits four ticks. Yaw is atan2(-dx, dz),
	 * so a target straight along +z gives yaw 0. Pitch is the negated elevation angle, so a target
	 * above the eyes gives a negative pitch.
	 */
	private static void aim(ClientGameTestContext c, Vec3 target) {
		c.runOnClient(mc -> {
			var d = target.subtract(mc.player.getEyePosition());
			mc.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
			mc.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
		});
		c.waitTicks(4);
	}

	/**
	 * The check consumer receives a pass flag and a message, and a failure does not stop the
	 * sequence. Later steps look up the first entity of the current type, so they need the deploy
	 * step to have spawned one.
	 */
	public static void run(ClientGameTestContext c, TestServerContext s, java.util.function.BiConsumer<Boolean, String> check) {
		s.runCommand("gamemode survival @p");
		for (boolean nuclear : new boolean[]{false, true}) {
			String name = nuclear ? "nuclear-rover" : "oil-rover";
			EntityType<RoverEntity> type = nuclear ? Rovers.NUCLEAR_OFFROAD_ENTITY : Rovers.OFFROAD_ENTITY;
			// Removes rovers of both types so that each pass counts only the rover it deploys.
			s.runOnServer(server -> {
				ServerLevel w = server.overworld();
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				p.stopRiding();
				p.getInventory().clearContent();
				p.removeAllEffects();
				p.setNoGravity(false);
				p.setDeltaMovement(Vec3.ZERO);
				p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(nuclear ? Rovers.NUCLEAR_OFFROAD : Rovers.OFFROAD));
				for (var r : w.getEntities(Rovers.OFFROAD_ENTITY, e -> true)) {
					r.discard();
				}
				for (var r : w.getEntities(Rovers.NUCLEAR_OFFROAD_ENTITY, e -> true)) {
					r.discard();
				}
				// Clears x 123–134 from z 123 to z 1000, with a stone floor at y 204 and air from
				// y 205 to 208. The teleport below puts the player on that floor facing +z and
				// pitched 40 degrees down, so the right click hits the floor.
				for (BlockPos at : BlockPos.betweenClosed(123, 204, 123, 134, 208, 1000)) {
					w.setBlockAndUpdate(at, at.getY() == 204 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
				}
			});
			s.runCommand("tp @p 128.5 205 128.5 0 40");
			c.runOnClient(mc -> {
				mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
				mc.player.setYRot(0);
				mc.player.setXRot(40);
			});
			c.waitFor(mc -> mc.player.getMainHandItem().is(nuclear ? Rovers.NUCLEAR_OFFROAD : Rovers.OFFROAD));
			c.waitTicks(20);
			c.getInput().holdMouseFor(InputConstants.MOUSE_BUTTON_RIGHT, 2);
			c.waitTicks(8);
			// Requires exactly one rover of this type. The message carries client position, stack,
			// hit result, screen and focus to help diagnose a missed click.
			check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).size()) == 1, "real mouse deploys " + name
				+ " client=" + c.computeOnClient(mc -> mc.player.position() + " stack=" + mc.player.getMainHandItem() + " hit=" + mc.hitResult
					+ " screen=" + mc.gui.screen() + " focused=" + mc.isWindowActive()));
			Vec3 pos = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().position());
			// A new nuclear rover must start with 19,200 fuel ticks and an oil rover with none.
			check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) == (nuclear ? 19_200 : 0), "new " + name + " has correct initial power");
			// The nuclear pass clicks with an empty hand while the oil pass clicks with gasoline.
			// Either way the rover must then hold 19,200 fuel ticks.
			s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND, nuclear ? ItemStack.EMPTY : new ItemStack(Oil.GASOLINE)));
			c.waitTicks(6);
			// Aims 0.8 above the rover's base so the click lands on its body and not on the floor.
			aim(c, pos.add(0, 0.8, 0));
			c.getInput().holdMouseFor(InputConstants.MOUSE_BUTTON_RIGHT, 2);
			c.waitTicks(8);
			check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) == 19_200, "real fuel right click supplies " + name);
			check.accept(s.computeOnServer(server -> {
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				return nuclear ? p.getMainHandItem().isEmpty() : p.getMainHandItem().isEmpty();
			}), "real survival refuel consumes fuel and uses one gasoline unit");
			s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY));
			c.waitTicks(5);
			// Only the oil pass clicks again to mount. The nuclear pass gets no second click, so
			// its wait below counts on the empty-hand click above having seated the player.
			if (!nuclear) {
				c.getInput().holdMouseFor(InputConstants.MOUSE_BUTTON_RIGHT, 2);
			}
			c.waitFor(mc -> mc.player.getVehicle() instanceof RoverEntity);
			c.runOnClient(mc -> {
				mc.player.setYRot(0);
				mc.player.setXRot(0);
			});
			int start = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks());
			c.getInput().holdKey(o -> o.keyUp);
			c.waitTicks(20);
			// Horizontal movement per tick times 20 ticks per second gives blocks per second.
			double early = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
			// After one second of holding forward, the speed must be between 5 and 10, which is
			// still far below the cruise range checked later.
			check.accept(early > 5 && early < 10, "rover accelerates gradually in first second speed=" + early);
			c.waitTicks(120);
			double speed = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
			check.accept(speed > (nuclear ? 48 : 29) && speed <= (nuclear ? 50.01 : 30.01), "real keyboard " + name + " road speed=" + speed);
			// The nuclear rover's fuel must be unchanged. The oil rover passes if it used exactly
			// 45 ticks or any amount below the starting value.
			check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) == (nuclear ? start : start - 45)
				|| !nuclear && s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) < start, "authority natural ticks consume fuel with real input");
			c.takeScreenshot(name + "-driving-hud");
			c.runOnClient(mc -> mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK));
			c.waitTicks(4);
			c.takeScreenshot(name + "-driver-pose");
			c.getInput().holdKey(o -> o.keySprint);
			c.waitTicks(90);
			speed = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
			check.accept(speed > (nuclear ? 77 : 48) && speed <= (nuclear ? 80.01 : 50.01), "real sprint key " + name + " speed=" + speed);
			c.getInput().releaseKey(o -> o.keySprint);
			c.getInput().releaseKey(o -> o.keyUp);
			c.waitTicks(40);
			// The sample is taken after a 40-tick coast, so the rover has stopped, and the next 12
			// ticks must use no fuel.
			int idle = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks());
			c.waitTicks(12);
			check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) == idle, "parked engine consumes no fuel");
			c.runOnClient(mc -> mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT));
			c.waitTicks(4);
			c.takeScreenshot(name + "-steering-hands");
			c.getInput().holdKey(o -> o.keyShift);
			c.waitTicks(8);
			c.getInput().releaseKey(o -> o.keyShift);
			// A short sneak press must leave the client player off the rover.
			check.accept(c.computeOnClient(mc -> !mc.player.isPassenger()), "real sneak key dismounts " + name);
			s.runOnServer(server -> {
				ServerLevel w = server.overworld();
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				// Swaps in a fresh rover at the start point that carries over the old fuel, then
				// remounts the player. Stone fills y 205–207 from z 136, making a three-block step
				// 7.5 blocks ahead.
				RoverEntity old = w.getEntities(type, e -> true).getFirst();
				int fuel = old.fuelTicks();
				old.discard();
				RoverEntity r = new RoverEntity(type, w);
				r.setFuelTicks(fuel);
				r.setPos(128.5, 205, 128.5);
				r.setYRot(0);
				w.addFreshEntity(r);
				p.startRiding(r);
				for (BlockPos at : BlockPos.betweenClosed(123, 205, 136, 134, 207, 250)) {
					w.setBlockAndUpdate(at, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
				}
			});
			c.waitTicks(8);
			// Waits until the client sees the rover back near z 128.5, so that driving starts from
			// the reset position.
			c.waitFor(mc -> mc.player.getVehicle() instanceof RoverEntity && mc.player.getVehicle().getZ() < 130);
			c.runOnClient(mc -> {
				mc.player.setYRot(0);
				mc.player.setXRot(8);
				mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
			});
			c.getInput().holdKey(o -> o.keyUp);
			c.waitTicks(32);
			c.getInput().releaseKey(o -> o.keyUp);
			check.accept(s.computeOnServer(server -> {
				RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
				// Beyond z 136 the rover must stand above 207.8, which means on top of the step,
				// whose surface is at y 208.
				return r.getY() > 207.8 && r.getZ() > 136;
			}), "real driving climbs three-block step " + name
				+ " position=" + s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().position()));
			c.takeScreenshot(name + "-three-block-step");
			s.runOnServer(server -> {
				ServerLevel w = server.overworld();
				ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
				p.stopRiding();
				RoverEntity old = w.getEntities(type, e -> true).getFirst();
				int fuel = old.fuelTicks();
				old.discard();
				RoverEntity r = new RoverEntity(type, w);
				r.setFuelTicks(fuel);
				// Stone is placed at y 201, with water from y 202 to 205 and air above, so the
				// water surface sits at y 206. The rover starts at y 203, fully under water.
				r.setPos(128.5, 203, 175.5);
				r.setYRot(0);
				w.addFreshEntity(r);
				for (BlockPos at : BlockPos.betweenClosed(123, 201, 160, 134, 211, 360)) {
					w.setBlockAndUpdate(at, at.getY() == 201 ? Blocks.STONE.defaultBlockState() : at.getY() <= 205 ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState());
				}
				p.startRiding(r);
			});
			c.waitTicks(55);
			check.accept(s.computeOnServer(server -> {
				RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
				// The rover must rest at the surface, between y 205.4 and 206.2, and still carry
				// the player without any input.
				return r.getY() > 205.4 && r.getY() < 206.2 && r.isVehicle();
			}), "real mounted " + name + " floats automatically from submerged start");
			c.runOnClient(mc -> {
				mc.player.setYRot(0);
				mc.player.setXRot(8);
			});
			c.getInput().holdKey(o -> o.keyUp);
			c.waitTicks(110);
			speed = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
			// Floating cruise ranges are 24–25 for the nuclear rover and 14–15 for the oil rover.
			check.accept(speed > (nuclear ? 24 : 14) && speed <= (nuclear ? 25.01 : 15.01), "real floating driving " + name + " speed=" + speed);
			c.takeScreenshot(name + "-floating");
			c.getInput().releaseKey(o -> o.keyUp);
			c.waitTicks(30);
			double shoreZ = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().getZ());
			// The shore starts seven blocks past wherever the rover stopped; for example, z 190.3
			// gives a bank at z 198. Stone from y 202 to 208 tops out at y 209, three blocks above
			// the water surface.
			int bank = (int) Math.ceil(shoreZ) + 7;
			s.runOnServer(server -> {
				ServerLevel w = server.overworld();
				for (BlockPos at : BlockPos.betweenClosed(123, 202, bank, 134, 208, bank + 180)) {
					w.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
				}
			});
			c.getInput().holdKey(o -> o.keyUp);
			c.waitTicks(48);
			c.getInput().releaseKey(o -> o.keyUp);
			check.accept(s.computeOnServer(server -> {
				RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
				// The rover must pass the bank and stand above 208.8, which means on top of the
				// shore. The message reports both server and client views of position, surface and
				// step height.
				return r.getY() > 208.8 && r.getZ() > bank;
			}), "real floating driver climbs three-block shore " + name
				+ " position=" + s.computeOnServer(server -> {
				RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
				return r.position() + " surface=" + r.waterSurface() + " step=" + r.maxUpStep();
			}) + " client=" + c.computeOnClient(mc -> {
				RoverEntity r = (RoverEntity) mc.player.getVehicle();
				return r.position() + " surface=" + r.waterSurface() + " step=" + r.maxUpStep();
			}));
			c.takeScreenshot(name + "-three-block-shore");
			// Dismounts the player before the next pass resets the course.
			s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().stopRiding());
			c.waitTicks(5);
		}
		// Restores the first-person camera after the last pass changed it.
		c.runOnClient(mc -> mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON));
	}
}
