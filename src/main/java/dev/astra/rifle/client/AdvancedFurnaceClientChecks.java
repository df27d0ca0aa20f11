/*
 * Runs an automated in-game acceptance run for the two advanced furnace tiers from the client tick
 * loop, but only when a JVM system property is true. A tick handler creates a fresh creative world
 * from the title screen. It then steps a phase counter through waits, checks and screenshots.
 * World changes go to the integrated server through server.execute and a shared CompletableFuture
 * that the client polls. One branch checks synchronized advancements and their screen; the other
 * checks models, furnace menus over the network, REI displays and real smelting, and finish writes
 * the log and stops the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AdvancedFurnaceBlockEntity;
import dev.astra.rifle.AdvancedFurnaceMenu;
import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.FurnaceAdvancementChecks;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.TechnologyAdvancements;
import dev.astra.rifle.ThermonuclearTechnology;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * Registered as a client entry point; all state lives in instance fields because the tick lambda
 * captures this instance for the whole run.
 */
public final class AdvancedFurnaceClientChecks implements ClientModInitializer {
    /**
     * Report lines: one PASS row per successful check and a final RESULT row; check also appends
     * here when it is called inside server.execute jobs.
     */
    private final List<String> rows = new ArrayList<>();
    /**
     * Set when world creation is requested, so the title-screen branch requests it only once.
     */
    private boolean opened;
    /**
     * Once true, the tick handler returns immediately; only finish sets it.
     */
    private boolean done;
    /**
     * Current step of the state machine: 0 is the start, 1 to 6 the furnace branch, 10 to 12 the
     * advancement branch.
     */
    private int phase;
    /**
     * Ticks since the current phase began; most transitions reset it to 0, and the run fails once
     * it exceeds 1800.
     */
    private int ticks;
    /**
     * Pending server-thread job; the client polls isDone, then join rethrows any server-side
     * failure so the outer catch records it.
     */
    private CompletableFuture<Void> work;

