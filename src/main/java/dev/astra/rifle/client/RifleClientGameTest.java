/*
 * Drives a real Minecraft client through a singleplayer world as a Fabric client game test,
 * sending genuine keyboard, mouse and scroll input and then checking the resulting state on both
 * the server thread and the client. Every check appends a PASS or FAIL line to one shared report,
 * and the whole report is rewritten to astra-client-test.txt after each check, so a run that
 * aborts still leaves its lines on disk. runTest picks a scenario set from boolean system
 * properties and passes check to helper check classes, so their results land in the same report.
 * The default path runs these in order: rifle, further firearms, grenade, rocket launcher at low
 * tick rates, machine gun, rocket orientation, bicycle, creative tab and handedness, then
 * miningTest and the helpers. Many steps depend on the world, inventory, camera or tick-rate state
 * that earlier steps leave behind.
 */
package dev.astra.rifle.client;

import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.Ballistics;
import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.EnchantedTnt;
import dev.astra.rifle.ExplosiveProjectile;
import dev.astra.rifle.MachineGunBlockEntity;
import dev.astra.rifle.Magazine;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.MountedGuns;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.Uranium;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.gametest.v1.FabricClientGameTest;
import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestSingleplayerContext;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The test keeps no state between steps except the report list; all game state lives in the client
 * and the integrated server.
 */
public final class RifleClientGameTest implements FabricClientGameTest {
    /**
     * Ordered lines of the form PASS, FAIL, INFO, RESULT or ERROR followed by text; the helper
     * check classes add to it through the check method reference.
     */
    private final List<String> report = new ArrayList<>();

