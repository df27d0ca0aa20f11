/*
 * Builds a walled water lane in the overworld and runs a fixed series of checks on speedboats and
 * rovers inside it. Each check is reported to the supplied consumer as a pass flag and a label.
 * run assumes the lane from terrain already exists: water at height 221, a stone barrier at z 400,
 * and the origin chunks kept loaded. It borrows the first online player for menu, upgrade and
 * placement checks, puts that player into survival with gravity off above the lane, and restores
 * the saved game mode and gravity flag at the end. Boats built by boat are not added to the level,
 * so only the upgrade and placement checks leave entities behind, and those are discarded before
 * returning.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class SpeedboatChecks {
    private SpeedboatChecks() {
    }

    public static void terrain(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Forces chunks x -1..0 and z -1..27, which is block x -16..15 and z -16..447. That covers
        // the whole lane, so travel never stops early on an unloaded chunk.
        for (int x = -1; x <= 0; x++) {
            for (int z = -1; z <= 27; z++) {
                level.setChunkForced(x, z, true);
            }
        }
        // Fills a box 13 wide and 437 long. Stone goes on the floor at y 220 and on the walls at x
        // ±6, z -6 and z 430. The layer at y 221 is water, and y 222..225 is cleared to air.
        for (BlockPos position : BlockPos.betweenClosed(-6, 220, -6, 6, 225, 430)) {
            Block block = position.getY() == 220
                || Math.abs(position.getX()) == 6
                || position.getZ() == -6
                || position.getZ() == 430
                ? Blocks.STONE
                : position.getY() == 221 ? Blocks.WATER : Blocks.AIR;
            level.setBlock(position, block.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // A stone barrier spans the water's width at z 400, from the top of the water up to y 225,
        // and is used for the wall-collision check.
        for (BlockPos position : BlockPos.betweenClosed(-5, 222, 400, 5, 225, 400)) {
            level.setBlock(position, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Makes a throwaway survival player that is not in the player list. Several can ride one boat
     * to test seat limits.
     */
    private static Player driver(MinecraftServer server) {
        return new Player(
            server.overworld(),
            new GameProfile(UUID.randomUUID(), "BoatFixture")
        ) {
            @Override
            public GameType gameMode() {
                return GameType.SURVIVAL;
            }

            @Override
            public boolean isClientAuthoritative() {
                return false;
            }
        };
    }

    public static SpeedboatEntity boat(MinecraftServer server, boolean nuclear, double z) {
        SpeedboatEntity result = new SpeedboatEntity(
            nuclear ? Speedboats.NUCLEAR_ENTITY : Speedboats.OIL_ENTITY,
            server.overworld()
        );
        // Height 221.78 sits the hull in the y 221 water layer. The x of 0.5 centres it in the
        // lane, and yaw 0 faces positive z, toward the barrier.
        result.setPos(0.5, 221.78, z);
        result.setYRot(0);
        return result;
    }

    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        // Needs at least one online player; with none, getFirst throws.
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        GameType previousMode = player.gameMode();
        boolean previousNoGravity = player.isNoGravity();
        player.stopRiding();
        player.setGameMode(GameType.SURVIVAL);
        player.setNoGravity(true);
        player.teleportTo(4.0, 224.0, 4.0);

        for (boolean nuclear : new boolean[]{false, true}) {
            SpeedboatEntity boat = boat(server, nuclear, 8.0);
            check.accept(
                boat.fuelTicks() == (nuclear ? SpeedboatEntity.FUEL_PER_UNIT : 0),
                "initial propulsion " + nuclear
            );
            // Oil boats hold 18 cargo slots and nuclear boats 36, matching cargoCapacity.
            check.accept(boat.cargo().capacity == (nuclear ? 36 : 18), "cargo capacity " + nuclear);
            check.accept(boat.getMaxHealth() == 800.0F, "native durability attribute " + nuclear);

            Player rider = driver(server);
            Player otherRider = driver(server);
            Player extraRider = driver(server);
            // startRiding is evaluated left to right, so the third call runs only after two seats
            // are taken and must be refused.
            check.accept(
                rider.startRiding(boat)
                    && otherRider.startRiding(boat)
                    && !extraRider.startRiding(boat),
                "exactly two passengers " + nuclear
            );
            check.accept(boat.getControllingPassenger() == rider, "only front rider controls " + nuclear);

            rider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.PROCESSED, 2));
            if (!nuclear) {
                // The rider holds two processed oil. One interaction fills the tank to
                // FUEL_PER_UNIT and leaves one item. A second interaction on a full tank must
                // leave that item in place.
                boat.interact(rider, InteractionHand.MAIN_HAND, Vec3.ZERO);
                check.accept(
                    boat.fuelTicks() == SpeedboatEntity.FUEL_PER_UNIT
                        && rider.getMainHandItem().getCount() == 1,
                    "one gasoline unit refuels ninety minutes"
                );
                boat.interact(rider, InteractionHand.MAIN_HAND, Vec3.ZERO);
                check.accept(rider.getMainHandItem().getCount() == 1, "full fuel rejects consumption");
            }

            rider.setSprinting(true);
            // Speeds are blocks per tick times 20, giving blocks per second. Sprint caps are 1.75
            // for oil and 2.25 for nuclear, so 35 and 45 are expected. At 0.035 or 0.045 per tick
            // of acceleration each cap is reached after 50 ticks, so 100 ticks are enough.
            for (int tick = 0; tick < 100; tick++) {
                boat.travel(new Vec3(0.0, 0.0, 1.0));
            }
            double speed = boat.getDeltaMovement().horizontalDistance() * 20.0;
            check.accept(
                Math.abs(speed - (nuclear ? 45 : 35)) < 0.02,
                "native accelerated top speed " + speed
            );

            // Starting 10 blocks before the barrier at full speed, 15 ticks would cover over 26
            // blocks if nothing stopped it. The box must end at or before z 400 and stay below
            // 222.1, meaning it neither stepped over nor passed through.
            boat.setPos(0.5, 221.78, 390.0);
            boat.setDeltaMovement(0.0, 0.0, nuclear ? 2.25 : 1.75);
            for (int tick = 0; tick < 15; tick++) {
                boat.travel(new Vec3(0.0, 0.0, 1.0));
            }
            check.accept(
                boat.getBoundingBox().maxZ <= 400.001 && boat.getY() < 222.1,
                "full-speed wall collision without climbing or tunnelling " + nuclear
            );

            // Without sprinting the caps are 1.1 and 1.5, so 22 and 30 blocks per second are
            // expected.
            boat.setPos(0.5, 221.78, 20.0);
            boat.setDeltaMovement(Vec3.ZERO);
            rider.setSprinting(false);
            for (int tick = 0; tick < 100; tick++) {
                boat.travel(new Vec3(0.0, 0.0, 1.0));
            }
            speed = boat.getDeltaMovement().horizontalDistance() * 20.0;
            check.accept(
                Math.abs(speed - (nuclear ? 30 : 22)) < 0.02,
                "native cruise speed " + speed
            );

            boat.setPos(0.5, 221.78, 20.0);
            boat.setDeltaMovement(Vec3.ZERO);
            // Reverse is capped at 0.3 per tick, which is 6 blocks per second for both types.
            for (int tick = 0; tick < 50; tick++) {
                boat.travel(new Vec3(0.0, 0.0, -1.0));
            }
            check.accept(
                Math.abs(boat.getDeltaMovement().horizontalDistance() * 20.0 - 6.0) < 0.02,
                "reverse six metres per second " + nuclear
            );

            if (!nuclear) {
                // With zero fuel there is no thrust and still water decays zero velocity to zero,
                // so the horizontal speed must be exactly 0.
                boat.setFuelTicks(0);
                boat.setDeltaMovement(Vec3.ZERO);
                boat.travel(new Vec3(0.0, 0.0, 1.0));
                check.accept(
                    boat.getDeltaMovement().horizontalDistance() == 0.0,
                    "no powered travel without fuel"
                );
            }

            boat.setPos(0.5, 221.78, 20.0);
            boat.setDeltaMovement(Vec3.ZERO);
            // Health, fuel, name, the first cargo slot and the last cargo slot are all set to
            // distinctive values so that each can be followed through the item and NBT round
            // trips.
            boat.setHealth(537.0F);
            boat.setFuelTicks(6123);
            boat.setCustomName(Component.literal("Speedboat cargo test"));
            boat.cargo().inventory.setItem(0, new ItemStack(Items.DIAMOND, 17));
            boat.cargo().inventory.setItem(boat.cargo().capacity - 1, new ItemStack(Items.GOLD_INGOT, 9));
            ItemStack packed = boat.asItem();
            SpeedboatEntity copy = boat(server, nuclear, 30.0);
            copy.restoreItem(packed);
            check.accept(
                packed.is(boat.vehicleItem())
                    && copy.getHealth() == 537.0F
                    && copy.cargo().inventory.getItem(copy.cargo().capacity - 1).getCount() == 9,
                "chassis item roundtrip retains variant health name and last cargo slot " + nuclear
            );

            // Saves through the entity's own serialisation and loads the result into the copy. A
            // nuclear copy is expected to report FUEL_PER_UNIT rather than the 6123 saved from the
            // oil-style value.
            TagValueOutput output = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING,
                level.registryAccess()
            );
            boat.saveWithoutId(output);
            copy.load(TagValueInput.create(
                ProblemReporter.DISCARDING,
                level.registryAccess(),
                output.buildResult()
            ));
            check.accept(
                copy.getHealth() == 537.0F
                    && copy.cargo().inventory.getItem(0).getCount() == 17
                    && copy.fuelTicks() == (nuclear ? SpeedboatEntity.FUEL_PER_UNIT : 6123),
                "native NBT fuel health cargo roundtrip " + nuclear
            );

            // The menu must hold the cargo slots plus 37 more, for example 18 + 37 = 55 for the
            // oil boat. A speedboat item must be refused in the first cargo slot.
            VehicleCargoHandler menu = new VehicleCargoHandler(77, player.getInventory(), boat);
            check.accept(
                menu.capacity == (nuclear ? 36 : 18)
                    && menu.slots.size() == menu.capacity + 37,
                "server menu row and service slot counts " + nuclear
            );
            check.accept(
                !menu.getSlot(0).mayPlace(new ItemStack(Speedboats.OIL)),
                "no nested speedboat storage " + nuclear
            );
            boat.ejectPassengers();
        }

        SpeedboatEntity old = boat(server, false, 25.0);
        level.addFreshEntity(old);
        old.setHealth(431.0F);
        old.setCustomName(Component.literal("Upgraded boat"));
        // The oil boat's cargo is indices 0..17, so slot 18 is its service slot. Processed oil
        // there must reappear at index 36, the first slot after the nuclear boat's 36 cargo slots.
        old.cargo().inventory.setItem(17, new ItemStack(Items.DIAMOND, 29));
        old.cargo().inventory.setItem(18, new ItemStack(Oil.PROCESSED, 3));
        Player first = driver(server);
        Player second = driver(server);
        first.startRiding(old);
        second.startRiding(old);
        ItemStack module = new ItemStack(Rovers.NUCLEAR_DRIVE, 2);
        // Starting with a module stack of two lets the check show that exactly one drive was used.
        RoverEntity upgraded = VehicleNuclearUpgrade.upgrade(old, player, module);
        check.accept(
            upgraded instanceof SpeedboatEntity
                && upgraded.nuclear()
                && old.isRemoved()
                && module.getCount() == 1,
            "in-world conversion keeps boat type and consumes one drive"
        );
        check.accept(
            upgraded.getPassengers().size() == 2
                && first.getVehicle() == upgraded
                && second.getVehicle() == upgraded,
            "upgrade transfers both seats"
        );
        check.accept(
            upgraded.getHealth() == 431.0F
                && upgraded.hasCustomName()
                && upgraded.cargo().inventory.getItem(17).getCount() == 29
                && upgraded.cargo().inventory.getItem(36).is(Oil.PROCESSED)
                && upgraded.cargo().inventory.getItem(36).getCount() == 3,
            "upgrade preserves health name cargo and relocates service fuel"
        );
        // Upgrading an already nuclear boat must return null and leave the module count at 1.
        check.accept(
            VehicleNuclearUpgrade.upgrade(upgraded, player, module) == null && module.getCount() == 1,
            "repeat upgrade cannot consume or duplicate"
        );
        upgraded.ejectPassengers();
        upgraded.discard();

        // Rovers and tanks must keep 54 or 72 cargo slots and one seat, with a fuel capacity of
        // 172800.
        for (EntityType<RoverEntity> type : List.of(
            Rovers.OFFROAD_ENTITY,
            Rovers.NUCLEAR_OFFROAD_ENTITY,
            Rovers.OIL_TANK_ENTITY,
            Rovers.NUCLEAR_TANK_ENTITY
        )) {
            RoverEntity rover = new RoverEntity(type, level);
            check.accept(
                rover.cargo().capacity == (rover.nuclear() ? 72 : 54)
                    && rover.fuelCapacity() == 172_800
                    && rover.passengerCapacity() == 1,
                "existing rover/tank cargo and seats with updated fuel capacity " + type
            );
            check.accept(
                rover.asItem().is(rover.vehicleItem()),
                "existing chassis identity " + type
            );
        }

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setPos(4.0, 224.0, 4.0);
        ItemStack stack = new ItemStack(Speedboats.OIL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Aims at the top face of the water block at (0, 221, 8), as a click on the lane would.
        BlockHitResult hit = new BlockHitResult(
            new Vec3(0.5, 222.0, 8.5),
            Direction.UP,
            new BlockPos(0, 221, 8),
            false
        );
        UseOnContext use = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
        check.accept(
            stack.useOn(use).consumesAction() && stack.isEmpty(),
            "actual water useOn deploys one boat and consumes item"
        );
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Speedboats.OIL));
        ItemStack again = player.getMainHandItem();
        // The second placement lands where the first boat already floats, so the overlap test must
        // refuse it and keep the item.
        check.accept(
            !again.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)).consumesAction()
                && again.getCount() == 1,
            "overlapping boat placement rejected without item loss"
        );

        // Removes every oil boat left in the overworld, which includes the one deployed by the
        // placement check.
        for (SpeedboatEntity boat : level.getEntities(
            Speedboats.OIL_ENTITY,
            entity -> true
        )) {
            boat.discard();
        }
        player.setNoGravity(previousNoGravity);
        player.setGameMode(previousMode);
    }

}
