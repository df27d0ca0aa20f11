/*
 * Enables a stackable-shulker-box rule from a test fixture on the live test server, reaching it
 * through reflection, then checks how plain shulker boxes behave once the rule is on. The checks
 * cover manual inventory clicks, maximum stack size, hopper insertion, comparator output, two
 * ground drops merging, and a hopper picking up the merged stack, with each result reported
 * through the check callback. The rule's previous value is read before anything changes and
 * written back in the finally block. All world work runs on the server thread, and the client only
 * waits ticks while the dropped items settle.
 */
package dev.astra.rifle.client;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

final class ShulkerStackClientChecks {
	private ShulkerStackClientChecks() {
	}

	/**
	 * If the fixture class or field cannot be found, this throws before any state changes, so the
	 * restoring finally block is only reached once the rule has been read.
	 */
	static void run(ClientGameTestContext c, TestServerContext s, BiConsumer<Boolean, String> check) {
		final Object rule;
		final boolean previous;
		try {
				rule = Class.forName("boat.carpetorgaddition.CarpetOrgAdditionSettings")
						.getField("SHULKER_BOX_STACKABLE").get(null);
				// The previous value is captured before the rule is switched on, so the finally
				// block can put back exactly what was there.
				previous = (Boolean) rule.getClass().getMethod("value").invoke(rule);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError("Carpet Org test fixture is required", e);
			}
		try {
			s.runOnServer(server -> {
				setRule(rule, server.createCommandSourceStack(), true);
				try {
					// Looks up the rule's settings manager identifier reflectively, only to put
					// the command text into the reported message.
					var carpetRule = rule.getClass().getMethod("getCarpetRule").invoke(rule);
					var manager = Class.forName("carpet.api.settings.CarpetRule")
						.getMethod("settingsManager")
						.invoke(carpetRule);
					var command = manager.getClass().getMethod("identifier").invoke(manager);
					check.accept(true, "Org: rule command /" + command + " shulkerBoxStackable true");
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}

				// getFirst throws on an empty list, so a connected player is a precondition for
				// every server block here.
				var player = server.getPlayerList().getPlayers().getFirst();
				player.getInventory().clearContent();
				player.getInventory().setItem(0, empty());
				player.getInventory().setItem(1, empty());
				// Pick up the box in hotbar slot 0 and drop it onto hotbar slot 1.
				player.inventoryMenu.setCarried(ItemStack.EMPTY);
				// Slots 36 and 37 of the player inventory menu are hotbar slots 0 and 1. After
				// these two clicks, slot 1 should hold 2 and the cursor should be empty.
				player.inventoryMenu.clicked(36, 0, ContainerInput.PICKUP, player);
				player.inventoryMenu.clicked(37, 0, ContainerInput.PICKUP, player);
				check.accept(player.inventoryMenu.getCarried().isEmpty()
					&& player.getInventory().getItem(1).getCount() == 2,
					"Org: real manual inventory clicks stack two empty boxes");

				// A box holding one stone in its CONTAINER component must stay at a stack size of
				// 1, while a plain box reports 64.
				var filled = empty();
				filled.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
					java.util.List.<ItemStack>of(new ItemStack(Items.STONE))));
				check.accept(empty().getMaxStackSize() == 64 && filled.getMaxStackSize() == 1,
					"Org: only empty boxes gain stack size 64");

				// Slot 0 already holds a box. The expected result is a count of 1 in both slot 0
				// and slot 1, so the inserted box goes into a new slot instead of merging to 2.
				var hopperDestination = new SimpleContainer(5);
				hopperDestination.setItem(0, empty());
				var hopperLeft = HopperBlockEntity.addItem(
					new SimpleContainer(1), hopperDestination, empty(), Direction.DOWN);
				check.accept(hopperLeft.isEmpty()
					&& hopperDestination.getItem(0).getCount() == 1
					&& hopperDestination.getItem(1).getCount() == 1,
					"Org with Lithium: hopper inserts into next slot without merging");
				// With the only slot already holding a box, addItem hands back the whole stack
				// (count 1) and the slot stays at 1.
				var nextFull = new SimpleContainer(1);
				nextFull.setItem(0, empty());
				hopperLeft = HopperBlockEntity.addItem(
					new SimpleContainer(1), nextFull, empty(), Direction.DOWN);
				check.accept(hopperLeft.getCount() == 1 && nextFull.getItem(0).getCount() == 1,
					"Org: full one-slot container rejects another empty box");
				// A box counted as a full slot gives a fullness of 1/5, and floor(0.2 × 14) + 1 =
				// 3. Measured against a limit of 64, the same box would give 1.
				var comparatorContainer = new SimpleContainer(5);
				comparatorContainer.setItem(0, empty());
				check.accept(AbstractContainerMenu.getRedstoneSignalFromContainer(comparatorContainer) == 3,
					"Org: comparator still treats one empty box as a full slot");
			});

