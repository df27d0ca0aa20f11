/*
 * Drives the vehicle cargo system on a live server world: for each of five vehicle entity types it
 * builds a cargo menu for one shared survival-mode fixture player. Each expectation goes to the
 * check callback as a pass flag plus a description. The steps reuse the same entity, menu and
 * player in a fixed order, so later checks rely on earlier ones. The 32 named diamonds moved into
 * slot 0 are the ones later expected in the packed item and as loose drops, and the gold placed in
 * the last slot is the stack later extracted.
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
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel world = server.overworld();
        // Loads the origin chunk, since every vehicle and the player are placed around x 0, z 0.
        world.getChunk(0, 0);
        // gameMode is pinned to SURVIVAL so any code that asks for the player's mode sees
        // survival; this one player instance is reused across all vehicle types.
        Player player = new Player(world, new GameProfile(UUID.randomUUID(), "CargoFixture")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
        };
        for (EntityType<? extends LivingEntity> type : List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_TANK_ENTITY)) {
            LivingEntity entity = type.create(world, EntitySpawnReason.COMMAND);
            entity.setPos(0.0, 230.0, 0.0);
            // One block away on z keeps the menu valid; moving to x 100, z 100 further down is
            // what makes it invalid.
            player.setPos(0.0, 230.0, 1.0);
            VehicleCargo cargo = ((CargoCarrier) (Object) entity).cargo();
            // Bicycles expect 27 cargo slots, nuclear rovers 72 and other rovers 54; indices
            // expected and expected + 1 are the rover service slots for fuel and shells, just
            // after the cargo area.
            int expected = entity instanceof BicycleEntity ? 27 : ((RoverEntity) entity).nuclear() ? 72 : 54;
            VehicleCargoHandler menu = new VehicleCargoHandler(1, player.getInventory(), entity);
            check.accept(cargo.capacity == expected && menu.capacity == expected,
                    "cargo capacity is exactly " + expected + " for " + type);
            player.getInventory().clearContent();
            ItemStack named = new ItemStack(Items.DIAMOND, 32);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Stored cargo"));
            player.getInventory().setItem(9, named);
            // The check expects menu slot vehicleSlots to be backed by player inventory slot 9, so
            // a shift-move from it must put all 32 diamonds into cargo slot 0 and leave slot 9
            // empty.
            check.accept(!menu.quickMoveStack(player, menu.vehicleSlots).isEmpty()
                            && cargo.inventory.getItem(0).getCount() == 32
                            && player.getInventory().getItem(9).isEmpty(),
                    "native shift transfer moves named stack into cargo " + type);
            cargo.inventory.setItem(expected - 1, new ItemStack(Items.GOLD_INGOT, 64));
            if (entity instanceof RoverEntity rover) {
                cargo.inventory.setItem(expected, new ItemStack(rover.fuelItem(), 3));
                cargo.inventory.setItem(expected + 1, new ItemStack(Rovers.SHELL, 20));
                if (!rover.nuclear()) {
                    // With an empty tank, button 0 must open exactly one unit from the fuel
                    // service slot: 3 becomes 2 and fuelTicks reaches fuelCapacity. A second press
                    // on the full tank must fail and leave 2.
                    rover.setFuelTicks(0);
                    check.accept(menu.clickMenuButton(player, 0) && rover.fuelTicks() == rover.fuelCapacity()
                                    && cargo.inventory.getItem(expected).getCount() == 2,
                            "cargo refuel button fills oil vehicle with exactly one gasoline " + type);
                    check.accept(!menu.clickMenuButton(player, 0)
                                    && cargo.inventory.getItem(expected).getCount() == 2,
                            "full fuel tank service rejects duplicate consumption " + type);
                } else {
                    // Nuclear rovers must refuse button 0 and keep all 3 fuel items.
                    check.accept(!menu.clickMenuButton(player, 0)
                                    && cargo.inventory.getItem(expected).getCount() == 3,
                            "nuclear cargo service never consumes gasoline " + type);
                }
                if (rover.tank()) {
                    // Button 1 loads ammunition: from 20 shells, 12 go in as rounds and 8 stay in
                    // the slot. Pressing again with a full magazine must fail without taking
                    // shells, and non-tank rovers must refuse the button outright.
                    check.accept(menu.clickMenuButton(player, 1) && rover.rounds() == 12
                                    && cargo.inventory.getItem(expected + 1).getCount() == 8,
                            "cargo ammo button loads twelve and retains overflow " + type);
                    check.accept(!menu.clickMenuButton(player, 1)
                                    && cargo.inventory.getItem(expected + 1).getCount() == 8,
                            "full magazine service does not waste shells " + type);
                } else check.accept(!menu.clickMenuButton(player, 1), "rover cannot load tank ammunition");
            }
            // Packs the live vehicle into an item and restores it into a fresh, unspawned entity
            // of the same type. The restored cargo must keep the named diamond stack in slot 0 and
            // the 64 gold in the last slot.
            ItemStack packed = entity instanceof RoverEntity rover ? rover.asItem() : ((BicycleEntity) entity).asItem();
            LivingEntity copy = type.create(world, EntitySpawnReason.COMMAND);
            if (copy instanceof RoverEntity rover) rover.restoreItem(packed); else ((BicycleEntity) copy).restoreItem(packed);
            VehicleCargo restored = ((CargoCarrier) (Object) copy).cargo();
            check.accept(restored.inventory.getItem(0).getCount() == 32
                            && Component.literal("Stored cargo").equals(restored.inventory.getItem(0).get(DataComponents.CUSTOM_NAME))
                            && restored.inventory.getItem(expected - 1).getCount() == 64,
                    "item packing retains first/last cargo slots and custom name " + type);
            // Native save/load round trip into the same copy, with problems discarded; only the
            // last cargo slot is checked afterwards.
            TagValueOutput nbt = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            entity.saveWithoutId(nbt);
            copy.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), nbt.buildResult()));
            check.accept(((CargoCarrier) (Object) copy).cargo().inventory.getItem(expected - 1).getCount() == 64,
                    "entity native NBT retains final cargo slot " + type);
            // Menu index expected - 1 is the last cargo slot. The player inventory is empty after
            // the earlier diamond transfer, so all 64 gold must arrive there.
            check.accept(!menu.quickMoveStack(player, expected - 1).isEmpty()
                            && cargo.inventory.getItem(expected - 1).isEmpty()
                            && player.getInventory().countItem(Items.GOLD_INGOT) == 64,
                    "cargo shift extraction is lossless " + type);
            // From 100 blocks away the menu must become invalid, and both service and transfer
            // must do nothing.
            player.setPos(100.0, 230.0, 100.0);
            check.accept(!menu.stillValid(player) && !menu.clickMenuButton(player, 0)
                            && menu.quickMoveStack(player, 0).isEmpty(),
                    "distant player cannot transfer or service cargo " + type);
            player.setPos(0.0, 230.0, 1.0);
            player.getInventory().clearContent();
            player.setShiftKeyDown(true);
            // Snapshot of item entities already within 3 blocks, so the loop below counts only
            // drops created by the attack.
            List<ItemEntity> dropsBefore = world.getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(3.0), drop -> true);
            player.setShiftKeyDown(false);
            // A fresh player's selected hotbar slot is 0, so the attack is made with this pickaxe.
            player.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            player.attack(entity);
            ItemStack recovered = ItemStack.EMPTY;
            int recoveredCount = 0;
            // The recovered vehicle item may end up in the player's inventory or as a drop, so
            // both are scanned and their counts summed. Exactly one is expected, and it must carry
            // no container contents.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.getItem() instanceof RoverItem || stack.getItem() instanceof BicycleItem) {
                    recovered = stack;
                    recoveredCount += stack.getCount();
                }
            }
            int looseDiamonds = 0;
            for (ItemEntity drop : world.getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(3.0), item -> !dropsBefore.contains(item))) {
                ItemStack stack = drop.getItem();
                if (stack.getItem() instanceof RoverItem || stack.getItem() instanceof BicycleItem) {
                    recovered = stack;
                    recoveredCount += stack.getCount();
                } else if (stack.is(Items.DIAMOND)) looseDiamonds += stack.getCount();
                // Each new drop is discarded after counting so it cannot show up in the next
                // vehicle type's scan.
                drop.discard();
            }
            // Restoring the recovered item into the copy shows that it carries an empty cargo,
            // while the 32 diamonds must have spilled as loose items.
            if (copy instanceof RoverEntity rover) rover.restoreItem(recovered); else ((BicycleEntity) copy).restoreItem(recovered);
            check.accept(entity.isRemoved() && recoveredCount == 1 && !recovered.has(DataComponents.CONTAINER)
                            && ((CargoCarrier) (Object) copy).cargo().inventory.isEmpty()
                            && looseDiamonds == 32,
                    "actual pickaxe recovery creates one empty vehicle and spills cargo " + type);
            player.setShiftKeyDown(false);
            // Once the vehicle is discarded, the old menu must reject further transfers.
            entity.discard();
            check.accept(!menu.stillValid(player) && menu.quickMoveStack(player, 0).isEmpty(),
                    "removed vehicle rejects stale container transfers " + type);
            copy.discard();
        }
    }
}
