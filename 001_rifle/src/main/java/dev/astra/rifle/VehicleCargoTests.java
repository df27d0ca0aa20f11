/*
 * Checks the cargo behaviour of each vehicle type on the live overworld, reporting every check to
 * the callback as a pass flag with a description. For each type it creates a vehicle with a
 * survival player one block away. It then takes one VehicleCargoHandler menu through a set
 * sequence: shift transfers, the fuel and ammo service buttons, packing to an item and restoring,
 * an NBT round trip, a range check, pickaxe recovery and removal. The vehicle, menu, cargo and
 * player carry over from step to step, so later checks depend on earlier ones (the 32 stored
 * diamonds, the 64 gold in the last slot).
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class VehicleCargoTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> c) {
        ServerLevel level = server.overworld();
        // Loads the origin chunk, where every vehicle and the player are placed.
        level.getChunk(0, 0);
        // The anonymous subclass reports survival mode, so the code under test sees a non-creative
        // player for every check.
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "CargoFixture")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
        };
        List<EntityType<?>> rovers = List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY,
                Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_TANK_ENTITY);
        for (EntityType<?> type : rovers) {
            LivingEntity vehicle = (LivingEntity) type.create(level, EntitySpawnReason.COMMAND);
            // The player stands one block from the vehicle so the menu treats it as in range. Step
            // 94 moves the player away to break that.
            vehicle.setPos(0.0, 230.0, 0.0); player.setPos(0.0, 230.0, 1.0);
            VehicleCargo cargo = ((CargoCarrier) vehicle).cargo();
            // Expected capacity is 27 for the bicycle, 72 for nuclear rovers and 54 for other
            // rovers. For example, OIL_TANK_ENTITY is cast to RoverEntity, is not nuclear, and so
            // gets 54.
            int size = vehicle instanceof BicycleEntity ? 27
                    : ((RoverEntity) vehicle).nuclear() ? 72 : 54;
            // Both the cargo and the menu opened on it must report the same capacity.
            VehicleCargoHandler menu = new VehicleCargoHandler(1, player.getInventory(), vehicle);
            c.accept(cargo.capacity == size && menu.capacity == size, "cargo capacity is exactly " + size + " for " + type);

            player.getInventory().clearContent();
            ItemStack stored = new ItemStack(Items.DIAMOND, 32);
            stored.set(DataComponents.CUSTOM_NAME, Component.literal("Stored cargo"));
            // Slot 9 is the first main-inventory slot after the nine hotbar slots. The shift move
            // called with menu.vehicleSlots must empty that slot and place all 32 named diamonds
            // in cargo slot 0.
            player.getInventory().setItem(9, stored);
            c.accept(!menu.quickMoveStack(player, menu.vehicleSlots).isEmpty()
                    && cargo.inventory.getItem(0).getCount() == 32 && player.getInventory().getItem(9).isEmpty(),
                    "native shift transfer moves named stack into cargo " + type);
            // Fills the last cargo slot so the packing, NBT and extraction checks can confirm that
            // the end of the range survives.
            cargo.inventory.setItem(size - 1, new ItemStack(Items.GOLD_INGOT, 64));

            // Rover cargo has two service slots just past its capacity. Index size holds the
            // gasoline and size + 1 holds the shells.
            if (vehicle instanceof RoverEntity rover) {
                cargo.inventory.setItem(size, new ItemStack(Oil.GASOLINE, 3));
                cargo.inventory.setItem(size + 1, new ItemStack(Rovers.SHELL, 20));
                if (!rover.nuclear()) {
                    // Fuel is dropped to 10 so button 0 has to refuel. The test expects 19200 fuel
                    // ticks afterwards and the gasoline count to drop from 3 to 2. A second press
                    // must fail and leave 2.
                    rover.setFuelTicks(10);
                    c.accept(menu.clickMenuButton(player, 0) && rover.fuelTicks() == 19200
                            && cargo.inventory.getItem(size).getCount() == 2, "cargo refuel button fills oil vehicle with exactly one gasoline " + type);
                    c.accept(!menu.clickMenuButton(player, 0) && cargo.inventory.getItem(size).getCount() == 2,
                            "full fuel tank service rejects duplicate consumption " + type);
                } else {
                    // Button 0 must refuse on nuclear rovers and leave all 3 gasoline in place.
                    c.accept(!menu.clickMenuButton(player, 0) && cargo.inventory.getItem(size).getCount() == 3,
                            "nuclear cargo service never consumes gasoline " + type);
                }
                // From 20 shells, button 1 must load 12 rounds and leave 8. A repeat press on the
                // full magazine must fail and keep the 8.
                if (rover.tank()) {
                    c.accept(menu.clickMenuButton(player, 1) && rover.rounds() == 12
                            && cargo.inventory.getItem(size + 1).getCount() == 8, "cargo ammo button loads twelve and retains overflow " + type);
                    c.accept(!menu.clickMenuButton(player, 1) && cargo.inventory.getItem(size + 1).getCount() == 8,
                            "full magazine service does not waste shells " + type);
                } else {
                    c.accept(!menu.clickMenuButton(player, 1), "rover cannot load tank ammunition");
                }
            }

            // Packs the vehicle into an item and restores that item onto a fresh entity of the
            // same type. The restored cargo must keep slot 0 (32 diamonds with their custom name)
            // and the 64 gold in the last slot.
            ItemStack packed = vehicle instanceof RoverEntity rover ? rover.asItem()
                    : ((BicycleEntity) vehicle).asItem();
            LivingEntity replacement = (LivingEntity) type.create(level, EntitySpawnReason.COMMAND);
            if (replacement instanceof RoverEntity rover) rover.restoreItem(packed);
            else ((BicycleEntity) replacement).restoreItem(packed);
            VehicleCargo restored = ((CargoCarrier) replacement).cargo();
            c.accept(restored.inventory.getItem(0).getCount() == 32
                    && Component.literal("Stored cargo").equals(restored.inventory.getItem(0).get(DataComponents.CUSTOM_NAME))
                    && restored.inventory.getItem(size - 1).getCount() == 64, "item packing retains first/last cargo slots and custom name " + type);

            // Saves the original vehicle through entity NBT and loads the result into the
            // replacement, overwriting what restoreItem put there. The last cargo slot is checked
            // again.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            vehicle.saveWithoutId(output);
            replacement.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            c.accept(((CargoCarrier) replacement).cargo().inventory.getItem(size - 1).getCount() == 64,
                    "entity native NBT retains final cargo slot " + type);

            // Shift-moving menu slot size - 1 must empty the last cargo slot and put all 64 gold
            // into the player inventory. This leaves only the diamonds in cargo for the recovery
            // check.
            c.accept(!menu.quickMoveStack(player, size - 1).isEmpty() && cargo.inventory.getItem(size - 1).isEmpty()
                    && player.getInventory().countItem(Items.GOLD_INGOT) == 64, "cargo shift extraction is lossless " + type);
            // At 100 blocks away, the test expects stillValid to fail, button 0 to be refused and
            // quickMoveStack to return an empty stack. The player is then moved back beside the
            // vehicle.
            player.setPos(100.0, 230.0, 100.0);
            c.accept(!menu.stillValid(player) && !menu.clickMenuButton(player, 0)
                    && menu.quickMoveStack(player, 0).isEmpty(), "distant player cannot transfer or service cargo " + type);
            player.setPos(0.0, 230.0, 1.0);

            player.getInventory().clearContent();
            player.setShiftKeyDown(true);
            // Takes a snapshot of the item entities already near the vehicle, so only the drops
            // caused by the attack below are counted.
            List<ItemEntity> before = level.getEntitiesOfClass(ItemEntity.class, vehicle.getBoundingBox().inflate(3.0), __ -> true);
            player.setShiftKeyDown(false);
            player.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            // Attacks with a wooden pickaxe in hotbar slot 0. A vehicle item can end up in the
            // inventory or on the ground, so the two loops below count both.
            player.attack(vehicle);
            ItemStack item = ItemStack.EMPTY;
            int vehicleItems = 0;
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack candidate = player.getInventory().getItem(slot);
                if (candidate.getItem() instanceof RoverItem || candidate.getItem() instanceof BicycleItem) {
                    item = candidate;
                    vehicleItems += candidate.getCount();
                }
            }
            int diamonds = 0;
            // Each new drop is counted and then discarded, so the next vehicle type's snapshot
            // does not see it.
            for (ItemEntity dropped : level.getEntitiesOfClass(ItemEntity.class, vehicle.getBoundingBox().inflate(3.0), drop -> !before.contains(drop))) {
                ItemStack stack = dropped.getItem();
                if (stack.getItem() instanceof RoverItem || stack.getItem() instanceof BicycleItem) {
                    item = stack;
                    vehicleItems += stack.getCount();
                } else if (stack.is(Items.DIAMOND)) diamonds += stack.getCount();
                dropped.discard();
            }
            // Restores the recovered item onto the replacement. Expected result: the vehicle is
            // removed, exactly one vehicle item exists with no CONTAINER component, the
            // replacement's cargo is empty, and the 32 diamonds were spilled.
            if (replacement instanceof RoverEntity rover) rover.restoreItem(item);
            else ((BicycleEntity) replacement).restoreItem(item);
            c.accept(vehicle.isRemoved() && vehicleItems == 1 && !item.has(DataComponents.CONTAINER)
                    && ((CargoCarrier) replacement).cargo().inventory.isEmpty() && diamonds == 32,
                    "actual pickaxe recovery creates one empty vehicle and spills cargo " + type);
            player.setShiftKeyDown(false);

            // After the vehicle is discarded, the still-open menu must refuse both the validity
            // check and a transfer.
            vehicle.discard();
            c.accept(!menu.stillValid(player) && menu.quickMoveStack(player, 0).isEmpty(),
                    "removed vehicle rejects stale container transfers " + type);
            // Discarding the replacement leaves no test entities behind before the next type runs.
            replacement.discard();
        }
    }
}
