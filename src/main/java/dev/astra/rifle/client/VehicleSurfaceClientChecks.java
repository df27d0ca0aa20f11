/*
 * Drives a phased client test of vehicle cargo screens together with an inventory-sorting mod
 * reached only by reflection. From the title screen it creates a test world and runs
 * VehiclePlacementChecks.run on the server. For each of five vehicle types it then spawns the
 * vehicle, fills cargo and player slots with split stacks and opens the cargo screen. It presses
 * the player sort button, then the cargo sort button, and after each press verifies on the server
 * that stacks merged without loss. Server work goes through server(), whose future the tick
 * handler waits on, and one phase step runs every 15 ticks. Results collect in
 * VehiclePlacementChecks.REPORT, which finish writes before stopping the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.CargoCarrier;
import dev.astra.rifle.Oil;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.VehiclePlacementChecks;
import dev.astra.rifle.VehicleStorage;

import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;

public final class VehicleSurfaceClientChecks implements ClientModInitializer {
    private boolean opened;
    private boolean done;
    /**
     * 0 runs the placement checks; 1 spawns the vehicle and opens it; 2 finds the buttons and
     * presses player sort; 3 verifies it; 4 presses cargo sort; 5 verifies it; 6 moves to the next
     * type.
     */
    private int phase;
    private int ticks;
    private int index;
    /**
     * Non-null while a server action is pending; each tick handler call waits for it before doing
     * anything else.
     */
    private CompletableFuture<Void> work;
    /**
     * Entity id of the spawned vehicle, used by later server actions to find it again.
     */
    private int vehicleId;
    /**
     * Counts 15-tick polls since a click; in automatic mode verification runs after 8 polls even
     * if the inventory never settled.
     */
    private int sortWait;
    /**
     * Widgets from the mod's widget tree, held as Object because they are only accessed
     * reflectively.
     */
    private Object playerButton;
    private Object cargoButton;
    /**
     * A game directory name starting with "manual" turns off simulated clicks. The test then
     * writes awaiting-sort.txt and waits, with no timeout, for a person to sort.
     */
    private static boolean manual(Minecraft c) { return c.gameDirectory.getName().startsWith("manual"); }
    private final List<EntityType<?>> types = List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY,
            Rovers.NUCLEAR_OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_TANK_ENTITY);

    private static void check(boolean ok, String text) { VehiclePlacementChecks.check(ok, text); }
    /**
     * Replaces work, so only one action can be pending. The server-side player is looked up by the
     * client player's UUID, and any throwable completes the future exceptionally.
     */
    private void server(Minecraft c, Consumer<ServerPlayer> action) {
        work = new CompletableFuture<>();
        c.getSingleplayerServer().execute(() -> { try { action.accept(c.getSingleplayerServer().getPlayerList().getPlayer(c.player.getUUID())); work.complete(null); } catch (Throwable error) { work.completeExceptionally(error); } });
    }

    /**
     * Invokes a public no-argument method by name.
     */
    private static Object call(Object o, String method) throws Exception { return o.getClass().getMethod(method).invoke(o); }
    /**
     * Walks the mod's current widgets breadth-first, keeping visible SortButton instances. They
     * are sorted by screen Y, so the cargo button above comes first and the player button second.
     */
    private static List<Object> sortButtons() throws Exception {
        var cls = Class.forName("org.anti_ad.mc.ipnext.gui.inject.ContainerScreenEventHandler");
        var handler = cls.getField("INSTANCE").get(null);
        var roots = (List<?>) cls.getMethod("getCurrentWidgets").invoke(handler);
        var result = new ArrayList<Object>();
        var queue = new ArrayDeque<Object>(roots);
        while (!queue.isEmpty()) {
            var widget = queue.removeFirst();
            var name = widget.getClass().getName();
            if (name.endsWith("$SortButton") && (Boolean) call(widget, "getVisible")) result.add(widget);
            queue.addAll((List<?>) call(widget, "getChildren"));
        }
        // Rethrows checked reflection errors unchecked, as the comparator cannot throw them.
        result.sort(Comparator.comparingInt(widget -> { try { return (int) call(widget, "getScreenY"); } catch (Exception e) { throw new RuntimeException(e); } }));
        return result;
    }
    /**
     * Aims at the button's centre in GUI-scaled coordinates, then scales to window pixels. For
     * example, x=100 and width 20 give 110, which becomes 220 at a scale of 2. It then sends a
     * press (1) and a release (0) of button 0. The log line records the readback mouse position
     * and the mod's locked slots for diagnosis.
     */
    private static void click(Minecraft c, Object button) throws Exception {
        double x = (int) call(button, "getScreenX") + (int) call(button, "getWidth") / 2.0;
        double y = (int) call(button, "getScreenY") + (int) call(button, "getHeight") / 2.0;
        var window = c.getWindow();
        c.mouseHandler.onMove(window.handle(), x * window.getScreenWidth() / window.getGuiScaledWidth(), y * window.getScreenHeight() / window.getGuiScaledHeight(), 0D, 0D);
        var info = new MouseButtonInfo(0, 0);
        c.mouseHandler.onButton(window.handle(), info, 1);
        c.mouseHandler.onButton(window.handle(), info, 0);
        var api = Class.forName("org.anti_ad.mc.ipn.api.access.IPN");
        var instance = api.getMethod("getInstance").invoke(null);
        VehiclePlacementChecks.REPORT.add("INFO click at " + x + "," + y + " mouse="
                + c.mouseHandler.getScaledXPos(window) + "," + c.mouseHandler.getScaledYPos(window)
                + " locked=" + api.getMethod("getLockedSlots").invoke(instance)
                + " active=" + call(button, "getActive"));
    }
    /**
     * Counts non-empty slots in the half-open range [from, to).
     */
    private static int occupied(Container inventory, int from, int to) { int n = 0; for (int i = from; i < to; i++) if (!inventory.getItem(i).isEmpty()) n++; return n; }

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            // After finish nothing more runs, even though the handler stays registered.
            if (done) return;
            try {
                if (!opened && c.gui.screen() instanceof TitleScreen) {
                    opened = true;
                    var name = "VehicleSurface_" + System.currentTimeMillis();
                    var settings = new LevelSettings(name, GameType.CREATIVE, new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
                    c.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(20261017L, false, false), WorldPresets::createTestWorldDimensions, c.gui.screen());
                    return;
                }
                if (c.player == null || c.level == null) return;
                if (work != null) {
                    if (!work.isDone()) return;
                    // Rethrows a failed server action into the catch below, which ends the run.
                    work.join();
                    work = null;
                }
                if (++ticks < 15) return;
                ticks = 0;
                if (phase == 0) {
                    var settings = Class.forName("org.anti_ad.mc.ipnext.config.GuiSettings");
                    var singleton = settings.getField("INSTANCE").get(null);
                    var both = settings.getMethod("getSHOW_BUTTONS_BOTH_SIDES").invoke(singleton);
                    // Checks that the sorting mod loaded the expected config before any clicks
                    // depend on it.
                    check(Boolean.TRUE.equals(call(both, "getValue")), "IPN reads show_buttons_both_sides=true from isolated config");
                    server(c, VehiclePlacementChecks::run);
                    phase = 1;
                    return;
                }
                var type = types.get(index);
                if (phase == 1) {
                    server(c, p -> {
                        p.closeContainer();
                        p.stopRiding();
                        p.setGameMode(GameType.SURVIVAL);
                        p.setNoGravity(true);
                        p.teleportTo(32D, 222D, 35D);
                        // Discards any cargo carrier left from the previous type, so the box holds
                        // only the new vehicle.
                        for (var old : p.level().getEntitiesOfClass(LivingEntity.class, new AABB(20D, 200D, 20D, 45D, 230D, 45D), e -> e instanceof CargoCarrier)) old.discard();
                        var e = type.create(p.level(), EntitySpawnReason.COMMAND);
                        e.setPos(32.5D, 221D, 32.5D);
                        e.setNoGravity(true);
                        p.level().addFreshEntity(e);
                        vehicleId = e.getId();
                        var cargo = ((CargoCarrier) e).cargo();
                        // Cobblestone split as 20 and 44 should merge into one stack of 64 with
                        // the iron beside it, leaving exactly two occupied cargo slots.
                        cargo.inventory.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
                        cargo.inventory.setItem(4, new ItemStack(Items.IRON_INGOT, 6));
                        cargo.inventory.setItem(8, new ItemStack(Items.COBBLESTONE, 44));
                        if (e instanceof RoverEntity) {
                            // Rovers also get fuel and shell in the service slots just past the
                            // cargo capacity; sorting must leave them in place.
                            cargo.inventory.setItem(cargo.capacity, new ItemStack(Oil.GASOLINE, 3));
                            cargo.inventory.setItem(cargo.capacity + 1, new ItemStack(Rovers.SHELL, 20));
                        }
                        p.getInventory().clearContent();
                        // The named stick in hotbar slot 0 must survive the sort. Stone split as
                        // 30 and 34 in the main slots should merge to 64 next to the diamonds.
                        var held = new ItemStack(Items.STICK, 7);
                        held.set(DataComponents.CUSTOM_NAME, Component.literal("Keep hotbar"));
                        p.getInventory().setItem(0, held);
                        p.getInventory().setItem(9, new ItemStack(Items.STONE, 30));
                        p.getInventory().setItem(12, new ItemStack(Items.DIAMOND, 4));
                        p.getInventory().setItem(17, new ItemStack(Items.STONE, 34));
                        VehicleStorage.open(p, e);
                    });
                    phase = 2;
                    return;
                }
                // From phase 2 through 5 the cargo screen must stay open; phase 6 follows the
                // server closing it.
                if (phase != 6 && !(c.gui.screen() instanceof VehicleCargoScreen)) throw new AssertionError("Missing cargo screen phase " + phase);
                if (phase == 2) {
                    c.getWindow().setTitle("Yueyue Vehicle Test - isolated");
                    // The phase waits here, without advancing, until the window has focus.
                    if (!c.isWindowActive()) return;
                    var buttons = sortButtons();
                    check(buttons.size() == 2, "both IPN sort buttons visible for " + type);
                    cargoButton = buttons.get(0);
                    playerButton = buttons.get(1);
                    var screen = (VehicleCargoScreen) c.gui.screen();
                    // The menu is centred vertically, so the player area starts at half the spare
                    // height plus playerY. For example, height 240, menu 200 and playerY 120 give
                    // 140, so the button's Y must lie from 116 to 139.
                    int playerTop = (c.getWindow().getGuiScaledHeight() - screen.getMenu().screenHeight()) / 2 + screen.getMenu().playerY();
                    check((int) call(playerButton, "getScreenY") < playerTop && (int) call(playerButton, "getScreenY") > playerTop - 25, "player button beside player inventory label " + type);
                    // Screenshots are taken only for the bicycle and the nuclear tank, the first
                    // and last types.
                    if (index == 0 || index == 4) Screenshot.grab(c, false);
                    if (!manual(c)) click(c, playerButton);
                    else Files.writeString(c.gameDirectory.toPath().resolve("awaiting-sort.txt"), "player "+index+" "+type);
                    sortWait = 0;
                    phase = 3;
                    return;
                }
                if (phase == 3) {
                    // Because && binds tighter than ||, this proceeds when slots 9-35 hold two
                    // stacks and the cursor is empty, or after 8 automatic polls. Manual mode
                    // waits for the first condition only.
                    if (occupied(c.player.getInventory(), 9, 36) == 2 && c.player.containerMenu.getCarried().isEmpty() || !manual(c) && ++sortWait >= 8) server(c, p -> {
                        var e = (CargoCarrier) p.level().getEntity(vehicleId);
                        var cargo = e.cargo();
                        VehiclePlacementChecks.REPORT.add("INFO player after sort " + p.getInventory().getNonEquipmentItems() + " carried=" + p.containerMenu.getCarried());
                        check(p.getInventory().countItem(Items.STONE) == 64 && p.getInventory().countItem(Items.DIAMOND) == 4 && occupied(p.getInventory(), 9, 36) == 2, "real player sort merges stacks without loss " + type);
                        check(p.getInventory().getItem(0).is(Items.STICK) && p.getInventory().getItem(0).getCount() == 7 && p.getInventory().getItem(0).getHoverName().getString().equals("Keep hotbar"), "player sort retains hotbar " + type);
                        check(cargo.inventory.getItem(0).getCount() == 20 && cargo.inventory.getItem(4).getCount() == 6 && cargo.inventory.getItem(8).getCount() == 44, "player sort leaves cargo unchanged " + type);
                    }); else return;
                    phase = 4;
                    return;
                }
                if (phase == 4) {
                    if (!manual(c)) click(c, cargoButton);
                    else Files.writeString(c.gameDirectory.toPath().resolve("awaiting-sort.txt"), "cargo "+index+" "+type);
                    sortWait = 0;
                    phase = 5;
                    return;
                }
                if (phase == 5) {
                    // Same settling test as phase 3, counted over the cargo slots of the
                    // client-side menu.
                    if (occupied(((VehicleCargoScreen) c.gui.screen()).getMenu().slots.getFirst().container, 0, ((VehicleCargoScreen) c.gui.screen()).getMenu().capacity) == 2 && c.player.containerMenu.getCarried().isEmpty() || !manual(c) && ++sortWait >= 8) server(c, p -> {
                        var cargo = ((CargoCarrier) p.level().getEntity(vehicleId)).cargo();
                        check(cargo.inventory.countItem(Items.COBBLESTONE) == 64 && cargo.inventory.countItem(Items.IRON_INGOT) == 6 && occupied(cargo.inventory, 0, cargo.capacity) == 2, "real cargo sort merges stacks without loss " + type);
                        check(p.getInventory().countItem(Items.STONE) == 64 && p.getInventory().countItem(Items.DIAMOND) == 4 && occupied(p.getInventory(), 9, 36) == 2, "cargo sort leaves player inventory unchanged " + type);
                        // Service slots exist only when the container is larger than the cargo
                        // capacity.
                        if (cargo.inventory.getContainerSize() > cargo.capacity) {
                            check(cargo.inventory.getItem(cargo.capacity).is(Oil.GASOLINE) && cargo.inventory.getItem(cargo.capacity).getCount() == 3 && cargo.inventory.getItem(cargo.capacity + 1).is(Rovers.SHELL) && cargo.inventory.getItem(cargo.capacity + 1).getCount() == 20, "sorting preserves fuel and shell service slots " + type);
                        }
                        // Closing the container here is why phase 6 is exempt from the open-screen
                        // check.
                        p.closeContainer();
                    }); else return;
                    phase = 6;
                    return;
                }
                if (phase == 6) {
                    // Each type repeats phases 1 to 6; after the last one the run passes.
                    if (++index == types.size()) {
                        VehiclePlacementChecks.REPORT.add("RESULT: PASS");
                        finish(c, null);
                    } else phase = 1;
                }
            } catch (Throwable error) {
                finish(c, error);
            }
        });
    }

    /**
     * Sets done before writing, so no further tick work runs. The report is written on pass and on
     * failure, and the client then stops.
     */
    private void finish(Minecraft c, Throwable error) {
        done = true;
        if (error != null) { VehiclePlacementChecks.REPORT.add("RESULT: FAIL " + error); error.printStackTrace(); }
        try { Files.write(c.gameDirectory.toPath().resolve("vehicle-surface-checks.txt"), VehiclePlacementChecks.REPORT); } catch (Exception e) { throw new RuntimeException(e); }
        c.stop();
    }
}
