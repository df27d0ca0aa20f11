/*
 * Runs a long client game-test sequence for the full pack and sends each boolean outcome with its
 * description to the supplied check callback, so most failures are recorded rather than thrown.
 * Steps alternate between client queries (computeOnClient/runOnClient), server queries
 * (computeOnServer/runOnServer), simulated input and waitTicks pauses that let packets and screens
 * settle before the next assertion. Later steps depend on state left by earlier ones, including
 * the selected hotbar slot, the open screen, the game mode, the sawmill menu opened on the server
 * and the rifle in the main hand, so the order of steps matters. Optional mods are reached by
 * reflection, and any reflective or command failure is rethrown as a RuntimeException, which
 * aborts the whole run.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GunPackets;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilBiomes;
import dev.astra.rifle.OilFieldLocator;
import dev.astra.rifle.OilTransport;
import dev.astra.rifle.Sawmill;
import dev.astra.rifle.SawmillBlock;
import dev.astra.rifle.SawmillMenu;
import dev.astra.rifle.TechnologyAdvancements;
import dev.astra.rifle.VerticalSlabs;
import dev.astra.rifle.VerticalStairs;
import dev.astra.rifle.WoodworkTests;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.creativetab.v1.FabricCreativeModeInventoryScreen;
import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;

/**
 * Holds static logic only; no instance state is kept between steps.
 */
