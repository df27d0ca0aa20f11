/*
 * Runs an in-game advancement test suite once, spread over server ticks and reporting each check
 * through a pass-flag and message callback. It waits until ExpandedTests has completed, spawns a
 * fake player named TechTree by server command, and waits up to 200 ticks for it to join. It then
 * drives inventory triggers, oil counts, the final milestone, block placement, pipe save and load,
 * and rifle firing, checking each advancement state. Afterwards it clears the player's inventory
 * and kills the player, even if a check throws.
 */
package dev.astra.rifle;

import com.mojang.serialization.JsonOps;

import java.util.function.BiConsumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Drives the native advancement backend through shipped JSON, built-in triggers,
 * server-owned milestone state, save/load, and reward idempotency.
 */
public final class AdvancementTests {
	/**
	 * Set once the suite has run or the player never appeared. Every later tick returns at once
	 * until start resets it.
	 */
	public static boolean completed;
	private static boolean spawned;
	private static int spawnTick;

	/**
	 * Counts completed criteria by iterating them. This is how partial progress, such as 63 of 64
	 * oil checkpoints, is measured.
	 */
	private static int obtained(ServerPlayer p, String path) {
		int n = 0;
		for (String ignored : p.getAdvancements()
				.getOrStartProgress(TechnologyAdvancements.entry(p, path))
				.getCompletedCriteria())
			n++;
		return n;
	}
	/**
	 * Parses and executes the text with the server's own command source.
	 */
	private static void command(net.minecraft.server.MinecraftServer s,
			String text) {
		s.getCommands().performCommand(s.getCommands().getDispatcher().parse(text,
				s.createCommandSourceStack()), text);
	}

	public static void start(net.minecraft.server.MinecraftServer s) {
		completed = false;
		spawned = false;
	}

	/**
	 * A three-stage tick machine: it waits for the prerequisite suite, issues the spawn commands
	 * on the first eligible tick, then polls for the player.
	 */
	public static void tick(net.minecraft.server.MinecraftServer s, int tick,
			BiConsumer<Boolean, String> c) {
		if (completed || !ExpandedTests.completed)
			return;
		if (!spawned) {
			spawned = true;
			spawnTick = tick;
			command(s, "carpet allowSpawningOfflinePlayers true");
			command(s, "player TechTree spawn at 1600 245 1600");
			return;
		}
		ServerPlayer p = s.getPlayerList().getPlayerByName("TechTree");
		// If the spawn tick was 1000, ticks 1001–1199 return while waiting. At 1200 a
		// still-missing player ends the wait and throws.
		if (p == null && tick - spawnTick < 200)
			return;
		// Set before running, so a failure inside run is not retried every tick.
		completed = true;
		if (p == null)
			throw new IllegalStateException("Carpet advancement fixture missing");
		try {
			run(s, c);
		} finally {
			p.getInventory().clearContent();
			command(s, "player TechTree kill");
		}
	}

	private static void run(net.minecraft.server.MinecraftServer s,
			BiConsumer<Boolean, String> c) {
		net.minecraft.server.level.ServerLevel w = s.overworld();
		ServerPlayer p = s.getPlayerList().getPlayerByName("TechTree");
		p.setNoGravity(true);
		java.util.List<AdvancementHolder> all = s.getAdvancements()
				.getAllAdvancements().stream().filter(e -> e.id().getNamespace()
						.equals("yueyue") && e.id().getPath()
						.startsWith("technology/")).toList();
		// Selects only advancements whose namespace is yueyue and whose path starts with
		// technology/. Exactly 61 must load.
		c.accept(all.size() == 61, "all 61 technology advancements decode and load in native server");
		for (AdvancementHolder e : all) {
			// Each must have a display with a non-air icon, and any parent it names must resolve
			// on the server.
			c.accept(e.value().display().isPresent() && e.value().display().get()
					.icon().item().value() != net.minecraft.world.item.Items.AIR &&
					(!e.value().parent().isPresent() ||
							s.getAdvancements().get(e.value().parent().get()) != null),
					"advancement display icon and parent exist " + e.id());
		}

		p.getInventory().setItem(0, new ItemStack(net.minecraft.world.item.Items.IRON_INGOT));
		CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(),
				p.getInventory().getItem(0));
		c.accept(TechnologyAdvancements.done(p, "root"),
				"iron inventory event opens technology root without custom commands");

