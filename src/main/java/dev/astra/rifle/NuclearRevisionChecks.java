/*
 * Runs an in-game self-test of the nuclear bombs on a live server, driven entirely by the
 * end-of-server-tick event. At tick 40 it checks radiation-cloud lifetimes, cloud NBT handling and
 * registry-wide blast immunity. It then builds a block fixture around CENTER and primes the
 * ordinary bomb. observe follows the resulting blast entity, round-trips it through NBT once
 * partway through, and verifies the fixture when it completes. Forty ticks later the fixture is
 * checked again and the sequence repeats with the 256-radius thermonuclear bomb. The first failure
 * or the final pass writes every recorded row to a file and halts the server.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class NuclearRevisionChecks {
	/**
	 * One fixture block: where it was placed, the exact state placed, and whether the blast must
	 * turn it to air (true) or leave it unchanged (false).
	 */
	private record Sample(BlockPos pos, BlockState before, boolean destroy) {
	}

	/**
	 * Report lines written out by finish; PASS rows come from check, while INFO rows and the
	 * RESULT line are added directly.
	 */
	private static final List<String> rows = new ArrayList<>();
	private static final List<Sample> samples = new ArrayList<>();
	/**
	 * Fixture origin; the TNT is primed at its block centre, and blasts and clouds are looked up
	 * within distance 2 of that centre.
	 */
	private static final BlockPos CENTER = new BlockPos(2048, 65, 2048);
	/**
	 * Only finished starts at -1, meaning the current phase's blast has not completed; ticks,
	 * phase and started start at 0. Phase 0 is the ordinary bomb and phase 1 the thermonuclear
	 * one.
	 */
	private static int ticks, phase, started, finished = -1;
	/**
	 * Set by observe, then replaced by its reloaded NBT copy once restored is true.
	 */
	private static NuclearBlast blast;
	/**
	 * Preloaded cloud that must expire on its own shortly after tick 40.
	 */
	private static RadiationCloud tail;
	private static boolean restored;

	/**
	 * Fails the whole run by throwing; the tick handler catches the error and passes it to finish.
	 */
	private static void check(boolean ok, String name) {
		if (!ok) throw new AssertionError(name);
		rows.add("PASS " + name);
	}

	public static void install() {
		ServerTickEvents.END_SERVER_TICK.register(s -> {
			try {
				ticks++;
				if (ticks == 40) {
					clouds(s.overworld());
					start(s.overworld());
				}
				// observe runs on every tick while the phase's blast is unfinished, including the
				// ticks before the blast entity exists.
				if (ticks > 40 && finished < 0) observe(s);
				// Forty ticks after completion the fixture is verified a second time, which
				// catches blocks that change after the blast ends. Phase 0 then starts phase 1,
				// and phase 1 reports a pass.
				if (finished >= 0 && ticks - finished == 40) {
					verify(s.overworld());
					if (phase == 0) {
						phase = 1;
						start(s.overworld());
					} else finish(s, null);
				}
				// This limit spans both phases and counts from server start.
				if (ticks > 6_500) throw new AssertionError("natural two-blast timeout");
			} catch (Throwable e) {
				finish(s, e);
			}
		});
	}

	private static CompoundTag save(RadiationCloud c, ServerLevel w) {
		var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
		c.saveWithoutId(out);
		return out.buildResult();
	}

	private static void clouds(ServerLevel w) {
		// Runs the same checks on a default cloud and on one configured as fallout configures the
		// thermonuclear cloud.
		for (boolean thermo : new boolean[]{false, true}) {
			var c = new RadiationCloud(NuclearTechnology.CLOUD, w);
			if (thermo) c.configure(6_000, 48f, 2.2f);
			check(c.remaining() == (thermo ? 6000 : 3_600) && c.visualRemaining() == c.remaining(), "new cloud visual lifetime " + thermo);
			check(c.radiationRemaining() == (thermo ? 1_800 : 1_200), "original radiation lifetime preserved " + thermo);
			var tag = save(c, w);
			var copy = new RadiationCloud(NuclearTechnology.CLOUD, w);
			copy.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
			check(copy.remaining() == c.remaining() && copy.radiationRemaining() == c.radiationRemaining(), "long cloud NBT roundtrip " + thermo);
			// Simulates an old cloud. For the default cloud, age 1,400 is past its 1,200 radiation
			// ticks, yet 2,200 visual ticks remain; after one tick the count must be 2,199 and the
			// entity must still exist.
			tag.putInt("CloudAge", thermo ? 2_000 : 1_400);
			tag.putInt("Remaining", thermo ? 4_000 : 2_200);
			tag.putInt("RadiationRemaining", 0);
			copy.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
			copy.tick();
			check(!copy.isRemoved() && copy.visualRemaining() == (thermo ? 3_999 : 2_199) && copy.radiationRemaining() == 0, "aged cloud remains after old expiry without damage " + thermo);
			// Without the RadiationRemaining key, load must take the radiation time from
			// Remaining, so 120 here.
			tag.remove("RadiationRemaining");
			tag.putInt("Remaining", 120);
			tag.putInt("CloudAge", thermo ? 1_680 : 1_080);
			copy.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
			check(copy.radiationRemaining() == 120, "legacy NBT remaining radiation compatible " + thermo);
		}
		// A saved cloud with 5 ticks left is spawned at CENTER; observe requires it to be removed
		// after tick 50, which shows that natural ticking makes it expire.
		tail = new RadiationCloud(NuclearTechnology.CLOUD, w);
		var tag = save(tail, w);
		tag.putInt("Remaining", 5);
		tag.putInt("CloudAge", 3_595);
		tag.putInt("RadiationRemaining", 0);
		tail.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
		tail.setPos(Vec3.atCenterOf(CENTER));
		w.addFreshEntity(tail);
		int checked = 0;
		// Every registered block is tested, and only bedrock may be reported as protected.
		for (var block : BuiltInRegistries.BLOCK) {
			check(NuclearBlast.protectedBlock(block.defaultBlockState()) == (block == Blocks.BEDROCK), "registry immunity " + BuiltInRegistries.BLOCK.getKey(block));
			checked++;
		}
		rows.add("INFO registry blocks=" + checked);
	}

	private static void sample(ServerLevel w, BlockPos pos, Block block, boolean destroy) {
		var state = block.defaultBlockState();
		// Flag 18 is the client-update flag 2 plus flag 16, which places the block without
		// neighbour shape updates.
		w.setBlock(pos, state, 18);
		samples.add(new Sample(pos, state, destroy));
	}

	/**
	 * Resets the per-phase state, builds the fixture and primes the bomb. phase must already hold
	 * the phase being started.
	 */
	private static void start(ServerLevel w) {
		samples.clear();
		blast = null;
		restored = false;
		finished = -1;
		started = ticks;
		int radius = phase == 0 ? 128 : 256;
		var fake = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("compressed_cobblestone", "fakebedrock"));
		// The block from the compressed_cobblestone namespace must exist, because it joins the
		// hard-block row and must be destroyed.
		check(fake != null && fake != Blocks.AIR, "real compressed cobblestone mod present");
		var all = new Block[]{Blocks.BEDROCK, Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.ANCIENT_DEBRIS,
			Blocks.BARRIER, Blocks.COMMAND_BLOCK, Blocks.CHAIN_COMMAND_BLOCK, Blocks.STRUCTURE_BLOCK,
			Blocks.JIGSAW, Blocks.END_PORTAL_FRAME, Blocks.END_PORTAL, Blocks.NETHER_PORTAL, Blocks.REINFORCED_DEEPSLATE, fake
		};
		// Hard blocks run in a row from x+4 to x+17 at z+4, and every one except bedrock must be
		// destroyed.
		for (int i = 0; i < all.length; i++) sample(w, CENTER.offset(4 + i, 0, 4), all[i], all[i] != Blocks.BEDROCK);
		// Boundary probes place ancient debris at radius-1, radius and radius+1 in each horizontal
		// direction, and only those up to radius must be destroyed. In phase 0, 127 and 128 go and
		// 129 stays.
		for (var axis : List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST))
			for (int distance : new int[]{radius - 1, radius, radius + 1})
				sample(w, CENTER.relative(axis, distance), Blocks.ANCIENT_DEBRIS, distance <= radius);
		for (var liquid : List.of(Blocks.WATER, Blocks.LAVA, Oil.BLOCK, ThermonuclearTechnology.HEAVY_WATER_BLOCK, PourableLiquids.RUBBER_BLOCK)) {
			// Each liquid sits 10 blocks up and 16 east, at z offsets 16, 24, 32, 40 and 48. It is
			// sealed on all six sides by bedrock that must survive, while the liquid block itself
			// must be gone.
			var pos = CENTER.offset(16, 10, 16 + List.of(Blocks.WATER, Blocks.LAVA, Oil.BLOCK, ThermonuclearTechnology.HEAVY_WATER_BLOCK, PourableLiquids.RUBBER_BLOCK).indexOf(liquid) * 8);
			for (var direction : Direction.values()) sample(w, pos.relative(direction), Blocks.BEDROCK, false);
			sample(w, pos, liquid, true);
		}
		// Confirms that every placement held before ignition, so any later mismatch comes from the
		// blast.
		check(samples.stream().allMatch(s -> w.getBlockState(s.pos).equals(s.before)), "exact fixture before natural ignition phase " + phase);
		var at = Vec3.atCenterOf(CENTER);
		var tnt = new PrimedTnt(w, at.x, at.y, at.z, null);
		NuclearTechnology.prepare(tnt, phase == 0 ? NuclearTechnology.BOMB.defaultBlockState() : ThermonuclearTechnology.BOMB.defaultBlockState());
		check(tnt.getFuse() == 200, "normal fuse unchanged phase " + phase);
		// After checking prepare's 200-tick fuse, the fuse is cut to 1. No gravity and zero motion
		// keep the TNT at the centre, where observe searches.
		tnt.setFuse(1);
		tnt.setNoGravity(true);
		tnt.setDeltaMovement(Vec3.ZERO);
		w.addFreshEntity(tnt);
	}

	private static void verify(ServerLevel w) {
		// Destroyed samples must be air, and kept samples must equal the placed state exactly.
		for (var s : samples)
			check(s.destroy ? w.getBlockState(s.pos).isAir() : w.getBlockState(s.pos).equals(s.before), "blast " + phase + " " + BuiltInRegistries.BLOCK.getKey(s.before.getBlock()) + " " + s.pos + " destroy=" + s.destroy);
	}

	private static void observe(MinecraftServer s) {
		var w = s.overworld();
		// Searches each tick until a blast appears near the centre, then checks once for exactly
		// one blast with the phase radius. It also checks for exactly one new cloud, tail
		// excluded, with at least 3,590 or 5,990 ticks left, which is within 10 ticks of a full
		// 3,600 or 6,000.
		if (blast == null) {
			var found = w.getEntities(NuclearTechnology.BLAST, e -> e.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4);
			if (found.isEmpty()) return;
			blast = found.getFirst();
			check(found.size() == 1 && blast.radius() == (phase == 0 ? 128 : 256), "natural TNT produces expected radius phase " + phase);
			var clouds = w.getEntities(NuclearTechnology.CLOUD, e -> e.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4 && e != tail);
			check(clouds.size() == 1 && clouds.getFirst().remaining() >= (phase == 0 ? 3_590 : 5_990), "actual bomb cloud duration phase " + phase);
		}
		// The tail had 5 ticks left at tick 40, so from tick 50 on it must be gone.
		check(tail.isRemoved() || ticks < 50, "naturally ticking saved cloud expires at tail");
		// Fails the run when lastChanged exceeds 2,048 or lastExamined exceeds 65,536.
		if (blast.lastChanged() > 2_048 || blast.lastExamined() > 65_536) throw new AssertionError("quota");
		// Once per phase, partway through, the blast is saved and reloaded into a new entity that
		// replaces it, so the rest of the work is done by the copy. Completion later requires that
		// this happened.
		if (!restored && blast.processed() > 0 && !blast.complete()) {
			var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
			blast.saveWithoutId(out);
			var copy = new NuclearBlast(NuclearTechnology.BLAST, w);
			copy.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), out.buildResult()));
			check(copy.radius() == blast.radius() && copy.processed() == blast.processed(), "blast NBT continuation phase " + phase);
			blast.discard();
			blast = copy;
			w.addFreshEntity(copy);
			restored = true;
		}
		if (ticks % 200 == 0) AstraRifle.LOG.info("NUCLEAR REVISION phase={} ticks={} broken={}", phase, ticks, blast.broken());
		// On completion the fixture is verified immediately and the tick is recorded for the
		// 40-tick recheck in install. Clouds near the centre are discarded so the next phase's
		// cloud count starts from zero.
		if (blast.complete()) {
			finished = ticks;
			verify(w);
			check(restored, "natural saved blast completion phase " + phase);
			rows.add("INFO phase=" + phase + " natural ticks=" + (ticks - started));
			for (var c : w.getEntities(NuclearTechnology.CLOUD, e -> e.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4)) c.discard();
		}
	}

	/**
	 * Writes all rows to nuclear-revision-checks.txt in the working directory and stops the
	 * server; a write failure is rethrown unchecked.
	 */
	private static void finish(MinecraftServer s, Throwable error) {
		if (error != null) AstraRifle.LOG.error("nuclear revision", error);
		rows.add(error == null ? "RESULT: PASS" : "RESULT: FAIL " + error);
		try {
			Files.write(Path.of("nuclear-revision-checks.txt"), rows);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		s.halt(false);
	}
}
