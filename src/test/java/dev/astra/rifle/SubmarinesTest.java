/*
 * Tests the submarine vehicle from end to end: placing it from an item, refuelling and boarding,
 * steering through control packets, fuel use, the nuclear upgrade, cabin geometry and the
 * propeller render state. Launch.start runs once for the class, so the registries, the
 * control-packet receiver and the client exit key exist before any test runs. Each test then
 * builds its own VehicleTestWorld. The first test sends its packets through the receiver that the
 * start registered, via receive. The others call applyControls directly to check who may steer,
 * how inputs are clamped and when they expire.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import dev.astra.rifle.client.SubmarineClient;
import org.junit.jupiter.api.BeforeAll;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.Test;

class SubmarinesTest {
    @BeforeAll static void start() { Launch.start(); }

    /** Hands a control packet to the receiver that the start registered, as the server's network thread would. */
    @SuppressWarnings("unchecked")
    private static void receive(Submarines.Control packet, MinecraftServer server, ServerPlayer player) throws Exception {
        // RECEIVERS is a private static map from payload ID to handler, so it is read through
        // reflection with a null instance. If the start registered no handler for Control.ID, the
        // lookup yields null and the receive call below throws.
        var field = ServerPlayNetworking.class.getDeclaredField("RECEIVERS");
        field.setAccessible(true);
        var handler = (ServerPlayNetworking.PlayPayloadHandler<Submarines.Control>) ((Map<?, ?>) field.get(null)).get(Submarines.Control.ID);
        // The anonymous context overrides just server() and player(), which is enough for the
        // handler to find the sender and its vehicle in these tests.
        handler.receive(packet, new ServerPlayNetworking.Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public ServerPlayer player() { return player; }
        });
    }

    /**
     * Spawns a small or nuclear hull at (0.5, 60, 0.5) with the COMMAND spawn reason. Whether it
     * is wet depends on the world's water layers. A default VehicleTestWorld has none, which
     * fuelBurnsOnlyWhenWetAndDriven relies on for its dry case.
     */
    private static SubmarineEntity submerged(VehicleTestWorld world, boolean nuclear) {
        SubmarineEntity sub = (nuclear ? Submarines.NUCLEAR : Submarines.SMALL).create(world.level, EntitySpawnReason.COMMAND);
        sub.setPos(0.5, 60, 0.5);
        world.level.addFreshEntity(sub);
        return sub;
    }

    @Test
    void submarinePlacedBoardedSteeredByPacketAndLeftThroughTheStart() throws Exception {
        // Water at y 61 to 63 lets the item be used on the top of the block at y 63. The hull is
        // then moved down to y 61.5, so the later fuel and air checks run under water.
        VehicleTestWorld world = new VehicleTestWorld().water(63, 4).water(62, 4).water(61, 4);
        Item item = BuiltInRegistries.ITEM.getValue(AstraRifle.id("small_submarine"));
        ServerPlayer player = world.player(0.5, 64, 4, new ItemStack(item));
        assertEquals(InteractionResult.SUCCESS, player.getMainHandItem().useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))));
        SubmarineEntity sub = world.all(SubmarineEntity.class).getFirst();
        sub.setPos(0.5, 61.5, 0.5);
        assertEquals(1800, sub.getMaxHealth());
        assertNotNull(SubmarineClient.EXIT, "the client part registered the exit key");
        // Drains any clicks already queued on the key, so the assertion after the Alt press sees
        // only that press.
        while (SubmarineClient.EXIT.consumeClick()) { }
        MagazinesTest.press(GLFW.GLFW_KEY_LEFT_ALT);
        assertTrue(SubmarineClient.EXIT.consumeClick(), "left Alt is the exit key");

        // The first interact with a diesel unit in the main hand refuels by exactly FUEL_PER_UNIT
        // ticks. The second interact, made with the same hand, seats the player.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PetroleumProducts.DIESEL_UNIT));
        assertEquals(InteractionResult.SUCCESS, sub.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(SubmarineEntity.FUEL_PER_UNIT, sub.fuelTicks(), "submarines run on diesel");
        assertEquals(InteractionResult.SUCCESS, sub.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertSame(sub, player.getVehicle());

        // The packet carries the entity id, three control axes and an exit flag. Here the third
        // axis is -1, which the travel step below turns into a vertical speed of -0.025 beside a
        // horizontal speed of 0.018.
        receive(new Submarines.Control(sub.getId(), 1, 0, -1, false), world.server, player);
        // Air is dropped to 10 so the tick visibly restores it to 300 for the rider.
        player.setAirSupply(10);
        sub.tick();
        assertEquals(SubmarineEntity.FUEL_PER_UNIT - 1, sub.fuelTicks(), "driving under water burns fuel");
        assertEquals(300, player.getAirSupply(), "the crew keeps full air");
        // A zero vector is passed to travel, so the motion checked next comes from the stored
        // controls, not from the argument.
        sub.travel(Vec3.ZERO);
        assertEquals(0.018, sub.getDeltaMovement().horizontalDistance(), 1e-9);
        assertEquals(-0.025, sub.getDeltaMovement().y, 1e-9, "diving");

        // The exit flag is set but the id is one off, so the handler must reject it before acting
        // on the flag.
        receive(new Submarines.Control(sub.getId() + 1, 0, 0, 0, true), world.server, player);
        assertSame(sub, player.getVehicle(), "a packet naming another entity is ignored");
        receive(new Submarines.Control(sub.getId(), 1, 1, 1, true), world.server, player);
        assertNull(player.getVehicle());
    }

    @Test
    void controlsComeOnlyFromTheDriverAreClampedAndExpire() {
        VehicleTestWorld world = new VehicleTestWorld();
        SubmarineEntity sub = submerged(world, false);
        ServerPlayer driver = world.player(0, 60, 0, ItemStack.EMPTY);
        ServerPlayer second = world.player(0, 60, 0, ItemStack.EMPTY);
        // The player is not aboard yet, so the driver check rejects the input before anything is
        // stored.
        assertFalse(sub.applyControls(driver, 1, 1, 1), "not aboard");
        driver.startRiding(sub);
        second.startRiding(sub);
        assertFalse(sub.applyControls(second, 1, 1, 1), "a passenger does not steer");
        // Each axis is clamped to -1..1: 5 becomes 1, -3 becomes -1 and 7 becomes 1, as the
        // diagnostics string shows.
        assertTrue(sub.applyControls(driver, 5, -3, 7));
        assertEquals(1, sub.verticalInput());
        assertTrue(sub.controlDiagnostics().contains("controls=1,-1,1"));
        // Inputs survive ten ticks without a new call and are cleared on the eleventh. A change to
        // the timeout length breaks these two assertions.
        for (int i = 0; i < 10; i++) sub.tick();
        assertEquals(1, sub.verticalInput(), "held for 10 ticks");
        sub.tick();
        assertEquals(0, sub.verticalInput(), "dropped after 10 ticks without input");

        // A fresh input of 1 is stored just before the crew changes. After the driver and the
        // passenger leave, the passenger reboards alone as driver, and one tick later the input is
        // 0, well inside the ten-tick window.
        assertTrue(sub.applyControls(driver, 0, 0, 1));
        driver.stopRiding();
        second.stopRiding();
        second.startRiding(sub);
        sub.tick();
        assertEquals(0, sub.verticalInput(), "a new driver starts from neutral");
    }

    @Test
    void fuelBurnsOnlyWhenWetAndDriven() {
        VehicleTestWorld world = new VehicleTestWorld();
        SubmarineEntity sub = submerged(world, false);
        sub.setFuelTicks(100);
        ServerPlayer driver = world.player(0, 60, 0, ItemStack.EMPTY);
        driver.startRiding(sub);
        // Controls are applied here, so the unchanged fuel count shows that being dry alone stops
        // the burn.
        sub.applyControls(driver, 1, 0, 0);
        sub.tick();
        assertEquals(100, sub.fuelTicks(), "a dry hull burns nothing");

        VehicleTestWorld sea = new VehicleTestWorld().water(60, 3);
        SubmarineEntity wet = submerged(sea, false);
        wet.setFuelTicks(100);
        ServerPlayer captain = sea.player(0, 60, 0, ItemStack.EMPTY);
        captain.startRiding(wet);
        // Setting the rider's forward walking input directly must not count as driving. Only input
        // stored by applyControls burns fuel, one tick per driven tick under water: 100 becomes
        // 99.
        captain.zza = 1;
        wet.tick();
        assertEquals(100, wet.fuelTicks(), "walking keys alone do not drive a submarine");
        wet.applyControls(captain, 0, 1, 0);
        wet.tick();
        assertEquals(99, wet.fuelTicks());
    }

    @Test
    void upgradeKeepsCargoMovesTheFuelSlotAndCarriesTheCrew() {
        VehicleTestWorld world = new VehicleTestWorld();
        SubmarineEntity sub = submerged(world, false);
        // Slot 17 holds ordinary cargo and slot 18 holds diesel. After the upgrade, slot 17 keeps
        // its 3 ingots, slot 18 is empty and the 4 diesel units sit in slot 36.
        sub.cargo().inventory.setItem(17, new ItemStack(Items.IRON_INGOT, 3));
        sub.cargo().inventory.setItem(18, new ItemStack(PetroleumProducts.DIESEL_UNIT, 4));
        ServerPlayer crew = world.player(0, 60, 0, ItemStack.EMPTY);
        crew.startRiding(sub);
        ServerPlayer player = world.player(1, 60, 0, new ItemStack(Rovers.NUCLEAR_DRIVE));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Rovers.NUCLEAR_DRIVE));
        // An off-hand attempt must fail without removing the hull. The upgrade replaces the
        // entity, so isRemoved is the sign that it ran.
        assertEquals(InteractionResult.FAIL, sub.interact(player, InteractionHand.OFF_HAND, Vec3.ZERO), "the drive is fitted from the main hand only");
        assertFalse(sub.isRemoved());
        // In creative mode the upgrade removes the old hull, spawns a nuclear one, reseats the
        // crew and leaves the module stack at 1. A second upgrade on the nuclear hull fails.
        player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, sub.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertTrue(sub.isRemoved());
        SubmarineEntity next = world.all(SubmarineEntity.class).getFirst();
        assertTrue(next.nuclear());
        assertSame(next, crew.getVehicle());
        assertEquals(3, next.cargo().inventory.getItem(17).getCount());
        assertTrue(next.cargo().inventory.getItem(18).isEmpty());
        assertEquals(4, next.cargo().inventory.getItem(36).getCount());
        assertEquals(1, player.getMainHandItem().getCount(), "creative keeps the module");
        assertEquals(InteractionResult.FAIL, next.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
    }

    @Test
    void cabinWaterMaskIsClippedToTheCabinAndThePropellerSpinsWithSpeed() throws Exception {
        // A 10 by 10 square at y 0 around the hull is cut down to the cabin rectangle. Its four
        // corners land at x = ±0.675 and at the CABIN box's min or max z.
        var big = java.util.List.of(new Vec3(-5, 0, -5), new Vec3(5, 0, -5), new Vec3(5, 0, 5), new Vec3(-5, 0, 5));
        var clipped = dev.astra.rifle.client.SubmarineCabin.clip(big);
        assertEquals(4, clipped.size());
        for (Vec3 corner : clipped) {
            assertEquals(0.675, Math.abs(corner.x), 1e-9);
            assertTrue(Math.abs(corner.z - SubmarineEntity.CABIN.minZ) < 1e-9 || Math.abs(corner.z - SubmarineEntity.CABIN.maxZ) < 1e-9, corner.toString());
        }
        // A triangle at y 2 lies wholly above the cabin roof, so clipping leaves no polygon.
        var above = java.util.List.of(new Vec3(-5, 2, -5), new Vec3(5, 2, -5), new Vec3(5, 2, 5));
        assertTrue(dev.astra.rifle.client.SubmarineCabin.clip(above).isEmpty(), "water above the cabin roof is not drawn inside");

        VehicleTestWorld world = new VehicleTestWorld();
        SubmarineEntity sub = submerged(world, false);
        // The expected angle evaluates to 0.625. It is taken with a partial tick of 0.5 while the
        // hull moves at 0.225 along z, so any change to the spin rate or to the interpolation
        // changes this value.
        sub.wheelAngle = 0.1F;
        sub.setDeltaMovement(0, 0, 0.225);
        var renderer = VehicleTestWorld.renderer(Submarines.SMALL);
        var state = renderer.createRenderState();
        renderer.extractRenderState(sub, state, 0.5F);
        assertEquals(0.5F + 0.5F * 0.5F * 0.5F, (float) VehicleTestWorld.stateValue(state, "propellerAngle"), 1e-6F);
    }

    @Test
    void cabinAndWorldCoordinatesAreInverseAndControlPacketsRoundTrip() {
        VehicleTestWorld world = new VehicleTestWorld();
        SubmarineEntity sub = submerged(world, true);
        // A yaw of 37 and a pitch of -6 make the cabin-to-world mapping a real rotation. The round
        // trip must then return the seat to within 1e-9, and the local point (0, 0, 2) must fall
        // outside the cabin.
        sub.setYRot(37);
        sub.setXRot(-6);
        Vec3 seat = new Vec3(0.3, 0.2, 0.9);
        Vec3 inWorld = sub.cabinToWorld(seat, 1);
        assertTrue(inWorld.distanceTo(new Vec3(0.5, 60.84, 0.5)) > 0.5);
        assertEquals(0, sub.worldToCabin(inWorld, 1).distanceTo(seat), 1e-9);
        assertTrue(sub.containsCabinPoint(inWorld, 1));
        assertFalse(sub.containsCabinPoint(sub.cabinToWorld(new Vec3(0, 0, 2), 1), 1));

        // The buffer has no registry access. Encoding and then decoding must give back an equal
        // Control record, negative axis included.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        Submarines.Control.CODEC.encode(buf, new Submarines.Control(42, -1, 1, 0, true));
        assertEquals(new Submarines.Control(42, -1, 1, 0, true), Submarines.Control.CODEC.decode(buf));
    }
}
