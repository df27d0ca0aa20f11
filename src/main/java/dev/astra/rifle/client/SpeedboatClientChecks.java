/*
 * Drives the speedboat through the real client and input path once for each variant, using nuclear
 * false and then true. The server first builds the terrain and runs its own checks. Then, for each
 * variant, it spawns a fuelled boat with 17 diamonds as cargo and mounts the player, and the
 * client checks rider poses and render state. After that, held keys drive the boat while cruise
 * and boost speeds are measured, and the code steers, opens the cargo screen, parks the boat and
 * takes screenshots. Finally a pickaxe breaks the boat and the drops are checked. Server and
 * client blocks share only the boat's entity id and the parked coordinates, and keys stay held
 * from one phase into the next, so the order of steps matters.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.SpeedboatChecks;
import dev.astra.rifle.SpeedboatEntity;
import dev.astra.rifle.SpeedboatItem;
import dev.astra.rifle.Speedboats;

import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SpeedboatClientChecks {
	private SpeedboatClientChecks() {
	}

	public static void run(
		ClientGameTestContext c,
		TestServerContext s,
		BiConsumer<Boolean, String> check
	) {
		// Fixes noon and clear weather so every screenshot is taken under the same light.
		s.runCommand("time set noon");
		s.runCommand("weather clear");
		s.runOnServer(server -> {
			SpeedboatChecks.terrain(server);
			SpeedboatChecks.run(server, check);
		});

		// The nuclear flag chooses the expected values: cruise 22 or 30, boost 35 or 45, cargo 18
		// or 36.
		for (boolean nuclear : new boolean[] { false, true }) {
			// Resets the player's vehicle, gravity, inventory, health and food so the second pass
			// does not inherit state from the first. Only the network id is returned, and the
			// client looks up its own copy of the boat with it.
			int id = s.computeOnServer(server -> {
				var world = server.overworld();
				var player = server.getPlayerList().getPlayers().getFirst();
				player.stopRiding();
				player.setNoGravity(false);
				player.getInventory().clearContent();
				player.setHealth(20.0f);
				player.getFoodData().setFoodLevel(20);
				var boat = SpeedboatChecks.boat(server, nuclear, 20.0);
				boat.setFuelTicks(12_000);
				boat.cargo().inventory.setItem(0, new ItemStack(Items.DIAMOND, 17));
				world.addFreshEntity(boat);
				player.startRiding(boat, true, true);
				return boat.getId();
			});
			// Waits until the client has seen the mount before any pose or render state is read.
			c.waitFor(mc -> mc.player.getVehicle() instanceof SpeedboatEntity);
			c.waitTicks(12);
			c.runOnClient(mc -> checkRiderPoses(mc, check, nuclear));
			// Builds a render state at partial tick 0 and also checks that the hull's particle
			// sprite does not resolve to the missing texture.
			c.runOnClient(mc -> {
				var boat = (SpeedboatEntity) mc.level.getEntity(id);
				var renderer = (SpeedboatRenderer) mc.getEntityRenderDispatcher().getRenderer(boat);
				var state = renderer.createRenderState();
				renderer.extractRenderState(boat, state, 0.0f);
				check.accept(state.maskWater,
					"floating cockpit submits vanilla depth-only water mask " + nuclear);
				check.accept(!state.hull.isEmpty() && !state.propeller.isEmpty(),
					"client resolves hull and propeller " + nuclear);
				var texture = state.hull.pickParticleMaterial(net.minecraft.util.RandomSource.create(0))
					.sprite()
					.contents()
					.name();
				check.accept(!texture.toString().contains("missingno"),
					"baked hull material has no missing texture " + nuclear);
				// Sets a known camera: first person, yaw 0 and pitch 8, before any key is held.
				mc.options.setCameraType(CameraType.FIRST_PERSON);
				mc.player.setYRot(0.0f);
				mc.player.setXRot(8.0f);
			});

			// Real keyboard/input path, not a test-written velocity.
			c.getInput().holdKey(options -> options.keyUp);
			c.waitTicks(65);
			// Delta movement is measured per tick, so multiplying by 20 gives blocks per second.
			// For example, 1.1 per tick reads as 22, which is the oil cruise target, with a
			// tolerance of 0.3.
			double cruise = c.computeOnClient(mc ->
				mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20.0).doubleValue();
			check.accept(Math.abs(cruise - (nuclear ? 30 : 22)) < 0.3,
				"real keyboard cruise " + cruise);
			// Forward is still held, so adding sprint moves the boat from cruise to boost.
			c.getInput().holdKey(options -> options.keySprint);
			c.waitTicks(40);
			double top = c.computeOnClient(mc ->
				mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20.0).doubleValue();
			check.accept(Math.abs(top - (nuclear ? 45 : 35)) < 0.3,
				"real keyboard boost " + top);
			// The server's own copy must lie within Z 80–350 and inside a narrow Y band. The
			// nuclear boat must keep exactly 12,000 fuel ticks, and the oil boat must have burned
			// more than 100.
			check.accept(s.computeOnServer(server -> {
				var boat = (SpeedboatEntity) server.overworld().getEntity(id);
				return boat.getZ() > 80 && boat.getZ() < 350
					&& boat.getY() > 221.5 && boat.getY() < 222.1
					&& (nuclear ? boat.fuelTicks() == 12_000 : boat.fuelTicks() < 11_900);
			}), "server accepts predicted travel, stable buoyancy and authority fuel " + nuclear);

			// Strafing at boost must still turn the hull itself.
			c.getInput().holdKey(options -> options.keyLeft);
			// Left is tapped for 4 ticks while forward and sprint are still held. The camera yaw
			// was set to 0, so a vehicle yaw beyond 2 degrees shows that the hull itself turned.
			c.waitTicks(4);
			c.getInput().releaseKey(options -> options.keyLeft);
			check.accept(c.computeOnClient(mc -> Math.abs(mc.player.getVehicle().getYRot())) > 2.0f,
				"real A key steers hull independently of camera " + nuclear);
			c.takeScreenshot("speedboat-firstperson-" + nuclear);
			c.getInput().releaseKey(options -> options.keyUp);
			c.getInput().releaseKey(options -> options.keySprint);
			c.runOnClient(mc -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK));
			c.waitTicks(10);
			c.takeScreenshot("speedboat-model-" + nuclear);

			// Pressing the inventory key while mounted must open the cargo screen instead of the
			// player inventory.
			c.getInput().pressKey(options -> options.keyInventory);
			c.waitFor(mc -> mc.gui.screen() instanceof VehicleCargoScreen);
			check.accept(c.computeOnClient(mc ->
					((VehicleCargoScreen) mc.gui.screen()).getMenu().capacity)
					== (nuclear ? 36 : 18),
				"mounted E opens correctly sized cargo " + nuclear);
			c.takeScreenshot("speedboat-cargo-" + nuclear);
			c.runOnClient(mc -> mc.player.closeContainer());
			c.waitTicks(5);

			// Park the boat and aim the first-person camera at it from above.
			double[] view = s.computeOnServer(server -> {
				var player = server.getPlayerList().getPlayers().getFirst();
				var boat = (SpeedboatEntity) server.overworld().getEntity(id);
				player.stopRiding();
				player.setNoGravity(true);
				boat.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
				boat.setYRot(0.0f);
				boat.setPos(0.5, 221.82, 200.0);
				return new double[] { boat.getX(), boat.getY(), boat.getZ() };
			});
			// Locale.ROOT keeps the decimal separator a dot in the command. The player is placed
			// 3.2 blocks above and to one side of the boat, diagonally behind it.
			s.runCommand(String.format(Locale.ROOT,
				"tp @p %.4f %.4f %.4f", view[0] + 3.2, view[1] + 3.2, view[2] - 3.2));
			c.waitTicks(8);
			c.runOnClient(mc -> {
				mc.options.setCameraType(CameraType.FIRST_PERSON);
				var target = new net.minecraft.world.phys.Vec3(view[0], view[1] + 0.2, view[2]);
				var delta = target.subtract(mc.player.getEyePosition());
				// With yaw 0 facing +Z, atan2(-dx, dz) gives the yaw toward the target. The pitch
				// is negated so that a target below the eye gives a positive, downward pitch.
				mc.player.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
				mc.player.setXRot((float) -Math.toDegrees(
					Math.atan2(delta.y, Math.hypot(delta.x, delta.z))));
			});
			c.waitTicks(5);
			c.takeScreenshot("speedboat-dry-cockpit-" + nuclear);

			// A single pickaxe hit must remove the boat outright, leaving its health unchanged and
			// the tool undamaged.
			s.runOnServer(server -> {
				var player = server.getPlayerList().getPlayers().getFirst();
				var boat = (SpeedboatEntity) server.overworld().getEntity(id);
				player.stopRiding();
				player.setPos(boat.getX() + 2.0, boat.getY() + 1.0, boat.getZ());
				player.setNoGravity(true);
				player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
					new ItemStack(Items.DIAMOND_PICKAXE));
				float health = boat.getHealth();
				player.attack(boat);
				check.accept(boat.isRemoved()
					&& boat.getHealth() == health
					&& player.getMainHandItem().getDamageValue() == 0,
					"native pickaxe attack recovers without health or tool damage " + nuclear);
			});
			c.waitTicks(6);
			// After 6 ticks, the item entities within 7 blocks must include exactly one boat item
			// of the right variant and diamonds adding up to 17. No boat item may carry a
			// CONTAINER component.
			check.accept(s.computeOnServer(server -> {
				var player = server.getPlayerList().getPlayers().getFirst();
				var drops = server.overworld().getEntitiesOfClass(
					ItemEntity.class, player.getBoundingBox().inflate(7.0));
				return drops.stream().filter(drop ->
						drop.getItem().is(nuclear ? Speedboats.NUCLEAR : Speedboats.OIL)).count() == 1
					&& drops.stream().filter(drop -> drop.getItem().is(Items.DIAMOND)).mapToInt(drop ->
						drop.getItem().getCount()).sum() == 17
					&& drops.stream().filter(drop -> drop.getItem().getItem() instanceof SpeedboatItem)
					.allMatch(drop -> !drop.getItem().has(DataComponents.CONTAINER));
			}), "exactly one loose boat plus loose cargo, no packed duplication " + nuclear);
			// Removes every item entity so that the next variant counts only its own drops.
			s.runOnServer(server -> {
				for (var entity : server.overworld().getAllEntities()) {
					if (entity instanceof ItemEntity) entity.discard();
				}
			});
		}
	}

	/**
	 * Model space has Y pointing down and forward as negative Z, so a larger hand y and a smaller
	 * hand z mean the hand sits below the shoulder and in front of it. Keeping zRot under 0.5
	 * radians stops the arm from swinging out sideways.
	 */
	private static void checkRiderPoses(
		net.minecraft.client.Minecraft mc,
		BiConsumer<Boolean, String> check,
		boolean nuclear
	) {
		var driver = mc.player;
		var boat = (SpeedboatEntity) driver.getVehicle();
		@SuppressWarnings({"rawtypes", "unchecked"})
		AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> renderer =
			(AvatarRenderer) mc.getEntityRenderDispatcher().getRenderer(driver);
		AvatarRenderState state = renderer.createRenderState();
		renderer.extractRenderState(driver, state, 1.0f);
		var model = renderer.getModel();
		model.setupAnim(state);
		for (var side : net.minecraft.world.entity.HumanoidArm.values()) {
			var arm = side == net.minecraft.world.entity.HumanoidArm.RIGHT
				? model.rightArm : model.leftArm;
			var hand = HandRig.hand(arm, side);
			check.accept(hand.y > arm.y && hand.z < arm.z
					&& Math.abs(arm.zRot) < 0.50f,
				"driver " + side + " reaches forward below shoulder, not sideways "
					+ nuclear + " hand=" + hand + " arm=" + arm.xRot + ","
					+ arm.yRot + "," + arm.zRot);
		}

		// A client-only second player with a fixed id is seated through positionRider, which gives
		// it the rear seat. The finally block dismounts it and removes it from the level even when
		// a check throws.
		var rear = new net.minecraft.client.player.RemotePlayer(
			mc.level, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "RearSeat"));
		rear.setId(190_001);
		rear.setPos(driver.position());
		mc.level.addEntity(rear);
		try {
			rear.startRiding(boat, true, true);
			boat.positionRider(rear);
			@SuppressWarnings({"rawtypes", "unchecked"})
			AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> rearRenderer =
				(AvatarRenderer) mc.getEntityRenderDispatcher().getRenderer(rear);
			var rearState = rearRenderer.createRenderState();
			rearRenderer.extractRenderState(rear, rearState, 1.0f);
			var rearModel = rearRenderer.getModel();
			rearModel.setupAnim(rearState);
			// With empty hands, both arms of the rear passenger must rest at an xRot of -0.15 with
			// unscaled y.
			check.accept(Math.abs(rearModel.rightArm.xRot + 0.15f) < 0.001f
					&& Math.abs(rearModel.leftArm.xRot + 0.15f) < 0.001f
					&& rearModel.rightArm.yScale == 1.0f && rearModel.leftArm.yScale == 1.0f,
				"rear passenger rests arms instead of reaching for front controls " + nuclear);
			// After an item is placed in its main hand, the state is extracted and animated again.
			// The right arm must then move more than 0.05 away from the resting angle.
			rear.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
				new ItemStack(Items.STONE));
			rearRenderer.extractRenderState(rear, rearState, 1.0f);
			rearModel.setupAnim(rearState);
			check.accept(Math.abs(rearModel.rightArm.xRot + 0.15f) > 0.05f,
				"rear passenger holding an item keeps vanilla item pose " + nuclear);
		} finally {
			rear.stopRiding();
			mc.level.removeEntity(rear.getId(), Entity.RemovalReason.DISCARDED);
		}
	}
}
