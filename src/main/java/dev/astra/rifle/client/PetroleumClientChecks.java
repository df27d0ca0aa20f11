/*
 * Runs a client-side acceptance test from end-of-tick events. It skips accessibility onboarding,
 * creates a fresh creative world, then steps a phase machine (0, 1, 2, 3, 30, 4, 5). The phases
 * check REI fractionation displays, baked models and names, the diamond and netherite furnace
 * menus and screens, fuel packet decoding, recipe-book ghost slots, and asphalt curing.
 * Server-side steps are posted to the integrated server thread and tracked through the shared
 * `work` future, which later client ticks poll and join. Each check appends a PASS row or throws,
 * and `finish` writes the rows to a file and stops the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AdvancedFurnaceBlock;
import dev.astra.rifle.AdvancedFurnaceBlockEntity;
import dev.astra.rifle.AdvancedFurnaceChecks;
import dev.astra.rifle.AdvancedFurnaceMenu;
import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.FractionationReiDisplay;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilFractionation;
import dev.astra.rifle.OilTransport;
import dev.astra.rifle.PetroleumChecks;
import dev.astra.rifle.PetroleumProducts;
import dev.astra.rifle.TechnologyAdvancements;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class PetroleumClientChecks implements ClientModInitializer {
    /**
     * PASS lines in the order the checks ran; `finish` adds the final RESULT line and writes them
     * all out.
     */
    private final List<String> rows = new ArrayList<>();
    /**
     * Current step of the test; the phases run in the order 0, 1, 2, 3, 30, 4, 5.
     */
    private int phase;
    /**
     * Counted only once a player and level exist and reset at every phase change, so the 2000-tick
     * limit applies to each phase separately.
     */
    private int ticks;
    /**
     * Counts every client tick, including those before the world loads; it only paces the progress
     * file.
     */
    private int totalTicks;
    /**
     * Written on the server thread and read on the client thread, hence volatile.
     */
    private volatile int curingStart;
    /**
     * Set first in `finish` so the tick handler ignores every later tick.
     */
    private boolean done;
    /**
     * Ensures world creation is requested only once, although the title screen stays visible for
     * several ticks.
     */
    private boolean opened;
    /**
     * Completed by the task posted to the server thread; phases wait for `isDone` and then call
     * `join`, which rethrows any server-side failure on the client thread.
     */
    private CompletableFuture<Void> work;
    /**
     * Captured on the server thread in `open` and fed to the screen's ghost-recipe fill in phases
     * 2 and 4.
     */
    private RecipeDisplay ghost;

    /**
     * A false value throws instead of recording, so the first failed check ends the run through
     * the tick handler's catch, or through the `work` future when it runs on the server thread.
     */
    private void check(boolean value, String text) {
        if (!value) throw new AssertionError(text);
        rows.add("PASS " + text);
    }

    @Override
    public void onInitializeClient() {
        // Any throwable from a tick, including failed checks and joined server errors, ends the
        // run as a FAIL through `finish`.
        ClientTickEvents.END_CLIENT_TICK.register(c -> { if (!done) try { tick(c); } catch (Throwable error) { finish(c, error); } });
    }

    private void tick(Minecraft c) throws Exception {
        // Every 40 ticks this overwrites a progress snapshot (phase, ticks, screen class, whether
        // a player exists, whether `work` is done) so a stalled run shows where it stopped.
        if (++totalTicks % 40 == 0) {
            Files.writeString(c.gameDirectory.toPath().resolve("petroleum-progress.txt"), "phase=" + phase + " ticks=" + ticks + " screen=" + (c.gui.screen() == null ? "none" : c.gui.screen().getClass().getName()) + " player=" + (c.player != null) + " work=" + (work != null && work.isDone()));
        }
        // Replacing the onboarding screen with a title screen lets the world-creation branch below
        // trigger.
        if (c.gui.screen() instanceof AccessibilityOnboardingScreen) { c.gui.setScreen(new TitleScreen()); return; }
        if (!opened && c.gui.screen() instanceof TitleScreen) {
            opened = true;
            LevelSettings settings = new LevelSettings("PetroleumAcceptance", GameType.CREATIVE, new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
            // Uses a fixed seed and the test world dimensions; the level loads over later ticks,
            // so this tick just returns.
            c.createWorldOpenFlows().createFreshLevel("PetroleumAcceptance", settings, new WorldOptions(20261020L, false, false), WorldPresets::createTestWorldDimensions, c.gui.screen());
            return;
        }
        // While the world is still loading, nothing else runs and `ticks` does not advance.
        if (c.player == null || c.level == null) return;
        if (++ticks > 2000) throw new AssertionError("timeout phase=" + phase);
        // Phase 0 waits 60 in-world ticks, then checks models and REI on the client before handing
        // the server checks to the server thread.
        if (phase == 0 && ticks > 60) {
            models(c);
            List<Display> displays = DisplayRegistry.getInstance().getAll().get(FractionationReiDisplay.CATEGORY);
            check(displays != null && displays.size() == 4, "actual REI contains four fractionation recipes");
            for (Display display : displays) {
                check(display.getInputEntries().size() == 2 && display.getOutputEntries().size() == 5, "REI five distinct products and station");
                // Lays the category out in a 160 by 116 area and expects at least 11 widgets for
                // each display.
                check(new FractionationReiCategory().setupDisplay((CookingDisplay) display, new Rectangle(0, 0, 160, 116)).size() >= 11, "REI fractionation widgets build");
            }
            work = new CompletableFuture<>();
            // Both server check suites run on the server thread; any error completes `work`
            // exceptionally and is rethrown by the `join` in phase 1.
            c.getSingleplayerServer().execute(() -> { try { PetroleumChecks.run(c.getSingleplayerServer(), this::check); AdvancedFurnaceChecks.run(c.getSingleplayerServer()); check(true, "existing furnace speed, coal, nuclear restrictions, recipes and persistence regressions"); work.complete(null); } catch (Throwable error) { work.completeExceptionally(error); } });
            phase = 1;
            ticks = 0;
            return;
        }
        // `join` rethrows any server failure before the diamond furnace is placed and opened.
        if (phase == 1 && work.isDone()) { work.join(); open(c, false); phase = 2; ticks = 0; return; }
        // Phase 2 (diamond) and phase 4 (netherite) share these checks; they need the server task
        // done, 60 ticks elapsed and the furnace screen open.
        if ((phase == 2 || phase == 4) && work.isDone() && ticks > 60 && c.gui.screen() instanceof AdvancedFurnaceScreen screen) {
            work.join();
            AdvancedFurnaceMenu menu = (AdvancedFurnaceMenu) c.player.containerMenu;
            check(menu.slots.size() == 43, "actual network-opened five-output menu phase " + phase);
            // Output slots 2 to 6 must hold the five fractionation products, with product i in
            // slot i + 2.
            for (int i = 0; i < 5; i++) check(menu.getSlot(i + 2).hasItem() && menu.getSlot(i + 2).getItem().is(OilFractionation.output(i).getItem()), "five real synchronized products " + i + " phase " + phase + " actual=" + menu.getSlot(i + 2).getItem());
            // The heavy oil block fuel was just lit, so the burn fraction should still be above
            // 0.9.
            check(menu.isLit() && menu.getLitProgress() > 0.9, "heavy oil real signed-short fuel display phase " + phase);
            packetFuel(c, menu);
            screen.fillGhostRecipe(ghost);
            // Private state is read by reflection: the recipe book component, its ghost slots,
            // then the ghost ingredient map keyed by menu slot.
            Object book = field(screen, AbstractRecipeBookScreen.class, "recipeBookComponent");
            Object ghosts = field(book, RecipeBookComponent.class, "ghostSlots");
            Map<?, ?> ingredients = (Map<?, ?>) field(ghosts, ghosts.getClass(), "ingredients");
            for (int i = 2; i < 7; i++) check(ingredients.containsKey(menu.getSlot(i)), "five recipe-book ghost result slots " + i + " phase " + phase);
            Screenshot.grab(c, false);
            // After the diamond pass the GUI scale is raised to 3 for phase 3; the netherite pass
            // falls through to the curing setup.
            if (phase == 2) { c.options.guiScale().set(3); c.resizeGui(); phase = 3; ticks = 0; return; }
            c.player.closeContainer();
            c.gui.setScreen(null);
            work = new CompletableFuture<>();
            c.getSingleplayerServer().execute(() -> { try {
                IntegratedServer s = c.getSingleplayerServer(); ServerLevel w = s.overworld(); ServerPlayer p = s.getPlayerList().getPlayer(c.player.getUUID());
                for (String name : List.of("oil/fractionation", "oil/natural_gas", "oil/diesel", "oil/heavy_oil", "oil/asphalt")) check(TechnologyAdvancements.entry(p, name) != null, "new advancement loaded " + name);
                // An asphalt block, an asphalt carpet on stone to its east and a heavy oil block
                // to its west as a control are placed at a fixed spot.
                BlockPos wet = new BlockPos(10, 200, 3);
                w.setBlockAndUpdate(wet, PetroleumProducts.ASPHALT_BLOCK.defaultBlockState());
                w.setBlockAndUpdate(wet.east().below(), Blocks.STONE.defaultBlockState());
                w.setBlockAndUpdate(wet.east(), PetroleumProducts.ASPHALT.defaultBlockState());
                w.setBlockAndUpdate(wet.west(), PetroleumProducts.HEAVY_OIL_BLOCK.defaultBlockState());
                check(w.getBlockTicks().hasScheduledTick(wet, PetroleumProducts.ASPHALT_BLOCK), "wet block pending tick before save");
                // The world is saved while the curing tick is pending, then the server sprints
                // 1220 ticks so phase 5 can check the result at 1210 ticks past the recorded
                // start.
                s.saveEverything(false, true, true);
                curingStart = s.getTickCount();
                s.tickRateManager().requestGameToSprint(1220);
                work.complete(null);
            } catch (Throwable error) { work.completeExceptionally(error); } });
            phase = 5;
            ticks = 0;
            return;
        }
        // After 25 ticks at scale 3 the furnace screen must still be open; the scale is then
        // restored to 2 and phase 30 waits 20 ticks before reopening.
        if (phase == 3 && ticks > 25) {
            check(c.gui.screen() instanceof AdvancedFurnaceScreen, "GUI scale three retains furnace screen");
            Screenshot.grab(c, false);
            c.player.closeContainer(); c.gui.setScreen(null); c.options.guiScale().set(2); c.resizeGui(); phase = 30; ticks = 0; return;
        }
        if (phase == 30 && ticks > 20) { open(c, true); phase = 4; ticks = 0; return; }
        // Waits for the setup task and for the server tick count to reach the curing start plus
        // 1210.
        if (phase == 5 && work.isDone() && c.getSingleplayerServer().getTickCount() >= curingStart + 1210) {
            work.join();
            ServerLevel world = c.getSingleplayerServer().overworld();
            BlockPos wet = new BlockPos(10, 200, 3);
            check(world.getBlockState(wet).is(PetroleumProducts.DRY_ASPHALT_BLOCK), "actual 1200 scheduled ticks cure block");
            check(world.getBlockState(wet.east()).is(PetroleumProducts.DRY_ASPHALT), "actual 1200 scheduled ticks cure carpet");
            check(world.getBlockState(wet.west()).is(PetroleumProducts.HEAVY_OIL_BLOCK), "heavy oil remains heavy oil after curing interval");
            finish(c, null);
        }
    }

    /**
     * On the server thread this replaces the furnace at (5, 200, 0) with the requested tier and
     * loads it with 64 raw oil and one heavy oil block. It lays a 9 by 9 stone floor at y 199,
     * teleports the player beside it and opens the menu over the network. The caller's `work`
     * future is replaced here and completed once the ghost recipe display is captured.
     */
    private void open(Minecraft c, boolean netherite) {
        work = new CompletableFuture<>();
        c.getSingleplayerServer().execute(() -> {
            try {
                IntegratedServer s = c.getSingleplayerServer(); ServerLevel w = s.overworld(); BlockPos pos = new BlockPos(5, 200, 0);
                AdvancedFurnaceBlock block = netherite ? AdvancedFurnaces.NETHERITE : AdvancedFurnaces.DIAMOND;
                w.removeBlock(pos, false); w.setBlockAndUpdate(pos, block.defaultBlockState());
                AdvancedFurnaceBlockEntity furnace = (AdvancedFurnaceBlockEntity) w.getBlockEntity(pos);
                furnace.setItem(0, new ItemStack(OilTransport.RAW, 64));
                furnace.setItem(1, new ItemStack(PetroleumProducts.HEAVY_OIL_BLOCK));
                ServerPlayer player = s.getPlayerList().getPlayer(c.player.getUUID());
                for (BlockPos at : BlockPos.betweenClosed(1, 199, -2, 9, 199, 6)) w.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
                player.connection.teleport(5.5D, 200.0D, 3.5D, 180.0F, 30.0F);
                player.openMenu(furnace);
                // `orElseThrow` fails the future if the raw oil processing recipe is not
                // registered, and the first of its displays is used.
                ghost = s.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id("raw_oil_processing"))).orElseThrow().value().display().getFirst();
                work.complete(null);
            } catch (Throwable error) { work.completeExceptionally(error); }
        });
    }

    /**
     * Round-trips data packets through the real stream codec into a separate menu with container
     * id 99. For each remaining value, id 0 carries the remaining fuel and id 1 carries a total of
     * 51200. Because 51200 exceeds 32767, it decodes as 51200 - 65536 = -14336, so the menu must
     * read it back as unsigned. For example, remaining 20000 must give progress 20000 / 51200 =
     * 0.390625.
     */
    private void packetFuel(Minecraft c, AdvancedFurnaceMenu actual) {
        AdvancedFurnaceMenu menu = new AdvancedFurnaceMenu(99, c.player.getInventory(), false);
        for (int remaining : new int[] { 51200, 40000, 20000, 0 }) {
            for (int id = 0; id < 2; id++) {
                ClientboundContainerSetDataPacket packet = new ClientboundContainerSetDataPacket(99, id, id == 0 ? remaining : 51200);
                // Each packet gets its own buffer, released in the finally block even when a check
                // throws.
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                try {
                    ClientboundContainerSetDataPacket.STREAM_CODEC.encode(buf, packet);
                    ClientboundContainerSetDataPacket decoded = ClientboundContainerSetDataPacket.STREAM_CODEC.decode(buf);
                    menu.setData(decoded.getId(), decoded.getValue());
                    // 51200 arrives as a signed short
                    if (id == 1) check(decoded.getValue() == -14336, "real native signed-short packet decode");
                } finally { buf.release(); }
            }
            // Lit must be true exactly when remaining is above zero, and progress must match
            // remaining / 51200 within 0.001.
            check(menu.isLit() == remaining > 0 && Math.abs(menu.getLitProgress() - remaining / 51200.0F) < 0.001, "unsigned fuel UI at " + remaining);
        }
    }

    /**
     * For each of the eight items, the GUI render state must be non-empty, its particle sprite
     * must not be the missing texture, and the hover name must not be a raw translation key. For
     * each of the five blocks, the unculled quads and every face's quads must be non-empty and
     * none may use the missing texture. Seed 0 makes the random part selection repeatable.
     */
    private void models(Minecraft c) {
        for (Item item : List.of(PetroleumProducts.NATURAL_GAS_UNIT, Oil.PROCESSED, PetroleumProducts.DIESEL_UNIT, PetroleumProducts.HEAVY_OIL_BLOCK.asItem(), PetroleumProducts.ASPHALT_BLOCK.asItem(), PetroleumProducts.DRY_ASPHALT_BLOCK.asItem(), PetroleumProducts.ASPHALT.asItem(), PetroleumProducts.DRY_ASPHALT.asItem())) {
            ItemStackRenderState state = new ItemStackRenderState();
            c.getItemModelResolver().updateForLiving(state, new ItemStack(item), ItemDisplayContext.GUI, c.player);
            check(!state.isEmpty() && !state.pickParticleMaterial(RandomSource.create(0L)).sprite().contents().name().getPath().contains("missingno"), "actual baked petroleum GUI model " + item);
            check(!new ItemStack(item).getHoverName().getString().startsWith("item.") && !new ItemStack(item).getHoverName().getString().startsWith("block."), "localized petroleum name " + item);
        }
        for (Block block : List.of(PetroleumProducts.HEAVY_OIL_BLOCK, PetroleumProducts.ASPHALT_BLOCK, PetroleumProducts.DRY_ASPHALT_BLOCK, PetroleumProducts.ASPHALT, PetroleumProducts.DRY_ASPHALT)) {
            BlockState state = block.defaultBlockState();
            java.util.ArrayList<BlockStateModelPart> parts = new java.util.ArrayList<>();
            c.getModelManager().getBlockStateModelSet().get(state).collectParts(RandomSource.create(0L), parts);
            java.util.ArrayList<BakedQuad> quads = new java.util.ArrayList<>();
            for (BlockStateModelPart part : parts) {
                quads.addAll(part.getQuads(null));
                for (Direction d : Direction.values()) quads.addAll(part.getQuads(d));
            }
            check(!quads.isEmpty() && quads.stream().noneMatch(q -> q.materialInfo().sprite().contents().name().getPath().contains("missingno")), "actual baked placed petroleum block " + block);
        }
    }

    /**
     * `getDeclaredField` only searches the given class, so the caller passes the class that
     * declares the field rather than the object's runtime class.
     */
    private static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name); field.setAccessible(true); return field.get(object);
    }

    /**
     * A null error means success; otherwise its stack trace is printed and its text goes into the
     * RESULT row before the file is written and the client stops.
     */
    private void finish(Minecraft c, Throwable error) {
        done = true;
        if (error != null) error.printStackTrace();
        rows.add(error == null ? "RESULT: PASS" : "RESULT: FAIL " + error);
        try { Files.write(c.gameDirectory.toPath().resolve("petroleum-client-checks.txt"), rows); }
        catch (Exception failure) { throw new RuntimeException(failure); }
        c.stop();
    }
}