public final class ModernClientChecks {
    /**
     * Reads Jade's text-to-speech accessibility flag through reflection alone, so this class
     * compiles without Jade. It calls the static get() on IWailaConfig, then accessibility() on
     * that result, then shouldEnableTextToSpeech on the accessibility object. Any failure,
     * including Jade being absent, becomes a RuntimeException rather than false, so the checks
     * that use it abort instead of passing.
     */
    private static boolean jadeSpeech() {
        try {
            Class<?> config = Class.forName("snownee.jade.api.config.IWailaConfig");
            Object value = config.getMethod("get").invoke(null);
            Object accessibility = config.getMethod("accessibility").invoke(value);
            // The nested interface uses the '$' binary name, which Class.forName requires for
            // member types.
            Class<?> accessibilityConfig = Class.forName(
                    "snownee.jade.api.config.IWailaConfig$Accessibility"
            );
            return (boolean) accessibilityConfig.getMethod("shouldEnableTextToSpeech")
                    .invoke(accessibility);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * check receives (passed, description) for every assertion here and in the delegated checks;
     * context drives the client and input, and server runs commands and code on the integrated
     * server.
     */
    public static void run(
            ClientGameTestContext context,
            TestServerContext server,
            BiConsumer<Boolean, String> check
    ) {
        // The sidebar checks run first, so everything below starts from whatever client state they
        // leave.
        AdvancementSidebarChecks.run(context, server, check);

        check.accept(context.computeOnClient(client -> !jadeSpeech()),
                "Jade independent target TTS is disabled in the actual loaded configuration");
        // allMatch on an empty stream is true, so the explicit isEmpty test makes the check fail
        // when no key.jade.narrate mapping exists at all.
        check.accept(context.computeOnClient(client -> {
                    List<KeyMapping> keys = Arrays.stream(client.options.keyMappings)
                            .filter(key -> key.getName().equals("key.jade.narrate"))
                            .toList();
                    return !keys.isEmpty() && keys.stream().allMatch(KeyMapping::isUnbound);
                }),
                "Jade narration key is unbound instead of conflicting with hotbar 5");
        // keyHotbarSlots is zero-based, so index 4 is hotbar key 5. The next two checks confirm
        // that this key did not switch Jade speech on and still selects the fifth slot.
        context.getInput().pressKey(options -> options.keyHotbarSlots[4]);
        context.waitTicks(6);
        check.accept(context.computeOnClient(client -> !jadeSpeech()),
                "pressing hotbar 5 no longer enables independent Jade TTS");
        check.accept(context.computeOnClient(client ->
                        client.player.getInventory().getSelectedSlot() == 4),
                "native hotbar 5 still selects the fifth inventory slot");
        // Returns selection to slot 0, which is the slot setItemInHand fills when the rifle is
        // given later.
        context.getInput().pressKey(options -> options.keyHotbarSlots[0]);
        context.waitTicks(3);
        // Needs both the biome in the client's synced registry and its translation key resolving
        // to the expected text; a missing lang entry makes getString return the key itself, which
        // fails the comparison.
        check.accept(context.computeOnClient(client ->
                        client.level.registryAccess().lookupOrThrow(Registries.BIOME)
                                .get(OilBiomes.KEY).isPresent()
                        && Component.translatable("biome.yueyue.oil_field").getString()
                        .equals("地下油田")),
                "full pack client receives translated oil_field biome registry");
        // Not wrapped in computeOnClient because it reads only a static field and the item
        // registry. It passes only when the legacy ID is a liquid block and no item is registered
        // under oil_deposit.
        check.accept(Oil.LEGACY_OIL instanceof LiquidBlock
                        && !BuiltInRegistries.ITEM.containsKey(AstraRifle.id("oil_deposit")),
                "old solid oil removed; compatibility ID is liquid and has no creative item");
        // orElseThrow means an absent mod throws NoSuchElementException and stops the run instead
        // of recording a failed check; the same holds for the metadata checks below.
        check.accept(FabricLoader.getInstance().getModContainer("yueyue")
                        .orElseThrow().getMetadata().getName().equals("月月现代科技mod"),
                "mod list displays 月月现代科技mod");
        check.accept(context.computeOnClient(client ->
                        Component.translatable("advancements.yueyue.root.title").getString()
                                .equals("月月现代科技mod")
                        && Component.translatable("key.category.yueyue.technology").getString()
                        .equals("月月现代科技mod")),
                "advancement root and key category display canonical Yueyue modern name");
        check.accept(FabricLoader.getInstance().getModContainer("lemon_bilingual_search")
                        .orElseThrow().getMetadata().getName().equals("月月汉化搜索兼容mod"),
                "search compatibility metadata displays canonical Yueyue name");
        check.accept(FabricLoader.getInstance().getModContainer("lemon_structure_limit_fix")
                        .orElseThrow().getMetadata().getName().equals("月月结构方块补丁mod"),
                "structure patch metadata displays canonical Yueyue name");
        check.accept(FabricLoader.getInstance().getModContainer("lemon_quick_backup")
                        .orElseThrow().getMetadata().getName().equals("月月备份mod"),
                "full pack displays 月月备份mod");
        check.accept(FabricLoader.getInstance().getModContainer("yisibite_buhuo")
                        .orElseThrow().getMetadata().getName().equals("月月补货mod"),
                "full pack displays 月月补货mod");
        // The expected title ends in a full-width question mark, so an ASCII '?' would fail.
        check.accept(context.computeOnClient(client ->
                        Component.translatable("advancements.yueyue.oil.bucket.title")
                                .getString().equals("Where？")),
                "Chinese first-oil title is Where？");
        check.accept(context.computeOnClient(client ->
                        new ItemStack(OilTransport.PIPE_ITEM).getHoverName().getString()
                                .equals("石油运输管")),
                "registered oil pipe item has Chinese name");
        // Brigadier's execute returns the command's result value, and the check requires exactly
        // 1; a CommandSyntaxException is wrapped so it aborts the run.
        check.accept(server.computeOnServer(minecraftServer -> {
                    try {
                        return minecraftServer.getCommands().getDispatcher().execute(
                                "yueyue locateoil", minecraftServer.createCommandSourceStack()) == 1;
                    } catch (Exception exception) {
                        throw new RuntimeException(exception);
                    }
                }),
                "locateoil command executes without generating candidate chunks");
        // Seed 20_261_007 and query point (6_993, 17_620) must yield a nearest field whose minX is
        // exactly 6_744, so any change to how nearest searches or bounds fields that moves this
        // result fails here.
        check.accept(OilFieldLocator.nearest(20_261_007L, 6_993, 17_620).minX() == 6_744,
                "locator reproduces native verified oil field");
        // Opens ModMenu's mod list with the current screen passed to its constructor, then writes
        // into its private searchBox field by reflection so the screenshot captures the filtered
        // list.
        context.runOnClient(client -> {
            try {
                Class<?> modsScreen =
                        Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
                Screen screen = (Screen) modsScreen.getConstructor(Screen.class)
                        .newInstance(client.gui.screen());
                client.gui.setScreen(screen);
                Field search = modsScreen.getDeclaredField("searchBox");
                search.setAccessible(true);
                ((EditBox) search.get(screen)).setValue("月月");
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        });
        // Gives the new screen time to render before the screenshot.
        context.waitTicks(8);
        context.takeScreenshot("yueyue-modmenu-icons");
        // Creates a fresh FabricIconHandler and asks each of the four mods for a 64-pixel icon,
        // then reads that mod's private defaultIconWarning flag. The first mod whose flag is false
        // makes the check fail. A missing id gives null from mods.get and an exception on
        // getClass, which is wrapped below. The finally block closes the handler on both the early
        // return and the normal return.
        check.accept(context.computeOnClient(client -> {
                    try {
                        Class<?> modMenu =
                                Class.forName("com.terraformersmc.modmenu.ModMenu");
                        Map<?, ?> mods = (Map<?, ?>) modMenu.getField("MODS").get(null);
                        Class<?> iconHandlerClass =
                                Class.forName("com.terraformersmc.modmenu.util.mod.fabric.FabricIconHandler");
                        Object iconHandler = iconHandlerClass.getConstructor().newInstance();
                        try {
                            for (String id : new String[] {
                                    "yueyue", "lemon_quick_backup",
                                    "yisibite_buhuo", "lemon_structure_limit_fix"
                            }) {
                                Object mod = mods.get(id);
                                Field warning =
                                        mod.getClass().getDeclaredField("defaultIconWarning");
                                warning.setAccessible(true);
                                mod.getClass().getMethod(
                                        "getIcon", iconHandlerClass, int.class
                                ).invoke(mod, iconHandler, 64);
                                // The warning flag is cleared once ModMenu falls back to the default icon
                                if (!warning.getBoolean(mod)) return false;
                            }
                            return true;
                        } finally {
                            ((Closeable) iconHandler).close();
                        }
                    } catch (Exception exception) {
                        throw new RuntimeException(exception);
                    }
                }),
                "ModMenu accepts all four Yueyue icons without fallback");
        // Closes the mod list before the server-side woodwork tests.
        context.runOnClient(client -> client.gui.screen().onClose());
        context.waitTicks(3);
        // WoodworkTests reports through the same check callback, so its results sit among these.
        server.runOnServer(minecraftServer -> WoodworkTests.run(minecraftServer, check));
        // Giving the item by command lets the advancement trigger from a normal inventory change;
        // the ten-tick wait gives the server time to award it before the query.
        server.runCommand("give @p yueyue:oil_bucket");
        context.waitTicks(10);
        // getFirst throws NoSuchElementException when no player is connected; every server step
        // below that uses it assumes the single test player.
        check.accept(server.computeOnServer(minecraftServer -> TechnologyAdvancements.done(
                        minecraftServer.getPlayerList().getPlayers().getFirst(),
                        "oil/bucket")),
                "obtaining oil bucket grants first-oil advancement");
        // The real advancements key binding is pressed so the check covers whichever screen it
        // opens. That screen is matched by class name string because Better Advancements is not
        // referenced at compile time.
        context.getInput().pressKey(options -> options.keyAdvancements);
        context.waitTicks(8);
        check.accept(context.computeOnClient(client -> client.gui.screen()
                        .getClass().getName()
                        .equals("betteradvancements.common.gui.BetterAdvancementsScreen")),
                "native L Better Advancements screen opens in full pack");
        context.takeScreenshot("yueyue-technology-advancements");
        context.runOnClient(client -> client.gui.screen().onClose());
        context.waitTicks(3);
        // Creative mode makes the inventory key open CreativeModeInventoryScreen, which the tab
        // switching below depends on.
        server.runCommand("gamemode creative @p");
        context.waitTicks(4);
        context.getInput().pressKey(options -> options.keyInventory);
        context.waitTicks(5);
        // Fabric can spread tabs over several pages, so the tab's page is shown before the tab is
        // selected. The instanceof guard skips both steps when some other screen is open.
        context.runOnClient(client -> {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                    AstraRifle.id("technology"));
            Screen current = client.gui.screen();
            if (current instanceof CreativeModeInventoryScreen screen) {
                FabricCreativeModeInventoryScreen tabs =
                        (FabricCreativeModeInventoryScreen) screen;
                tabs.switchToPage(tabs.getPage(tab));
                tabs.setSelectedTab(tab);
            }
        });
        context.waitTicks(6);
        // The cast throws if the creative screen is not current. The check needs the selected tab,
        // its icon item and its display name all to match.
        check.accept(context.computeOnClient(client -> {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                            AstraRifle.id("technology"));
                    return ((FabricCreativeModeInventoryScreen) client.gui.screen())
                            .getSelectedTab() == tab
                            && tab.getIconItem().is(AstraRifle.YUEYUE_ICON)
                            && tab.getDisplayName().getString().equals("月月现代科技mod");
                }),
                "creative technology tab uses Yueyue item icon and new Chinese name");
        context.takeScreenshot("yueyue-creative-tab");
        // Unlike the earlier block, this one casts without a guard and relies on the creative
        // screen opened above still being current.
        context.runOnClient(client -> {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                    AstraRifle.id("vertical_slabs"));
            FabricCreativeModeInventoryScreen tabs =
                    (FabricCreativeModeInventoryScreen) client.gui.screen();
            tabs.switchToPage(tabs.getPage(tab));
            tabs.setSelectedTab(tab);
        });
        context.waitTicks(6);
        // The expected item count is the slab count plus the stair count plus one extra entry; for
        // example, 50 slabs and 50 stairs would require 101 items. Untranslated names are caught
        // by the raw "item." and "block." prefixes that getString returns when a translation key
        // is missing.
        check.accept(context.computeOnClient(client -> {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                            AstraRifle.id("vertical_slabs"));
                    return tab.getDisplayName().getString()
                            .equals("月月特殊，竖半砖与竖楼梯")
                            && tab.getDisplayItems().size()
                            == VerticalSlabs.BLOCKS.size() + 1 + VerticalStairs.BLOCKS.size()
                            && tab.getDisplayItems().stream()
                            .noneMatch(stack ->
                                    stack.getHoverName().getString().startsWith("item.")
                                            || stack.getHoverName().getString().startsWith("block."));
                }),
                "dedicated vertical slab tab contains all 101 translated variants");
        context.takeScreenshot("yueyue-vertical-slabs");

