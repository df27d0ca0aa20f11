/*
 * Runs rover and tank entities through a game started once by Launch.start, checking placement,
 * loading shells and fuel, boarding, fuel burn, cannon fire, damage immunities, packing to item
 * form, the nuclear upgrade and shell lifetime. Each test builds its own VehicleTestWorld, gets
 * vehicles from an item use or from the spawn helper, and then asserts on entity fields, the
 * world's entity list and the stacks it has dropped. Several tests depend on the order of calls:
 * fuel is set before a burn, a rider boards before the upgrade, and a shell is loaded before it is
 * ticked.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.loader.impl.Launch;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoversAndTanksTest {
    /**
     * Runs once before any test so that the registry lookups in item and the Rovers and Oil fields
     * can be used.
     */
    @BeforeAll static void start() { Launch.start(); }

    /**
     * Resolves an item registered under the mod's own namespace, which AstraRifle.id builds from
     * the bare path.
     */
    private static Item item(String path) { return BuiltInRegistries.ITEM.getValue(AstraRifle.id(path)); }

    /**
     * Creates the vehicle at 0,64,0 and adds it to the level, so world.all finds it and
     * interactions happen in a live world; the item-form test instead calls create without adding
     * the entity.
     */
    private static RoverEntity spawn(VehicleTestWorld world, net.minecraft.world.entity.EntityType<RoverEntity> type) {
        RoverEntity rover = type.create(world.level, EntitySpawnReason.COMMAND);
        rover.setPos(0, 64, 0);
        world.level.addFreshEntity(rover);
        return rover;
    }

    /**
     * Follows one tank from its item through loading, fuelling, boarding, one driving tick, one
     * shot and one shell hit, with each step relying on the state the step before it left.
     */
    @Test
    void tankPlacedLoadedFuelledDrivenAndFiredThroughTheStart() {
        // floor() gives the click at 0,63,0 a top face to place on; the water test puts water at
        // that spot instead.
        VehicleTestWorld world = new VehicleTestWorld().floor();
        ServerPlayer player = world.player(0.5, 64, 5, new ItemStack(item("oil_tank")));
        // useOn places the tank on the clicked face and takes the single held item, so the hand is
        // empty afterwards.
        assertEquals(InteractionResult.SUCCESS, player.getMainHandItem().useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))));
        RoverEntity tank = world.all(RoverEntity.class).getFirst();
        assertTrue(tank.tank());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(6000, tank.getMaxHealth(), "tank hull durability from the registered attributes");

        // Three interactions in a row load five shells, fuel from one diesel unit, and then board
        // with an empty hand; only the last one mounts the player, as the vehicle check below
        // shows.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("tank_shell"), 5));
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("diesel_unit")));
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertSame(tank, player.getVehicle());
        assertEquals(5, tank.rounds());
        // From empty, one diesel unit sets fuel to exactly FUEL_PER_UNIT.
        assertEquals(RoverEntity.FUEL_PER_UNIT, tank.fuelTicks());

        // zza is the forward input, set to 1 so that the tick counts as driving and burns fuel.
        player.zza = 1;
        tank.tick();
        assertEquals(RoverEntity.FUEL_PER_UNIT - 1, tank.fuelTicks(), "driving burns one tick of fuel");

        // The second shot on the same tick is refused by the cooldown, so only one round is spent:
        // 5 becomes 4.
        assertTrue(tank.fire(player));
        assertFalse(tank.fire(player), "the cannon cools down after a shot");
        assertEquals(4, tank.rounds());
        TankShellEntity shell = world.all(TankShellEntity.class).getFirst();
        assertSame(player, shell.getOwner());

        // An off-road rover starts at 1500 health (50 below it is 1450 in the damage test), so
        // 1100 means the shell dealt 400.
        RoverEntity target = spawn(world, Rovers.OFFROAD_ENTITY);
        shell.onHit(new EntityHitResult(target));
        assertEquals(1100, target.getHealth(), "a shell deals 400 to what it hits");
        assertTrue(shell.isRemoved());
    }

    @Test
    void drivingFuelRefillsFromTheReserveOnlyOnceTheTankIsEmpty() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity rover = spawn(world, Rovers.OFFROAD_ENTITY);
        // capacity counts the cargo slots, and the slot at index capacity is the fuel reserve
        // placed just after them.
        int reserve = rover.cargo().capacity;
        rover.cargo().inventory.setItem(reserve, new ItemStack(Oil.PROCESSED, 2));

        // With 5 ticks left refuelFromReserve refuses, and both reserve units stay in place.
        rover.setFuelTicks(5);
        assertFalse(rover.refuelFromReserve(), "no unit is spent while fuel remains");
        // Trace: fuel 1 and a burn of 2 runs dry partway, one processed unit is taken and the burn
        // finishes, which leaves FUEL_PER_UNIT - 1 and a reserve that drops from 2 to 1.
        rover.setFuelTicks(1);
        rover.consumeDrivingFuel(2);
        assertEquals(RoverEntity.FUEL_PER_UNIT - 1, rover.fuelTicks(), "a sprint burn spanning empty refills mid-burn");
        assertEquals(1, rover.cargo().inventory.getItem(reserve).getCount());
        // A burn of 3 leaves the fuel unchanged at FUEL_PER_UNIT - 1.
        rover.consumeDrivingFuel(3);
        assertEquals(RoverEntity.FUEL_PER_UNIT - 1, rover.fuelTicks(), "only burns of 1 or 2 count");

        // With diesel in the reserve, the off-road rover's burn of 2 from 1 stops at 0, not below
        // it, and the diesel unit is not taken.
        rover.cargo().inventory.setItem(reserve, new ItemStack(PetroleumProducts.DIESEL_UNIT));
        rover.setFuelTicks(1);
        rover.consumeDrivingFuel(2);
        assertEquals(0, rover.fuelTicks(), "an off-road rover does not take diesel");
        assertEquals(1, rover.cargo().inventory.getItem(reserve).getCount());

        // A freshly spawned tank accepts diesel from its own reserve slot, the one at its capacity
        // index.
        RoverEntity tank = spawn(world, Rovers.OIL_TANK_ENTITY);
        tank.cargo().inventory.setItem(tank.cargo().capacity, new ItemStack(PetroleumProducts.DIESEL_UNIT));
        assertTrue(tank.refuelFromReserve(), "tanks run on diesel");

        RoverEntity nuclear = spawn(world, Rovers.NUCLEAR_OFFROAD_ENTITY);
        // Writing 0 to a nuclear rover reads back as full. Its 72 cargo slots are also why the
        // upgrade test finds the fuel reserve at index 72.
        nuclear.setFuelTicks(0);
        assertEquals(RoverEntity.FUEL_PER_UNIT, nuclear.fuelTicks(), "a nuclear rover is always full");
        assertEquals(72, nuclear.cargo().capacity);
    }

    @Test
    void interactionsCapShellsAtTwelveAndRefuseFuelWhileFuelRemains() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity tank = spawn(world, Rovers.OIL_TANK_ENTITY);
        ServerPlayer player = world.player(1, 64, 0, new ItemStack(Rovers.SHELL, 5));
        // 9 rounds plus 5 offered would pass the cap of 12, so only 3 shells are taken and 2 stay
        // in the hand.
        tank.setRounds(9);
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(12, tank.rounds());
        assertEquals(2, player.getMainHandItem().getCount(), "only what fits is taken");
        // With the magazine full a further load fails. The empty off hand just passes.
        assertEquals(InteractionResult.FAIL, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(InteractionResult.PASS, tank.interact(player, InteractionHand.OFF_HAND, Vec3.ZERO));

        // While 10 fuel ticks remain, diesel is refused with FAIL, and neither the fuel nor the
        // 3-unit stack changes.
        tank.setFuelTicks(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PetroleumProducts.DIESEL_UNIT, 3));
        assertEquals(InteractionResult.FAIL, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(10, tank.fuelTicks());
        assertEquals(3, player.getMainHandItem().getCount());

        // When sneaking with an empty tank and diesel in hand, the use still succeeds but the fuel
        // stays at 0.
        player.setShiftKeyDown(true);
        tank.setFuelTicks(0);
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(0, tank.fuelTicks(), "sneaking opens the storage instead of refuelling");
        player.setShiftKeyDown(false);

        // An empty hand boards the first player. The second is turned away by both interact and
        // startRiding and is left with no vehicle.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.SUCCESS, tank.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        ServerPlayer second = world.player(-1, 64, 0, ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, tank.interact(second, InteractionHand.MAIN_HAND, Vec3.ZERO), "the one seat is taken");
        assertFalse(second.startRiding(tank));
        assertNull(second.getVehicle());
    }

    @Test
    void tanksIgnoreMeleeArrowsAndFireWhileRoversTakeTheHit() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity tank = spawn(world, Rovers.OIL_TANK_ENTITY);
        RoverEntity rover = spawn(world, Rovers.OFFROAD_ENTITY);
        ServerPlayer player = world.player(1, 64, 0, new ItemStack(Items.IRON_SWORD));
        var damage = world.level.damageSources();
        // Melee and arrow damage both return false and leave the health untouched.
        assertFalse(tank.hurtServer(world.level, damage.playerAttack(player), 50));
        assertFalse(tank.hurtServer(world.level, damage.arrow(player, player), 50));
        // The damage type tags come from data; the fire type is handed its tag as the tag loader would.
        Holder.Reference<DamageType> fire = Holder.Reference.createStandAlone(DamageTypes.IN_FIRE);
        // Binding IS_FIRE to the standalone holder is what lets the tank's fire check see this
        // source as fire.
        fire.bindTags(List.of(DamageTypeTags.IS_FIRE));
        assertFalse(tank.hurtServer(world.level, new DamageSource(fire), 50));
        // After three refused hits the health is still the full 6000.
        assertEquals(6000, tank.getHealth());
        // Explosions get through: 6000 - 50 = 5950.
        assertTrue(tank.hurtServer(world.level, damage.explosion(null, null), 50));
        assertEquals(5950, tank.getHealth());
        // The off-road rover has no melee immunity: 1500 - 50 = 1450.
        assertTrue(rover.hurtServer(world.level, damage.playerAttack(player), 50));
        assertEquals(1450, rover.getHealth());

        rover.cargo().inventory.setItem(3, new ItemStack(Items.IRON_INGOT, 4));
        // A 1-point hit from a creative player removes the rover outright. Calling
        // dropFromLootTable afterwards checks that no vehicle item shows up later, so the iron
        // stack from cargo slot 3 stays the only drop.
        player.setGameMode(GameType.CREATIVE);
        assertTrue(rover.hurtServer(world.level, damage.playerAttack(player), 1));
        rover.dropFromLootTable(world.level, damage.generic(), true);
        assertTrue(rover.isRemoved());
        assertEquals(1, world.drops().size(), "a creative removal spills the cargo but drops no vehicle, not even later");
        assertEquals(Items.IRON_INGOT, world.drops().getFirst().getItem());
    }

    @Test
    void itemFormCarriesFuelRoundsCargoAndClampsCooldownAndHealth() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity tank = spawn(world, Rovers.OIL_TANK_ENTITY);
        // Health 0 is set so that the packed stack shows the floor of 1 under VehicleHealth; the
        // -1 default would reveal a missing key.
        tank.setFuelTicks(777);
        tank.setRounds(7);
        tank.setHealth(0);
        tank.cargo().inventory.setItem(0, new ItemStack(Items.STICK));
        // asItem carries fuel, rounds and cargo, and savedFuel and savedRounds read them straight
        // from the stack.
        ItemStack packed = tank.asItem();
        assertEquals(1, packed.get(DataComponents.CUSTOM_DATA).copyTag().getFloatOr("VehicleHealth", -1), "a wrecked tank packs with health 1");
        assertEquals(777, RoverEntity.savedFuel(packed));
        assertEquals(7, RoverEntity.savedRounds(packed));

        // The copy is created but never added to the level; restoreItem alone has to bring back
        // fuel, rounds and cargo.
        RoverEntity copy = Rovers.OIL_TANK_ENTITY.create(world.level, EntitySpawnReason.COMMAND);
        copy.restoreItem(packed);
        assertEquals(777, copy.fuelTicks());
        assertEquals(7, copy.rounds());
        assertEquals(Items.STICK, copy.cargo().inventory.getItem(0).getItem());

        // A hand-built tag with values out of range: cooldown 500 becomes 60, rounds 40 become 12,
        // missing health gives the full 6000, and missing fuel gives 0.
        CompoundTag tag = new CompoundTag();
        tag.putInt("CannonCooldown", 500);
        tag.putInt("TankRounds", 40);
        ItemStack edited = new ItemStack(Rovers.OIL_TANK);
        edited.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        copy.restoreItem(edited);
        assertEquals(60, copy.cooldown());
        assertEquals(12, copy.rounds());
        assertEquals(6000, copy.getHealth(), "no stored health means full health");
        assertEquals(0, copy.fuelTicks());

        // A nuclear tank item with no saved data still reports full fuel.
        assertEquals(RoverEntity.FUEL_PER_UNIT, RoverEntity.savedFuel(new ItemStack(Rovers.NUCLEAR_TANK)));
    }

    @Test
    void nuclearDriveReplacesTheRoverKeepingCargoServiceSlotsAndRider() {
        VehicleTestWorld world = new VehicleTestWorld();
        // Slots 54 and 55 hold fuel and shells, going by where they land after the upgrade, so
        // slot 53 is the last cargo slot.
        RoverEntity rover = spawn(world, Rovers.OFFROAD_ENTITY);
        rover.setPos(3, 64, 3);
        rover.cargo().inventory.setItem(53, new ItemStack(Items.IRON_INGOT, 9));
        rover.cargo().inventory.setItem(54, new ItemStack(Oil.PROCESSED, 2));
        rover.cargo().inventory.setItem(55, new ItemStack(Items.STICK, 3));
        // The tag, the rider and the two drives are set up first so that each can be checked on
        // the replacement entity.
        rover.addTag("convoy");
        ServerPlayer rider = world.player(3, 64, 3, ItemStack.EMPTY);
        rider.startRiding(rover);
        ServerPlayer player = world.player(4, 64, 3, new ItemStack(Rovers.NUCLEAR_DRIVE, 2));

        // upgrade returns null for any item other than the drive.
        assertNull(VehicleNuclearUpgrade.upgrade(rover, player, new ItemStack(Items.STICK)), "only a nuclear drive upgrades");
        // Using the drive removes the old rover and adds a nuclear off-road rover at the same
        // position, which keeps the rider, the tag and the cargo.
        assertEquals(InteractionResult.SUCCESS, rover.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertTrue(rover.isRemoved());
        RoverEntity next = world.all(RoverEntity.class).getFirst();
        assertSame(Rovers.NUCLEAR_OFFROAD_ENTITY, next.getType());
        assertEquals(new Vec3(3, 64, 3), next.position());
        assertSame(next, rider.getVehicle());
        assertTrue(next.entityTags().contains("convoy"));
        assertEquals(9, next.cargo().inventory.getItem(53).getCount());
        // In the 72-slot cargo, index 54 is now a plain cargo slot and starts empty, while fuel
        // and shells move to 72 and 73.
        assertTrue(next.cargo().inventory.getItem(54).isEmpty(), "new cargo slots start empty");
        assertEquals(Oil.PROCESSED, next.cargo().inventory.getItem(72).getItem(), "fuel slot moves after the larger cargo");
        assertEquals(Items.STICK, next.cargo().inventory.getItem(73).getItem(), "shell slot too");
        // One drive is used, 2 becomes 1, and the next use fails because the vehicle is already
        // nuclear.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(InteractionResult.FAIL, next.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO), "already nuclear");

        // migrate turns a packed oil tank stack into the nuclear tank item.
        ItemStack migrated = VehicleNuclearUpgrade.migrate(new RoverEntity(Rovers.OIL_TANK_ENTITY, world.level).asItem(), true);
        assertTrue(migrated.is(Rovers.NUCLEAR_TANK));
    }

    @Test
    void pickaxeRecoversATankDespiteItsMeleeImmunity() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity tank = spawn(world, Rovers.OIL_TANK_ENTITY);
        tank.setFuelTicks(500);
        tank.cargo().inventory.setItem(10, new ItemStack(Items.IRON_INGOT, 4));
        ServerPlayer player = world.player(2, 64, 0, new ItemStack(Items.IRON_PICKAXE));
        // A pickaxe hit reports false, as melee on a tank does, yet it still removes the tank and
        // drops it.
        assertFalse(tank.hurtServer(world.level, world.level.damageSources().playerAttack(player), 10));
        assertTrue(tank.isRemoved());
        // The chassis keeps its fuel of 500 but has no CONTAINER component. The cargo falls as its
        // own stack, which makes 2 drops in all.
        ItemStack chassis = world.drops().stream().filter(s -> s.is(Rovers.OIL_TANK)).findFirst().orElseThrow();
        assertEquals(500, RoverEntity.savedFuel(chassis));
        assertFalse(chassis.has(DataComponents.CONTAINER));
        assertEquals(2, world.drops().size());
    }

    @Test
    void placementOnWaterAndShellLifetime() {
        VehicleTestWorld world = new VehicleTestWorld();
        // Water at 0,63,0 takes a placement on its top, and the rover ends up at y 63.
        world.level.setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.WATER.defaultBlockState());
        ServerPlayer player = world.player(0.5, 64, 3, new ItemStack(Rovers.OFFROAD));
        assertEquals(InteractionResult.SUCCESS, Rovers.OFFROAD.useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))), "rovers may be put on water");
        assertEquals(63, world.all(RoverEntity.class).getFirst().getY());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Rovers.OFFROAD));
        // A click at 5,70,5 fails to place a rover.
        assertEquals(InteractionResult.FAIL, Rovers.OFFROAD.useOn(VehicleTestWorld.clickTop(player, new BlockPos(5, 70, 5))), "not in the air");

        // A saved shell lives at most 120 more ticks.
        TankShellEntity shell = new TankShellEntity(Rovers.SHELL_ENTITY, world.level);
        CompoundTag tag = new CompoundTag();
        // 500 is stored, but the loaded shell survives only 119 ticks and is removed on the 120th.
        tag.putInt("ShellLifetime", 500);
        shell.load(TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        for (int i = 0; i < 119; i++) shell.tick();
        assertFalse(shell.isRemoved());
        shell.tick();
        assertTrue(shell.isRemoved());

        // Without TNT explosions a hit still deals its damage.
        world.level.getGameRules().set(GameRules.TNT_EXPLODES, false, world.server);
        // The target is never added to the level, yet it still takes the 400 damage.
        RoverEntity target = new RoverEntity(Rovers.OFFROAD_ENTITY, world.level);
        TankShellEntity second = new TankShellEntity(Rovers.SHELL_ENTITY, world.level);
        second.onHit(new EntityHitResult(target));
        assertEquals(1100, target.getHealth());
        assertTrue(second.isRemoved());
        // A fresh shell saves a lifetime of 120, the same limit a loaded one is held to.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, null);
        new TankShellEntity(Rovers.SHELL_ENTITY, world.level).saveWithoutId(out);
        assertEquals(120, out.buildResult().getIntOr("ShellLifetime", 0));
    }
}