    /**
     * Records one result, then overwrites the report file with every line so far. A false value
     * throws AssertionError after the write, so the first failure ends the test and its FAIL line
     * is already saved. If the write itself fails, the RuntimeException is thrown before the
     * assertion is reached.
     */
    private void check(boolean value, String name) {
        report.add((value ? "PASS " : "FAIL ") + name);
        try {
            Files.write(Path.of("astra-client-test.txt"), report);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        if (!value) throw new AssertionError(name);
    }

    /**
     * The GUI origin is the scaled window size minus the GUI size, halved with integer division,
     * and the sum is then scaled back up. For example, with a scaled width of 640, a scaled height
     * of 360 and scale 2, relative point (17, 151) gives left 232 and top 97, so (249, 248)
     * scaled, or pixel (498, 496).
     */
    private void clickAnvil(ClientGameTestContext context, int relativeXPixels, int relativeYPixels) {
        // Converts a position inside the 176x166 anvil GUI into window pixels.
        double[] cursor = context.computeOnClient(client -> {
            // Window size and GUI scale are read on the client thread inside computeOnClient.
            double gui = client.getWindow().getGuiScale();
            return new double[]{
                    ((client.getWindow().getGuiScaledWidth() - 176) / 2 + relativeXPixels) * gui,
                    ((client.getWindow().getGuiScaledHeight() - 166) / 2 + relativeYPixels) * gui
            };
        });
        context.getInput().setCursorPos(cursor[0], cursor[1]);
        // Button 0 is the left mouse button; a single press is one slot click in the container
        // screen.
        context.getInput().pressMouse(0);
        // The three ticks give the click time to reach the server and the menu time to sync back
        // before the next click lands.
        context.waitTicks(3);
    }

    /**
     * Crafts a Fortune mining TNT at a real anvil through mouse clicks and verifies the item, XP
     * and inventory outcome on the server, then places display blocks for a screenshot. The server
     * opens the anvil menu and the client only clicks, so the check covers the real menu packet
     * path.
     */
    private void miningTest(ClientGameTestContext context, TestServerContext server) {
        // Holding sneak for eight ticks dismounts any vehicle left from an earlier step; waitFor
        // then blocks until the client is no longer a passenger, and it returns at once if the
        // player was never riding.
        context.getInput().holdKey(options -> options.keyShift);
        context.waitTicks(8);
        context.getInput().releaseKey(options -> options.keyShift);
        context.waitFor(client -> !client.player.isPassenger());
        server.runCommand("gamemode survival @p");
        // Yaw 0 faces +Z, toward the anvil placed at z 6.
        server.runCommand("tp @p 4.5 205 4.5 0 0");
        server.runOnServer(minecraft -> {
            var player = minecraft.getPlayerList().getPlayers().getFirst();
            // Disabling gravity and zeroing motion stops the player drifting away from the anvil
            // while the menu is open.
            player.setNoGravity(true);
            player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            // Clearing the inventory first means TNT sits in hotbar slot 0 and the book in slot 1,
            // which are the exact columns the clicks below target.
            player.getInventory().clearContent();
            // Adds the difference to reach exactly 20 levels whatever the current level is; a
            // player at level 5 gets 15. The later check expects 14, so the repair must cost six
            // levels.
            player.giveExperienceLevels(20 - player.experienceLevel);
            player.getInventory().setItem(0, new ItemStack(Items.TNT));
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            book.enchant(minecraft.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.FORTUNE), 3);
            player.getInventory().setItem(1, book);
            BlockPos anvilPosition = new BlockPos(4, 205, 6);
            // Stone directly below the player's feet gives a floor, since the test runs high above
            // the terrain.
            minecraft.overworld().setBlockAndUpdate(new BlockPos(4, 204, 4), Blocks.STONE.defaultBlockState());
            // The anvil sits about one and a half blocks ahead of the player; the menu is bound to
            // this position through ContainerLevelAccess.
            minecraft.overworld().setBlockAndUpdate(anvilPosition, Blocks.ANVIL.defaultBlockState());
            // Opening a server-side menu sends the native menu packet to this connected real client.
            player.openMenu(new SimpleMenuProvider((syncId, inventory, invoker) ->
                    new AnvilMenu(syncId, inventory, ContainerLevelAccess.create(minecraft.overworld(), anvilPosition)),
                    Component.literal("Mining TNT")));
        });
        // Waits for the native AnvilScreen that the server's menu packet opens.
        context.waitFor(client -> client.gui.screen() instanceof AnvilScreen);
        context.waitTicks(5);
        // Checking again after five more ticks catches a menu that opens and then closes straight
        // away because the player is out of range of the anvil.
        check(context.computeOnClient(client -> client.gui.screen() instanceof AnvilScreen),
                "native anvil screen remains open at valid interaction distance");
        // The four clicks pick up the TNT from hotbar column one, drop it into the left input,
        // pick up the book from column two and drop it into the right input.
        clickAnvil(context, 17, 151);
        clickAnvil(context, 35, 55);
        clickAnvil(context, 35, 151);
        clickAnvil(context, 84, 55);
        context.waitTicks(5);
        context.takeScreenshot("anvil-input-debug");
        // An INFO line is never a failure; it records the three anvil slots, the carried stack and
        // the XP level to help diagnose a FAIL on the next check.
        report.add("INFO anvil slots=" + server.computeOnServer(minecraft -> {
            var p = minecraft.getPlayerList().getPlayers().getFirst();
            return String.valueOf(p.containerMenu.getSlot(0).getItem())
                    + " / " + p.containerMenu.getSlot(1).getItem()
                    + " / " + p.containerMenu.getSlot(2).getItem()
                    + " cursor=" + p.containerMenu.getCarried()
                    + " xp=" + p.experienceLevel;
        }));
        // Slot 2 is the anvil output; the test expects Fortune III on plain TNT to yield the third
        // entry of EnchantedTnt.FORTUNE.
        check(server.computeOnServer(minecraft -> minecraft.getPlayerList().getPlayers().getFirst()
                        .containerMenu.getSlot(2).getItem().is(EnchantedTnt.FORTUNE.get(2).asItem())),
                "real client anvil TNT plus Fortune III book yields mining TNT");
        context.takeScreenshot("anvil-fortune-tnt");
        // Clicking the output takes the result onto the cursor, and clicking hotbar column one,
        // now empty, puts it down, which is when the cost is charged.
        clickAnvil(context, 142, 55);
        clickAnvil(context, 17, 151);
        context.waitTicks(5);
        check(server.computeOnServer(minecraft -> {
            var player = minecraft.getPlayerList().getPlayers().getFirst();
            // 20 levels minus the 6-level cost gives 14; one mining TNT and no leftover TNT or
            // book means both inputs were consumed.
            return player.experienceLevel == 14
                    && player.getInventory().countItem(EnchantedTnt.FORTUNE.get(2).asItem()) == 1
                    && player.getInventory().countItem(Items.TNT) == 0
                    && player.getInventory().countItem(Items.ENCHANTED_BOOK) == 0;
        }), "real client anvil take consumes TNT book and six levels");

        // Place the mining TNT variants and uranium blocks for the final screenshot.
        context.getInput().pressKey(options -> options.keyInventory);
        context.waitTicks(4);
        // Pitch 8 tilts the view slightly down toward the display row at z 10.
        server.runCommand("tp @p 4.5 205 4.5 0 8");
        server.runOnServer(minecraft -> {
            ServerLevel level = minecraft.overworld();
            var player = minecraft.getPlayerList().getPlayers().getFirst();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Indices 0 to 2 go at x 2, 3 and 4, followed by the silk variant and the two uranium
            // blocks at x 5 to 7, so the row holds six blocks.
            for (int i = 0; i < 3; i++) {
                level.setBlockAndUpdate(new BlockPos(2 + i, 205, 10),
                        EnchantedTnt.FORTUNE.get(i).defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(5, 205, 10), EnchantedTnt.SILK.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(6, 205, 10), Uranium.ORE.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(7, 205, 10), Uranium.RAW_BLOCK.defaultBlockState());
        });
        // The eight ticks let the block updates reach the client and render before the screenshot.
        context.waitTicks(8);
        context.takeScreenshot("mining-tnt-and-uranium-models");
    }

    @Override
    public void runTest(ClientGameTestContext context) {
        // The modern branch manages the world by hand: it halts the server, waits until the client
        // has no singleplayer server, then shows the title screen, instead of using
        // try-with-resources.
        if (Boolean.getBoolean("astra.client.moderntest")) {
            TestSingleplayerContext modernWorld = context.worldBuilder().create();
            context.getInput().resizeWindow(1280, 720);
            modernWorld.getConnection().waitForChunksRender();
            ModernClientChecks.run(context, modernWorld.getServer(), this::check);
            // halt(false) requests shutdown without blocking the server thread; the waitFor that
            // follows is what waits for it to finish.
            modernWorld.getServer().runOnServer(minecraft -> minecraft.halt(false));
            context.waitFor(client -> client.getSingleplayerServer() == null);
            context.runOnClient(client -> {
                client.gui.setScreen(new TitleScreen());
            });
            context.waitTicks(4);
            // This branch writes the report itself but does not log it, since it returns before
            // the logging loop at the end.
            report.add("RESULT: PASS");
            try {
                Files.write(Path.of("astra-client-test.txt"), report);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
            return;
        }
        // try-with-resources closes the world on normal exit, on an early return from a flagged
        // branch and on an exception. Early returns skip the final write and log loop, so each
        // branch writes its own report.
        try (TestSingleplayerContext world = context.worldBuilder().create()) {
            // Fixed pixel positions used later, such as the creative-tab clicks, assume this
            // 1280x720 window.
            context.getInput().resizeWindow(1280, 720);
            world.getConnection().waitForChunksRender();
            if (Boolean.getBoolean("astra.client.armortest")) {
                TankModelClientChecks.run(context, world.getServer(), this::check);
                ProjectileSafetyClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.safetytest")) {
                ProjectileSafetyClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.cargotest")) {
                VehicleCargoClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.rovertest")) {
                RoverClientChecks.run(context, world.getServer(), this::check);
                TankClientChecks.run(context, world.getServer(), this::check);
                VehicleCargoClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.cannontest")) {
                CannonVisibilityClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.speedboattest")) {
                SpeedboatClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.stonebuildingtest")) {
                StoneBuildingClientChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            if (Boolean.getBoolean("astra.client.miningtest")) {
                miningTest(context, world.getServer());
                IndustrialClientChecks.run(context, world.getServer(), this::check);
                FluidClientChecks.run(context, world.getServer(), this::check);
                NuclearVisualChecks.run(context, world.getServer(), this::check);
                report.add("RESULT: PASS");
                try { Files.write(Path.of("astra-client-test.txt"), report); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                return;
            }
            // The default path starts here and runs only when no scenario flag is set.
            world.getServer().runCommand("gamemode survival @p");
            world.getServer().runOnServer(minecraft -> {
                var player = minecraft.getPlayerList().getPlayers().getFirst();
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.RIFLE));
                // Index 9 is the first main inventory slot, outside the hotbar, so the bullets
                // never occupy a hotbar column.
                player.getInventory().setItem(9, new ItemStack(AstraRifle.BULLET, 64));
                int column = 1;
                // One bayonet fragment goes in each hotbar column from column 1 onward, in the
                // order the BAYONETS map yields them.
                for (var fragment : AstraRifle.BAYONETS.values()) {
                    player.getInventory().setItem(column++, new ItemStack(fragment));
                }
            });
            // Blocks until the client sees the rifle in hand, so the key press below acts on it.
            context.waitFor(client -> RifleClient.holdingRifle());

            // Empty magazine, R starts the real server-side reload through the client keymapping.
            context.waitTicks(12);
            context.getInput().pressKey(options -> RifleClient.RELOAD_KEY);
            context.waitTicks(5);
            // The reload state is read from the server player, proving the key press crossed the
            // network.
            check(world.getServer().computeOnServer(minecraft -> Magazines.reloading(
                    minecraft.getPlayerList().getPlayers().getFirst())), "R key starts real server reload");
            // A two-tick left click during the reload must not fire; the magazine still reading 0
            // afterwards is the proof.
            context.getInput().holdMouseFor(0, 2);
            context.waitTicks(10);
            context.takeScreenshot("rifle-reload");
            check(world.getServer().computeOnServer(minecraft -> Magazines.get(
                    minecraft.getPlayerList().getPlayers().getFirst().getMainHandItem()).rounds()) == 0,
                    "firing blocked during reload");
            context.waitTicks(40);
            // About 57 ticks after the key press, counting the earlier waits, the reload must have
            // filled the magazine to 30.
            check(world.getServer().computeOnServer(minecraft -> Magazines.get(
                    minecraft.getPlayerList().getPlayers().getFirst().getMainHandItem()).rounds()) == 30,
                    "rifle magazine loads 30 with R");

            // Look horizontally for the first-person screenshot.
            context.runOnClient(client -> {
                // Level pitch and yaw 0 give a consistent forward view for the screenshot.
                client.player.setXRot(0);
                client.player.setYRot(0);
            });
            context.takeScreenshot("rifle-first-person");
            // A genuine mouse press reaches the client attack keymapping.
            context.getInput().holdMouseFor(0, 4);
            context.waitTicks(5);
            // 63 is one below the 64 bullets handed out, so any consumed round passes.
            check(world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                    minecraft.getPlayerList().getPlayers().getFirst())) <= 63,
                    "unscoped left click sends fire packet and consumes ammunition");

            // Holding right click scopes in from a third-person back view; releasing it must restore
            // that view.
            context.runOnClient(client -> client.options.setCameraType(CameraType.THIRD_PERSON_BACK));
            // The right button stays held until releaseMouse further down; scope, zoom and scoped
            // firing are all checked while it is down.
            context.getInput().holdMouse(1);
            context.waitTicks(4);
            check(context.computeOnClient(client -> RifleClient.isAiming()), "hold right click enters scope");
            check(context.computeOnClient(client -> client.options.getCameraType().isFirstPerson()),
                    "scope enters first person");
            check(world.getServer().computeOnServer(minecraft -> minecraft.getPlayerList().getPlayers()
                    .getFirst().isUsingItem()), "aim packet reaches server");
            context.takeScreenshot("scope-2x");
            // A scroll of 20 is far past the top of the range, so zoom must stop at 8 instead of
            // overflowing.
            context.getInput().scroll(20.0);
            context.waitTicks(2);
            check(context.computeOnClient(client -> RifleClient.zoom() == 8), "mouse wheel clamps zoom at 8x");
            // Scrolling while scoped must go to zoom, not to hotbar selection, or the rifle would
            // leave the main hand.
            check(context.computeOnClient(client -> client.player.getMainHandItem().is(AstraRifle.RIFLE)),
                    "zoom wheel does not switch hotbar slot");
            context.takeScreenshot("scope-8x");
            // The opposite scroll must stop at the lower bound of 1.
            context.getInput().scroll(-20.0);
            context.waitTicks(2);
            check(context.computeOnClient(client -> RifleClient.zoom() == 1), "mouse wheel clamps zoom at 1x");
            int beforeScoped = world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                    minecraft.getPlayerList().getPlayers().getFirst()));
            // Holding fire for eleven ticks while scoped is expected to spend two or three rounds.
            context.getInput().holdMouseFor(0, 11);
            context.waitTicks(4);
            int afterScoped = world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                    minecraft.getPlayerList().getPlayers().getFirst()));
            // Both bounds are checked on the difference, so a fire rate that is too fast or too
            // slow fails.
            check(beforeScoped - afterScoped >= 2 && beforeScoped - afterScoped <= 3,
                    "scoped left mouse sends real firing packets and consumes ammunition: " + afterScoped);
            // Releasing the right button must undo all three aiming effects: client scope,
            // first-person camera and the server's item-use state.
            context.getInput().releaseMouse(1);
            context.waitTicks(4);
            check(context.computeOnClient(client -> !RifleClient.isAiming()), "release right click exits scope");
            check(context.computeOnClient(client -> client.options.getCameraType()
                            == CameraType.THIRD_PERSON_BACK),
                    "previous perspective restored");
            check(world.getServer().computeOnServer(minecraft -> !minecraft.getPlayerList().getPlayers()
                    .getFirst().isUsingItem()), "server aiming state cleared");

            // First person is restored before the inventory screenshot and the firearm loop.
            context.runOnClient(client -> client.options.setCameraType(CameraType.FIRST_PERSON));
            // Open and close the survival inventory through the real inventory keymapping.
            context.getInput().pressKey(options -> options.keyInventory);
            context.waitTicks(3);
            context.takeScreenshot("rifle-inventory");
            context.getInput().pressKey(options -> options.keyInventory);
            context.waitTicks(2);

            // Reload, aim and fire each further firearm through the real client input pipeline.
            for (RifleItem gun : List.of(AstraRifle.PISTOL, AstraRifle.ROCKET_LAUNCHER, AstraRifle.SNIPER_RIFLE)) {
                // Each gun starts from a clean inventory holding exactly 16 rounds of its own
                // ammunition in slot 9, so consumed is measured against 16.
                world.getServer().runOnServer(minecraft -> {
                    var p = minecraft.getPlayerList().getPlayers().getFirst();
                    p.getInventory().clearContent();
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(gun));
                    p.getInventory().setItem(9, new ItemStack(gun.spec().ammunition(), 16));
                });
                context.waitFor(client -> client.player.getMainHandItem().is(gun));
                context.waitTicks(8);
                context.getInput().pressKey(options -> RifleClient.RELOAD_KEY);
                // The wait is the gun's own reload length plus 12 ticks of margin, so slower guns
                // get longer.
                context.waitTicks(gun.spec().reloadTicks + 12);
                context.takeScreenshot(gun.spec().name().toLowerCase() + "-first-person");
                context.getInput().holdMouse(1);
                context.waitTicks(5);
                check(context.computeOnClient(client -> RifleClient.isAiming()), "aim available " + gun.spec());
                context.takeScreenshot(gun.spec().name().toLowerCase() + "-aim");
                // Only the sniper rifle has its zoom range checked: scrolls of 30 must stop at 16
                // going up and 4 going down.
                if (gun == AstraRifle.SNIPER_RIFLE) {
                    context.getInput().scroll(30.0);
                    context.waitTicks(2);
                    check(context.computeOnClient(client -> RifleClient.zoom() == 16), "sniper maximum 16x");
                    context.getInput().scroll(-30.0);
                    context.waitTicks(2);
                    check(context.computeOnClient(client -> RifleClient.zoom() == 4), "sniper minimum 4x");
                }
                // Aim is released before firing, so the trigger test below runs unscoped.
                context.getInput().releaseMouse(1);
                context.waitTicks(4);
                context.getInput().holdMouseFor(0, 11);
                context.waitTicks(4);
                int remaining = world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                        minecraft.getPlayerList().getPlayers().getFirst()));
                // An 11-tick hold must spend exactly one round for each of these guns; one more or
                // one fewer fails.
                int consumed = 16 - remaining;
                check(consumed == 1, "production client trigger " + gun.spec() + " consumed=" + consumed);
                context.runOnClient(client -> client.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
                context.waitTicks(4);
                context.takeScreenshot(gun.spec().name().toLowerCase() + "-third-person");
                context.runOnClient(client -> client.options.setCameraType(CameraType.FIRST_PERSON));
                // A second short click after release must fire one more round, so the pistol does
                // not stay blocked after its first shot.
                if (gun == AstraRifle.PISTOL) {
                    context.getInput().holdMouseFor(0, 2);
                    context.waitTicks(5);
                    check(world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                            minecraft.getPlayerList().getPlayers().getFirst())) == remaining - 1,
                            "pistol fires again on a second click");
                }
            }
            world.getServer().runOnServer(minecraft -> {
                var p = minecraft.getPlayerList().getPlayers().getFirst();
                p.getInventory().clearContent();
                // Immunity to damage lasts through the grenade and rocket steps and is switched
                // off again before the machine-gun step.
                p.setPermanentlyInvulnerable(true);
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.GRENADE, 4));
            });
            context.waitFor(client -> client.player.getMainHandItem().is(AstraRifle.GRENADE));
            context.waitTicks(8);
            context.takeScreenshot("grenade-first-person");
            // A short right-click hold only charges; releasing it leaves all four grenades in hand.
            context.getInput().holdMouseFor(1, 2);
            // After a two-tick right-click hold and release, the stack must still hold four.
            context.waitTicks(4);
            check(world.getServer().computeOnServer(minecraft -> minecraft.getPlayerList().getPlayers()
                    .getFirst().getMainHandItem().getCount()) == 4, "right-click release does not throw grenade");
            // The 24-tick pause separates the charge test from the left-click throw that follows.
            context.waitTicks(24);
            context.getInput().holdMouseFor(0, 2);
            context.waitTicks(4);
            // A left click throws exactly one grenade, leaving three.
            check(world.getServer().computeOnServer(minecraft -> minecraft.getPlayerList().getPlayers()
                    .getFirst().getMainHandItem().getCount()) == 3, "left-click throws one real grenade");
            // Charge fully with the right button held, then throw with a left click.
            context.waitTicks(65);
            // Right button held for 24 ticks gives the full charge; the left click is sent while
            // the right is still held, and the right is released only afterwards.
            context.getInput().holdMouse(1);
            context.waitTicks(24);
            context.takeScreenshot("grenade-full-charge");
            context.getInput().holdMouseFor(0, 2);
            context.waitTicks(4);
            context.getInput().releaseMouse(1);
            context.waitTicks(4);
            // Even with both buttons involved, only one grenade may leave the stack, leaving two.
            check(world.getServer().computeOnServer(minecraft -> minecraft.getPlayerList().getPlayers()
                    .getFirst().getMainHandItem().getCount()) == 2, "full charge left click throws once");

            // Fire, reload and fire the rocket launcher again at two reduced tick rates.
            for (int tickRate : List.of(10, 5)) {
                // The launcher is preloaded with one rocket and seven more go in reserve, and
                // Ballistics is cleared so state from earlier shots does not carry over.
                world.getServer().runOnServer(minecraft -> {
                    var p = minecraft.getPlayerList().getPlayers().getFirst();
                    p.getInventory().clearContent();
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.ROCKET_LAUNCHER));
                    p.getMainHandItem().set(AstraRifle.MAGAZINE, new Magazine(1, AstraRifle.id("rocket")));
                    p.getInventory().setItem(9, new ItemStack(AstraRifle.ROCKET, 7));
                    Ballistics.clear();
                });
                context.waitFor(client -> client.player.getMainHandItem().is(AstraRifle.ROCKET_LAUNCHER));
                context.waitTicks(8);
                // Slow the server only after the launcher is equipped.
                world.getServer().runCommand("tick rate " + tickRate);
                // The expected counts are 7 after the first shot and 6 after a reload and second
                // shot.
                context.getInput().holdMouseFor(0, 2);
                context.waitTicks(5);
                check(world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                        minecraft.getPlayerList().getPlayers().getFirst())) == 7,
                        "low TPS loaded rocket fires " + tickRate);
                context.getInput().pressKey(options -> RifleClient.RELOAD_KEY);
                // Polls every two ticks while the magazine is still empty, up to 80 attempts, so
                // slow tick rates have room to finish the reload; the check after the loop fails
                // if it never loads.
                for (int attempts = 0; attempts < 80 && world.getServer().computeOnServer(minecraft ->
                        Magazines.get(minecraft.getPlayerList().getPlayers().getFirst()
                                .getMainHandItem()).rounds()) == 0; attempts++) context.waitTicks(2);
                check(world.getServer().computeOnServer(minecraft -> Magazines.get(
                        minecraft.getPlayerList().getPlayers().getFirst().getMainHandItem()).rounds()) == 1,
                        "low TPS rocket reload completes " + tickRate);
                context.waitTicks(5);
                context.getInput().holdMouseFor(0, 2);
                context.waitTicks(6);
                check(world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                        minecraft.getPlayerList().getPlayers().getFirst())) == 6,
                        "real client fire-reload-fire at " + tickRate + "TPS");
                // Restoring 20 TPS keeps the timings of every later step at normal speed.
                world.getServer().runCommand("tick rate 20");
                context.waitTicks(4);
            }

            // Mount a machine gun block directly, reload it and hold fire through the real client.
            world.getServer().runOnServer(minecraft -> {
                var player = minecraft.getPlayerList().getPlayers().getFirst();
                player.getInventory().clearContent();
                // Invulnerability ends here, since the grenade and rocket steps are over.
                player.setPermanentlyInvulnerable(false);
                player.getInventory().setItem(9, new ItemStack(AstraRifle.MACHINE_GUN_BULLET, 32));
                player.setNoGravity(true);
                // Yaw -90 faces +X; the player stands in the same block position as the gun at (4,
                // 201, 4).
                player.setPos(4.0, 201.0, 4.5);
                player.setYRot(-90);
                player.setXRot(0);
                ServerLevel level = minecraft.overworld();
                // Stone at y 200 supports the gun block at y 201.
                level.setBlockAndUpdate(new BlockPos(4, 200, 4), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(4, 201, 4), AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
                MountedGuns.mount(player, new BlockPos(4, 201, 4));
                Ballistics.clear();
            });
            // The tp command makes the client agree with the position and facing set directly on
            // the server above.
            world.getServer().runCommand("tp @p 4 201 4.5 -90 0");
            context.waitFor(client -> RifleClient.mounted);
            context.waitTicks(8);
            context.getInput().pressKey(options -> RifleClient.RELOAD_KEY);
            // The reload runs for 80 ticks before firing begins.
            context.waitTicks(80);
            context.takeScreenshot("mounted-machine-gun");
            context.getInput().holdMouseFor(0, 10);
            context.waitTicks(5);
            int mountedAmmo = world.getServer().computeOnServer(minecraft -> Ballistics.ammoCount(
                    minecraft.getPlayerList().getPlayers().getFirst()));
            // 28 is four below the 32 rounds handed out, so a 10-tick hold must spend at least
            // four rounds.
            check(mountedAmmo <= 28, "real client mounted machine gun continuous fire: remaining=" + mountedAmmo);
            // The gun is released on the server; the client flag must follow.
            world.getServer().runOnServer(minecraft -> MountedGuns.release(
                    minecraft.getPlayerList().getPlayers().getFirst()));
            context.waitFor(client -> !RifleClient.mounted);

            // While standing, RMB places the machine gun as a block; RMB then operates that placed
            // block, and sneak releases it.
            world.getServer().runOnServer(minecraft -> {
                var player = minecraft.getPlayerList().getPlayers().getFirst();
                // The player stands at z 4.5 with the stone target at (4, 204, 6).
                player.setPos(4.5, 205, 4.5);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.MACHINE_GUN));
                ServerLevel level = minecraft.overworld();
                level.setBlockAndUpdate(new BlockPos(4, 204, 6), Blocks.STONE.defaultBlockState());
            });
            world.getServer().runCommand("tp @p 4.5 205 4.5 0 40");
            context.waitFor(client -> client.player.getMainHandItem().is(AstraRifle.MACHINE_GUN));
            context.waitTicks(6);
            // With an eye height of 1.62, pitch 40 drops 1.62 blocks over about 1.93 blocks of
            // travel (tan 40 is about 0.84), reaching z 6.43, which is the top face of the stone
            // at z 6; the gun is placed at (4, 205, 6).
            context.runOnClient(client -> { client.player.setYRot(0); client.player.setXRot(40); });
            context.waitTicks(3);
            context.getInput().holdMouseFor(1, 2);
            context.waitTicks(6);
            check(world.getServer().computeOnServer(minecraft -> minecraft.overworld().getBlockEntity(
                    new BlockPos(4, 205, 6)) instanceof MachineGunBlockEntity),
                    "real right click places machine gun as block");
            // Pitch 31 drops about 0.9 blocks over the 1.5 blocks to z 6, hitting y 205.7, which
            // is inside the placed gun, so the next right click operates it.
            context.runOnClient(client -> client.player.setXRot(31));
            context.waitTicks(3);
            context.getInput().holdMouseFor(1, 2);
            context.waitTicks(5);
            check(context.computeOnClient(client -> RifleClient.mounted), "real right click operates placed gun");
            // The sneak key is held for five ticks and released only after the check.
            context.getInput().holdKey(options -> options.keyShift);
            context.waitTicks(5);
            check(context.computeOnClient(client -> !RifleClient.mounted), "real sneak key releases mounted gun");
            context.getInput().releaseKey(options -> options.keyShift);

            world.getServer().runOnServer(minecraft -> {
                var player = minecraft.getPlayerList().getPlayers().getFirst();
                // Moving to y 210 and emptying the hand clears the view for the rocket screenshot.
                player.setPos(4.5, 210, 4.5);
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                ServerLevel level = minecraft.overworld();
                // Rockets left over from the launcher steps are discarded, so only the three new
                // ones appear.
                for (ExplosiveProjectile rocket : level.getEntities(
                        AstraRifle.ROCKET_ENTITY, entity -> true)) rocket.discard();
            });
            world.getServer().runCommand("tp @p 4.5 210 4.5 0 0");
            context.waitTicks(5);
            // Spawn three rockets flying along X, Y and Z, and advance a single frozen tick for the
            // screenshot.
            context.runOnClient(client -> { client.player.setYRot(0); client.player.setXRot(0); });
            // While the server is frozen, the rockets do not move between being spawned and the
            // single step.
            world.getServer().runCommand("tick freeze");
            for (int sequence = 0; sequence < 3; sequence++) {
                // The copy is needed because the lambda can capture only an effectively final
                // value.
                int index = sequence;
                world.getServer().runOnServer(minecraft -> {
                    ServerLevel level = minecraft.overworld();
                    ExplosiveProjectile rocket = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, level);
                    // The rockets sit 2 blocks apart at x 2.5, 4.5 and 6.5, at eye height 211.62,
                    // six blocks ahead.
                    rocket.setPos(2.5 + index * 2.0, 211.62, 10.5);
                    // Index 0 moves along X, 1 along Y and 2 along Z, each at 3 blocks per tick.
                    rocket.setDeltaMovement(index == 0 ? new Vec3(3.0, 0.0, 0.0)
                            : index == 1 ? new Vec3(0.0, 3.0, 0.0) : new Vec3(0.0, 0.0, 3.0));
                    level.addFreshEntity(rocket);
                });
            }
            // Exactly one tick is advanced, so each rocket moves once and takes on its orientation
            // before the screenshot.
            world.getServer().runCommand("tick step 1");
            context.waitTicks(5);
            context.takeScreenshot("rocket-velocity-directions");
            world.getServer().runCommand("tick unfreeze");
            // Tests the renderer's angle math without rendering. The quaternion is yaw about +Y
            // times pitch about +Z, so the vector is pitched first and then yawed. Rotating the +X
            // nose must land within 0.001 of each of the six axis directions, including straight
            // up and down.
            for (Vec3 directionVector : List.of(
                    new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(-1, 0, 0),
                    new Vec3(0, 0, -1), new Vec3(0, 1, 0), new Vec3(0, -1, 0))) {
                var expectedRotation = Axis.YP.rotationDegrees(RocketRenderer.yaw(directionVector));
                expectedRotation.mul(Axis.ZP.rotationDegrees(RocketRenderer.pitch(directionVector)));
                var actualDirection = new org.joml.Vector3f(1, 0, 0).rotate(expectedRotation);
                var expectedDirection = new org.joml.Vector3f((float) directionVector.x,
                        (float) directionVector.y, (float) directionVector.z);
                check(actualDirection.distance(expectedDirection) < 0.001,
                        "rocket nose aligns with velocity " + directionVector);
            }

            // Gravity comes back on for riding, and the bicycle item goes in hand.
            world.getServer().runOnServer(minecraft -> {
                var p = minecraft.getPlayerList().getPlayers().getFirst();
                p.setNoGravity(false);
                p.getInventory().clearContent();
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.BICYCLE));
                ServerLevel level = minecraft.overworld();
                // Remove the previously placed machine gun and lay a stone lane for riding.
                level.setBlockAndUpdate(new BlockPos(4, 205, 6), Blocks.AIR.defaultBlockState());
                // The lane spans x 2 to 7 and z 2 to 109 at y 204: 6 by 108, or 648 stone blocks.
                for (int x = 2; x <= 7; x++) {
                    for (int z = 2; z < 110; z++) {
                        level.setBlockAndUpdate(new BlockPos(x, 204, z), Blocks.STONE.defaultBlockState());
                    }
                }
            });
            // Pitch 40 aims at the lane surface a little ahead, so right click deploys there.
            world.getServer().runCommand("tp @p 4.5 205 4.5 0 40");
            context.waitTicks(8);
            context.getInput().holdMouseFor(1, 2);
            context.waitTicks(8);
            // Exactly one bicycle entity must exist, so a double deploy fails too.
            check(world.getServer().computeOnServer(minecraft -> minecraft.overworld().getEntities(
                    AstraRifle.BICYCLE_ENTITY, entity -> true).size()) == 1,
                    "right click deploys actual bicycle entity");
            // Pitch 31 brings the crosshair onto the deployed bicycle for the mounting right
            // click.
            context.runOnClient(client -> { client.player.setYRot(0); client.player.setXRot(31); });
            context.waitTicks(3);
            context.getInput().holdMouseFor(1, 2);
            context.waitFor(client -> client.player.getVehicle() instanceof BicycleEntity);
            // PASS is recorded only once waitFor has returned with the player on a BicycleEntity.
            check(true, "right click mounts bicycle");
            context.runOnClient(client -> client.player.setXRot(0));
            // Hold the real forward keybinding long enough to reach cruising speed.
            context.getInput().holdKey(options -> options.keyUp);
            context.waitTicks(35);
            // Horizontal distance per tick times 20 ticks gives blocks per second; 0.3 per tick is
            // 6.0, inside the window of 5.7 to 6.01.
            double normal = context.computeOnClient(client -> client.player.getVehicle()
                    .getDeltaMovement().horizontalDistance()) * 20.0;
            check(normal > 5.7 && normal <= 6.01, "native keyboard normal bicycle speed=" + normal);
            context.takeScreenshot("bicycle-riding");
            // Third person makes the seated rider visible.
            context.runOnClient(client -> client.options.setCameraType(CameraType.THIRD_PERSON_BACK));
            context.waitTicks(3);
            context.takeScreenshot("bicycle-rider-pose");
            context.runOnClient(client -> client.options.setCameraType(CameraType.FIRST_PERSON));
            // Holding the real sprint key is expected to raise the speed to about 10 blocks per second.
            context.getInput().holdKey(options -> options.keySprint);
            context.waitTicks(35);
            // Same conversion; 0.5 per tick is 10.0. The check also requires the client to report
            // sprinting.
            double sprint = context.computeOnClient(client -> client.player.getVehicle()
                    .getDeltaMovement().horizontalDistance()) * 20.0;
            check(context.computeOnClient(client -> client.player.isSprinting())
                    && sprint > 9.7 && sprint <= 10.01, "native sprint key bicycle speed=" + sprint);
            context.takeScreenshot("bicycle-sprinting");
            context.getInput().releaseKey(options -> options.keySprint);
            context.getInput().releaseKey(options -> options.keyUp);
            // Releasing all movement keys should brake the bicycle.
            context.waitTicks(20);
            // 0.03 blocks per tick is 0.6 blocks per second, the threshold for stopped.
            check(context.computeOnClient(client -> client.player.getVehicle().getDeltaMovement()
                    .horizontalDistance()) < 0.03, "releasing input brakes bicycle");
            // The real sneak key dismounts.
            context.getInput().holdKey(options -> options.keyShift);
            context.waitTicks(8);
            context.getInput().releaseKey(options -> options.keyShift);
            check(context.computeOnClient(client -> !client.player.isPassenger()), "sneak dismounts bicycle");

            // View the parked bicycle from the side.
            world.getServer().runOnServer(minecraft -> {
                // This step needs a bicycle to exist; getFirst throws if the world has none.
                BicycleEntity bike = minecraft.overworld().getEntities(AstraRifle.BICYCLE_ENTITY, entity -> true)
                        .getFirst();
                ServerPlayer p = minecraft.getPlayerList().getPlayers().getFirst();
                p.setNoGravity(true);
                // The player goes 3 blocks toward +X from the bike; yaw 90 faces -X, back toward
                // it, and pitch 16 looks slightly down. Locale.ROOT keeps a dot as the decimal
                // separator, so the command parser accepts the numbers.
                String command = String.format(Locale.ROOT, "tp @p %.2f %.2f %.2f 90 16",
                        bike.getX() + 3, bike.getY(), bike.getZ());
                // The command is built on the server thread from the bike's server position and
                // run through the dispatcher there.
                minecraft.getCommands().performCommand(minecraft.getCommands()
                        .getDispatcher().parse(command, minecraft.createCommandSourceStack()), command);
            });
            context.waitTicks(8);
            context.takeScreenshot("bicycle-side-model");
            // Open the creative inventory with the real keybinding and select the technology tab
            // with mouse clicks.
            world.getServer().runCommand("gamemode creative @p");
            context.waitTicks(5);
            context.getInput().pressKey(options -> options.keyInventory);
            context.waitTicks(5);
            // Only checks that the technology tab exists in the registry; its contents are checked
            // after the clicks.
            check(context.computeOnClient(client -> BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(
                    AstraRifle.id("technology"))), "dedicated technology creative tab registered");
            // These fixed window pixels rely on the 1280x720 window set at the start.
            context.getInput().setCursorPos(902, 185);
            context.getInput().pressMouse(0);
            context.waitTicks(4);
            context.getInput().setCursorPos(389, 120);
            context.getInput().pressMouse(0);
            context.waitTicks(4);
            check(context.computeOnClient(client -> BuiltInRegistries.CREATIVE_MODE_TAB
                            .getValue(AstraRifle.id("technology")).getDisplayItems().stream()
                            .anyMatch(stack -> stack.is(AstraRifle.BICYCLE))),
                    "technology tab displays bicycle and mod contents");
            context.takeScreenshot("technology-creative-inventory");
            // Close the inventory, record the pose checks and return to survival with the rifle.
            context.getInput().pressKey(options -> options.keyInventory);
            context.waitTicks(3);
            // Each label PoseChecks hands back is recorded as a PASS line; this lambda never
            // records a failure.
            PoseChecks.assertions(label -> check(true, label));
            world.getServer().runCommand("gamemode survival @p");
            world.getServer().runCommand("tp @p 4.5 205 4.5 0 0");
            world.getServer().runOnServer(minecraft -> {
                var player = minecraft.getPlayerList().getPlayers().getFirst();
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.RIFLE));
                // An empty off hand leaves the rifle as the only held item in the handedness
                // screenshots.
                player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            });
            // Show the rifle with a left main hand, then restore the right hand.
            context.runOnClient(client -> {
                client.options.mainHand().set(HumanoidArm.LEFT);
                client.options.setCameraType(CameraType.FIRST_PERSON);
            });
            context.waitTicks(8);
            context.takeScreenshot("rifle-left-handed-first-person");
            context.runOnClient(client -> client.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
            context.waitTicks(5);
            context.takeScreenshot("rifle-left-handed-third-person");
            context.runOnClient(client -> {
                // Right-handed and first-person are restored before the remaining checks run.
                client.options.mainHand().set(HumanoidArm.RIGHT);
                client.options.setCameraType(CameraType.FIRST_PERSON);
            });
            context.waitTicks(4);
            world.getServer().runOnServer(minecraft -> {
                ServerLevel level = minecraft.overworld();
                var p = minecraft.getPlayerList().getPlayers().getFirst();
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // The existing bicycle is reused, set at (4.5, 205, 7.5) with yaw 90, and the
                // player is mounted on it on the server.
                BicycleEntity bike = level.getEntities(AstraRifle.BICYCLE_ENTITY, entity -> true).getFirst();
                bike.setPos(4.5, 205, 7.5);
                bike.setYRot(90);
                p.startRiding(bike);
            });
            context.waitTicks(6);
            context.runOnClient(client -> client.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
            context.waitTicks(4);
            context.takeScreenshot("bicycle-handlebar-front-pose");
            context.runOnClient(client -> client.options.setCameraType(CameraType.FIRST_PERSON));
            // Dismounting here means miningTest's opening sneak has no vehicle to leave.
            world.getServer().runOnServer(minecraft -> minecraft.getPlayerList().getPlayers().getFirst().stopRiding());
            context.waitTicks(5);
            // The default path ends with the same mining, industrial, fluid and nuclear checks as
            // the mining flag, plus rover, tank and cargo.
            miningTest(context, world.getServer());
            IndustrialClientChecks.run(context, world.getServer(), this::check);
            FluidClientChecks.run(context, world.getServer(), this::check);
            NuclearVisualChecks.run(context, world.getServer(), this::check);
            RoverClientChecks.run(context, world.getServer(), this::check);
            TankClientChecks.run(context, world.getServer(), this::check);
            VehicleCargoClientChecks.run(context, world.getServer(), this::check);
            report.add("RESULT: PASS");
        } catch (Throwable throwable) {
            // On any failure, the error is added and the report is written on a best-effort basis;
            // a write failure is ignored so the original throwable is the one rethrown.
            report.add("ERROR: " + throwable);
            try { Files.write(Path.of("astra-client-test.txt"), report); } catch (Exception ignored) { }
            throw throwable;
        }

        // Only the default path reaches this point; the world has already been closed by
        // try-with-resources.
        try {
            Files.write(Path.of("astra-client-test.txt"), report);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // Each report line is also sent to the mod logger with a CLIENTTEST prefix.
        for (String line : report) AstraRifle.LOG.info("CLIENTTEST {}", line);
    }
}
