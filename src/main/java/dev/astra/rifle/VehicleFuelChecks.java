/*
 * Checks fuel rules for four rovers and two speedboats through one survival fixture player and one
 * cargo menu per vehicle, reporting each result to the check callback. Tanks run on DIESEL_UNIT
 * and the others on PROCESSED oil, and the other item serves as wrong fuel. The fuel service slot
 * sits at index cargo.capacity, just after the cargo area, in both the menu and the cargo
 * inventory. Nuclear types only verify that reserves are never burned, while fuelled types walk
 * through shift transfer, the service button, hand refuelling, tick consumption across unit
 * boundaries and exhaustion. Every type then goes through NBT, item packing, client menu data and
 * pickaxe recovery.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class VehicleFuelChecks {
    private VehicleFuelChecks() { }

    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel world = server.overworld();
        world.getChunk(0, 0);
        Player player = new Player(world, new GameProfile(UUID.randomUUID(), "FuelFixture")) {
            @Override public GameType gameMode() {
                return GameType.SURVIVAL;
            }
        };
        for (EntityType<? extends RoverEntity> type : List.of(Rovers.OFFROAD_ENTITY,
                Rovers.NUCLEAR_OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY,
                Rovers.NUCLEAR_TANK_ENTITY, Speedboats.OIL_ENTITY, Speedboats.NUCLEAR_ENTITY)) {
            RoverEntity vehicle = type.create(world, EntitySpawnReason.COMMAND);
            vehicle.setPos(0.0, 230.0, 0.0);
            player.setPos(0.0, 230.0, 1.0);
            // Clears riding and inventory state left over from the previous vehicle type.
            player.stopRiding();
            player.getInventory().clearContent();
            VehicleCargo cargo = vehicle.cargo();
            VehicleCargoHandler menu = new VehicleCargoHandler(1, player.getInventory(), vehicle);
            Item fuel = vehicle.tank() ? PetroleumProducts.DIESEL_UNIT : Oil.PROCESSED;
            Item wrong = vehicle.tank() ? Oil.PROCESSED : PetroleumProducts.DIESEL_UNIT;
            // Full tank in ticks, since fuelTicks is compared against it: 108000 for speedboats
            // and 172800 for every other type.
            int expected = vehicle instanceof SpeedboatEntity ? 108000 : 172800;
            check.accept(vehicle.fuelCapacity() == expected, "ninefold driving duration " + type);
            // Menu slot cargo.capacity is the fuel service slot, and it must accept a full stack
            // of 64.
            check.accept(menu.getSlot(cargo.capacity).getMaxStackSize() == 64,
                    "fuel service slot holds sixty-four " + type);
            // Only the matching fuel may enter, and only on non-nuclear types; GASOLINE is
            // rejected for all types.
            check.accept(!menu.getSlot(cargo.capacity).mayPlace(new ItemStack(wrong))
                            && !menu.getSlot(cargo.capacity).mayPlace(new ItemStack(Oil.GASOLINE)),
                    "wrong diesel/gasoline and old gasoline cannot enter fuel service " + type);
            check.accept(menu.getSlot(cargo.capacity).mayPlace(new ItemStack(fuel)) == !vehicle.nuclear(),
                    "fuel service eligibility matches chassis and propulsion " + type);
            // Nuclear vehicles must still read full ticks after driving, with both refuel and
            // button 0 refused and all 64 reserves untouched.
            if (vehicle.nuclear()) {
                cargo.inventory.setItem(cargo.capacity, new ItemStack(fuel, 64));
                vehicle.consumeDrivingFuel(2);
                check.accept(!vehicle.refuelFromReserve() && !menu.clickMenuButton(player, 0)
                                && cargo.inventory.getItem(cargo.capacity).getCount() == 64
                                && vehicle.fuelTicks() == expected,
                        "nuclear propulsion never consumes reserve fuel " + type);
            } else {
                // Shift-moving 64 units from inventory slot 9 must place the whole stack in the
                // service slot; a count of 64 there shows none was burned.
                player.getInventory().setItem(9, new ItemStack(fuel, 64));
                check.accept(!menu.quickMoveStack(player, menu.vehicleSlots).isEmpty()
                                && player.getInventory().getItem(9).isEmpty()
                                && cargo.inventory.getItem(cargo.capacity).getCount() == 64,
                        "shift transfer stores one full reserve stack without burning it " + type);
                // Button 0 opens one unit into the tank, filling it to expected and leaving 63.
                check.accept(menu.clickMenuButton(player, 0) && vehicle.fuelTicks() == expected
                                && cargo.inventory.getItem(cargo.capacity).getCount() == 63,
                        "manual service opens exactly one unit " + type);
                // With 9150 ticks still left, the button must refuse rather than overwrite the
                // partial unit.
                vehicle.setFuelTicks(9150);
                check.accept(!menu.clickMenuButton(player, 0) && vehicle.fuelTicks() == 9150
                                && cargo.inventory.getItem(cargo.capacity).getCount() == 63,
                        "partial unit is retained and cannot be overwritten " + type);
                // Hand refuel follows the same rule: refused at 9150 ticks, then at 0 ticks
                // exactly one of the 4 held units is used and the tank fills.
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(fuel, 4));
                vehicle.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
                check.accept(player.getMainHandItem().getCount() == 4 && vehicle.fuelTicks() == 9150,
                        "hand refuel cannot waste partial remaining fuel " + type);
                vehicle.setFuelTicks(0);
                vehicle.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
                check.accept(player.getMainHandItem().getCount() == 3 && vehicle.fuelTicks() == expected,
                        "hand refuel consumes exactly one matching unit " + type);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wrong, 4));
                vehicle.setFuelTicks(0);
                vehicle.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
                player.stopRiding();
                check.accept(player.getMainHandItem().getCount() == 4 && vehicle.fuelTicks() == 0,
                        "wrong hand fuel never powers this chassis " + type);
                // Worked carry: 1 tick minus 2 leaves a deficit of 1, so one reserve unit opens;
                // the tank ends at expected - 1 and the reserve drops from 63 to 62.
                vehicle.setFuelTicks(1);
                vehicle.consumeDrivingFuel(2);
                check.accept(vehicle.fuelTicks() == expected - 1
                                && cargo.inventory.getItem(cargo.capacity).getCount() == 62,
                        "sprint consumption carries exactly across one unit boundary " + type);
                // Automatic refuel draws only from the service slot and only the matching item.
                // Wrong fuel there and correct fuel in cargo slot 0 must both stay at 64, and the
                // tank stays empty.
                cargo.inventory.setItem(cargo.capacity, new ItemStack(wrong, 64));
                cargo.inventory.setItem(0, new ItemStack(fuel, 64));
                vehicle.setFuelTicks(0);
                vehicle.consumeDrivingFuel(1);
                check.accept(vehicle.fuelTicks() == 0 && cargo.inventory.getItem(cargo.capacity).getCount() == 64
                                && cargo.inventory.getItem(0).getCount() == 64,
                        "automatic refuel ignores wrong service fuel and correct cargo fuel " + type);
                cargo.inventory.setItem(cargo.capacity, new ItemStack(fuel, 64));
                boolean exact = true;
                // Each pass empties the tank and burns one tick, so a unit must open every time:
                // the tank reads expected - 1 and the reserve counts down 63, 62, ... 0 over 64
                // passes. A 65th burn with no reserve must leave 0 ticks.
                for (int remaining = 63; remaining >= 0; remaining--) {
                    vehicle.setFuelTicks(0);
                    vehicle.consumeDrivingFuel(1);
                    exact &= vehicle.fuelTicks() == expected - 1
                            && cargo.inventory.getItem(cargo.capacity).getCount() == remaining;
                }
                vehicle.setFuelTicks(0);
                vehicle.consumeDrivingFuel(1);
                check.accept(exact && vehicle.fuelTicks() == 0,
                        "all sixty-four reserves are consumed one at a time and exhaustion stops engine " + type);
            }
            // Saved with 9150 ticks and a full reserve: fuelled copies must keep 9150, while
            // nuclear copies load at full capacity. The item packing step then restores into the
            // same copy and must give the same result.
            vehicle.setFuelTicks(9150);
            cargo.inventory.setItem(cargo.capacity, new ItemStack(fuel, 64));
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            vehicle.saveWithoutId(output);
            RoverEntity copy = type.create(world, EntitySpawnReason.COMMAND);
            copy.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), output.buildResult()));
            check.accept(copy.fuelTicks() == (vehicle.nuclear() ? expected : 9150)
                            && copy.cargo().inventory.getItem(copy.cargo().capacity).getCount() == 64,
                    "legacy remaining ticks and full reserve survive native NBT roundtrip " + type);
            copy.restoreItem(vehicle.asItem());
            check.accept(copy.fuelTicks() == (vehicle.nuclear() ? expected : 9150)
                            && copy.cargo().inventory.getItem(copy.cargo().capacity).getCount() == 64,
                    "chassis packing preserves new duration and reserve inventory " + type);
            vehicle.setFuelTicks(expected);
            // Built without an entity; the check expects fuel() and fuelCapacity() to be rebuilt
            // purely from the data slots set below.
            VehicleCargoHandler clientMenu = new VehicleCargoHandler(2, player.getInventory(), menu.rows);
            int current = vehicle.fuelTicks();
            // Data slots carry shorts, so each value is split: the low 16 bits go into slots 0 and
            // 1 and the high bits into slots 4 and 5. For 172800 the low half is 41728, sent as
            // the negative short -23808, and the high half is 2. The menu must reassemble 2 ×
            // 65536 + 41728 = 172800.
            clientMenu.setData(0, (short) current);
            clientMenu.setData(1, (short) expected);
            clientMenu.setData(4, (short) (current >>> 16));
            clientMenu.setData(5, (short) (expected >>> 16));
            check.accept(clientMenu.fuel() == current && clientMenu.fuelCapacity() == expected,
                    "signed-short menu transport retains fuel above 65535 ticks " + type);

            // Cargo is cleared and the service slot refilled, so recovery is judged on exactly 64
            // fuel units.
            cargo.inventory.clearContent();
            cargo.inventory.setItem(cargo.capacity, new ItemStack(fuel, 64));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WOODEN_PICKAXE));
            List<ItemEntity> before = world.getEntitiesOfClass(ItemEntity.class, vehicle.getBoundingBox().inflate(3.0));
            // Recovery is called directly here, and all of its output is expected as new drops
            // near the vehicle: all 64 fuel units and exactly one vehicle item with no container
            // contents.
            boolean recovered = VehicleRecovery.recover(player, vehicle);
            List<ItemEntity> drops = world.getEntitiesOfClass(ItemEntity.class, vehicle.getBoundingBox().inflate(3.0),
                    e -> !before.contains(e));
            check.accept(recovered && vehicle.isRemoved()
                            && drops.stream().filter(e -> e.getItem().is(fuel)).mapToInt(e -> e.getItem().getCount()).sum() == 64
                            && drops.stream().filter(e -> e.getItem().is(vehicle.vehicleItem())).mapToInt(e -> e.getItem().getCount()).sum() == 1
                            && drops.stream().filter(e -> e.getItem().is(vehicle.vehicleItem())).allMatch(e -> !e.getItem().has(DataComponents.CONTAINER)),
                    "pickaxe recovery spills all reserve fuel and leaves empty chassis " + type);
            // New drops and the unspawned copy are discarded so the next type starts with a clean
            // area.
            drops.forEach(Entity::discard);
            copy.discard();
        }
        player.getInventory().clearContent();
    }
}
