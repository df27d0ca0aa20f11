/*
 * Exercises the rover vehicle against a live server overworld: fuel and refuelling, packing into
 * an item and back, entity save data, sneaking pickup, speed caps, collision stepping on land and
 * water, buoyancy and death drops. start runs the synchronous checks by calling travel directly on
 * unspawned rovers, builds terrain in force-loaded chunks, and spawns three fixtures whose UUIDs
 * it keeps in static fields. tick must then be called with rising tick counts so the checks at 5,
 * 10, 15, 20, 25 and 120 can find those fixtures after natural server ticks. Each result goes to
 * the callback as (passed, message), and completed turns true only after tick 120 releases the
 * forced chunks.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RoverTests {
    /**
     * Reset by start and set only at the end of the tick-120 step, after every scheduled check has
     * reported.
     */
    public static boolean completed;

    /**
     * Packed chunk coordinates that terrain has forced loaded; the set keeps each chunk forced
     * once and lets tick 120 unforce exactly those chunks.
     */
    private static final Set<Long> chunks = new HashSet<>();
    /**
     * UUIDs of the fixtures start spawns into the world, looked up again by tick because the
     * entities are ticked by the server between calls.
     */
    private static UUID floatingId, drivingId, deathId;
    /**
     * Encloses the doomed rover spawned at (884, 231, 405.5), so drop counts within it cover only
     * that rover's death.
     */
    private static final AABB DEATH_BOX = new AABB(881, 229, 402, 887, 235, 408);
    /**
     * Matching drops already inside DEATH_BOX before the death, so ticks 15 and 25 compare against
     * this baseline rather than against zero.
     */
    private static int beforeDeathDrops;
    /**
     * Shared with tick, which changes its throttle, sprint and riding state at ticks 10 and 20.
     */
    private static Player driver;
    private static int expectedFuel;

    /**
     * Clears the box from a to b to air except the layer at y == ground, which becomes stone, and
     * forces each touched chunk the first time it is seen. Chunk coordinates are block coordinates
     * shifted right by 4, e.g. x 848 gives chunk 53 and x 2200 gives chunk 137.
     */
    private static void terrain(ServerLevel world, BlockPos a, BlockPos b, int ground) {
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            long chunk = ChunkPos.pack(p.getX() >> 4, p.getZ() >> 4);
            if (chunks.add(chunk)) world.setChunkForced(p.getX() >> 4, p.getZ() >> 4, true);
            world.setBlockAndUpdate(p, p.getY() == ground
                    ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * A player not added to the world, reporting survival mode so the refuelling check can see the
     * gasoline stack actually consumed.
     */
    private static Player fixtureDriver(MinecraftServer server) {
        return new Player(server.overworld(), new GameProfile(UUID.randomUUID(), "RoverFixture")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
            @Override public boolean isClientAuthoritative() { return false; }
        };
    }

    /**
     * Builds a rover without spawning it; a yaw of -90 faces +X, so forward input (z = 1) carries
     * it toward larger x, where the ledges and the shore are built.
     */
    private static RoverEntity rover(ServerLevel world, boolean nuclear, double x, double y, double z) {
        RoverEntity r = new RoverEntity(nuclear ? Rovers.NUCLEAR_OFFROAD_ENTITY : Rovers.OFFROAD_ENTITY,
                world);
        r.setPos(x, y, z);
        r.setYRot(-90f);
        r.setOnGround(true);
        return r;
    }

    public static void start(MinecraftServer server, BiConsumer<Boolean, String> check) {
        completed = false;
        chunks.clear();
        ServerLevel world = server.overworld();
        driver = fixtureDriver(server);
        // The oil and nuclear variants must be distinct registered types, not one type with a
        // flag.
        check.accept(Rovers.OFFROAD_ENTITY != Rovers.NUCLEAR_OFFROAD_ENTITY,
                "oil and nuclear rovers have independent registry types");

        // Both rovers share a position but are never spawned; they are driven only through direct
        // calls below.
        RoverEntity normal = rover(world, false, 850, 231, 403.5);
        RoverEntity nuclear = rover(world, true, 850, 231, 403.5);
        check.accept(normal.fuelTicks() == 0 && nuclear.fuelTicks() == 19200,
                "oil rover begins empty and nuclear rover is immediately powered forever");
        check.accept(normal.fuelCapacity() == 19200
                        && nuclear.fuelCapacity() == 19200,
                "oil tank stores sixteen minutes per bucket; nuclear mode is permanent");
        check.accept(normal.getAttributeValue(Attributes.STEP_HEIGHT) == 3.05
                        && normal.getBbWidth() > 1.79 && normal.getBbHeight() == 1.5,
                "native chassis collision hull and 3.05-block land step height");

        // Starting from an empty tank, a single gasoline item is expected to fill it to exactly
        // 19200 ticks, which at 20 ticks a second is sixteen minutes.
        driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.GASOLINE));
        check.accept(normal.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO)
                        == InteractionResult.SUCCESS
                        && normal.fuelTicks() == 19200
                        && driver.getMainHandItem().isEmpty(),
                "survival oil refuelling consumes one gasoline unit");
        // Forces a full tank so the second attempt tests rejection regardless of the first check's
        // outcome.
        normal.setFuelTicks(19200);
        driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.GASOLINE));
        check.accept(normal.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO)
                        == InteractionResult.FAIL
                        && driver.getMainHandItem().is(Oil.GASOLINE)
                        && normal.fuelTicks() == 19200,
                "full oil tank rejects refuelling without consuming gasoline");
        // Writing zero to the nuclear rover must still read back as full capacity.
        nuclear.setFuelTicks(0);
        check.accept(nuclear.fuelTicks() == nuclear.fuelCapacity(),
                "nuclear drive cannot be depleted by legacy fuel state");
        // Empties the hand so the leftover gasoline cannot affect later interactions.
        driver.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Fuel 713 and health 83 differ from the defaults, so the round trip cannot pass by
        // restoring fresh values.
        normal.setFuelTicks(713);
        normal.setHealth(83);
        ItemStack packed = normal.asItem();
        RoverEntity round = rover(world, false, 0, 231, 0);
        round.restoreItem(packed);
        check.accept(packed.is(Rovers.OFFROAD) && round.fuelTicks() == 713
                        && round.getHealth() == 83f,
                "stateful chassis item preserves oil amount and remaining health");

        // 41111 exceeds capacity; the restored nuclear rover is expected to report 19200, not the
        // stored figure.
        nuclear.setFuelTicks(41111);
        nuclear.setHealth(121);
        RoverEntity nukeRound = rover(world, true, 0, 231, 0);
        nukeRound.restoreItem(nuclear.asItem());
        check.accept(nukeRound.nuclear() && nukeRound.fuelTicks() == 19200
                        && nukeRound.getHealth() == 121f,
                "nuclear chassis item restores unlimited drive and remaining health");

        // Writes normal's entity save data and reads it into round.
        TagValueOutput save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                world.registryAccess());
        normal.addAdditionalSaveData(save);
        round.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING,
                world.registryAccess(), save.buildResult()));
        check.accept(round.fuelTicks() == 713 && round.getHealth() == 83f,
                "native entity NBT restores chassis health and fuel");

        // Placed at x 895, outside the terrain strip, so pickup does not depend on the blocks
        // built later.
        RoverEntity pickup = rover(world, false, 895, 231, 403.5);
        pickup.setFuelTicks(913);
        pickup.setHealth(73);
        // Counting before the pickup makes the check independent of rover items already in the
        // inventory.
        int itemsBefore = countItems(driver, Rovers.OFFROAD);
        driver.setShiftKeyDown(true);
        driver.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        check.accept(pickup.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO)
                        == InteractionResult.SUCCESS
                        && pickup.isRemoved()
                        && countItems(driver, Rovers.OFFROAD) == itemsBefore + 1,
                "sneaking empty-hand retrieval transfers exactly one stateful vehicle item");
        // The rover is already removed, so a second interaction must return PASS and leave the
        // count at one more than before.
        check.accept(pickup.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO)
                        == InteractionResult.PASS
                        && countItems(driver, Rovers.OFFROAD) == itemsBefore + 1,
                "repeated interaction with retrieved vehicle cannot duplicate its item");
        // Picks out the picked-up stack by its saved fuel of 913, then unpacks it into a temporary
        // rover to confirm health 73 came along; the temporary rover is discarded.
        boolean preserved = false;
        for (int i = 0; i < driver.getInventory().getContainerSize(); i++) {
            ItemStack stored = driver.getInventory().getItem(i);
            if (stored.is(Rovers.OFFROAD) && RoverEntity.savedFuel(stored) == 913) {
                RoverEntity unpacked = rover(world, false, 0, 231, 0);
                unpacked.restoreItem(stored);
                preserved = unpacked.getHealth() == 73f;
                unpacked.discard();
            }
        }
        check.accept(preserved, "retrieved chassis keeps its exact fuel and damage in inventory");
        driver.setShiftKeyDown(false);

        // Stone floor at y 230 with air up to 239 along x 848 to 2200, z 400 to 407; the long
        // strip gives room for the acceleration runs.
        terrain(world, new BlockPos(848, 230, 400), new BlockPos(2200, 239, 407), 230);

        // Spawned now but damaged only at tick 5, once its chunk is entity-ticking.
        RoverEntity doomed = rover(world, false, 884, 231, 405.5);
        doomed.setFuelTicks(417);
        deathId = doomed.getUUID();
        beforeDeathDrops = world.getEntitiesOfClass(ItemEntity.class, DEATH_BOX,
                e -> e.getItem().is(Rovers.OFFROAD)).size();
        check.accept(world.addFreshEntity(doomed),
                "doomed rover fixture spawned; lethal damage deferred until native ticking chunk is ready");

        // Each travel call is one step of motion; 150 forward steps must settle on the cap. Speed
        // is blocks per tick times 20, so 30 m/s means 1.5 blocks per tick.
        driver.startRiding(normal);
        normal.setFuelTicks(10000);
        for (int i = 0; i < 150; i++) normal.travel(new Vec3(0, 0, 1));
        check.accept(Math.abs(normal.getDeltaMovement().horizontalDistance() * 20 - 30) < 0.01,
                "native oil rover acceleration reaches 30 m/s normal cap");
        // Position, velocity and ground state are reset so the sprint run starts from rest.
        normal.setPos(850, 231, 403.5);
        normal.setDeltaMovement(Vec3.ZERO);
        normal.setOnGround(true);
        driver.setSprinting(true);
        for (int i = 0; i < 150; i++) normal.travel(new Vec3(0, 0, 1));
        check.accept(Math.abs(normal.getDeltaMovement().horizontalDistance() * 20 - 50) < 0.01,
                "native oil rover sprint acceleration reaches 50 m/s cap");
        driver.setSprinting(false);
        normal.setPos(870, 231, 403.5);
        normal.setDeltaMovement(Vec3.ZERO);
        normal.setOnGround(true);
        // Reverse input for 30 steps; a 10 m/s cap is 0.5 blocks per tick.
        for (int i = 0; i < 30; i++) normal.travel(new Vec3(0, 0, -1));
        check.accept(Math.abs(normal.getDeltaMovement().horizontalDistance() * 20 - 10) < 0.01,
                "native oil rover reverse motion caps at 10 m/s");

        // With no fuel and zero velocity, ten forward steps must leave the rover essentially
        // still.
        normal.setFuelTicks(0);
        normal.setDeltaMovement(Vec3.ZERO);
        for (int i = 0; i < 10; i++) normal.travel(new Vec3(0, 0, 1));
        check.accept(normal.getDeltaMovement().horizontalDistance() < 1.0e-8,
                "empty tank cannot accelerate even with a driver holding throttle");
        // Seeds 0.5 blocks per tick; after one step the speed must fall strictly between 0.3 and
        // 0.5, slowed but not stopped.
        normal.setDeltaMovement(0.5, 0, 0);
        normal.travel(new Vec3(0, 0, 1));
        check.accept(normal.getDeltaMovement().horizontalDistance() > 0.3
                        && normal.getDeltaMovement().horizontalDistance() < 0.5,
                "empty tank permits only decaying existing inertia");

        // Stone from y 231 to 233 over the floor at 230 makes a three-block ledge whose top
        // surface is y 234, which the check requires.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(856, 231, 400),
                new BlockPos(864, 233, 407))) {
            world.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        normal.setFuelTicks(10000);
        normal.setPos(854, 231, 403.5);
        normal.setDeltaMovement(0.6, 0, 0);
        normal.setOnGround(true);
        for (int i = 0; i < 5; i++) normal.travel(new Vec3(0, 0, 1));
        check.accept(normal.getX() > 856 && normal.getY() >= 234,
                "native collision solver drives oil rover onto a three-block ledge");

        // Stone up to y 234 makes a four-block wall; the rover must stay short of x 874 and near
        // floor height.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(874, 231, 400),
                new BlockPos(882, 234, 407))) {
            world.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        normal.setPos(872, 231, 403.5);
        normal.setDeltaMovement(0.6, 0, 0);
        normal.setOnGround(true);
        for (int i = 0; i < 15; i++) normal.travel(new Vec3(0, 0, 1));
        check.accept(normal.getX() < 874 && normal.getY() < 232,
                "native collision solver refuses a four-block wall without teleporting");

        // A second strip at z 420 to 427 keeps the ledge and wall out of the nuclear rover's path.
        terrain(world, new BlockPos(848, 230, 420), new BlockPos(2200, 239, 427), 230);
        driver.stopRiding();
        driver.startRiding(nuclear);
        nuclear.setFuelTicks(10000);
        nuclear.setPos(850, 231, 423.5);
        nuclear.setOnGround(true);
        // 50 m/s is 2.5 blocks per tick.
        for (int i = 0; i < 150; i++) nuclear.travel(new Vec3(0, 0, 1));
        check.accept(Math.abs(nuclear.getDeltaMovement().horizontalDistance() * 20 - 50) < 0.01,
                "nuclear rover normal cap is 50 m/s");
        nuclear.setPos(850, 231, 423.5);
        nuclear.setDeltaMovement(Vec3.ZERO);
        nuclear.setOnGround(true);
        driver.setSprinting(true);
        // More steps than the oil runs because the 80 m/s cap (4 blocks per tick) takes longer to
        // reach.
        for (int i = 0; i < 230; i++) nuclear.travel(new Vec3(0, 0, 1));
        check.accept(Math.abs(nuclear.getDeltaMovement().horizontalDistance() * 20 - 80) < 0.01,
                "nuclear rover sprint cap is 80 m/s");
        driver.setSprinting(false);
        // These rovers were never spawned; discarding them ends their use.
        driver.stopRiding();
        normal.discard();
        nuclear.discard();
        round.discard();
        nukeRound.discard();

        // Floating hull steps through three blocks but refuses a four-block wall.
        terrain(world, new BlockPos(900, 229, 400), new BlockPos(922, 240, 410), 229);
        // Water from y 230 to 233 over a stone floor at 229 puts the water surface at y 234.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(900, 230, 400),
                new BlockPos(911, 233, 410))) {
            world.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());
        }
        // The shore's top surface is y 237, three blocks above the water surface.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(912, 230, 400),
                new BlockPos(922, 236, 410))) {
            world.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        RoverEntity shore = rover(world, false, 909, 233.65, 405.5);
        shore.setFuelTicks(10000);
        driver.startRiding(shore);
        shore.setDeltaMovement(0.3, 0, 0);
        // Each of the 16 steps applies forward throttle; the rover must end past x 913 and atop
        // the shore.
        for (int i = 0; i < 16; i++) shore.travel(new Vec3(0, 0, 1));
        check.accept(shore.getX() > 913 && shore.getY() > 236.99,
                "floating hull uses native collision stepping onto a three-block-high shore"
                        + " [pos=" + shore.position() + ", step=" + shore.maxUpStep() + "]");

        // An extra stone layer raises the shore top to y 238, four blocks above the water.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(912, 237, 400),
                new BlockPos(922, 237, 410))) {
            world.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        shore.setPos(909, 233.65, 405.5);
        shore.setDeltaMovement(0.3, 0, 0);
        // The rover starts afloat, so it is not marked on the ground as the land runs are.
        shore.setOnGround(false);
        for (int i = 0; i < 25; i++) shore.travel(new Vec3(0, 0, 1));
        check.accept(shore.getX() < 912 && shore.getY() < 234.2,
                "floating collision solver refuses a four-block-high shore"
                        + " [pos=" + shore.position() + ", step=" + shore.maxUpStep() + "]");

        driver.stopRiding();
        shore.discard();

        // Placed near the bottom of the water with no fuel (an oil rover starts empty); only
        // natural ticks move it, and tick 120 expects it afloat.
        RoverEntity floater = rover(world, false, 905, 230.2, 405.5);
        floater.setDeltaMovement(Vec3.ZERO);
        floatingId = floater.getUUID();
        check.accept(world.addFreshEntity(floater),
                "unpowered submerged rover spawned for unassisted natural buoyancy ticks");

        // Spawned with 50 fuel ticks and ridden with forward input zza = 1, so the server's own
        // ticks burn fuel; expectedFuel records the level tick 10 measures against.
        RoverEntity moving = rover(world, false, 851, 231, 403.5);
        moving.setFuelTicks(50);
        world.addFreshEntity(moving);
        drivingId = moving.getUUID();
        driver.setSprinting(false);
        driver.zza = 1;
        driver.startRiding(moving);
        expectedFuel = 50;
    }

    /**
     * Each step runs only when ticks equals its number exactly, so the caller must pass every
     * count up to 120. The tick-5 branch stands alone; the others form one chain.
     */
    public static void tick(MinecraftServer server, int ticks, BiConsumer<Boolean, String> check) {
        ServerLevel world = server.overworld();
        // The doomed rover must be indexed and in an entity-ticking position before lethal damage,
        // so the death follows the server's normal path.
        if (ticks == 5) {
            Entity doomed = world.getEntity(deathId);
            check.accept(doomed instanceof RoverEntity
                            && world.isPositionEntityTicking(doomed.blockPosition()),
                    "death fixture entered live native entity index before lethal damage"
                            + " [entity=" + (doomed != null)
                            + ", chunkReady=" + (doomed != null
                                    && world.isPositionEntityTicking(doomed.blockPosition())) + "]");
            if (doomed instanceof RoverEntity rover) {
                boolean damaged = rover.hurtServer(world, world.damageSources().generic(), 10000);
                check.accept(damaged && rover.getHealth() <= 0,
                        "ready vehicle receives native lethal damage"
                                + " [health=" + rover.getHealth()
                                + ", entityDrops=" + world.getGameRules().get(GameRules.ENTITY_DROPS)
                                + "]");
            }
        }
        // Ten ticks after the hit, exactly one new rover item must lie in DEATH_BOX, carrying the
        // doomed rover's 417 fuel ticks.
        if (ticks == 15) {
            List<ItemEntity> drops = world.getEntitiesOfClass(ItemEntity.class, DEATH_BOX,
                    e -> e.getItem().is(Rovers.OFFROAD));
            Entity doomed = world.getEntity(deathId);
            check.accept(drops.size() == beforeDeathDrops + 1
                            && drops.stream().anyMatch(e -> RoverEntity.savedFuel(e.getItem()) == 417),
                    "native lethal vehicle damage drops one recoverable chassis with "
                            + "remaining fuel after natural indexing ticks"
                            + " [drops=" + drops.size() + ", before=" + beforeDeathDrops + "]");
            // A second lethal hit must not duplicate the recoverable drop.
            if (doomed instanceof RoverEntity rover) {
                // Hits the rover again only if it is still present; tick 25 verifies this adds no
                // drop.
                rover.hurtServer(world, world.damageSources().generic(), 10000);
            }
        } else if (ticks == 25) {
            List<ItemEntity> drops = world.getEntitiesOfClass(ItemEntity.class, DEATH_BOX,
                    e -> e.getItem().is(Rovers.OFFROAD));
            check.accept(drops.size() == beforeDeathDrops + 1,
                    "repeated lethal damage cannot duplicate the vehicle drop "
                            + "after natural indexing ticks"
                            + " [drops=" + drops.size() + ", before=" + beforeDeathDrops + "]");
            // Removes the drops and any remaining doomed entity so nothing lingers in the forced
            // chunks.
            for (ItemEntity item : drops) item.discard();
            Entity doomed = world.getEntity(deathId);
            if (doomed != null) doomed.discard();
        } else if (ticks == 10) {
            // From 50 fuel ticks, ten server ticks later the level must have dropped but by no
            // more than 12, so it lies between 38 and 49.
            Entity moving = world.getEntity(drivingId);
            check.accept(moving instanceof RoverEntity r
                            && r.fuelTicks() < expectedFuel
                            && r.fuelTicks() >= expectedFuel - 12,
                    "natural server vehicle ticks consume authority fuel once per drive tick");
            if (moving instanceof RoverEntity r) {
                // Leaves only 3 fuel ticks and turns on sprint, so tick 20 tests running dry.
                r.setFuelTicks(3);
                driver.setSprinting(true);
                expectedFuel = 3;
            }
        } else if (ticks == 20) {
            Entity moving = world.getEntity(drivingId);
            // After ten sprinting ticks from 3, the fuel must read exactly zero, never below.
            check.accept(moving instanceof RoverEntity r && r.fuelTicks() == 0,
                    "natural sprint ticks exhaust the last fuel without negative charge");
            // Releases throttle and sprint before dismounting so the driver carries no input
            // forward.
            driver.zza = 0;
            driver.setSprinting(false);
            driver.stopRiding();
            if (moving != null) moving.discard();
        } else if (ticks == 120) {
            Entity floating = world.getEntity(floatingId);
            // After the natural ticks the floater must rest between y 233.3 and 234, just under
            // the water surface at 234, still with no fuel.
            check.accept(floating instanceof RoverEntity r
                            && r.getY() > 233.3 && r.getY() < 234
                            && r.fuelTicks() == 0,
                    "natural unassisted empty rover rises from deep water and settles "
                            + "afloat without fuel");
            check.accept(floating != null
                            && Math.abs(floating.getDeltaMovement().y) < 0.04,
                    "natural floating chassis stabilizes its vertical motion");
            if (floating != null) floating.discard();
            // Unpacks each stored chunk key back to x and z to release the force-load set by
            // terrain.
            for (long chunk : chunks) {
                world.setChunkForced(ChunkPos.getX(chunk), ChunkPos.getZ(chunk), false);
            }
            chunks.clear();
            completed = true;
        }
    }

    /**
     * Sums stack counts over every inventory slot holding the item, so a stack of two counts as
     * two; returns 0 when none match.
     */
    private static int countItems(Player player, Item item) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                count += player.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private RoverTests() {}
}
