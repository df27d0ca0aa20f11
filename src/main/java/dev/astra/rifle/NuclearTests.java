/*
 * Runs in-world regression checks for the nuclear content and reports each outcome to the supplied
 * callback as a pass flag and a message. The checks run directly in the overworld at fixed high
 * coordinates. Block entities and entities are ticked by hand, so every result is ready right
 * away. run checks the crafting recipes and the diamond furnace, then calls the battery,
 * radiation, bomb and silk-container checks in turn. The battery and radiation checks reuse the
 * furnace position, so battery first removes the furnace block there. Each helper removes the
 * blocks and entities it created, so the next check starts from empty ground.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import dev.astra.rifle.mixin.NuclearTntAccessor;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Regression checks for nuclear progression: furnace recipe,
 * infinite battery power, radiation lifetime/shielding/NBT, 128-radius
 * nuclear TNT, and silk TNT bee/container loot.
 */
public final class NuclearTests {
	public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
		ServerLevel level = server.overworld();
		// Shared by the furnace check, battery and radiation; each later user expects whatever the
		// previous step left here to be removed.
		BlockPos pos = new BlockPos(64, 220, 64);
		// The nine materials fill a 3x3 grid in row-major order, so argument order is slot order
		// for these recipes.
		recipe(server, check, "nuclear_battery", NuclearTechnology.BATTERY_ITEM, NuclearMaterials.NUCLEAR_FUEL, IndustrialResources.LEAD.ingot(), IndustrialResources.LEAD.ingot(), Items.COPPER_INGOT, Items.COPPER_INGOT, IndustrialResources.ALUMINUM.block().asItem(), IndustrialResources.ALUMINUM.block().asItem(), IndustrialResources.RUBBER, Items.REDSTONE);
		recipe(server, check, "nuclear_bomb", NuclearTechnology.BOMB_ITEM, NuclearMaterials.ENRICHED_URANIUM, Items.TNT, Items.TNT, IndustrialResources.LEAD.block().asItem(), IndustrialResources.LEAD.block().asItem(), IndustrialResources.TUNGSTEN.ingot(), IndustrialResources.TUNGSTEN.ingot(), IndustrialResources.CHROMIUM.ingot(), Items.REDSTONE_BLOCK);
		level.setBlockAndUpdate(pos, AdvancedFurnaces.DIAMOND.defaultBlockState());
		AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(pos);
		furnace.setItem(0, new ItemStack(NuclearMaterials.YELLOWCAKE));
		furnace.setItem(1, new ItemStack(Items.COAL));
		// Calls the furnace tick directly 220 times instead of waiting on the level, so the smelt
		// result can be read on the next line; the check also requires the input slot to be empty
		// and exactly one fuel.
		for (int i = 0; i < 220; i++) AbstractFurnaceBlockEntity.serverTick(level, pos, level.getBlockState(pos), furnace);
		check.accept(furnace.getItem(0).isEmpty() && furnace.getItem(2).is(NuclearMaterials.NUCLEAR_FUEL) && furnace.getItem(2).getCount() == 1, "real native diamond furnace cooks yellowcake into one nuclear fuel");
		battery(server, check);
		radiation(level, pos, check);
		bomb(level, new BlockPos(160, 220, 160), check);
		silkContainers(level, new BlockPos(80, 220, 80), check);
	}

	public static void battery(MinecraftServer server, BiConsumer<Boolean, String> check) {
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(64, 220, 64);
		// Removes the diamond furnace left by run so the battery block gets a fresh block entity
		// of its own type.
		level.removeBlock(pos, false);
		level.setBlockAndUpdate(pos, NuclearTechnology.BATTERY.defaultBlockState());
		NuclearBatteryBlockEntity battery = (NuclearBatteryBlockEntity) level.getBlockEntity(pos);
		// Sets a small charge of 2; the roundtrip check below still expects 24000, so loading is
		// expected to restore full charge whatever value was set.
		battery.setCharge(2);
		check.accept(level.getBlockState(pos).getSignal(level, pos, Direction.NORTH) == 15, "charged battery emits native redstone strength 15");
		var nbt = battery.saveWithoutMetadata(level.registryAccess());
		var round = new NuclearBatteryBlockEntity(pos, level.getBlockState(pos));
		round.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), nbt));
		check.accept(round.charge() == 24000, "battery block entity NBT roundtrip retains infinite power");
		// The loot context gets the placed block entity and an iron pickaxe, so the drop can copy
		// the entity's charge into the item.
		var ctx = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos)).withParameter(LootContextParams.TOOL, new ItemStack(Items.IRON_PICKAXE)).withParameter(LootContextParams.BLOCK_ENTITY, battery);
		var loot = level.getBlockState(pos).getDrops(ctx);
		// Defaults to -1 so a drop with no charge component fails the check instead of matching by
		// accident.
		check.accept(loot.size() == 1 && loot.getFirst().is(NuclearTechnology.BATTERY_ITEM) && loot.getFirst().getOrDefault(NuclearTechnology.CHARGE, -1) == 24000, "native battery loot carries compatible infinite charge component");
		// Feeds the looted stack back through placement with no placer entity, mirroring a player
		// placing the dropped item.
		NuclearTechnology.BATTERY.setPlacedBy(level, pos, level.getBlockState(pos), null, loot.getFirst());
		check.accept(battery.charge() == 24000, "battery placement restores stored item charge");
		// 48000 ticks is twice the 24000 charge, so a battery that used one charge per tick would
		// be empty by the end.
		for (int i = 0; i < 48000; i++) NuclearBatteryBlockEntity.tick(level, pos, level.getBlockState(pos), battery);
		check.accept(battery.charge() == 24000 && level.getBlockState(pos).getValue(NuclearBatteryBlock.ACTIVE) && level.getBlockState(pos).getSignal(level, pos, Direction.UP) == 15, "battery remains powered after 48000 native ticks");
		// Forces survival mode so that a fuel count still at 2 means the battery refused the item,
		// not that creative mode skipped consuming it.
		var player = new Player(level, new GameProfile(UUID.randomUUID(), "BatteryTest")) { @Override public GameType gameMode() { return GameType.SURVIVAL; } };
		ItemStack fuel = new ItemStack(NuclearMaterials.NUCLEAR_FUEL, 2);
		level.getBlockState(pos).useItemOn(fuel, level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
		check.accept(battery.charge() == 24000 && fuel.getCount() == 2 && level.getBlockState(pos).getValue(NuclearBatteryBlock.ACTIVE), "infinite battery never consumes right-clicked fuel");
		// A second right-click on the same stack confirms that repeated use also leaves both fuel
		// items in place.
		level.getBlockState(pos).useItemOn(fuel, level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
		check.accept(fuel.getCount() == 2, "charged battery does not waste fuel");
		level.removeBlock(pos, false);
		// Placed inactive and loaded with a hand-written Charge of 0 to act like a battery saved
		// in its old, drained format.
		level.setBlockAndUpdate(pos, NuclearTechnology.BATTERY.defaultBlockState().setValue(NuclearBatteryBlock.ACTIVE, false));
		NuclearBatteryBlockEntity legacy = (NuclearBatteryBlockEntity) level.getBlockEntity(pos);
		var old = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		old.putInt("Charge", 0);
		legacy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), old.buildResult()));
		// One tick is enough for the check below to see the block turned active with signal 15.
		NuclearBatteryBlockEntity.tick(level, pos, level.getBlockState(pos), legacy);
		check.accept(level.getBlockState(pos).getValue(NuclearBatteryBlock.ACTIVE) && level.getBlockState(pos).getSignal(level, pos, Direction.UP) == 15, "legacy exhausted battery migrates to permanent active power");
		level.removeBlock(pos, false);
	}

	/**
	 * Throws rather than reporting a failure if the recipe id is missing or is not a crafting
	 * recipe, which stops the whole run.
	 */
	private static void recipe(MinecraftServer server, BiConsumer<Boolean, String> check, String name, Item output, Item... materials) {
		var recipe = ((net.minecraft.world.item.crafting.CraftingRecipe) server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(name))).orElseThrow().value());
		var input = CraftingInput.of(3, 3, Arrays.stream(materials).map(ItemStack::new).toList());
		ItemStack result = recipe.assemble(input);
		check.accept(recipe.matches(input, server.overworld()) && result.is(output) && result.getCount() == 1, "native nuclear crafting recipe matches and produces one " + name);
		// Only the battery result is checked for charge; the default of 0 makes a missing
		// component fail.
		if (output == NuclearTechnology.BATTERY_ITEM) check.accept(result.getOrDefault(NuclearTechnology.CHARGE, 0) == 24000, "crafted nuclear battery starts fully charged");
	}

	private static void radiation(ServerLevel level, BlockPos pos, BiConsumer<Boolean, String> check) {
		// The ray runs 4 blocks east from the block centre, and the wall at east(2) sits halfway
		// along it.
		Vec3 from = Vec3.atCenterOf(pos), to = from.add(4, 0, 0);
		BlockPos wall = pos.east(2);
		level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
		check.accept(!RadiationCloud.shielded(level, from, to), "ordinary stone does not block radiation rays");
		level.setBlockAndUpdate(wall, IndustrialResources.LEAD.block().defaultBlockState());
		check.accept(RadiationCloud.shielded(level, from, to), "lead storage block blocks native radiation ray");
		level.removeBlock(wall, false);
		Cow cow = new Cow(EntityTypes.COW, level);
		// The cow stands at the ray's end point but at the block's floor height rather than its
		// centre height.
		cow.setPos(to.x, pos.getY(), to.z);
		level.addFreshEntity(cow);
		RadiationCloud cloud = new RadiationCloud(NuclearTechnology.CLOUD, level);
		cloud.setPos(from);
		level.addFreshEntity(cloud);
		float hp = cow.getHealth();
		// The same cloud is ticked 20 times here and 20 more in the sheltered test, 40 ticks in
		// all, which the lifetime loop below counts on.
		for (int i = 0; i < 20; i++) cloud.tick();
		check.accept(cow.getHealth() < hp, "native radiation cloud damages unshielded living entity");
		cow.discard();
		Cow sheltered = new Cow(EntityTypes.COW, level);
		sheltered.setPos(to.x, pos.getY(), to.z);
		level.addFreshEntity(sheltered);
		// Lead is placed in the ray block and the one above it so the wall covers the cow's
		// height.
		level.setBlockAndUpdate(wall, IndustrialResources.LEAD.block().defaultBlockState());
		level.setBlockAndUpdate(wall.above(), IndustrialResources.LEAD.block().defaultBlockState());
		hp = sheltered.getHealth();
		for (int i = 0; i < 20; i++) cloud.tick();
		check.accept(sheltered.getHealth() == hp, "lead barrier shields actual entity damage");
		sheltered.discard();
		level.removeBlock(wall, false);
		level.removeBlock(wall.above(), false);
		var saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		// Saved after 40 ticks, so the copy must carry the partly used lifetime, not a fresh one.
		cloud.saveWithoutId(saved);
		RadiationCloud copy = new RadiationCloud(NuclearTechnology.CLOUD, level);
		copy.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
		check.accept(copy.remaining() == cloud.remaining() && copy.radius() == 24.0F, "radiation entity NBT roundtrip retains remaining life and radius");
		// Runs from 40 to 1198, adding 1159 ticks to the earlier 40 for 1199 in total, so a
		// 1200-tick lifetime should leave exactly 1 remaining.
		for (int i = 40; i < 1199; i++) cloud.tick();
		check.accept(!cloud.isRemoved() && cloud.remaining() == 1, "fallout remains until final lifetime tick");
		// Tick 1200 must discard the cloud, pinning the lifetime to the exact tick.
		cloud.tick();
		check.accept(cloud.isRemoved(), "fallout discards at exactly 1200 native ticks");
		copy.discard();
	}

	private static void bomb(ServerLevel level, BlockPos pos, BiConsumer<Boolean, String> check) {
		level.setBlockAndUpdate(pos, NuclearTechnology.BOMB.defaultBlockState());
		// prime returns whether the block was ignited; the primed entity is then looked up in the
		// level.
		check.accept(net.minecraft.world.level.block.TntBlock.prime(level, pos), "nuclear bomb accepts vanilla ignition");
		// Keeps primed TNT carrying the bomb block state within 2 blocks (squared distance under
		// 4); getLast throws if none was spawned.
		PrimedTnt tnt = level.getEntities(EntityTypes.TNT, entity -> entity.getBlockState().is(NuclearTechnology.BOMB) && entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4).getLast();
		// The mixin accessor reads the explosion power the bomb stored on the vanilla TNT entity.
		check.accept(tnt.getFuse() == 200 && ((NuclearTntAccessor) tnt).astraExplosionPower() == 128f, "primed nuclear bomb uses native TNT with 200 tick fuse and power 128");
		var saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		tnt.saveWithoutId(saved);
		PrimedTnt restored = new PrimedTnt(EntityTypes.TNT, level);
		// The restored entity is built from the generic TNT constructor, so bomb state, fuse and
		// power can only come from the saved tag.
		restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
		check.accept(restored.getBlockState().is(NuclearTechnology.BOMB) && restored.getFuse() == 200 && ((NuclearTntAccessor) restored).astraExplosionPower() == 128f, "nuclear TNT NBT roundtrip retains bomb state fuse and explosion power");
		restored.discard();
		// The bomb block is removed first so only the already primed entity can explode.
		level.removeBlock(pos, false);
		level.setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
		// With no motion, no gravity and a fuse of 1, a single tick detonates it where it was
		// primed.
		tnt.setDeltaMovement(Vec3.ZERO);
		tnt.setNoGravity(true);
		tnt.setFuse(1);
		tnt.tick();
		var jobs = level.getEntities(NuclearTechnology.BLAST, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4);
		check.accept(jobs.size() == 1 && jobs.getFirst().radius() == 128, "actual nuclear TNT fuse creates radius 128 batch job");
		// Blast jobs are discarded as soon as they are counted so none are left near this
		// position.
		jobs.forEach(net.minecraft.world.entity.Entity::discard);
		level.removeBlock(pos.east(), false);
		var clouds = level.getEntities(NuclearTechnology.CLOUD, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4);
		check.accept(clouds.size() == 1, "actual nuclear TNT explosion spawns exactly one fallout entity");
		clouds.forEach(net.minecraft.world.entity.Entity::discard);
		// Clears any item drops within 30 blocks before the game-rule test, so they do not carry
		// over into later checks.
		level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(30), entity -> true).forEach(net.minecraft.world.entity.Entity::discard);
		// The rule's old value is saved and restored in finally, so a throwing check cannot leave
		// TNT explosions disabled for the rest of the server.
		boolean previous = level.getGameRules().get(GameRules.TNT_EXPLODES);
		level.getGameRules().set(GameRules.TNT_EXPLODES, false, level.getServer());
		try {
			level.setBlockAndUpdate(pos, NuclearTechnology.BOMB.defaultBlockState());
			check.accept(!net.minecraft.world.level.block.TntBlock.prime(level, pos), "tntExplodes false refuses nuclear bomb ignition");
			// Built by hand instead of through prime, which was just refused, to test that the
			// rule is also enforced when a primed bomb's fuse runs out.
			PrimedTnt blocked = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, null);
			NuclearTechnology.prepare(blocked, NuclearTechnology.BOMB.defaultBlockState());
			blocked.setFuse(1);
			blocked.setNoGravity(true);
			blocked.setDeltaMovement(Vec3.ZERO);
			level.addFreshEntity(blocked);
			blocked.tick();
			// Passes only if the bomb block is still in place and no fallout cloud or blast job
			// appeared within 2 blocks.
			check.accept(level.getBlockState(pos).is(NuclearTechnology.BOMB) && level.getEntities(NuclearTechnology.CLOUD, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4).isEmpty() && level.getEntities(NuclearTechnology.BLAST, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4).isEmpty(), "tntExplodes false blocks primed nuclear explosion and fallout cloud");
			blocked.discard();
		} finally {
			level.getGameRules().set(GameRules.TNT_EXPLODES, previous, level.getServer());
			level.removeBlock(pos, false);
		}
	}

	private static void silkContainers(ServerLevel level, BlockPos pos, BiConsumer<Boolean, String> check) {
		// Drops are searched within 5 blocks of the target, which assumes the silk blast keeps its
		// loot close.
		AABB box = new AABB(pos).inflate(5);
		level.setBlockAndUpdate(pos, Blocks.BEE_NEST.defaultBlockState());
		((BeehiveBlockEntity) level.getBlockEntity(pos)).storeBee(BeehiveBlockEntity.Occupant.create(10));
		actualSilk(level, pos);
		var nests = level.getEntitiesOfClass(ItemEntity.class, box, entity -> entity.getItem().is(Items.BEE_NEST));
		check.accept(nests.size() == 1 && nests.getFirst().getItem().getOrDefault(DataComponents.BEES, net.minecraft.world.item.component.Bees.EMPTY).bees().size() == 1, "actual silk TNT preserves occupied bee nest with bee component");
		// A squared distance under 25 means no bee within 5 blocks of the nest.
		check.accept(level.getEntities(EntityTypes.BEE, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 25).isEmpty(), "silk TNT does not release stored hive bee before loot");
		nests.forEach(net.minecraft.world.entity.Entity::discard);
		level.setBlockAndUpdate(pos, Blocks.SHULKER_BOX.defaultBlockState());
		((ShulkerBoxBlockEntity) level.getBlockEntity(pos)).setItem(0, new ItemStack(Items.DIAMOND, 7));
		actualSilk(level, pos);
		var boxes = level.getEntitiesOfClass(ItemEntity.class, box, entity -> entity.getItem().is(Items.SHULKER_BOX));
		int diamonds = 0;
		if (boxes.size() == 1) {
			ItemContainerContents contents = boxes.getFirst().getItem().get(DataComponents.CONTAINER);
			// Adds up diamonds across every non-empty stack, so contents split over several slots
			// still total 7.
			if (contents != null) for (var stack : contents.nonEmptyItems()) if (stack.is(Items.DIAMOND)) diamonds += stack.count();
		}
		check.accept(boxes.size() == 1 && diamonds == 7, "actual silk TNT preserves shulker box contents exactly");
		// Removes every item entity in the search box, including any stray drops, before the block
		// is cleared.
		level.getEntitiesOfClass(ItemEntity.class, box, entity -> true).forEach(net.minecraft.world.entity.Entity::discard);
		level.removeBlock(pos, false);
	}

	/**
	 * Detonates silk TNT on the given block at once: the primed entity carries the silk block
	 * state, has no owner or motion and a fuse of 1, and one tick sets it off centred on the
	 * target.
	 */
	private static void actualSilk(ServerLevel level, BlockPos pos) {
		PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, null);
		tnt.setBlockState(EnchantedTnt.SILK.defaultBlockState());
		tnt.setDeltaMovement(Vec3.ZERO);
		tnt.setNoGravity(true);
		tnt.setFuse(1);
		level.addFreshEntity(tnt);
		tnt.tick();
	}
}
