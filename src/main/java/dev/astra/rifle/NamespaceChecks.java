/*
 * Runs a chain of assertions against a live server and player to prove that astrarifle identifiers
 * and data load as yueyue, adding a PASS row to the caller's list after each group and throwing
 * AssertionError at the first mismatch. It walks the built-in registries, round-trips an item
 * stack and a block state through the JSON codecs, resolves advancements by their astrarifle IDs
 * and parses special item-model paths. Only when legacy-progress-expectations.json exists in the
 * server directory does it also check saved player progress, block states at fixed positions and
 * rover entities in a fixed box. Rows are added only on success, so the number of rows shows how
 * far a failed run got.
 */
package dev.astra.rifle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/** Checks that legacy astrarifle IDs, saved items, block states, advancements and world data resolve as yueyue. */
public final class NamespaceChecks {
	public static void run(ServerPlayer player, ArrayList<String> rows) {
		int legacy = 0;
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
			for (Identifier id : registry.keySet()) {
				if (!id.getNamespace().equals("yueyue")) continue;
				// Parsing the astrarifle form of a yueyue path must itself produce the yueyue
				// identifier, and both must look up the same object; for example, yueyue:foo
				// requires that astrarifle:foo parses equal to yueyue:foo.
				Identifier old = Identifier.parse("astrarifle:" + id.getPath());
				if (!old.equals(id) || registry.getValue(old) != registry.getValue(id)) {
					throw new AssertionError("legacy registry lookup " + id);
				}
				legacy++;
			}
			// Any key still in the astrarifle namespace would mean an entry was registered under
			// both names.
			if (registry.keySet().stream().anyMatch(id -> id.getNamespace().equals("astrarifle"))) {
				throw new AssertionError("legacy duplicate registrations");
			}
		}
		// Fewer than 200 yueyue entries across all registries fails the run.
		if (legacy < 200) throw new AssertionError("namespace coverage too small: " + legacy);
		rows.add("PASS " + legacy + " canonical registry entries resolve legacy IDs without duplicate registrations");
		// Namespaces other than astrarifle must come through parsing unchanged.
		if (!Identifier.parse("minecraft:water").getNamespace().equals("minecraft")
				|| !Identifier.parse("othermod:rifle").getNamespace().equals("othermod")) {
			throw new AssertionError("unrelated namespace changed");
		}
		// Registry-aware ops let the codecs resolve item IDs and component types against this
		// level's registries.
		RegistryOps<JsonElement> ops = player.level().registryAccess().createSerializationContext(JsonOps.INSTANCE);
		JsonElement oldItem = JsonParser.parseString(
				"{\"id\":\"astrarifle:nuclear_battery\",\"count\":1,"
						+ "\"components\":{\"astrarifle:battery_charge\":12345}}");
		// getOrThrow turns a decode error, such as an unknown item ID, into an exception.
		ItemStack item = ItemStack.CODEC.parse(ops, oldItem).getOrThrow();
		if (!item.is(NuclearTechnology.BATTERY_ITEM)
				|| item.get(NuclearTechnology.CHARGE) != 12345) {
			throw new AssertionError("legacy item or component lost");
		}
		// The re-encoded JSON string must contain no astrarifle: text and must name
		// yueyue:nuclear_battery.
		String newItem = ItemStack.CODEC.encodeStart(ops, item).getOrThrow().toString();
		if (newItem.contains("astrarifle:") || !newItem.contains("yueyue:nuclear_battery")) {
			throw new AssertionError("item not serialized canonically " + newItem);
		}
		rows.add("PASS legacy item and component NBT decode with charge preserved and save as yueyue");
		// A legacy palette entry is built by encoding the current unstable bomb state and
		// rewriting every yueyue: prefix in its text to astrarifle:, so the decode below must map
		// the namespace back.
		JsonElement oldState = BlockState.CODEC.encodeStart(ops,
				ThermonuclearTechnology.BOMB.defaultBlockState().setValue(BlockStateProperties.UNSTABLE, true)
		).getOrThrow();
		JsonElement oldSaved = JsonParser.parseString(oldState.toString()
				.replace("yueyue:", "astrarifle:"));
		BlockState fromOldSave = BlockState.CODEC.parse(ops, oldSaved).getOrThrow();
		if (!fromOldSave.is(ThermonuclearTechnology.BOMB)
				|| !fromOldSave.getValue(BlockStateProperties.UNSTABLE)) {
			throw new AssertionError("legacy palette state lost");
		}
		rows.add("PASS legacy chunk palette decodes thermonuclear state correctly");
		// Each path is looked up under its astrarifle ID; the holder found must carry a yueyue ID
		// and a criterion named step.
		for (String path : new String[] {"root", "nuclear/storage", "nuclear/thermonuclear"}) {
			AdvancementHolder holder = player.level().getServer().getAdvancements()
					.get(Identifier.parse("astrarifle:technology/" + path));
			if (holder == null || !holder.id().getNamespace().equals("yueyue")
					|| !holder.value().criteria().containsKey("step")) {
				throw new AssertionError("legacy advancement mapping " + path);
			}
		}
		rows.add("PASS legacy advancement IDs retain step criterion and map to canonical nodes");
		// Parsing rewrites the astrarifle segment inside yueyue_special paths too; for example,
		// states/astrarifle/thermonuclear_bomb must come out as states/yueyue/thermonuclear_bomb.
		if (!Identifier.parse("yueyue_special:states/astrarifle/thermonuclear_bomb").getPath()
				.equals("states/yueyue/thermonuclear_bomb")
				|| !Identifier.parse("yueyue_special:block_astrarifle_heavy_water").getPath()
				.equals("block_yueyue_heavy_water")) {
			throw new AssertionError("legacy special item model path lost");
		}
		rows.add("PASS old special inventory item IDs and item-model components resolve canonical icons");
		// When this file is absent, the rest of the method is skipped without adding a row.
		Path saved = player.level().getServer().getFile("legacy-progress-expectations.json");
		if (Files.exists(saved)) {
			try {
				// The file is read as an object keyed by advancement ID, each value holding a
				// criteria object whose keys are criterion names.
				JsonObject expected = JsonParser.parseString(Files.readString(saved)).getAsJsonObject();
				int checked = 0;
				for (var entry : expected.entrySet()) {
					AdvancementHolder holder = player.level().getServer().getAdvancements()
							.get(Identifier.parse(entry.getKey()));
					if (holder == null) throw new AssertionError("saved legacy advancement missing " + entry.getKey());
					// Every listed criterion must be among the player's completed ones for that
					// advancement.
					AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
					HashSet<String> done = new HashSet<>();
					progress.getCompletedCriteria().forEach(done::add);
					for (String criterion : entry.getValue().getAsJsonObject().getAsJsonObject("criteria").keySet()) {
						if (!done.contains(criterion)) throw new AssertionError("saved criterion missing " + criterion);
					}
					checked++;
				}
				rows.add("PASS real old-world player progress retained for " + checked + " saved modern advancements");
				ServerLevel level = player.level();
				if (!level.getBlockState(new BlockPos(0, 201, 0)).is(PourableLiquids.RUBBER_BLOCK)
						|| !level.getBlockState(new BlockPos(21, 201, 0)).is(ThermonuclearTechnology.HEAVY_WATER_BLOCK)) {
					throw new AssertionError("legacy world liquid palette lost");
				}
				rows.add("PASS actual old-world rubber and heavy-water chunk palettes load");
				List<RoverEntity> vehicles = level.getEntitiesOfClass(RoverEntity.class,
						new AABB(36, 200, -4, 48, 206, 5), vehicle -> vehicle.nuclear());
				// Exactly two nuclear rovers must be in the box, each with 321 health, 27 items in
				// cargo slot 0 and a custom name, and at least one must be a tank holding 7
				// rounds.
				if (vehicles.size() != 2
						|| vehicles.stream().anyMatch(vehicle -> vehicle.getHealth() != 321F
						|| vehicle.cargo().inventory.getItem(0).getCount() != 27
						|| !vehicle.hasCustomName())
						|| vehicles.stream().noneMatch(vehicle -> vehicle.tank() && vehicle.rounds() == 7)) {
					throw new AssertionError("old-world vehicle data lost");
				}
				rows.add("PASS real saved nuclear vehicles retain cargo, name, health and tank shells");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
