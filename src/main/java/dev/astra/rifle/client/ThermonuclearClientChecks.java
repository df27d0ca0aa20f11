/*
 * Runs an in-game client test only when a marker file exists in the game directory. On the title
 * screen it creates a fresh creative world. A per-tick state machine then checks item, block and
 * fluid models, shows an item preview, builds a fluid and rover scene on the integrated server,
 * upgrades two rovers through real client interactions and verifies the server-side result. Server
 * work is queued with execute and reported back through a CompletableFuture that the tick handler
 * polls before going on, and finish writes every PASS row plus a final result to a file and stops
 * the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.IndustrialResources;
import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.Oil;
import dev.astra.rifle.PourableLiquids;
import dev.astra.rifle.RadiationCloud;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.ThermonuclearTechnology;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

public final class ThermonuclearClientChecks implements ClientModInitializer {
    /**
     * Result lines in the order the checks passed; finish appends the closing RESULT line and
     * writes them all out.
     */
    private final List<String> rows = new ArrayList<>();
    /**
     * started is set once world creation has been requested, verified once verify has run, and
     * done once finish has run. processing comes from a second marker file and turns on the extra
     * texture, translation and advancement-screen checks.
     */
    private boolean started, verified, done, processing;
    /**
     * ticks counts client ticks that have a level and a player, and is reset to 0 at each stage
     * change. stage goes from 0 (before verification) through 1 to 4.
     */
    private int ticks, stage;
    /**
     * Ids of the two spawned rovers, written on the server thread and later looked up by the same
     * ids on both the client level and the server level.
     */
    private int[] vehicleIds = new int[2];
    /**
     * Completed by each queued server task. The tick handler waits for isDone before calling join,
     * so join never blocks the client thread, and it rethrows a server-side failure into the outer
     * catch.
     */
    private CompletableFuture<Void> setup;
    /**
     * The order here fixes each item's cell in the Preview grid; all 23 entries also get the GUI
     * model check in verify.
     */
    private static final List<Item> ITEMS = List.of(Items.BUCKET, Items.WATER_BUCKET,
            Oil.BUCKET, IndustrialResources.RUBBER_BUCKET, ThermonuclearTechnology.HEAVY_WATER_BUCKET,
            IndustrialResources.RAW_RUBBER, IndustrialResources.RUBBER,
            NuclearTechnology.BATTERY_ITEM, NuclearTechnology.BOMB_ITEM,
            ThermonuclearTechnology.BOMB_ITEM, ThermonuclearTechnology.LITHIUM_ORE_ITEM,
            ThermonuclearTechnology.DEEPSLATE_LITHIUM_ORE_ITEM,
            ThermonuclearTechnology.RAW_LITHIUM, ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM,
            ThermonuclearTechnology.LITHIUM_INGOT, ThermonuclearTechnology.LITHIUM_NUGGET,
            ThermonuclearTechnology.LITHIUM_BLOCK_ITEM, ThermonuclearTechnology.DEUTERIUM,
            Rovers.OFFROAD, Rovers.NUCLEAR_OFFROAD, Rovers.OIL_TANK, Rovers.NUCLEAR_TANK,
            Rovers.NUCLEAR_DRIVE);

    /**
     * A failed check throws instead of recording a row. On the client thread the outer catch turns
     * this into a FAIL result; inside a server task it completes setup exceptionally.
     */
    private void check(boolean ok, String label) {
        if (!ok) throw new AssertionError(label);
        rows.add("PASS " + label);
    }

    @Override public void onInitializeClient() {
        Minecraft mc = Minecraft.getInstance();
        // Without this marker file, no tick handler is registered and the test never runs.
        if (!Files.exists(mc.gameDirectory.toPath().resolve("enable-thermonuclear-client-test.txt")))
            return;
        processing = Files.exists(mc.gameDirectory.toPath()
                .resolve("enable-processing-client-test.txt"));
        // Each branch either returns or falls through to a later stage in the same tick; once done
        // is set, every later tick is ignored.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (done) return;
            try {
                if (!started && c.gui.screen() instanceof TitleScreen) {
                    started = true;
                    c.options.renderDistance().set(6);
                    c.options.simulationDistance().set(2);
                    c.options.guiScale().set(2);
                    // The timestamp gives each run its own new save rather than reopening an
                    // earlier one.
                    String name = "Thermonuclear_" + System.currentTimeMillis();
                    LevelSettings settings = new LevelSettings(name, GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                            true, WorldDataConfiguration.DEFAULT);
                    // A fixed seed makes world generation the same on every run.
                    c.createWorldOpenFlows().createFreshLevel(name, settings,
                            new WorldOptions(20_261_009L, false, false),
                            WorldPresets::createNormalWorldDimensions, c.gui.screen());
                    return;
                }
                // Nothing runs until both the level and the player exist, and the first step waits
                // a further 60 counted ticks.
                if (c.level == null || c.player == null || ++ticks < 60) return;
                // Verification runs once. Afterwards the preview screen opens and stage 1 counts
                // again from tick 0.
                if (!verified) {
                    verify(c);
                    verified = true;
                    c.gui.setScreen(new Preview());
                    ticks = 0;
                    stage = 1;
                    return;
                }
                if (stage == 1 && ticks == 80) {
                    Screenshot.grab(c, false);
                    return;
                }
                // The first tick that passes this test is 96, which is after the screenshot taken
                // at 80.
                if (stage == 1 && ticks > 95) {
                    c.gui.setScreen(null);
                    // A new future is created before the task is queued, so stage 2 polls this
                    // task and not an older one.
                    setup = new CompletableFuture<>();
                    IntegratedServer s = c.getSingleplayerServer();
                    s.execute(() -> {
                        try {
                            var w = s.overworld();
                            List<FlowingFluid> fluids = List.of(
                                PourableLiquids.RUBBER, Oil.STILL, PourableLiquids.MILK,
                                ThermonuclearTechnology.HEAVY_WATER, Fluids.WATER);
                            // Clears the box x -2..49, y 200..216, z -2..14, with a stone floor at
                            // y 200 and air above it.
                            for (BlockPos p : BlockPos.betweenClosed(-2, 200, -2, 49, 216, 14))
                                w.setBlock(p, p.getY() == 200 ? Blocks.STONE.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState(), 18);
                            // Each fluid gets a 4-wide strip starting at x = i*7; heavy water, for
                            // example, with i = 3 covers x 21..24. Rows z 0..2 hold source blocks,
                            // and rows z 3..9 hold flowing states of level 10 - z, so z 3 gives
                            // level 7 down to z 9 giving level 1.
                            for (int i = 0; i < fluids.size(); i++) {
                                var f = fluids.get(i);
                                for (int x = 0; x < 4; x++) for (int z = 0; z < 10; z++) {
                                    BlockPos pos = new BlockPos(i * 7 + x, 201, z);
                                    var state = z < 3 ? f.defaultFluidState()
                                        : (((FlowingFluid) f.getFlowing())
                                            .getFlowing(10 - z, false));
                                    w.setBlock(pos, state.createLegacyBlock(), 18);
                                }
                            }
                            // Spawns an offroad rover at x 40 and an oil tank at x 44. Each gets a
                            // name, health 321 and 27 diamonds in cargo slot 0, and only the tank
                            // gets 7 rounds; all of these values are checked again after the
                            // upgrade.
                            for (int i = 0; i < 2; i++) {
                                RoverEntity vehicle = (i == 0 ? Rovers.OFFROAD_ENTITY
                                    : Rovers.OIL_TANK_ENTITY).create(w, EntitySpawnReason.COMMAND);
                                vehicle.setPos(40 + i * 4, 201, 0);
                                vehicle.setCustomName(Component.literal("客户端升级测试" + i));
                                vehicle.setHealth(321);
                                vehicle.cargo().inventory.setItem(0, new ItemStack(Items.DIAMOND, 27));
                                if (i == 1) vehicle.setRounds(7);
                                w.addFreshEntity(vehicle);
                                vehicleIds[i] = vehicle.getId();
                            }
                            // The server-side player flies, holds two drive modules (one for each
                            // rover) and is moved next to both rovers before the client checks
                            // run.
                            var player = s.getPlayerList().getPlayer(c.player.getUUID());
                            player.getAbilities().flying = true;
                            player.onUpdateAbilities();
                            player.setItemInHand(InteractionHand.MAIN_HAND,
                                new ItemStack(Rovers.NUCLEAR_DRIVE, 2));
                            player.connection.teleport(42, 202, 3, 180, 0);
                            setup.complete(null);
                        } catch (Throwable e) {
                            setup.completeExceptionally(e);
                        }
                    });
                    // The stage changes at once even if the server task is still pending, because
                    // stage 2 waits on setup.
                    stage = 2;
                    ticks = 0;
                    return;
                }
                // ticks keeps rising while setup is pending, so the steps at 60 and 100 count from
                // the start of the stage.
                if (stage == 2) {
                    if (!setup.isDone()) return;
                    setup.join();
                    if (ticks == 60) {
                        check(c.player.getMainHandItem().is(Rovers.NUCLEAR_DRIVE),
                            "client receives module stack");
                        for (int id : vehicleIds) {
                            var target = c.level.getEntity(id);
                            check(target instanceof RoverEntity, "client receives placed oil chassis " + id);
                            // Goes through the client game mode as a real player would, so the
                            // server receives an actual interaction packet; consumesAction is the
                            // client-side result.
                            var result = c.gameMode.interact(c.player, target,
                                new EntityHitResult(target), InteractionHand.MAIN_HAND);
                            check(result.consumesAction(),
                                "real client interaction packet accepts nuclear module " + id);
                        }
                    }
                    if (ticks == 100) {
                        IntegratedServer s = c.getSingleplayerServer();
                        setup = new CompletableFuture<>();
                        s.execute(() -> {
                            try {
                                var w = s.overworld();
                                // Each original rover must be gone from the server level or
                                // flagged as removed.
                                for (int id : vehicleIds) check(w.getEntity(id) == null
                                        || w.getEntity(id).isRemoved(),
                                    "server removes original oil chassis after client packet " + id);
                                // The box x 36..48 covers both spawn points, and the nuclear
                                // filter keeps only upgraded rovers; exactly two must match.
                                var replacements = w.getEntitiesOfClass(RoverEntity.class,
                                    new AABB(36, 200, -4, 48, 206, 5),
                                    RoverEntity::nuclear);
                                check(replacements.size() == 2 && replacements.stream().allMatch(e ->
                                        e.getHealth() == 321
                                            && e.cargo().inventory.getItem(0).getCount() == 27
                                            && e.hasCustomName()),
                                    "full-pack network upgrade preserves both vehicles, cargo name health");
                                // Only the tank was given 7 rounds, so at least one replacement
                                // must be a tank that still holds 7.
                                check(replacements.stream().anyMatch(e ->
                                    e.tank() && e.rounds() == 7),
                                    "full-pack tank upgrade preserves loaded shells");
                                var player = s.getPlayerList().getPlayer(c.player.getUUID());
                                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                                // Empties the hand and places the player at y 215 behind the fluid
                                // strips (z 0..9), roughly centred on x 0..31. With yaw 180 and
                                // pitch 35 the player looks north and down onto the strips.
                                player.connection.teleport(16.5, 215, 28.5, 180, 35);
                                setup.complete(null);
                            } catch (Throwable e) {
                                setup.completeExceptionally(e);
                            }
                        });
                        stage = 3;
                        ticks = 0;
                    }
                }
                // Stage 3 takes the fluid screenshot at tick 180. After tick 195 it either
                // finishes or, when processing is on, opens the advancements screen for stage 4.
                if (stage == 3) {
                    if (!setup.isDone()) return;
                    setup.join();
                    if (ticks == 180) {
                        Screenshot.grab(c, false);
                        rows.add("PASS native adjacent-source and level1..7 fluid preview rendered");
                    }
                    if (ticks > 195) {
                        if (processing) {
                            c.gui.setScreen(new AdvancementsScreen(
                                    c.player.connection.getAdvancements()));
                            stage = 4; ticks = 0;
                        } else finish(c, null);
                    }
                }
                // Stage 4 clicks the tab at tick 80, takes a screenshot at 100 and finishes after
                // 120.
                if (stage == 4) {
                    if (ticks == 80) selectModern(c);
                    if (ticks == 100) Screenshot.grab(c, false);
                    if (ticks > 120) finish(c, null);
                }
            } catch (Throwable e) {
                finish(c, e);
            }
        });
    }

    /**
     * Resolves real GUI item models, block particle materials, fluid models and the cloud renderer
     * through the client's loaded resources. The first mismatch throws through check.
     */
    private void verify(Minecraft c) {
        for (Item item : ITEMS) {
            ItemStackRenderState model = new ItemStackRenderState();
            c.getItemModelResolver().updateForLiving(model, new ItemStack(item),
                ItemDisplayContext.GUI, c.player);
            // A random source seeded with 0 makes the same sprite come back on every run when a
            // model has more than one.
            Material.Baked material = model.pickParticleMaterial(RandomSource.create(0));
            // A sprite path containing missingno means the texture could not be resolved.
            check(!model.isEmpty() && material != null
                && !material.sprite().contents().name().getPath().contains("missingno"),
                "native GUI model " + item);
        }
        BlockStateModelSet set = c.getModelManager().getBlockStateModelSet();
        Material.Baked battery = set.getParticleMaterial(NuclearTechnology.BATTERY.defaultBlockState());
        Material.Baked bomb = set.getParticleMaterial(NuclearTechnology.BOMB.defaultBlockState());
        // The battery and bomb blocks pass only when their particle sprite names differ.
        check(!battery.sprite().contents().name().equals(bomb.sprite().contents().name()),
            "battery and bomb use distinct native block textures");
        var fluids = c.getModelManager().getFluidStateModelSet();
        for (var f : List.of(Oil.STILL, PourableLiquids.RUBBER, PourableLiquids.MILK, ThermonuclearTechnology.HEAVY_WATER)) {
            var model = fluids.get(f.defaultFluidState());
            check(!model.stillMaterial().sprite().contents().name().getPath().contains("missingno")
                    && !model.flowingMaterial().sprite().contents().name().getPath().contains("missingno"),
                "native fluid atlas " + f);
        }
        // Heavy water must match vanilla water exactly: the same render layer and the same still
        // and flowing sprite names.
        var heavy = fluids.get(ThermonuclearTechnology.HEAVY_WATER.defaultFluidState());
        var water = fluids.get(Fluids.WATER.defaultFluidState());
        check(heavy.layer() == water.layer()
            && heavy.stillMaterial().sprite().contents().name()
                .equals(water.stillMaterial().sprite().contents().name())
            && heavy.flowingMaterial().sprite().contents().name()
                .equals(water.flowingMaterial().sprite().contents().name()),
            "heavy water uses vanilla transparent water atlas and render layer");
        for (Item item : List.of(ThermonuclearTechnology.LITHIUM_ORE_ITEM,
                ThermonuclearTechnology.DEEPSLATE_LITHIUM_ORE_ITEM,
                ThermonuclearTechnology.RAW_LITHIUM, ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM,
                ThermonuclearTechnology.LITHIUM_INGOT, ThermonuclearTechnology.LITHIUM_NUGGET,
                ThermonuclearTechnology.LITHIUM_BLOCK_ITEM)) {
            ItemStackRenderState model = new ItemStackRenderState();
            c.getItemModelResolver().updateForLiving(model, new ItemStack(item),
                ItemDisplayContext.GUI, c.player);
            Identifier sprite = model.pickParticleMaterial(RandomSource.create(0))
                .sprite().contents().name();
            // Each lithium item must resolve to a sprite in the yueyue namespace whose path
            // contains lithium.
            check(sprite.getNamespace().equals("yueyue")
                    && sprite.getPath().contains("lithium"),
                "dedicated lithium texture " + item + " " + sprite);
        }
        var cloud = new RadiationCloud(NuclearTechnology.CLOUD, c.level);
        cloud.configure(6000, 48, 2.2F);
        // This cast expects the renderer registered for the cloud entity to be a
        // MushroomCloudRenderer; any other renderer throws, and the run fails.
        var cloudRenderer = (MushroomCloudRenderer) c.getEntityRenderDispatcher()
            .getRenderer(cloud);
        var cloudState = cloudRenderer.createRenderState();
        // The third configure argument, 2.2, must reach the render state scale within 0.001 after
        // extraction at partial tick 0.
        cloudRenderer.extractRenderState(cloud, cloudState, 0);
        check(Math.abs(cloudState.scale - 2.2F) < 0.001,
            "native cloud renderer consumes synchronized2.2 scale");
        // These are exact checks on MushroomCloudMesh.opacity for the pairs shown: 1.0 for both of
        // the first two pairs, a positive value for (5800, 200) and exactly 0 for (6000, 0).
        check(MushroomCloudMesh.opacity(2000, 4000) == 1.0F
                && MushroomCloudMesh.opacity(1400, 2200) == 1.0F,
            "both aged clouds fully visible after old lifetime");
        check(MushroomCloudMesh.opacity(5800, 200) > 0
                && MushroomCloudMesh.opacity(6000, 0) == 0,
            "extended cloud retains final fade-out");
        if (processing) {
            for (Item item : List.of(ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM,
                    ThermonuclearTechnology.DEUTERIUM)) {
                ItemStackRenderState model = new ItemStackRenderState();
                c.getItemModelResolver().updateForLiving(model, new ItemStack(item),
                    ItemDisplayContext.GUI, c.player);
                Identifier sprite = model.pickParticleMaterial(RandomSource.create(0))
                    .sprite().contents().name();
                check(sprite.getNamespace().equals("yueyue")
                        && !sprite.getPath().contains("missingno"),
                    "new native processing texture " + item + " " + sprite);
            }
            // translatable resolves through the client's current language, so this passes only
            // when that language's text contains the fixed phrase.
            check(Component.translatable("advancements.yueyue.nuclear.deuterium.description")
                    .getString().contains("不返还空桶"),
                "client Chinese deuterium description states bucket consumption");
        }
    }

    /**
     * getDeclaredField looks only at the object's exact runtime class and ignores its
     * superclasses. It throws if no field with that name is declared there.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Finds the advancements tab whose root holder id is technology/root, locates its clickable
     * area, clicks that area through the screen's normal mouse handling, and then checks the
     * selected tab and the size of the client's advancement tree.
     */
    private void selectModern(Minecraft c) throws Exception {
        var screen = c.gui.screen();
        @SuppressWarnings("unchecked")
        Map<AdvancementHolder, Object> tabs =
            (Map<AdvancementHolder, Object>) field(screen, "tabs");
        var selected = tabs.entrySet().stream()
            .filter(e -> e.getKey().id().equals(AstraRifle.id("technology/root")))
            .findFirst().orElseThrow();
        var tab = (AdvancementTab) selected.getValue();
        int left = (int) field(screen, "leftPos");
        int top = (int) field(screen, "topPos");
        // Probes every second pixel and keeps the bounding box of the points that hit the tab. The
        // minimums start at the screen size and the maximums at -1, so maxX >= 0 means at least
        // one probe hit.
        int minX = screen.width, maxX = -1, minY = screen.height, maxY = -1;
        for (int py = 0; py < screen.height; py += 2)
            for (int px = 0; px < screen.width; px += 2)
                if (tab.isMouseOver(left, top, px, py)) {
                    minX = Math.min(minX, px); maxX = Math.max(maxX, px);
                    minY = Math.min(minY, py); maxY = Math.max(maxY, py);
                }
        check(maxX >= 0, "current advancement mod exposes modern tab hitbox");
        // Clicks the centre of the box; for example, hits spanning x 10..40 give x = 25.0.
        double x = (minX + maxX) / 2.0;
        double y = (minY + maxY) / 2.0;
        screen.mouseClicked(new MouseButtonEvent(x, y,
            new MouseButtonInfo(0, 0)), false);
        // Reference comparison: the screen's selectedTab must be the same tab object found above.
        check(field(screen, "selectedTab") == tab,
            "native category mouse click opens updated modern tree");
        // Counts the client tree nodes in the yueyue namespace whose path starts with technology/;
        // there must be exactly 61.
        long count = c.player.connection.getAdvancements().tree().nodes().stream()
            .filter(n -> n.holder().id().getNamespace().equals("yueyue")
                && n.holder().id().getPath().startsWith("technology/"))
            .count();
        check(count == 61, "all61 updated nodes synchronized into actual client tree");
    }

    private void finish(Minecraft c, Throwable e) {
        // done is set first, so no later tick runs another stage, even if writing the file throws.
        done = true;
        rows.add(e == null ? "RESULT: PASS" : "RESULT: FAIL " + e);
        // A write failure is rethrown unchecked. When finish is reached from the outer catch, it
        // leaves the tick handler.
        try { Files.write(c.gameDirectory.toPath().resolve("thermonuclear-client-checks.txt"), rows); }
        catch (Exception ex) { throw new RuntimeException(ex); }
        c.stop();
    }

    /**
     * Draws every entry of ITEMS at double size, each with its hover name, over a solid
     * background. Because it is not a pause screen, the integrated server keeps ticking while it
     * is shown.
     */
    private static final class Preview extends Screen {
        Preview() { super(Component.literal("月月现代科技mod：资源与载具升级")); }
        @Override public boolean isPauseScreen() { return false; }
        @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            g.fill(0, 0, width, height, 0xFF202830);
            g.text(font, title, 12, 10, 0xFFFFFFFF, false);
            for (int i = 0; i < ITEMS.size(); i++) {
                // Six columns spread across width - 24 with a 12-pixel margin, and a new row every
                // 57 pixels. At width 480, item 7 lands at x = 12 + 1*456/6 = 88 and y = 35 + 57 =
                // 92; the 23 items fill four rows.
                int x = 12 + i % 6 * (width - 24) / 6;
                int y = 35 + i / 6 * 57;
                // The push and pop keep the translate and scale limited to the item, so the name
                // text below it is drawn at normal size.
                g.pose().pushMatrix();
                g.pose().translate(x, y); g.pose().scale(2, 2);
                g.item(new ItemStack(ITEMS.get(i)), 0, 0);
                g.pose().popMatrix();
                // At double scale the 16-pixel item spans 32 pixels, so the name at y + 34 sits
                // just below it.
                g.text(font, new ItemStack(ITEMS.get(i)).getHoverName(), x, y + 34, 0xFFE8F0EE, false);
            }
        }
    }
}