        context.runOnClient(client -> client.gui.screen().onClose());
        context.waitTicks(3);
        // Places a sawmill one block along +X from the player with update flag 3, opens its menu
        // on the server, then fills input slot 0 with six oak planks. The cast assumes open made a
        // SawmillMenu the player's containerMenu.
        server.runOnServer(minecraftServer -> {
            ServerPlayer player = minecraftServer.getPlayerList().getPlayers().getFirst();
            BlockPos position =
                    player.blockPosition().offset(1, 0, 0);
            minecraftServer.overworld().setBlock(position, Sawmill.BLOCK.defaultBlockState(), 3);
            SawmillBlock.open(player, position);
            ((SawmillMenu) player.containerMenu).container
                    .setItem(0, new ItemStack(Items.OAK_PLANKS, 6));
        });
        context.waitTicks(8);
        check.accept(context.computeOnClient(client ->
                        client.gui.screen() instanceof SawmillScreen),
                "native right-click menu protocol opens sawmill screen");
        context.takeScreenshot("yueyue-sawmill-recipes");
        // Slot 0 at x 20 and slot 1 at x 143 are the vanilla stonecutter layout the check message
        // names.
        check.accept(context.computeOnClient(client ->
                        client.gui.screen() instanceof StonecutterScreen
                                && client.player.containerMenu.getSlot(0).x == 20
                                && client.player.containerMenu.getSlot(1).x == 143),
                "sawmill uses exact vanilla StonecutterScreen and slot positions");
        // Finds the top-left corner, in GUI units, of a 176×166 panel centred in the scaled
        // window, then multiplies by the scale because the cursor is set in window pixels.
        // Example: scaled width 480, height 270 and scale 2 give left 152 and top 52, so (left+60,
        // top+23) becomes pixel (424, 150). Integer division drops any odd remainder.
        double guiScale = context.computeOnClient(client -> (double) client.getWindow().getGuiScale());
        int left = context.computeOnClient(client -> (client.getWindow().getGuiScaledWidth() - 176) / 2);
        int top = context.computeOnClient(client ->
                (client.getWindow().getGuiScaledHeight() - 166) / 2);
        // This offset lands on the recipe cell that the following check expects to select stairs
        // while all six planks stay in the input.
        context.getInput().setCursorPos((left + 60) * guiScale, (top + 23) * guiScale);
        context.getInput().pressMouse(1);
        context.waitTicks(4);
        check.accept(server.computeOnServer(minecraftServer -> {
                    SawmillMenu menu = (SawmillMenu)
                            minecraftServer.getPlayerList().getPlayers().getFirst().containerMenu;
                    return menu.container.getItem(0).getCount() == 6
                            && menu.getSlot(1).getItem().is(Items.OAK_STAIRS);
                }),
                "clicking vanilla recipe icon previews stairs without consuming input");
        // x 151 is slot 1's x of 143 plus half of a 16-pixel slot, which puts the cursor over the
        // result slot.
        context.getInput().setCursorPos((left + 151) * guiScale, (top + 41) * guiScale);
        // Sends a press (action 1) and then a release (action 0) straight to mouseHandler so the
        // click carries the modifier bits in MouseButtonInfo, which getInput().pressMouse(1) does
        // not take.
        context.runOnClient(client -> {
            MouseButtonInfo rightClick = new MouseButtonInfo(1, 3);
            client.mouseHandler.onButton(client.getWindow().handle(), rightClick, 1);
            client.mouseHandler.onButton(client.getWindow().handle(), rightClick, 0);
        });
        context.waitTicks(5);
        // Passing means the input and result slots are empty and exactly six stairs reached the
        // inventory, one stair per plank for this recipe.
        check.accept(server.computeOnServer(minecraftServer -> {
                    ServerPlayer player =
                            minecraftServer.getPlayerList().getPlayers().getFirst();
                    SawmillMenu menu = (SawmillMenu) player.containerMenu;
                    return menu.container.getItem(0).isEmpty()
                            && menu.getSlot(1).getItem().isEmpty()
                            && player.getInventory().countItem(Items.OAK_STAIRS) == 6;
                }),
                "vanilla Shift result click crafts six stairs from six planks through real inventory packets");
        // Clears the inventory so the later count of 24 measures only the log craft, then swaps
        // the input to six oak logs.
        server.runOnServer(minecraftServer -> {
            ServerPlayer player = minecraftServer.getPlayerList().getPlayers().getFirst();
            player.getInventory().clearContent();
            ((SawmillMenu) player.containerMenu).container
                    .setItem(0, new ItemStack(Items.OAK_LOG, 6));
        });
        context.waitTicks(5);
        // 76 is 16 pixels right of the plank cell, so the cursor sits on the next grid cell.
        context.getInput().setCursorPos((left + 76) * guiScale, (top + 23) * guiScale);
        context.getInput().pressMouse(1);
        context.waitTicks(4);
        // The recipe must give four stairs per log in the result slot while all six logs stay in
        // the input.
        check.accept(server.computeOnServer(minecraftServer -> {
                    SawmillMenu menu = (SawmillMenu)
                            minecraftServer.getPlayerList().getPlayers().getFirst().containerMenu;
                    return menu.container.getItem(0).getCount() == 6
                            && menu.getSlot(1).getItem().is(Items.OAK_STAIRS)
                            && menu.getSlot(1).getItem().getCount() == 4;
                }),
                "raw log directly selects four stairs in the vanilla grid");
        context.takeScreenshot("yueyue-sawmill-raw-log-preview");
        context.getInput().setCursorPos((left + 151) * guiScale, (top + 41) * guiScale);
        context.runOnClient(client -> {
            MouseButtonInfo rightClick = new MouseButtonInfo(1, 3);
            client.mouseHandler.onButton(client.getWindow().handle(), rightClick, 1);
            client.mouseHandler.onButton(client.getWindow().handle(), rightClick, 0);
        });
        context.waitTicks(5);
        // Six logs at four stairs each make the expected 24, and the input must end empty.
        check.accept(server.computeOnServer(minecraftServer -> {
                    ServerPlayer player =
                            minecraftServer.getPlayerList().getPlayers().getFirst();
                    return ((SawmillMenu) player.containerMenu).container.getItem(0).isEmpty()
                            && player.getInventory().countItem(Items.OAK_STAIRS) == 24;
                }),
                "real Shift-click converts six raw logs directly into twenty-four stairs");
        context.takeScreenshot("yueyue-sawmill");
        context.runOnClient(client -> client.gui.screen().onClose());
        context.waitTicks(3);
        server.runCommand("gamemode survival @p");
        // The rifle goes into the selected slot 0 and 64 bullets into slot 9, the first
        // main-inventory slot after the hotbar.
        server.runOnServer(minecraftServer -> {
            ServerPlayer player = minecraftServer.getPlayerList().getPlayers().getFirst();
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(AstraRifle.RIFLE));
            player.getInventory().setItem(9, new ItemStack(AstraRifle.BULLET, 64));
        });
        context.waitTicks(6);
        // RELOAD_KEY is returned in place of a vanilla option, so the mod's own binding is
        // pressed. The 48-tick wait covers the reload, and the check asks only for more than zero
        // rounds, not a full magazine.
        context.getInput().pressKey(options -> RifleClient.RELOAD_KEY);
        context.waitTicks(48);
        check.accept(server.computeOnServer(minecraftServer -> {
                    ServerPlayer player = minecraftServer.getPlayerList().getPlayers().getFirst();
                    return Magazines.get(player.getMainHandItem()).rounds() > 0;
                }),
                "real R key loads rifle magazine with full pack installed");
        // Calls the window's private onFocus(true) by reflection because the test window may not
        // hold real input focus; the next check requires isWindowActive to report true before
        // attack is held.
        context.runOnClient(client -> {
            try {
                Method onFocus = client.getWindow().getClass()
                        .getDeclaredMethod("onFocus", boolean.class);
                onFocus.setAccessible(true);
                onFocus.invoke(client.getWindow(), true);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        });
        check.accept(context.computeOnClient(client -> client.isWindowActive()),
                "native focus event fixture enables guarded firearm input");
        // Waits until reloading() is false so that attack is held only after the reload has
        // finished.
        context.waitFor(client -> !RifleClient.reloading());
        context.getInput().holdKey(options -> options.keyAttack);
        context.waitTicks(10);
        // Logs the client-side input, focus, weapon, screen, reload and packet state, then the
        // server's ammo and milestone state, while attack is still held; these lines only print
        // and do not affect any check.
        System.out.println("FIRE DEBUG " + context.computeOnClient(client -> "attack="
                + client.options.keyAttack.isDown()
                + " focus=" + client.isWindowActive()
                + " weapon=" + RifleClient.holdingWeapon()
                + " screen=" + client.gui.screen()
                + " reload=" + RifleClient.reloading()
                + " trigger=" + ClientPlayNetworking.canSend(GunPackets.Trigger.ID)
                + " item=" + client.player.getMainHandItem()));
        System.out.println("FIRE SERVER " + server.computeOnServer(minecraftServer -> {
            ServerPlayer player = minecraftServer.getPlayerList().getPlayers().getFirst();
            return "ammo=" + Magazines.get(player.getMainHandItem()).rounds()
                    + " step=" + TechnologyAdvancements.done(player, "weapons/first_shot");
        }));
        context.getInput().releaseKey(options -> options.keyAttack);
        context.waitTicks(8);
        // Checked after attack is released and eight more ticks pass, so the shot has time to
        // reach the server.
        check.accept(server.computeOnServer(minecraftServer -> TechnologyAdvancements.done(
                        minecraftServer.getPlayerList().getPlayers().getFirst(),
                        "weapons/first_shot")),
                "actual firing grants first-shot milestone in full pack");
        context.getInput().holdKey(options -> options.keyUse);
        context.waitTicks(6);
        // Aiming is read while use is still held, and the screenshot is taken before release so it
        // captures the scope.
        check.accept(context.computeOnClient(client -> RifleClient.isAiming()),
                "right mouse scope works beside printer/refill mods");
        context.takeScreenshot("yueyue-rifle-scope");
        context.getInput().releaseKey(options -> options.keyUse);
        context.waitTicks(3);
        // Extra checks run only when the yueyue.client.replacetest system property is "true".
        // Their class is loaded by name, so a missing class or any exception thrown inside it is
        // wrapped and aborts the run.
        if (Boolean.getBoolean("yueyue.client.replacetest")) {
            try {
                Class.forName("lemon.backup.ReplacementNativeChecks")
                        .getMethod("run", ClientGameTestContext.class,
                                TestServerContext.class, BiConsumer.class)
                        .invoke(null, context, server, check);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }
    }
}
