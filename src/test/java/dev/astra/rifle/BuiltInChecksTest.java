/*
 * Tests that the mod's self-check harnesses stay off after a plain start and attach to Fabric
 * events only when installed or flagged, and that individual checks report results as expected.
 * Fabric's `Event` keeps its listeners in a private array. The tests copy that array before
 * installing anything, compare it with the array afterwards, and write the copy back with
 * `restore` in a `finally` block. `owner` maps each listener to the class that created it, which
 * is how a hook is traced to its harness. `FakeGame` acts as both the client and the server test
 * context by copying entities from the server's overworld into the client level whenever a wait is
 * requested.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.authlib.GameProfile;
import dev.astra.rifle.client.ClientDiagnostics;
import dev.astra.rifle.client.NuclearVisualChecks;
import dev.astra.rifle.client.PoseChecks;
import dev.astra.rifle.client.RifleClientGameTest;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.FailableConsumer;
import net.fabricmc.fabric.api.client.gametest.v1.context.FailableFunction;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestInput;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestWorldBuilder;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BuiltInChecksTest {
    /**
     * The classes whose public static `Event` fields are scanned for harness listeners after a
     * plain start.
     */
    private static final List<Class<?>> EVENT_HOLDERS = List.of(ServerTickEvents.class, ServerLifecycleEvents.class,
            ServerEntityEvents.class, ServerLivingEntityEvents.class, ClientTickEvents.class);

    /**
     * Runs the loader start once for the class, so the events, registries and entrypoints the
     * tests read are in place.
     */
    @BeforeAll static void start() { Launch.start(); }

    @Test void aPlainStartInstallsNoHarnessAndOnlyDeclaresTheClientGameTest() throws Exception {
        Launch.Started started = Launch.start();
        // Checks every listener on every static `Event` field of each holder class. A listener
        // made inside `dev.astra.rifle.SelfTests` has owner `dev.astra.rifle.SelfTests`, which
        // matches `.*(Checks|Tests)` and fails the test with the event's holder and field in the
        // message.
        for (Class<?> holder : EVENT_HOLDERS)
            for (Field field : holder.getFields())
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof Event<?> event)
                    for (Object listener : listeners(event))
                        assertFalse(owner(listener).matches(".*(Checks|Tests)"),
                                holder.getSimpleName() + "." + field.getName() + " has a harness hook from " + owner(listener));
        // The loader creates the client game test from fabric.mod.json; only the test client runs it.
        assertInstanceOf(RifleClientGameTest.class, started.entrypoints().get("fabric-client-gametest").getFirst());
    }

    /**
     * Turning on the system property must add exactly one end-of-client-tick listener, and that
     * listener must come from `RotatedSlabModelChecks`. Without the property, the listener count
     * must stay the same.
     */
    @Test void clientDiagnosticsStartsACheckOnlyUnderItsFlag() throws Exception {
        Event<ClientTickEvents.EndTick> ticks = ClientTickEvents.END_CLIENT_TICK;
        // A snapshot of the listeners before any initializer runs, used both for the count
        // comparisons and for the restore.
        Object[] before = listeners(ticks);
        try {
            new ClientDiagnostics().onInitializeClient();
            assertEquals(before.length, listeners(ticks).length, "no flag, no check");
            System.setProperty("yueyue.rotatedslabmodeltest", "true");
            new ClientDiagnostics().onInitializeClient();
            Object[] after = listeners(ticks);
            assertEquals(before.length + 1, after.length);
            // The newest listener is the last one in the array, so only the check that was just
            // added is inspected.
            assertEquals("dev.astra.rifle.client.RotatedSlabModelChecks", owner(after[after.length - 1]));
        } finally {
            // The property is cleared and the listeners are restored even when an assertion fails,
            // so later tests start with no flag and no check.
            System.clearProperty("yueyue.rotatedslabmodeltest");
            restore(ticks, before);
        }
    }

    /**
     * Each `install` must attach a listener: `VerticalStairChecks` on server start and `SelfTests`
     * on the end of each server tick. Both events are put back afterwards.
     */
    @Test void aServerHarnessHooksIntoTheServerWhenInstalled() throws Exception {
        Object[] started = listeners(ServerLifecycleEvents.SERVER_STARTED);
        Object[] ticks = listeners(ServerTickEvents.END_SERVER_TICK);
        try {
            VerticalStairChecks.install();
            SelfTests.install();
            Object[] nowStarted = listeners(ServerLifecycleEvents.SERVER_STARTED);
            Object[] nowTicks = listeners(ServerTickEvents.END_SERVER_TICK);
            assertEquals("dev.astra.rifle.VerticalStairChecks", owner(nowStarted[nowStarted.length - 1]));
            assertEquals("dev.astra.rifle.SelfTests", owner(nowTicks[nowTicks.length - 1]));
        } finally {
            restore(ServerLifecycleEvents.SERVER_STARTED, started);
            restore(ServerTickEvents.END_SERVER_TICK, ticks);
        }
    }

    /**
     * `PoseChecks.assertions` hands each passed label to the consumer. Comparing whole lists
     * checks both which curves passed and the order in which they ran.
     */
    @Test void poseChecksPassEachReloadCurveInOrder() {
        List<String> passed = new ArrayList<>();
        PoseChecks.assertions(passed::add);
        assertEquals(List.of("smooth pose easing is clamped smoothstep", "reload lowers the weapon and raises it again",
                "support hand reaches for the magazine and returns", "magazine seating pose returns to rest"), passed);
    }

    /**
     * `REPORT` is a shared static list, so only the rows added during this test are inspected and
     * then removed. For example, starting from size n, the passing check appends "PASS first". The
     * failing check throws an `AssertionError` whose message is "second" and adds no row, so the
     * new rows are exactly ["PASS first"].
     */
    @Test void vehiclePlacementChecksRecordPassesAndStopAtTheFirstFailure() {
        int rows = VehiclePlacementChecks.REPORT.size();
        VehiclePlacementChecks.check(true, "first");
        AssertionError failure = assertThrows(AssertionError.class, () -> VehiclePlacementChecks.check(false, "second"));
        assertEquals("second", failure.getMessage());
        assertEquals(List.of("PASS first"), VehiclePlacementChecks.REPORT.subList(rows, VehiclePlacementChecks.REPORT.size()));
        VehiclePlacementChecks.REPORT.subList(rows, VehiclePlacementChecks.REPORT.size()).clear();
    }

    /**
     * With the player at x=10, y=70, the cloud must reach the client at x=34, y=70, which is 24
     * blocks along x at the player's height. It must also get one screenshot and be removed when
     * the check finishes.
     */
    @Test void nuclearVisualChecksSpawnACloudBesideThePlayerAndCleanUp() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "observer"), ClientInformation.createDefault());
        player.setPos(10, 70, -4);
        server.getPlayerList().getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = new ClientPacketListener(FeatureFlagSet.of());
        // `waitFor` copies entities into `client.level`, so a client level must exist while the
        // check runs. The `finally` block clears it again.
        client.level = new ClientLevel(connection, Level.OVERWORLD, null);
        FakeGame game = new FakeGame(server);
        List<String> results = new ArrayList<>();
        try {
            // The same `FakeGame` serves as both the client and the server context. The callback
            // turns each `(ok, label)` into a "PASS " or "FAIL " line.
            NuclearVisualChecks.run(game, game, (ok, label) -> results.add((ok ? "PASS " : "FAIL ") + label));
        } finally {
            client.level = null;
        }
        assertEquals(List.of("PASS radiation cloud reaches the client for the mushroom cloud renderer"), results);
        assertEquals(List.of("nuclear-mushroom-cloud"), game.screenshots);
        assertInstanceOf(RadiationCloud.class, game.synced);
        assertEquals(34, game.synced.getX());
        assertEquals(70, game.synced.getY());
        assertTrue(game.synced.isRemoved(), "the cloud is discarded at the end");
    }

    /** Client and server of a test game: entities in the server's overworld show up in the client level when waited for. */
    private static final class FakeGame implements ClientGameTestContext, TestServerContext {
        /**
         * The server whose overworld entities `waitFor` copies to the client.
         */
        final MinecraftServer server;
        final List<String> screenshots = new ArrayList<>();
        /**
         * The last entity `waitFor` copied into the client level, so the test can inspect the
         * entity the check spawned.
         */
        Entity synced;
        FakeGame(MinecraftServer server) { this.server = server; }

        /**
         * Does not actually wait. It copies every overworld entity whose id is not yet in the
         * client level, then tests the condition once. If the condition is false, the test fails
         * immediately instead of waiting.
         */
        @Override public void waitFor(Predicate<Minecraft> condition) {
            for (Entity entity : server.overworld().getAllEntities())
                if (Minecraft.getInstance().level.getEntity(entity.getId()) == null) {
                    Minecraft.getInstance().level.addEntity(entity);
                    synced = entity;
                }
            assertTrue(condition.test(Minecraft.getInstance()), "waited-for condition never holds");
        }
        /**
         * No time passes in this game, so waiting for ticks does nothing.
         */
        @Override public void waitTicks(int ticks) {}
        /**
         * Records only the screenshot's name and returns a path built from it. No image is
         * written.
         */
        @Override public Path takeScreenshot(String name) { screenshots.add(name); return Path.of(name + ".png"); }
        @Override public TestInput getInput() { throw new UnsupportedOperationException(); }
        @Override public TestWorldBuilder worldBuilder() { throw new UnsupportedOperationException(); }
        /**
         * The client and server actions run on the calling thread and finish before the method
         * returns.
         */
        @Override public <E extends Throwable> void runOnClient(FailableConsumer<Minecraft, E> action) throws E { action.accept(Minecraft.getInstance()); }
        @Override public <T, E extends Throwable> T computeOnClient(FailableFunction<Minecraft, T, E> function) throws E { return function.apply(Minecraft.getInstance()); }
        @Override public void runCommand(String command) { throw new UnsupportedOperationException(); }
        @Override public <E extends Throwable> void runOnServer(FailableConsumer<MinecraftServer, E> action) throws E { action.accept(server); }
        @Override public <T, E extends Throwable> T computeOnServer(FailableFunction<MinecraftServer, T, E> function) throws E { return function.apply(server); }
    }

    /**
     * Takes the listener's class name up to its first '$', so a lambda or nested class counts as
     * its enclosing class. A name with no '$' is returned whole.
     */
    private static String owner(Object listener) {
        String name = listener.getClass().getName();
        int cut = name.indexOf('$');
        return cut < 0 ? name : name.substring(0, cut);
    }

    /**
     * Returns a clone of the private array, so listeners registered later do not change the
     * snapshot.
     */
    private static Object[] listeners(Event<?> event) throws ReflectiveOperationException {
        Field field = Event.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return ((Object[]) field.get(event)).clone();
    }

    /** Puts an event back to the listeners it had, so an installed check does not run in other tests. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restore(Event<?> event, Object[] before) throws ReflectiveOperationException {
        Field listeners = Event.class.getDeclaredField("listeners");
        Field invoker = Event.class.getDeclaredField("invoker");
        Field factory = Event.class.getDeclaredField("invokerFactory");
        for (Field f : List.of(listeners, invoker, factory)) f.setAccessible(true);
        // The new array takes the component type of the event's current array, so it has the same
        // runtime type as the array the event itself builds.
        Object[] array = (Object[]) java.lang.reflect.Array.newInstance(((Object[]) listeners.get(event)).getClass().getComponentType(), before.length);
        System.arraycopy(before, 0, array, 0, before.length);
        listeners.set(event, array);
        // The invoker is rebuilt from the restored array because the event fires through the
        // invoker. Resetting `listeners` alone would leave any hooks that were installed still
        // running.
        invoker.set(event, ((java.util.function.Function) factory.get(event)).apply(array));
    }
}