		// Filling starts at slot 1 so the iron ingot in slot 0 stays. Afterwards slot is one past
		// the last filled slot.
		int slot = 1;
		for (IndustrialResources.Metal m : IndustrialResources.metals())
			p.getInventory().setItem(slot++, new ItemStack(m.ingot()));
		p.getInventory().setItem(slot++, new ItemStack(ThermonuclearTechnology.LITHIUM_INGOT));
		p.getInventory().setItem(slot++, new ItemStack(Uranium.INGOT));
		CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(),
				p.getInventory().getItem(1));
		c.accept(TechnologyAdvancements.done(p, "materials/all_metals") &&
				!TechnologyAdvancements.done(p, "materials/stockpile"),
				"alloy milestone requires all six ingots and full-stack challenge remains incomplete");
		// Raises slots 1 up to slot−1 to full stacks. Slot 0's iron is left at one.
		for (int i = 1; i < slot; i++)
			p.getInventory().getItem(i).setCount(64);
		CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(),
				p.getInventory().getItem(1));
		c.accept(!TechnologyAdvancements.done(p, "materials/stockpile"),
				"six full ingot stacks do not satisfy metal-block stockpile");
		// Restarts from slot 0 with 64-stacks of the metal blocks, the lithium block and the
		// uranium block.
		p.getInventory().clearContent();
		slot = 0;
		for (IndustrialResources.Metal m : IndustrialResources.metals())
			p.getInventory().setItem(slot++, new ItemStack(m.block().asItem(), 64));
		p.getInventory().setItem(slot++, new ItemStack(ThermonuclearTechnology.LITHIUM_BLOCK.asItem(), 64));
		p.getInventory().setItem(slot++, new ItemStack(Uranium.BLOCK_ITEM, 64));
		CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(),
				p.getInventory().getItem(0));
		c.accept(TechnologyAdvancements.done(p, "materials/stockpile"),
				"six simultaneous full metal-block stacks complete industrial stockpile challenge");

		// 63 extractions must leave automation at exactly 63 completed criteria.
		TechnologyAdvancements.oilExtracted(p, 63);
		c.accept(TechnologyAdvancements.done(p, "oil/pumping") &&
				!TechnologyAdvancements.done(p, "oil/automation") &&
				obtained(p, "oil/automation") == 63,
				"oil milestones record real credited count and do not round 63 up to 64");
		// Round-trips the progress through the JSON codec. The update call re-attaches the
		// advancement's requirements before restored criteria are counted and isDone is checked.
		AdvancementProgress progress = p.getAdvancements()
				.getOrStartProgress(TechnologyAdvancements.entry(p, "oil/automation"));
		com.google.gson.JsonElement encoded = AdvancementProgress.CODEC
				.encodeStart(JsonOps.INSTANCE, progress).getOrThrow();
		AdvancementProgress restored = AdvancementProgress.CODEC
				.parse(JsonOps.INSTANCE, encoded).getOrThrow();
		restored.update(TechnologyAdvancements.entry(p, "oil/automation").value().requirements());
		int saved = 0;
		for (String ignored : restored.getCompletedCriteria())
			saved++;
		c.accept(saved == 63 && !restored.isDone(),
				"native advancement progress codec preserves 63 of 64 extraction checkpoints");
		// This adds the 64th extraction. Experience is captured only after it, so the extra 64
		// that follow must not change it.
		TechnologyAdvancements.oilExtracted(p, 1);
		int xp = p.totalExperience;
		TechnologyAdvancements.oilExtracted(p, 64);
		c.accept(TechnologyAdvancements.done(p, "oil/automation") &&
				p.totalExperience == xp,
				"64th extraction completes once and further oil never duplicates rewards");

		TechnologyAdvancements.evaluateFinal(p);
		c.accept(!TechnologyAdvancements.done(p, "modern_world"),
				"final industrial advancement rejects missing nuclear journey and active power station");
		// Fifty steps of the nuclear-trip advancement are recorded before the final check is run
		// again.
		for (int i = 0; i < 50; i++)
			TechnologyAdvancements.step(p, "mobility/nuclear_trip");
		TechnologyAdvancements.evaluateFinal(p);
		c.accept(!TechnologyAdvancements.done(p, "modern_world"),
				"nuclear journey alone cannot replace active power station requirement");
		// The battery is placed with charge set to 0, and the power-station advancement is
		// expected to complete from that placement.
		BlockPos at = new BlockPos(1620, 245, 1620);
		w.setBlockAndUpdate(at, NuclearTechnology.BATTERY.defaultBlockState());
		ItemStack empty = new ItemStack(NuclearTechnology.BATTERY_ITEM);
		empty.set(NuclearTechnology.CHARGE, 0);
		NuclearTechnology.BATTERY.setPlacedBy(w, at, w.getBlockState(at), p, empty);
		c.accept(TechnologyAdvancements.done(p, "nuclear/power_station"),
				"legacy exhausted battery now powers the station permanently");
		// A second placement with a fresh battery item precedes the final evaluation, which must
		// now pass.
		NuclearTechnology.BATTERY.setPlacedBy(w, at, w.getBlockState(at), p,
				new ItemStack(NuclearTechnology.BATTERY_ITEM));
		TechnologyAdvancements.evaluateFinal(p);
		c.accept(TechnologyAdvancements.done(p, "nuclear/power_station") &&
				TechnologyAdvancements.done(p, "modern_world"),
				"four peaceful industrial milestones complete modern world without weapons or nuclear bomb");
		xp = p.totalExperience;
		TechnologyAdvancements.evaluateFinal(p);
		c.accept(p.totalExperience == xp, "final reward is applied exactly once");

		// Saves a placed pipe, loads the data into a new entity and saves again. The OilOwner
		// string must equal the placing player's UUID.
		BlockPos pipePos = at.east(3);
		w.setBlockAndUpdate(pipePos, OilTransport.PIPE.defaultBlockState());
		OilTransport.PIPE.setPlacedBy(w, pipePos, w.getBlockState(pipePos), p,
				new ItemStack(OilTransport.PIPE_ITEM));
		OilPipeBlockEntity pipe = (OilPipeBlockEntity) w.getBlockEntity(pipePos);
		TagValueOutput n = TagValueOutput.createWithContext(
				ProblemReporter.DISCARDING, w.registryAccess());
		pipe.saveAdditional(n);
		OilPipeBlockEntity copy = new OilPipeBlockEntity(pipePos, w.getBlockState(pipePos));
		copy.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING,
				w.registryAccess(), n.buildResult()));
		TagValueOutput n2 = TagValueOutput.createWithContext(
				ProblemReporter.DISCARDING, w.registryAccess());
		copy.saveAdditional(n2);
		c.accept(n2.buildResult().getString("OilOwner").orElse("").equals(p.getUUID().toString()),
				"pipe owner attribution survives native block entity save/restore");

		ItemStack gun = new ItemStack(AstraRifle.RIFLE);
		p.setItemInHand(InteractionHand.MAIN_HAND, gun);
		// Shot state is cleared between attempts so one shot cannot affect the next.
		Ballistics.clear();
		c.accept(!Ballistics.tryFire(p) && !TechnologyAdvancements.done(p, "weapons/first_shot"),
				"empty gun click never grants first shot advancement");
		Ballistics.clear();
		// A magazine holding one round lets the shot go through.
		gun.set(AstraRifle.MAGAZINE, new Magazine(1, AstraRifle.id("bullet")));
		c.accept(Ballistics.tryFire(p) && TechnologyAdvancements.done(p, "weapons/first_shot"),
				"successful server-authoritative shot grants first shot advancement");
		Ballistics.clear();
		// An advancement path that does not exist. The check passes whenever the step call returns
		// without throwing.
		TechnologyAdvancements.step(p, "missing_datapack_node");
		c.accept(true, "missing optional datapack advancement does not break gameplay hooks");
	}
}