    @Override
    public void onInitializeClient() {
        // The whole harness stays inert unless the game is launched with this system property set
        // to true.
        if (!Boolean.getBoolean("yueyue.advancedfurnaceclienttest")) return;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (done) return;
            try {
                // An onboarding screen on first launch would keep the title-screen check below
                // from matching, so it is swapped for the title screen.
                if (!opened && client.gui.screen() instanceof AccessibilityOnboardingScreen) {
                    client.gui.setScreen(new TitleScreen());
                    return;
                }
                if (!opened && client.gui.screen() instanceof TitleScreen) {
                    opened = true;
                    // Creative, peaceful world with a fixed seed and test world dimensions, so
                    // every run starts from the same generated world.
                    LevelSettings settings = new LevelSettings("FurnaceAcceptance", GameType.CREATIVE, new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
                    client.createWorldOpenFlows().createFreshLevel("FurnaceAcceptance", settings, new WorldOptions(20261015L, false, false), WorldPresets::createTestWorldDimensions, client.gui.screen());
                    return;
                }
                // World loading takes several ticks; nothing is counted until both the client
                // player and the level exist.
                if (client.player == null || client.level == null) return;
                // Counting starts only here, so the timeout excludes world loading and acts as a
                // per-phase limit.
                if (++ticks > 1800) throw new AssertionError("timeout phase=" + phase);
                // When the second property is set, this branch takes phase 0 before the furnace
                // branch further down can match it.
                if (phase == 0 && ticks > 80 && Boolean.getBoolean("yueyue.furnaceadvancementclienttest")) {
                    work = new CompletableFuture<>();
                    var server = client.getSingleplayerServer();
                    server.execute(() -> {
                        try {
                            // The server-side player is found by the client player's UUID, because
                            // the advancements are granted on the integrated server.
                            var player = server.getPlayerList().getPlayer(client.player.getUUID());
                            FurnaceAdvancementChecks.inventory(player, AdvancedFurnaces.DIAMOND_ITEM);
                            FurnaceAdvancementChecks.inventory(player, AdvancedFurnaces.NETHERITE_ITEM);
                            // A failing check throws, and completeExceptionally hands that error
                            // back to the client thread.
                            check(TechnologyAdvancements.done(player, "nuclear/diamond_furnace") && TechnologyAdvancements.done(player, "nuclear/netherite_furnace"), "real connected player obtains both furnace milestones");
                            work.complete(null);
                        } catch (Throwable error) { work.completeExceptionally(error); }
                    });
                    // Phase 10 waits on this job; resetting ticks makes its 40-tick wait count
                    // from this point.
                    phase = 10;
                    ticks = 0;
                    return;
                } else if (phase == 10) {
                    // join returns normally only if the server job succeeded; otherwise it
                    // rethrows and the outer catch ends the run.
                    if (!work.isDone()) return;
                    work.join();
                    // 等待服务器实际同步成就进度包，随后读取本机客户端数据而不是服务器内存对象。
                    if (ticks < 40) return;
                    // Opens the third-party advancement screen when that class is present,
                    // otherwise the vanilla screen.
                    client.gui.setScreen(advancementScreen(client));
                    phase = 11;
                    ticks = 0;
                    return;
                } else if (phase == 11 && ticks > 40) {
                    selectModern(client);
                    for (var item : List.of(AdvancedFurnaces.DIAMOND_ITEM, AdvancedFurnaces.NETHERITE_ITEM)) {
                        var id = BuiltInRegistries.ITEM.getKey(item);
                        // The node is looked up in the client's own synchronized tree by an id
                        // built from the item's registry path, technology/nuclear/<path>;
                        // orElseThrow fails the run if the node never arrived.
                        var node = client.player.connection.getAdvancements().tree().nodes().stream().filter(n -> n.holder().id().equals(AstraRifle.id("technology/nuclear/" + id.getPath()))).findFirst().orElseThrow();
                        var display = node.holder().value().display().orElseThrow();
                        check(display.icon().item().value() == item, "actual synchronized advancement icon " + id);
                        var title = display.title().getString();
                        // Title and description are compared as rendered strings; the diamond
                        // tier's description must contain 40 and the netherite tier's must contain
                        // 80.
                        check(title.equals(item == AdvancedFurnaces.DIAMOND_ITEM ? "\u94bb\u77f3\u7089\u706b" : "\u4e0b\u754c\u7089\u5fc3"), "actual Chinese advancement title " + title);
                        check(display.description().getString().contains(item == AdvancedFurnaces.DIAMOND_ITEM ? "40" : "80"), "actual translated furnace efficiency description " + id);
                        var model = new ItemStackRenderState();
                        client.getItemModelResolver().updateForLiving(model, new ItemStack(item), ItemDisplayContext.GUI, client.player);
                        // A missing model would resolve to the missingno sprite, so the particle
                        // sprite name is checked for it.
                        check(!model.isEmpty() && !model.pickParticleMaterial(RandomSource.create(0)).sprite().contents().name().getPath().contains("missingno"), "native advancement item model " + id);
                        // The third-party screen is handled only by class name and reflection, so
                        // it is needed only when installed.
                        if (client.gui.screen().getClass().getName().equals("codes.atomys.advr.screens.AdvancementReloadedScreen")) {
                            var widget = client.gui.screen().getClass().getMethod("getAdvancementWidget", AdvancementNode.class).invoke(client.gui.screen(), node);
                            check(widget != null, "installed advancement UI creates furnace widget " + id);
                            // Each step's criterion name must contain the expected translated
                            // block name and must not equal the literal step.
                            for (var step : (List<?>) widget.getClass().getMethod("getSteps").invoke(widget)) {
                                var text = ((Component) step.getClass().getMethod("getHumanCriterionName").invoke(step)).getString();
                                check(text.contains(item == AdvancedFurnaces.DIAMOND_ITEM ? "\u94bb\u77f3\u7194\u7089" : "\u4e0b\u754c\u5408\u91d1\u7194\u7089") && !text.equals("step"), "actual translated condition sidebar " + id + " " + text);
                            }
                            // setSelectedWidget is found by name among public methods, and every
                            // method with that name is called with the widget.
                            for (var method : client.gui.screen().getClass().getMethods()) if (method.getName().equals("setSelectedWidget")) method.invoke(client.gui.screen(), widget);
                        }
                    }
                    // On the third-party screen only, the existing fuel and deuterium nodes are
                    // checked the same way: each criterion name must contain one fixed string and
                    // lack another, per the high-temperature label.
                    if (client.gui.screen().getClass().getName().equals("codes.atomys.advr.screens.AdvancementReloadedScreen")) for (String path : List.of("fuel", "deuterium")) {
                        var node = client.player.connection.getAdvancements().tree().get(AstraRifle.id("technology/nuclear/" + path));
                        var widget = client.gui.screen().getClass().getMethod("getAdvancementWidget", AdvancementNode.class).invoke(client.gui.screen(), node);
                        for (var step : (List<?>) widget.getClass().getMethod("getSteps").invoke(widget)) {
                            var text = ((Component) step.getClass().getMethod("getHumanCriterionName").invoke(step)).getString();
                            check(text.contains("\u7194\u7089") && !text.contains("\u9ad8\u7089"), "existing condition sidebar matches high-temperature restriction " + path);
                        }
                    }
                    phase = 12;
                    ticks = 0;
                    return;
                } else if (phase == 12 && ticks > 35) {
                    // 截取成就界面画面后结束检查。
                    net.minecraft.client.Screenshot.grab(client, false);
                    // A null error records an overall pass.
                    finish(client, null);
                    return;
                } else if (phase == 0 && ticks > 80) {
                    // verifyModels throws on its first failing check, which ends the run before
                    // any world edits.
                    verifyModels(client);
                    // Preview does not pause the game, so the world keeps ticking while it is
                    // shown.
                    client.gui.setScreen(new Preview());
                    phase = 1;
                    ticks = 0;
                    return;
                } else if (phase == 1 && ticks == 35) {
                    // The preview screenshot is taken at exactly tick 35, and the phase stays 1
                    // until tick 50 has passed.
                    net.minecraft.client.Screenshot.grab(client, false);
                    return;
                } else if (phase == 1 && ticks > 50) {
                    // Closes the preview and queues the scene setup on the server thread.
                    client.gui.setScreen(null);
                    work = new CompletableFuture<>();
                    var server = client.getSingleplayerServer();
                    server.execute(() -> {
                        try {
                            // 清空测试区域并铺石头地面，再放置两种熔炉的熄灭与点燃状态。
                            var level = server.overworld();
                            var origin = new BlockPos(0, 200, 0);
                            // Clears the box x -4..9, y 199..204, z -4..7 (14 by 6 by 12 blocks);
                            // the y=199 layer becomes stone and everything above becomes air.
                            for (BlockPos pos : BlockPos.betweenClosed(-4, 199, -4, 9, 204, 7)) level.setBlock(pos, pos.getY() == 199 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 18);
                            // Places a 2 by 2 grid three blocks apart: i picks the tier (diamond
                            // at x=0, netherite at x=3) and j the LIT value (unlit at z=0, lit at
                            // z=3); open and the glass check later use the unlit z=0 pair.
                            for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) {
                                level.setBlockAndUpdate(origin.offset(i * 3, 0, j * 3), (i == 0 ? AdvancedFurnaces.DIAMOND : AdvancedFurnaces.NETHERITE).defaultBlockState().setValue(AbstractFurnaceBlock.LIT, j == 1));
                            }
                            var player = server.getPlayerList().getPlayer(client.player.getUUID());
                            // Puts the player at x 1.5, z 6.5 with yaw 180 and pitch 15, facing
                            // toward negative z and the furnaces; flying holds them at y 201 above
                            // the floor.
                            player.connection.teleport(1.5, 201, 6.5, 180, 15);
                            player.getAbilities().flying = true;
                            player.onUpdateAbilities();
                            work.complete(null);
                        } catch (Throwable error) { work.completeExceptionally(error); }
                    });
                    phase = 2;
                    ticks = 0;
                    return;
                } else if (phase == 2) {
                    if (!work.isDone()) return;
                    work.join();
                    // The scene screenshot is taken only if the counter is exactly 50 on a tick
                    // when the job is already done.
                    if (ticks == 50) net.minecraft.client.Screenshot.grab(client, false);
                    if (ticks > 65) {
                        // open queues a new job, so phase 3 waits on that job rather than the
                        // finished setup job.
                        open(client, false);
                        phase = 3;
                        ticks = 0;
                    }
                    return;
                } else if (phase == 3 || phase == 4) {
                    if (!work.isDone()) return;
                    work.join();
                    // The 35-tick wait gives the menu opened on the server time to reach the
                    // client before the screen and menu types are compared.
                    if (ticks < 35) return;
                    check(client.gui.screen() instanceof FurnaceScreen, "real network opens vanilla furnace screen tier=" + phase);
                    // Phase 3 expects the diamond menu type and phase 4 the netherite one,
                    // matching open(false) and open(true).
                    check(client.player.containerMenu instanceof AdvancedFurnaceMenu && client.player.containerMenu.getType() == (phase == 3 ? AdvancedFurnaces.DIAMOND_MENU : AdvancedFurnaces.NETHERITE_MENU), "client/server menu types agree tier=" + phase);
                    net.minecraft.client.Screenshot.grab(client, false);
                    if (phase == 3) {
                        // The diamond menu is closed before the netherite one is opened; phase 4
                        // then repeats these checks.
                        client.player.closeContainer();
                        open(client, true);
                        phase = 4;
                        ticks = 0;
                        return;
                    }
                    client.player.closeContainer();
                    phase = 5;
                    ticks = 0;
                    return;
                } else if (phase == 5 && ticks > 80) {
                    // REI displays are checked on the client only after at least 80 ticks in phase
                    // 5.
                    var registry = DisplayRegistry.getInstance();
                    var diamond = registry.get(AdvancedFurnaceReiPlugin.DIAMOND);
                    var netherite = registry.get(AdvancedFurnaceReiPlugin.NETHERITE);
                    check(diamond.stream().anyMatch(candidate -> has(candidate, NuclearMaterials.NUCLEAR_FUEL)), "REI diamond category includes nuclear fuel");
                    check(diamond.stream().noneMatch(candidate -> has(candidate, ThermonuclearTechnology.DEUTERIUM)), "REI diamond category excludes deuterium");
                    check(netherite.stream().anyMatch(candidate -> has(candidate, NuclearMaterials.NUCLEAR_FUEL)) && netherite.stream().anyMatch(candidate -> has(candidate, ThermonuclearTechnology.DEUTERIUM)), "REI netherite category includes both exclusive recipes");
                    // Any cooking display whose output is nuclear fuel or deuterium must be hidden
                    // unless it belongs to one of the two furnace categories.
                    for (var list : registry.getAll().values()) for (var display : list) if ((has(display, NuclearMaterials.NUCLEAR_FUEL) || has(display, ThermonuclearTechnology.DEUTERIUM)) && display instanceof me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay) {
                        check(!registry.isDisplayVisible(display) || display.getCategoryIdentifier().equals(AdvancedFurnaceReiPlugin.DIAMOND) || display.getCategoryIdentifier().equals(AdvancedFurnaceReiPlugin.NETHERITE), "REI hides misleading low-tier nuclear cooking category " + display.getCategoryIdentifier());
                    }
                    work = new CompletableFuture<>();
                    var server = client.getSingleplayerServer();
                    server.execute(() -> {
                        try {
                            for (int x : new int[] {0, 3}) {
                                // Reads output slot 2 of the two unlit furnaces that open filled;
                                // glass there shows that the placed furnaces smelted sand through
                                // normal world ticks.
                                var furnace = (AdvancedFurnaceBlockEntity) server.overworld().getBlockEntity(new BlockPos(x, 200, 0));
                                check(furnace.getItem(2).is(Items.GLASS) && furnace.getItem(2).getCount() > 0, "actual world ticking cooks glass without manually calling ticker tier=" + x);
                            }
                            work.complete(null);
                        } catch (Throwable error) { work.completeExceptionally(error); }
                    });
                    // ticks is not reset here, and the check below may already see this job
                    // finished on the same tick.
                    phase = 6;
                }
                // Reached by falling through from phase 5 and on every later tick, since no branch
                // above matches phase 6.
                if (phase == 6 && work.isDone()) {
                    work.join();
                    finish(client, null);
                }
            } catch (Throwable e) { finish(client, e); }
        });
    }

    /**
     * A failure throws AssertionError, which aborts the current tick or server job; a pass appends
     * a PASS row.
     */
    private void check(boolean ok, String label) {
        if (!ok) throw new AssertionError(label);
        rows.add("PASS " + label);
    }

    /**
     * True when any output entry of the display matches a stack of the item under REI's fuzzy
     * comparison.
     */
    private static boolean has(me.shedaniel.rei.api.common.display.Display display, net.minecraft.world.item.Item item) {
        return display.getOutputEntries().stream().anyMatch(entry -> me.shedaniel.rei.api.common.util.EntryIngredients.testFuzzy(entry, me.shedaniel.rei.api.common.util.EntryStacks.of(item)));
    }

    /**
     * Builds the third-party advancement screen reflectively from the client's ClientAdvancements;
     * only a missing class falls back to the vanilla screen, while any other reflection error
     * propagates.
     */
    private static Screen advancementScreen(Minecraft client) throws Exception {
        try {
            return (Screen) Class.forName("codes.atomys.advr.screens.AdvancementReloadedScreen").getConstructor(ClientAdvancements.class).newInstance(client.player.connection.getAdvancements());
        } catch (ClassNotFoundException absent) {
            return new AdvancementsScreen(client.player.connection.getAdvancements());
        }
    }

    /**
     * Reads a field declared on the object's runtime class after setAccessible; getDeclaredField
     * does not find fields inherited from a superclass.
     */
    @SuppressWarnings("unchecked")
    private static Object field(Object object, String name) throws Exception {
        var field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Selects the tab rooted at technology/root on whichever advancement screen is open, then
     * checks how many nodes were synchronized.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void selectModern(Minecraft client) throws Exception {
        Screen screen = client.gui.screen();
        var root = AstraRifle.id("technology/root");
        if (screen.getClass().getName().equals("codes.atomys.advr.screens.AdvancementReloadedScreen")) {
            Object target = null;
            // Scans every tab of the third-party screen for one whose root node id equals the root
            // id; the last match wins.
            for (var tab : ((java.util.Map) field(screen, "tabs")).values()) {
                var node = (AdvancementNode) tab.getClass().getMethod("getRoot").invoke(tab);
                if (node.holder().id().equals(root)) target = tab;
            }
            check(target != null, "installed advancement UI contains modern category");
            // setSelectedTab is looked up with the tab's runtime class as its parameter type, and
            // the selectedTab Optional must then hold that same instance.
            screen.getClass().getMethod("setSelectedTab", target.getClass()).invoke(screen, target);
            check(((java.util.Optional<?>) field(screen, "selectedTab")).orElse(null) == target, "installed screen API selects modern tree");
        } else {
            // The vanilla path selects through ClientAdvancements with true as the second
            // argument, then reads the vanilla screen's selectedTab field to confirm.
            client.player.connection.getAdvancements().setSelectedTab(client.player.connection.getAdvancements().get(root), true);
            check(((AdvancementTab) field(screen, "selectedTab")).getRootAdvancement().id().equals(root), "vanilla modern category selected");
        }
        // Counts client nodes in the yueyue namespace whose path starts with technology/ and
        // requires exactly 61.
        check(client.player.connection.getAdvancements().tree().nodes().stream().filter(n -> n.holder().id().getNamespace().equals("yueyue") && n.holder().id().getPath().startsWith("technology/")).count() == 61, "all 61 modern nodes synchronized to actual client");
    }

    /**
     * Queues on the server: fills the unlit furnace at x 3 (netherite) or x 0 (diamond) with 64
     * sand and 4 coal, then opens its menu for the player; callers poll work.
     */
    private void open(Minecraft client, boolean netherite) {
        work = new CompletableFuture<>();
        var server = client.getSingleplayerServer();
        server.execute(() -> {
            try {
                var pos = new BlockPos(netherite ? 3 : 0, 200, 0);
                var entity = (AdvancedFurnaceBlockEntity) server.overworld().getBlockEntity(pos);
                entity.setItem(0, new ItemStack(Items.SAND, 64));
                entity.setItem(1, new ItemStack(Items.COAL, 4));
                var player = server.getPlayerList().getPlayer(client.player.getUUID());
                player.openMenu(entity);
                work.complete(null);
            } catch (Throwable error) { work.completeExceptionally(error); }
        });
    }

    /**
     * For each furnace block and each of its states, collects baked quads from all model parts,
     * both unculled and for every direction, and requires seven quads drawn from exactly two
     * sprites.
     */
    private void verifyModels(Minecraft client) {
        for (var block : List.of(AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            for (var state : block.getStateDefinition().getPossibleStates()) {
                var parts = new ArrayList<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart>();
                client.getModelManager().getBlockStateModelSet().get(state).collectParts(RandomSource.create(0), parts);
                var quads = new ArrayList<net.minecraft.client.resources.model.geometry.BakedQuad>();
                for (var part : parts) {
                    quads.addAll(part.getQuads(null));
                    for (var direction : net.minecraft.core.Direction.values()) quads.addAll(part.getQuads(direction));
                }
                check(quads.size() == 7, "all seven shell/front quads baked " + state);
                var sprites = quads.stream().map(quad -> quad.materialInfo().sprite().contents().name().toString()).collect(java.util.stream.Collectors.toSet());
                // The expected sprites are the tier's vanilla block texture plus the furnace front
                // with an _on suffix when lit; a lit diamond state, for example, needs
                // diamond_block and furnace_front_on.
                check(sprites.equals(java.util.Set.of("minecraft:block/" + (block == AdvancedFurnaces.DIAMOND ? "diamond_block" : "netherite_block"), "minecraft:block/furnace_front" + (state.getValue(AbstractFurnaceBlock.LIT) ? "_on" : ""))), "correct vanilla atlas, lit variant, no missing texture " + state);
            }
            var model = new ItemStackRenderState();
            client.getItemModelResolver().updateForLiving(model, new ItemStack(block), ItemDisplayContext.GUI, client.player);
            check(!model.isEmpty() && !model.pickParticleMaterial(RandomSource.create(0)).sprite().contents().name().getPath().contains("missingno"), "real GUI item model " + block);
            // Hover names are compared with a fixed expected string for each tier.
            check(new ItemStack(block).getHoverName().getString().equals(block == AdvancedFurnaces.DIAMOND ? "\u94bb\u77f3\u7194\u7089" : "\u4e0b\u754c\u5408\u91d1\u7194\u7089"), "localized item and screen title " + block);
        }
    }

    /**
     * Ends the run: done blocks further ticks, the result row is appended, all rows go to
     * advanced-furnace-client-checks.txt in the game directory, and the client stops.
     */
    private void finish(Minecraft client, Throwable error) {
        done = true;
        rows.add(error == null ? "RESULT: PASS" : "RESULT: FAIL " + error);
        if (error != null) error.printStackTrace();
        try { Files.write(client.gameDirectory.toPath().resolve("advanced-furnace-client-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
        client.stop();
    }

    /**
     * Static screen shown for the preview screenshot; it does not pause the game.
     */
    private static final class Preview extends Screen {
        Preview() { super(Component.literal("\u6708\u6708\u73b0\u4ee3\u79d1\u6280mod\uff1a\u9ad8\u6e29\u7194\u7089")); }
        @Override public boolean isPauseScreen() { return false; }
        /**
         * Draws a full-screen background and the title, then for each furnace item a 5x scaled
         * icon with its hover name and a fixed description line beneath.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            g.fill(0, 0, width, height, 0xFF202830);
            g.text(font, title, 20, 15, 0xFFFFFFFF, false);
            int x = 45;
            for (var item : List.of(AdvancedFurnaces.DIAMOND_ITEM, AdvancedFurnaces.NETHERITE_ITEM)) {
                g.pose().pushMatrix();
                g.pose().translate(x, 55);
                g.pose().scale(5, 5);
                g.item(new ItemStack(item), 0, 0);
                g.pose().popMatrix();
                g.text(font, new ItemStack(item).getHoverName(), x, 150, 0xFFFFFFFF, false);
                g.text(font, Component.literal(item == AdvancedFurnaces.DIAMOND_ITEM ? "2 \u79d2/\u4e2a \u00b7 \u4e00\u7164 40 \u4e2a" : "1 \u79d2/\u4e2a \u00b7 \u4e00\u7164 80 \u4e2a"), x, 172, 0xFFA8E8FF, false);
                // The second item is drawn half a screen width to the right of the first, which
                // starts at x 45.
                x += width / 2;
            }
        }
    }
}