			// The two drops float 2 blocks out and 3 blocks up, with no gravity and a 200-tick
			// pickup delay, so the player cannot collect them while they merge. Their UUIDs let
			// the later block find them again.
			var ids = s.computeOnServer(server -> {
				var world = server.overworld();
				var player = server.getPlayerList().getPlayers().getFirst();
				java.util.ArrayList<java.util.UUID> idsCreated = new java.util.ArrayList<>();
				for (int index = 0; index < 2; index++) {
					var drop = new ItemEntity(
						world, player.getX() + 2.0, player.getY() + 3.0, player.getZ() + 2.0,
						empty(), 0.0, 0.0, 0.0);
					drop.setNoGravity(true);
					drop.setPickUpDelay(200);
					world.addFreshEntity(drop);
					idsCreated.add(drop.getUUID());
				}
				return java.util.List.copyOf(idsCreated);
			});
			// Polls the server's game time and waits 20 ticks at a time until 80 game ticks have
			// passed, giving up after 30 rounds.
			long startTime = s.computeOnServer(server -> server.overworld().getGameTime());
			for (int tries = 0; tries < 30 && s.computeOnServer(
				server -> server.overworld().getGameTime()) < startTime + 80L; tries++) {
				c.waitTicks(20);
			}
			s.runOnServer(server -> {
				var world = server.overworld();
				// A drop that merged into the other one is no longer alive, so the filter should
				// leave exactly one entity with a count of 2.
				var drops = ids.stream()
					.map(world::getEntity)
					.filter(ItemEntity.class::isInstance)
					.map(ItemEntity.class::cast)
					.filter(Entity::isAlive)
					.toList();
				check.accept(drops.size() == 1 && drops.getFirst().getItem().getCount() == 2,
					"Org: two nearby empty-box drops naturally merge into one stack; "
						+ drops.stream()
						.map(d -> d.getItem().getCount() + "@age" + d.getAge())
						.toList());

				// Each of the five hopper slots may hold at most 1. The boxes stored plus any left
				// on the ground must add up to 2, so none are lost or duplicated.
				var hopper = new SimpleContainer(5);
				var drop = drops.getFirst();
				HopperBlockEntity.addItem(hopper, drop);
				int stored = 0;
				for (int slot = 0; slot < hopper.getContainerSize(); slot++) {
					int count = hopper.getItem(slot).getCount();
					check.accept(count <= 1,
						"Org: ground-stack pickup keeps hopper slot " + slot + " unstacked");
					stored += count;
				}
				int remaining = drop.isAlive() ? drop.getItem().getCount() : 0;
				check.accept(stored + remaining == 2,
					"Org: stacked-drop pickup preserves both boxes");
				// The remaining drop is discarded so it cannot affect later tests.
				drop.discard();
			});
		} finally {
			// Runs even when a check throws, so the rule is always put back to the value read at
			// the start.
			s.runOnServer(server -> setRule(rule, server.createCommandSourceStack(), previous));
		}
	}

	/**
	 * Returns a new stack on every call, so no two containers ever share one ItemStack instance.
	 */
	private static ItemStack empty() {
		return new ItemStack(Items.SHULKER_BOX);
	}

	/**
	 * Calls setRuleValue(source, value) through reflection and turns any reflection failure into
	 * an AssertionError.
	 */
	private static void setRule(Object rule, CommandSourceStack source, boolean value) {
		try {
			rule.getClass().getMethod("setRuleValue", CommandSourceStack.class, Object.class)
				.invoke(rule, source, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError("Cannot set isolated Carpet Org rule", e);
		}
	}
}
