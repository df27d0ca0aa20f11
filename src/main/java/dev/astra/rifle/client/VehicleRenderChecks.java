/*
 * When a marker file exists in the game directory, this class runs an automated render check. From
 * the title screen it creates a fresh creative world. Once the player has been in the world for
 * 100 ticks, it renders every entity type in the "yueyue" namespace offscreen and writes a JSON
 * report. It then builds a stone platform on the server thread, places a bicycle by using its
 * item, and moves the player to a viewpoint. Progress lives in the boolean flags, the tick counter
 * and the worldSetup future, which the tick handler checks in that order each tick. A screenshot
 * and the advancement checks finish the run; any throwable writes a failure file and stops the
 * client.
 */
package dev.astra.rifle.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.NuclearTechnology;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VehicleRenderChecks implements ClientModInitializer {
    /**
     * Set once world creation has been requested, so a later visit to the title screen does not
     * create a second world.
     */
    boolean started;
    boolean checked;
    /**
     * Set on the first tick after world setup succeeds; that tick also resets ticks, so the later
     * timings count from setup rather than from joining.
     */
    boolean prepared;
    boolean finished;
    AdvancementDisplayChecks advancementChecks;
    /**
     * Counts only ticks with a level and player present. It gates verify at 100, then after the
     * reset it times the screenshot at 160 and the advancement polling after 175.
     */
    int ticks;
    /**
     * Null until the server task is queued; the server thread completes it and the client tick
     * polls it.
     */
    CompletableFuture<Void> worldSetup;

    @Override
    public void onInitializeClient() {
        var mc = Minecraft.getInstance();
        // Without the marker file no tick handler is registered, so normal play is unaffected.
        if (!Files.exists(mc.gameDirectory.toPath().resolve("enable-vehicle-render-test.txt"))) return;
        advancementChecks = new AdvancementDisplayChecks();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                if (!started && client.gui.screen() instanceof TitleScreen) {
                    started = true;
                    var name = "VehicleRender_" + System.currentTimeMillis();
                    var settings = new LevelSettings(name, GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true,
                            WorldDataConfiguration.DEFAULT);
                    // The fixed seed keeps the generated terrain identical across runs; the title
                    // screen is passed as the parent screen.
                    client.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(20261008L, false, false),
                            WorldPresets::createNormalWorldDimensions, client.gui.screen());
                }
                if (client.level == null || client.player == null || finished) return;
                if (++ticks < 100) return;
                if (!checked) {
                    verify(client);
                    checked = true;
                }
                var server = client.getSingleplayerServer();
                if (worldSetup == null) {
                    worldSetup = new CompletableFuture<>();
                    // World edits and item use run on the integrated server thread; this tick
                    // returns and later ticks poll the future.
                    server.execute(() -> {
                        try {
                        var player = server.getPlayerList().getPlayer(client.player.getUUID());
                        var world = player.level();
                        // Builds a 25x25 stone floor at y=200 with air from y=201 to 207, so
                        // placement at the origin always hits the same surface whatever terrain
                        // generated.
                        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
                            world.setBlock(new BlockPos(x, 200, z), Blocks.STONE.defaultBlockState(), 3);
                            for (int y = 201; y <= 207; y++) {
                                world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        var stack = new ItemStack(AstraRifle.BICYCLE);
                        // The yaw is fixed before the item is used, so placement always sees the
                        // same facing.
                        player.setYRot(90F);
                        // Targets the top face of the stone at (0,200,0), hit at the block's
                        // centre on y=201.
                        var hit = new BlockHitResult(new Vec3(0.5D, 201D, 0.5D), Direction.UP,
                                new BlockPos(0, 200, 0), false);
                        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                        var placed = world.getEntitiesOfClass(BicycleEntity.class,
                                new AABB(-2D, 200D, -2D, 2D, 205D, 2D));
                        // If the detached stack placed nothing, a fresh stack is tried from the
                        // main hand. Setup fails only when both attempts leave no bicycle in the
                        // 4x5x4 box.
                        if (placed.isEmpty()) {
                            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.BICYCLE));
                            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                        }
                        placed = world.getEntitiesOfClass(BicycleEntity.class,
                                new AABB(-2D, 200D, -2D, 2D, 205D, 2D));
                        if (placed.isEmpty()) throw new AssertionError("Bicycle item failed native placement");
                        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        // Empties the hand and moves the player to (3.5,201,4.5) with yaw 140 and
                        // pitch 15, the view the screenshot captures.
                        player.connection.teleport(3.5D, 201D, 4.5D, 140F, 15F);
                        worldSetup.complete(null);
                        } catch (Throwable e) {
                            // Hands any failure to the client thread, where join rethrows it into
                            // the outer catch.
                            worldSetup.completeExceptionally(e);
                        }
                    });
                    return;
                }
                if (!worldSetup.isDone()) return;
                worldSetup.join();
                if (!prepared) {
                    prepared = true;
                    ticks = 0;
                    return;
                }
                // Taken 160 ticks after setup finished, giving the placed bicycle and chunks time
                // to render.
                if (ticks == 160) Screenshot.grab(client, false);
                // advancementChecks.tick is polled every tick past 175; only when it returns true
                // is the pass file written and the next screen opened.
                if (ticks > 175 && advancementChecks.tick(client)) {
                    Files.writeString(client.gameDirectory.toPath().resolve("vehicle-placement-pass.txt"),
                            "PASS native bicycle item placement and world screenshot\n");
                    finished = true;
                    client.gui.setScreen(new MaterialVisualScreen());
                }
            } catch (Throwable e) {
                try {
                    // A failure while writing this file is swallowed, so client.stop still runs.
                    Files.writeString(client.gameDirectory.toPath().resolve("vehicle-render-failure.txt"), e.toString());
                } catch (Exception ignored) {
                }
                client.stop();
            }
        });
    }

    /**
     * For each "yueyue" entity type except BLAST, creates the entity at (0,201,0) and extracts its
     * render state. Every ItemStackRenderState field must be non-empty with a particle sprite not
     * named missingno. The renderer's submit must then produce at least one geometry call. The
     * first failing entity throws before the report file is written.
     */
    private static void verify(Minecraft client) throws Exception {
        var rows = new JsonArray();
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals("yueyue") || type == NuclearTechnology.BLAST) continue;
            var entity = type.create(client.level, EntitySpawnReason.COMMAND);
            // Ids start at 100000 and rise with the row count, so the third entity checked gets
            // 100002.
            entity.setId(100000 + rows.size());
            entity.setPos(0D, 201D, 0D);
            EntityRenderer renderer = client.getEntityRenderDispatcher().getRenderer(entity);
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, 0F);
            int models = 0;
            // Only fields declared on the state's own runtime class are scanned, not inherited
            // ones.
            for (var field : state.getClass().getDeclaredFields()) {
                if (field.getType() != ItemStackRenderState.class) continue;
                field.setAccessible(true);
                var model = (ItemStackRenderState) field.get(state);
                if (model.isEmpty()) throw new AssertionError("Empty entity model " + id + "/" + field.getName());
                // A seeded RandomSource makes the sprite pick the same on every run.
                var sprite = model.pickParticleMaterial(RandomSource.create(0L));
                if (sprite == null || sprite.sprite().contents().name().toString().contains("missingno")) {
                    throw new AssertionError("Missing entity texture " + id);
                }
                models++;
            }
            // Records which geometry submit calls the renderer makes
            var calls = new ArrayList<String>();
            var collector = (SubmitNodeCollector) Proxy.newProxyInstance(
                    VehicleRenderChecks.class.getClassLoader(), new Class[] { SubmitNodeCollector.class },
                    (proxy, method, args) -> {
                        // Returning the proxy from order lets chained calls reach the recorder;
                        // other calls return null after being noted.
                        if (method.getName().equals("order")) return proxy;
                        if (method.getName().equals("submitItem") || method.getName().equals("submitCustomGeometry")
                                || method.getName().equals("submitModel")) calls.add(method.getName());
                        return null;
                    });
            renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
            // A renderer that submits none of the three geometry kinds counts as invisible.
            if (calls.isEmpty()) throw new AssertionError("Invisible entity through vanilla submit: " + id);
            var row = new JsonObject();
            row.addProperty("entity", id.toString());
            row.addProperty("model_parts", models);
            row.addProperty("geometry_submissions", calls.size());
            rows.add(row);
        }
        Files.writeString(client.gameDirectory.toPath().resolve("vehicle-render-checks.json"), rows.toString());
    }
}
