/*
 * Tests speedboats: placement, boarding by two players, fuelling, speed caps, floating and land
 * physics, renderer state, the nuclear cargo upgrade and build rights. afloat spawns a boat at
 * 0.5,63.5,0.5, which is in water only in worlds built with water(63, 4); dry worlds use the same
 * spot to test a boat out of water. Most assertions compare speeds and counts with a tolerance of
 * 1e-9 or exactly.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpeedboatsTest {
    @BeforeAll static void start() { Launch.start(); }

    private static SpeedboatEntity afloat(VehicleTestWorld world, boolean nuclear) {
        // Picks the nuclear or oil entity type and adds the boat to the level, so world.all and
        // riding work on it.
        SpeedboatEntity boat = (nuclear ? Speedboats.NUCLEAR_ENTITY : Speedboats.OIL_ENTITY).create(world.level, EntitySpawnReason.COMMAND);
        boat.setPos(0.5, 63.5, 0.5);
        world.level.addFreshEntity(boat);
        return boat;
    }

    @Test
    void speedboatPlacedOnWaterBoardedByTwoFuelledAndDrivenThroughTheStart() {
        // The water built here gives the click at 0,63,0 a surface to place the boat on.
        VehicleTestWorld world = new VehicleTestWorld().water(63, 4);
        Item item = BuiltInRegistries.ITEM.getValue(AstraRifle.id("oil_speedboat"));
        ServerPlayer driver = world.player(0.5, 64, 4, new ItemStack(item));
        assertEquals(InteractionResult.SUCCESS, driver.getMainHandItem().useOn(VehicleTestWorld.clickTop(driver, new BlockPos(0, 63, 0))));
        SpeedboatEntity boat = world.all(SpeedboatEntity.class).getFirst();
        assertTrue(driver.getMainHandItem().isEmpty());
        assertEquals(800, boat.getMaxHealth());

        // One processed unit fills the tank to FUEL_PER_UNIT and empties the hand, so the second
        // interaction boards the driver.
        driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.PROCESSED));
        assertEquals(InteractionResult.SUCCESS, boat.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(SpeedboatEntity.FUEL_PER_UNIT, boat.fuelTicks(), "one unit fills the 90-minute tank");
        assertEquals(InteractionResult.SUCCESS, boat.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO));
        ServerPlayer passenger = world.player(1, 64, 4, ItemStack.EMPTY);
        // A passenger takes the second seat, and a third player is turned away with PASS. The
        // first to board stays the controlling passenger.
        assertEquals(InteractionResult.SUCCESS, boat.interact(passenger, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(InteractionResult.PASS, boat.interact(world.player(2, 64, 4, ItemStack.EMPTY), InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertSame(driver, boat.getControllingPassenger());
        assertSame(boat, passenger.getVehicle());

        // From rest, one forward travel step gives a horizontal speed of exactly 0.035.
        boat.travel(new Vec3(0, 0, 1));
        assertEquals(0.035, boat.getDeltaMovement().horizontalDistance(), 1e-9, "oil boats gain at most 0.035 a tick");
    }

    @Test
    void speedCapsDependOnWaterReverseBoostAndDrive() {
        VehicleTestWorld world = new VehicleTestWorld();
        SpeedboatEntity oil = afloat(world, false), nuclear = afloat(world, true);
        ServerPlayer driver = world.player(0, 64, 0, ItemStack.EMPTY);
        // speedCap takes the driver, the input direction and whether the boat is on water. Off
        // water it is 0; reverse gives 0.3; forward gives 1.1 for oil and 1.5 for nuclear.
        assertEquals(0, oil.speedCap(driver, 1, false), "no thrust off the water");
        assertEquals(0.3, oil.speedCap(driver, -1, true));
        assertEquals(1.1, oil.speedCap(driver, 1, true));
        assertEquals(1.5, nuclear.speedCap(driver, 1, true));
        // Sprinting raises the caps to 1.75 and 2.25. With a null driver the oil cap is 1.1 again,
        // even though this driver still sprints.
        driver.setSprinting(true);
        assertEquals(1.75, oil.speedCap(driver, 1, true));
        assertEquals(2.25, nuclear.speedCap(driver, 1, true));
        assertEquals(1.1, oil.speedCap(null, 1, true), "no driver, no boost");
    }

    @Test
    void travelFloatsOnWaterCapsMomentumAndDragsOnLand() {
        VehicleTestWorld world = new VehicleTestWorld().water(63, 4);
        SpeedboatEntity boat = afloat(world, false);
        // At y 63.9 the surface reads 63 + 8/9. The hull settles 0.18 below that, so the vertical
        // speed turns negative.
        boat.setPos(0.5, 63.9, 0.5);
        assertEquals(63 + 8 / 9.0, boat.waterSurface(), 1e-6);
        // An outside speed of 5 is cut to 1.75 in one step, the oil boat's sprint cap.
        boat.setDeltaMovement(5, 0, 0);
        boat.travel(Vec3.ZERO);
        assertEquals(1.75, boat.getDeltaMovement().horizontalDistance(), 1e-9, "momentum from outside is cut to the boost speed");
        assertTrue(boat.getDeltaMovement().y < 0, "the hull settles 0.18 below the surface");
        assertEquals(0.0, boat.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT), "no step while floating");

        VehicleTestWorld dry = new VehicleTestWorld();
        SpeedboatEntity beached = afloat(dry, false);
        // Fuel and a driver are set up so that being on land is the only thing left to stop
        // thrust. A speed of 1 with forward input drops to 0.6.
        beached.setFuelTicks(1000);
        ServerPlayer driver = dry.player(0, 64, 0, ItemStack.EMPTY);
        driver.startRiding(beached);
        beached.setOnGround(true);
        beached.setDeltaMovement(1, 0, 0);
        beached.travel(new Vec3(0, 0, 1));
        assertEquals(0.6, beached.getDeltaMovement().horizontalDistance(), 1e-9, "on land the boat only slides to a stop");
    }

    @Test
    void rendererMasksWaterInTheCockpitOnlyNearTheSurface() throws Exception {
        VehicleTestWorld world = new VehicleTestWorld().water(63, 4);
        SpeedboatEntity boat = afloat(world, true);
        var renderer = VehicleTestWorld.renderer(Speedboats.NUCLEAR_ENTITY);
        var state = renderer.createRenderState();
        // With wheelAngle 0.2 and partial tick 1, the test expects a propellerAngle of 1.0.
        boat.wheelAngle = 0.2F;
        boat.setPos(0.5, 63.5, 0.5);
        renderer.extractRenderState(boat, state, 1);
        assertEquals(true, VehicleTestWorld.stateValue(state, "maskWater"));
        assertEquals(1.0F, (float) VehicleTestWorld.stateValue(state, "propellerAngle"), 1e-6F);
        // At y 62.2 the hull is counted as sunk and the mask is off. A boat in a dry world is not
        // masked either.
        boat.setPos(0.5, 62.2, 0.5);
        renderer.extractRenderState(boat, state, 1);
        assertEquals(false, VehicleTestWorld.stateValue(state, "maskWater"), "a sunken hull is not masked");
        SpeedboatEntity dry = afloat(new VehicleTestWorld(), false);
        renderer.extractRenderState(dry, state, 1);
        assertEquals(false, VehicleTestWorld.stateValue(state, "maskWater"));
    }

    @Test
    void nuclearDriveDoublesTheCargoAndMovesTheFuelSlot() {
        VehicleTestWorld world = new VehicleTestWorld();
        SpeedboatEntity boat = afloat(world, false);
        // 19 slots hold 18 cargo slots plus fuel at index 18.
        assertEquals(19, boat.cargo().inventory.getContainerSize(), "18 cargo slots and one fuel slot");
        boat.cargo().inventory.setItem(17, new ItemStack(Items.IRON_INGOT, 6));
        boat.cargo().inventory.setItem(18, new ItemStack(Oil.PROCESSED, 2));
        ServerPlayer player = world.player(1, 64, 0, new ItemStack(Rovers.NUCLEAR_DRIVE));
        assertEquals(InteractionResult.SUCCESS, boat.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        SpeedboatEntity next = world.all(SpeedboatEntity.class).getFirst();
        assertTrue(next.nuclear());
        // After the upgrade there are 37 slots: 36 cargo slots and fuel at 36. Slot 17 keeps its 6
        // ingots, and 18 becomes an empty cargo slot.
        assertEquals(37, next.cargo().inventory.getContainerSize());
        assertEquals(6, next.cargo().inventory.getItem(17).getCount());
        assertTrue(next.cargo().inventory.getItem(18).isEmpty());
        assertEquals(2, next.cargo().inventory.getItem(36).getCount());
        // Packing the upgraded boat now gives the nuclear item.
        assertSame(Speedboats.NUCLEAR, next.asItem().getItem());
    }

    @Test
    void placementNeedsBuildRights() {
        VehicleTestWorld world = new VehicleTestWorld().water(63, 4);
        ServerPlayer player = world.player(0.5, 64, 4, new ItemStack(Speedboats.OIL));
        // Without build rights, placement fails, no boat is spawned and the item stays in the
        // hand.
        player.getAbilities().mayBuild = false;
        assertEquals(InteractionResult.FAIL, Speedboats.OIL.useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))));
        assertTrue(world.all(SpeedboatEntity.class).isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
