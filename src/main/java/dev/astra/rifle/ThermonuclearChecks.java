/*
 * Runs an in-game self-test driven by a server-tick hook, using static fields as the state shared
 * across ticks. On the 40th tick it runs one-shot checks of vehicle upgrading, the bomb recipe,
 * heavy-water behaviour, deuterium smelting, rubber slowdown and legacy blast loading, then builds
 * test blocks and primes a thermonuclear TNT. On each later tick `observe` finds the resulting
 * blast, enforces per-tick work limits and swaps the blast once for a copy reloaded from saved
 * data. Forty ticks after the blast completes, sampled blocks are compared with their expected
 * outcome. Every outcome lands in `rows`, which `finish` writes to a file before halting the
 * server.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class ThermonuclearChecks {
    /**
     * Result lines in the order they were produced. `check` appends a PASS line only on success,
     * so on failure the file ends with the passes so far plus a single RESULT: FAIL line.
     */
    private static final List<String> rows = new ArrayList<>();
    /**
     * Maps each sampled position to whether it must be air after the blast (true) or must still be
     * solid (false). Insertion order is kept, so verification follows placement order; putting a
     * position twice keeps only the later expectation.
     */
    private static final Map<BlockPos, Boolean> samples = new LinkedHashMap<>();
    private static final BlockPos CENTER = new BlockPos(2048, 65, 2048);
    /**
     * Number of END_SERVER_TICK callbacks since `install`; every phase is scheduled from it.
     */
    private static int ticks;
    /**
     * Stays -1 until `observe` sees the blast complete, then holds that tick; a non-negative value
     * stops observation and starts the 40-tick wait before verification.
     */
    private static int finished = -1;
    /**
     * Null until the blast entity is first found near CENTER, then replaced by the reloaded copy.
     */
    private static NuclearBlast blast;
    /**
     * Ensures the save-and-reload replacement happens at most once.
     */
    private static boolean restored;
    /**
     * Largest per-tick counts reported by the blast over all observed ticks, for the final INFO
     * line and quota check.
     */
    private static long maxChanged;
    private static long maxExamined;

    /**
     * A failed check throws instead of recording, so the first failure ends the run through the
     * catch in `install`.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new AssertionError(name);
        rows.add("PASS " + name);
    }

    /**
     * Resolves a recipe under the mod namespace; `orElseThrow` fails the run if it is absent, and
     * the cast assumes a crafting recipe.
     */
    private static CraftingRecipe recipe(MinecraftServer server, String name) {
        return (CraftingRecipe) server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(name))).orElseThrow().value();
    }

    /**
     * Phases are ordered by tick count: setup on tick 40, observation from tick 41 until
     * `finished` is set, verification 40 ticks after that. For example, a blast completing at tick
     * 900 is verified and finished at tick 940.
     */
    public static void install() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                ticks++;
                if (ticks == 40) {
                    basic(server);
                    startBlast(server.overworld());
                }
                if (ticks > 40 && finished < 0) observe(server);
                if (finished >= 0 && ticks - finished == 40) {
                    for (var sample : samples.entrySet()) {
                        // A true entry demands air at that position, a false entry demands
                        // anything but air; the message carries the current state so a failure
                        // shows what was found.
                        check(sample.getValue() ? server.overworld().getBlockState(sample.getKey()).isAir()
                                : !server.overworld().getBlockState(sample.getKey()).isAir(),
                                "retained world result at " + sample.getKey() + " state=" + server.overworld().getBlockState(sample.getKey()));
                    }
                    finish(server, null);
                }
                // The limit counts from installation, so the 40 setup ticks are part of the 5000.
                if (ticks > 5000) throw new AssertionError("256m blast natural completion timeout");
            } catch (Throwable e) {
                finish(server, e);
            }
        });
    }

    /**
     * Runs synchronous checks in one tick; the block areas it touches lie near (128, 220, 128),
     * away from the blast area around CENTER.
     */
    private static void basic(MinecraftServer server) {
        var level = server.overworld();
        // First pass checks the offroad chassis, second pass the tank; each ends by discarding its
        // vehicle.
        for (boolean tank : new boolean[]{false, true}) {
            var old = (tank ? Rovers.OIL_TANK_ENTITY
                    : Rovers.OFFROAD_ENTITY).create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
            old.setCustomName(net.minecraft.network.chat.Component.literal("小蓝测试载具"));
            old.setHealth(123.0F);
            old.setFuelTicks(333);
            if (tank) old.setRounds(7);
            // Slots 0 to 53 get diamonds with counts i % 64 + 1 and distinct names, so a shuffled
            // or dropped slot is detected; slot 5, for example, holds 6 diamonds.
            for (int i = 0; i < 54; i++) {
                var cargo = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND, i % 64 + 1);
                cargo.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("货物" + i));
                old.cargo().inventory.setItem(i, cargo);
            }
            // Gasoline and shells sit in slots 54 and 55 of the old layout so the upgrade can be
            // checked to relocate them to 72 and 73.
            old.cargo().inventory.setItem(54, new net.minecraft.world.item.ItemStack(Oil.GASOLINE, 3));
            old.cargo().inventory.setItem(55, new net.minecraft.world.item.ItemStack(Rovers.SHELL, 11));
            old.setPos(0.0D, 230.0D, tank ? 10.0D : 0.0D);
            old.setYRot(37.0F);
            level.addFreshEntity(old);
            // Anonymous player whose game mode is forced to survival for the interaction; it is
            // used only as the rider and item holder.
            var user = new net.minecraft.world.entity.player.Player(level, new com.mojang.authlib.GameProfile(UUID.randomUUID(), "UpgradeTest")) {
                @Override public net.minecraft.world.level.GameType gameMode() { return net.minecraft.world.level.GameType.SURVIVAL; }
            };
            user.setPos(old.getX(), old.getY(), old.getZ());
            user.startRiding(old);
            var module = new net.minecraft.world.item.ItemStack(Rovers.NUCLEAR_DRIVE, 2);
            user.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, module);
            // Right-clicking with the module is expected to replace the entity: the old one is
            // removed and the rider is moved onto a new RoverEntity fetched from `getVehicle`.
            var result = old.interact(user, net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO);
            check(result.consumesAction() && old.isRemoved(), "actual placed-vehicle right click consumes action and removes oil chassis " + tank);
            check(user.getVehicle() instanceof RoverEntity, "rider retained on replacement vehicle " + tank);
            var next = (RoverEntity) user.getVehicle();
            // The stack starts at 2, so a count of 1 proves exactly one module was used.
            check(next.nuclear() && next.tank() == tank && module.getCount() == 1, "entity upgraded to nuclear, consuming exactly one module " + tank);
            for (int i = 0; i < 54; i++) {
                check(net.minecraft.world.item.ItemStack.matches(next.cargo().inventory.getItem(i), old.cargo().inventory.getItem(i)),
                        "cargo slot " + i + " preserved " + tank);
            }
            // Capacity 72 is the original 54 slots plus 18 new ones; slots 54 to 71 must be empty
            // because the service items moved up.
            check(next.cargo().capacity == 72 && next.cargo().inventory.getItem(54).isEmpty()
                    && next.cargo().inventory.getItem(71).isEmpty(), "18 additional slots are empty " + tank);
            check(next.cargo().inventory.getItem(72).is(Oil.GASOLINE)
                    && next.cargo().inventory.getItem(72).getCount() == 3
                    && next.cargo().inventory.getItem(73).is(Rovers.SHELL)
                    && next.cargo().inventory.getItem(73).getCount() == 11,
                    "service slots move from 54/55 to 72/73 losslessly " + tank);
            check(next.getHealth() == 123.0F && next.getCustomName().equals(old.getCustomName())
                    && (!tank || next.rounds() == 7), "name health loaded shells preserved " + tank);
            // Fuel is expected at 19200 regardless of the 333 set on the old vehicle.
            check(next.position().equals(old.position()) && next.getYRot() == 37.0F
                    && next.fuelTicks() == 19200, "position facing infinite power retained " + tank);
            // A second upgrade attempt must return FAIL and leave the stack at 1.
            check(next.interact(user, net.minecraft.world.InteractionHand.MAIN_HAND,
                    net.minecraft.world.phys.Vec3.ZERO) == net.minecraft.world.InteractionResult.FAIL
                    && module.getCount() == 1, "cannot waste another module on nuclear vehicle " + tank);
            user.stopRiding();
            next.discard();
        }
        // Nine stacks fill a 3x3 grid in row order for the shaped recipe match.
        var inputs = java.util.List.of(new net.minecraft.world.item.ItemStack(NuclearTechnology.BOMB_ITEM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.DEUTERIUM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.DEUTERIUM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.DEUTERIUM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.DEUTERIUM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.LITHIUM_BLOCK_ITEM),
                new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.LITHIUM_BLOCK_ITEM),
                new net.minecraft.world.item.ItemStack(IndustrialResources.TUNGSTEN.block()),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.REDSTONE_BLOCK));
        var recipeInput = net.minecraft.world.item.crafting.CraftingInput.of(3, 3, inputs);
        var recipe = recipe(server, "thermonuclear_bomb");
        check(recipe.matches(recipeInput, level) && recipe.assemble(recipeInput).is(ThermonuclearTechnology.BOMB_ITEM), "native thermonuclear workbench recipe");
        var origin = new BlockPos(128, 220, 128);
        // Clears the box from (122, 219, 122) to (140, 226, 134): the y 219 layer becomes a stone
        // floor and everything above it air, giving the fluid and furnace tests an empty area.
        for (var position : BlockPos.betweenClosed(origin.offset(-6, -1, -6), origin.offset(12, 6, 6))) {
            level.setBlockAndUpdate(position, position.getY() == 219 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        var heavySource = ThermonuclearTechnology.HEAVY_WATER;
        var heavyBlock = ThermonuclearTechnology.HEAVY_WATER_BLOCK;
        // Null player and hit result; the bucket must report success and leave a source at origin.
        check(ThermonuclearTechnology.HEAVY_WATER_BUCKET.emptyContents(null, level, origin, null)
                && level.getFluidState(origin).is(heavySource), "native heavy-water bucket pours source");
        // One manual fluid tick must be enough for flowing heavy water to appear on the east
        // neighbour.
        heavySource.tick(level, origin, level.getBlockState(origin), level.getFluidState(origin));
        check(level.getFluidState(origin.east()).is(heavySource.getFlowing()), "heavy-water spreads with water-like flow");
        check(heavyBlock.pickupBlock(null, level, origin.east(), level.getBlockState(origin.east())).isEmpty(), "flowing heavy-water not bucketable");
        check(heavyBlock.pickupBlock(null, level, origin, level.getBlockState(origin)).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET), "native heavy-water source yields original bucket");
        // At (128, 220, 132) a level-4 flowing block sits between two sources; one tick must turn
        // it into a heavy-water source, mirroring the water rule.
        var infinite = origin.offset(0, 0, 4);
        level.setBlockAndUpdate(infinite.west(), heavyBlock.defaultBlockState());
        level.setBlockAndUpdate(infinite.east(), heavyBlock.defaultBlockState());
        level.setBlockAndUpdate(infinite, ((FlowingFluid) heavySource.getFlowing()).getFlowing(4, false).createLegacyBlock());
        ((FlowingFluid) heavySource.getFlowing()).tick(level, infinite, level.getBlockState(infinite), level.getFluidState(infinite));
        check(level.getFluidState(infinite).is(heavySource) && level.getFluidState(infinite).isSource(), "two adjacent heavy-water sources regenerate an infinite source");
        check(heavyBlock.pickupBlock(null, level, infinite, level.getBlockState(infinite)).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET),
                "regenerated source gives heavy water, not ordinary water");
        // Lava at (128, 223, 128) gets heavy water beside it; the neighbour update from placement
        // must turn it into obsidian without any extra tick.
        var lava = origin.above(3);
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(lava.east(), heavyBlock.defaultBlockState());
        check(level.getBlockState(lava).is(Blocks.OBSIDIAN), "heavy-water cools lava into obsidian");
        // The furnace at (138, 220, 128) lies inside the cleared box; it is ticked 210 times
        // directly instead of waiting for world ticks.
        var furnacePosition = origin.offset(10, 0, 0);
        level.setBlockAndUpdate(furnacePosition, AdvancedFurnaces.NETHERITE.defaultBlockState());
        var furnace = (net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity)
                level.getBlockEntity(furnacePosition);
        furnace.setItem(0, new net.minecraft.world.item.ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        furnace.setItem(1, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COAL));
        for (int i = 0; i < 210; i++) net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity.serverTick(
                level, furnacePosition, level.getBlockState(furnacePosition), furnace);
        check(furnace.getItem(2).is(ThermonuclearTechnology.DEUTERIUM) && furnace.getItem(0).isEmpty(), "native netherite furnace consumes bucket into sealed deuterium unit");
        // The output is emptied first so deuterium left from the previous run cannot satisfy the
        // negative check.
        furnace.setItem(0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WATER_BUCKET));
        furnace.setItem(2, net.minecraft.world.item.ItemStack.EMPTY);
        for (int i = 0; i < 210; i++) net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity.serverTick(
                level, furnacePosition, level.getBlockState(furnacePosition), furnace);
        check(furnace.getItem(2).isEmpty(), "ordinary water cannot produce deuterium");
        // The cow stands in the block that becomes rubber, so `OilViscosity.tick` sees contact.
        var mob = new net.minecraft.world.entity.animal.cow.Cow(net.minecraft.world.entity.EntityTypes.COW, level);
        mob.setPos(infinite.getX() + 0.5D, 220.0D, infinite.getZ() + 0.5D);
        level.setBlockAndUpdate(infinite, PourableLiquids.RUBBER_BLOCK.defaultBlockState());
        // With motion (1, 0.1, 1) the check expects x 0.6 and y still 0.1: horizontal momentum
        // scaled by 0.6, vertical untouched.
        mob.setDeltaMovement(1.0D, 0.1D, 1.0D);
        OilViscosity.tick(mob);
        check(mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .hasModifier(OilViscosity.RUBBER_SPEED_ID)
                && Math.abs(mob.getDeltaMovement().x - 0.6D) < 1.0e-6D && mob.getDeltaMovement().y == 0.1D,
                "rubber contact slows living-entity movement and horizontal momentum");
        // (128, 226, 128) is air inside the cleared box, so the next tick must drop the speed
        // modifier.
        mob.setPos(128.0D, 226.0D, 128.0D);
        OilViscosity.tick(mob);
        check(!mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .hasModifier(OilViscosity.RUBBER_SPEED_ID), "rubber exit removes speed penalty immediately");
        // Saves a fresh blast, deletes its BlastRadius key and reloads it, so the radius must fall
        // back to 128.
        var legacyBlast = new NuclearBlast(NuclearTechnology.BLAST, level);
        var saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        legacyBlast.saveWithoutId(saved);
        var legacyData = saved.buildResult();
        legacyData.remove("BlastRadius");
        legacyBlast.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), legacyData));
        check(legacyBlast.radius() == 128, "old saved nuclear blast defaults to radius128");
    }

    private static void set(ServerLevel level, BlockPos pos, Block block) {
        // Flags 18: notify clients, skip neighbour shape updates.
        level.setBlock(pos, block.defaultBlockState(), 18);
    }

    /**
     * Builds the blast targets around CENTER, records their expected outcome in `samples`, then
     * primes the bomb.
     */
    private static void startBlast(ServerLevel level) {
        // A 17x17x17 stone cube; its far corner is about 69 blocks from CENTER, well inside the
        // 256 radius, so the two corners and middle sampled next must become air.
        for (var position : BlockPos.betweenClosed(CENTER.offset(24, -8, 40), CENTER.offset(40, 8, 56))) {
            set(level, position, Blocks.STONE);
        }
        for (var position : List.of(CENTER.offset(24, -8, 40), CENTER.offset(32, 0, 48), CENTER.offset(40, 8, 56))) {
            samples.put(position, true);
        }
        // Obsidian probes along the four horizontal axes mark the edge: distances up to and
        // including 256 must be cleared, 257 must survive. East 256 is (2304, 65, 2048).
        for (var direction : List.of(Direction.EAST, Direction.WEST, Direction.NORTH, Direction.SOUTH)) {
            for (int distance : new int[]{64, 128, 255, 256, 257}) {
                var position = CENTER.relative(direction, distance);
                set(level, position, Blocks.OBSIDIAN);
                samples.put(position, distance <= 256);
            }
        }
        // Five 5x5x5 bedrock shells, placed at z offsets 15, 31, 47, 63 and 79, each holding a
        // 3x3x3 core of one fluid; only the 27 core positions are sampled, all expected to become
        // air.
        int column = 0;
        for (var material : List.of(Blocks.WATER, Blocks.LAVA, Oil.BLOCK,
                ThermonuclearTechnology.HEAVY_WATER_BLOCK,
                PourableLiquids.RUBBER_BLOCK)) {
            var base = CENTER.offset(15, 10, column++ * 16 + 15);
            for (int x = -2; x <= 2; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        var position = base.offset(x, y, z);
                        boolean wall = Math.abs(x) == 2 || Math.abs(y) == 2
                                || Math.abs(z) == 2;
                        set(level, position, wall ? Blocks.BEDROCK : material);
                        if (!wall) samples.put(position, true);
                    }
                }
            }
        }
        // A lone bedrock block 10 above CENTER must still be there afterwards.
        var bedrock = CENTER.above(10);
        set(level, bedrock, Blocks.BEDROCK);
        samples.put(bedrock, false);
        // Spawned at the block centre with no gravity and no motion so the blast appears within
        // the 2-block search radius used by `observe`.
        var tnt = new PrimedTnt(level, CENTER.getX() + 0.5D, CENTER.getY() + 0.5D, CENTER.getZ() + 0.5D, null);
        NuclearTechnology.prepare(tnt, ThermonuclearTechnology.BOMB.defaultBlockState());
        check(tnt.getFuse() == 200, "thermonuclear default fuse is 200gt");
        tnt.setNoGravity(true);
        tnt.setDeltaMovement(Vec3.ZERO);
        // After the default fuse is checked it is cut to 1 so the blast starts on the next entity
        // tick rather than 200 ticks later.
        tnt.setFuse(1);
        check(level.addFreshEntity(tnt), "actual TNT fuse entity spawned; no direct blast.tick calls");
    }

    /**
     * Each call first locates the blast, then tracks work counts, performs the one-time reload and
     * detects completion.
     */
    private static void observe(MinecraftServer server) {
        var level = server.overworld();
        if (blast == null) {
            // Squared distance under 4 means within 2 blocks of CENTER's centre; until the TNT has
            // detonated nothing matches and the call returns.
            var found = level.getEntities(NuclearTechnology.BLAST,
                    entity -> entity.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4.0D);
            if (found.isEmpty()) return;
            check(found.size() == 1 && found.getFirst().radius() == 256, "natural TNT fuse produces one radius256 blast");
            blast = found.getFirst();
            var clouds = level.getEntities(NuclearTechnology.CLOUD,
                    entity -> entity.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4.0D);
            check(clouds.size() == 1 && Math.abs(clouds.getFirst().visualScale() - 2.2D) < 0.001D
                    && clouds.getFirst().radius() == 48.0F, "thermonuclear mushroom cloud is scaled2.2 with fallout48");
        }
        // Maxima are updated before the budget check so the final INFO line includes the worst
        // tick seen.
        maxChanged = Math.max(maxChanged, blast.lastChanged());
        maxExamined = Math.max(maxExamined, blast.lastExamined());
        checkBudget();
        // Only a partly processed, unfinished blast qualifies, so the saved data carries real
        // progress; the copy must match radius, progress and position before it replaces the
        // original.
        if (!restored && blast.processed() > 0 && !blast.complete()) {
            var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            blast.saveWithoutId(output);
            var copy = new NuclearBlast(NuclearTechnology.BLAST, level);
            copy.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            check(copy.radius() == 256 && copy.processed() == blast.processed()
                    && copy.position().equals(blast.position()), "partly processed radius256 blast NBT roundtrip");
            // The original is discarded before the copy is added so only one blast keeps working
            // on the world.
            blast.discard();
            blast = copy;
            level.addFreshEntity(copy);
            restored = true;
        }
        if (ticks % 200 == 0) {
            AstraRifle.LOG.info("THERMONUCLEAR CHECK tick={} processed={} broken={}",
                    ticks, blast.processed(), blast.broken());
        }
        // Setting `finished` stops further `observe` calls and starts the 40-tick countdown in
        // `install`.
        if (blast.complete()) {
            finished = ticks;
            check(restored, "native blast resumed after actual NBT replacement");
            // The tick figure subtracts the 40 setup ticks, giving ticks since the bomb was
            // primed.
            rows.add("INFO natural blast finished ticks=" + (ticks - 40) + " processed=" + blast.processed()
                    + " broken=" + blast.broken() + " maxExamined=" + maxExamined + " maxChanged=" + maxChanged);
            check(maxChanged <= 2048L && maxExamined <= 65536L, "natural per-tick work quotas preserved");
        }
    }

    /**
     * Limits are 2048 changed and 65536 examined blocks per tick; a single tick over either fails
     * the run immediately.
     */
    private static void checkBudget() {
        if (blast.lastChanged() > 2048 || blast.lastExamined() > 65536) {
            throw new AssertionError("per tick quota");
        }
    }

    /**
     * Appends the final RESULT line, writes all rows to thermonuclear-checks.txt relative to the
     * working directory, then halts the server. A write failure is rethrown unchecked, so the halt
     * is skipped in that case.
     */
    private static void finish(MinecraftServer server, Throwable error) {
        if (error != null) {
            rows.add("RESULT: FAIL " + error);
            AstraRifle.LOG.error("thermonuclear checks", error);
        } else rows.add("RESULT: PASS");
        try {
            java.nio.file.Files.write(java.nio.file.Path.of("thermonuclear-checks.txt"), rows);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        server.halt(false);
    }
}
