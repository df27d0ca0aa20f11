/*
 * A client self-test that runs only when the yueyue.verticalstairmodeltest system property is
 * true. One end-of-tick listener acts as a state machine over started, ticks and done. It creates
 * a fresh creative world from the title screen and waits until play begins. It then compares each
 * vertical stair's block and item quads with the vanilla stair quads rotated into the vertical
 * pose. After a preview screenshot it writes a PASS/FAIL report to vertical-stair-model-checks.txt
 * and stops the client. The first failed check throws, and the rest are skipped.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.VerticalStairBlock;
import dev.astra.rifle.VerticalStairs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.joml.Vector3fc;

public final class VerticalStairModelChecks implements ClientModInitializer {
    /**
     * started is set once world creation is requested. ticks stays 0 until the checks pass, then
     * counts preview ticks. done makes every later tick return immediately.
     */
    boolean started;
    boolean done;
    int ticks;
    /**
     * Report lines build up here and are written to the file only once, on success or on failure.
     */
    final List<String> rows = new ArrayList<>();

    /**
     * A false condition throws AssertionError carrying the name. The listener's catch then records
     * it as the FAIL reason, so no later checks run.
     */
    private void check(boolean ok, String name) {
        if (!ok) throw new AssertionError(name);
        rows.add("PASS " + name);
    }
    @Override
    public void onInitializeClient() {
        // Boolean.getBoolean reads a JVM system property, so without
        // -Dyueyue.verticalstairmodeltest=true no listener is registered at all.
        if (!Boolean.getBoolean("yueyue.verticalstairmodeltest")) return;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (done) return;
            // Final phase: ticks was set to 1 when the checks passed. The screenshot is taken at
            // 30, giving the Preview screen 29 ticks to appear, and the report is written and the
            // client stopped at 40.
            if (ticks > 0) {
                if (++ticks == 30) Screenshot.grab(client, false);
                if (ticks < 40) return;
                done = true;
                try { java.nio.file.Files.write(client.gameDirectory.toPath().resolve("vertical-stair-model-checks.txt"), rows); }
                catch (Exception exception) { throw new RuntimeException(exception); }
                client.stop();
                return;
            }
            // First phase, taken only once and only from the title screen. The timestamped name
            // gives each run a new save, and the fixed seed keeps the terrain repeatable.
            if (!started && client.gui.screen() instanceof TitleScreen) {
                started = true;
                client.options.renderDistance().set(2);
                client.options.simulationDistance().set(2);
                String test = "VerticalStairs_" + System.currentTimeMillis();
                LevelSettings settings = new LevelSettings(test, GameType.CREATIVE,
                        new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                        true, WorldDataConfiguration.DEFAULT);
                client.createWorldOpenFlows().createFreshLevel(test, settings,
                        new WorldOptions(20261011L, false, false), WorldPresets::createTestWorldDimensions, client.gui.screen());
                return;
            }
            // Waits until a level and player exist and no screen, such as a loading screen, is
            // open. The checks then run on the first such tick.
            if (client.level == null || client.player == null || client.gui.screen() != null) return;
            try {
                BlockStateModelSet models = client.getModelManager().getBlockStateModelSet();
                for (var entry : VerticalStairs.BLOCKS.entrySet()) {
                    // The vanilla reference pose is facing east, bottom half, straight and dry.
                    // Every vertical facing below is compared against quads of this one state.
                    BlockState vanilla = entry.getKey().defaultBlockState()
                            .setValue(StairBlock.FACING, Direction.EAST)
                            .setValue(StairBlock.HALF, Half.BOTTOM)
                            .setValue(StairBlock.SHAPE, StairsShape.STRAIGHT)
                            .setValue(StairBlock.WATERLOGGED, false);
                    List<BakedQuad> original = quads(models.get(vanilla));
                    check(!original.isEmpty(), "original model " + entry.getKey());
                    // The vanilla stair's GUI item quads are keyed with the tipping rotation and
                    // zero turns. The vertical stair's icon must therefore match the vanilla icon
                    // tipped upright.
                    ItemStackRenderState originalItem = new ItemStackRenderState();
                    client.getItemModelResolver().updateForLiving(originalItem,
                            new net.minecraft.world.item.ItemStack(entry.getKey()),
                            ItemDisplayContext.GUI, client.player);
                    List<String> base = new ArrayList<>();
                    for (BakedQuad quad : itemQuads(originalItem)) {
                        base.add(key(quad, true, 0));
                    }
                    Collections.sort(base);
                    // This counts quarter turns in list order, so NORTH gets 0, EAST 1, SOUTH 2
                    // and WEST 3 extra turns after the tip.
                    int rotation = 0;
                    for (Direction facing : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
                        List<String> expected = new ArrayList<>();
                        for (BakedQuad quad : original) expected.add(key(quad, true, rotation));
                        Collections.sort(expected);
                        // Both waterlogged values must produce the same expected geometry, so
                        // waterlogging must not change the model.
                        for (boolean wet : new boolean[]{false, true}) {
                            BlockState state = entry.getValue().defaultBlockState()
                                    .setValue(VerticalStairBlock.FACING, facing)
                                    .setValue(VerticalStairBlock.WATERLOGGED, wet);
                            List<BakedQuad> actual = quads(models.get(state));
                            List<String> observed = new ArrayList<>();
                            for (BakedQuad quad : actual) {
                                // Every quad's sprite must be a real texture and not the
                                // missing-texture sprite.
                                check(!quad.materialInfo().sprite().contents().name().getPath().contains("missingno"), "atlas present " + state);
                                observed.add(key(quad, false, 0));
                            }
                            Collections.sort(observed);
                            // Sorted string lists compare as multisets: quad order is ignored, but
                            // a missing or duplicated quad still fails.
                            check(expected.equals(observed), "exact vanilla rotated geometry texture UV " + state);
                        }
                        rotation++;
                    }
                    ItemStackRenderState render = new ItemStackRenderState();
                    client.getItemModelResolver().updateForTopItem(render,
                            new net.minecraft.world.item.ItemStack(entry.getValue()),
                            ItemDisplayContext.GUI, client.level, client.player, 0);
                    List<String> observed = new ArrayList<>();
                    for (BakedQuad quad : itemQuads(render)) observed.add(key(quad, false, 0));
                    Collections.sort(observed);
                    check(!render.isEmpty() && base.equals(observed),
                            "inventory icon exact rotated texture UV " + entry.getValue()
                                    + " expected=" + base + " actual=" + observed);
                    // An untranslated item name would show its raw key starting with "block.", so
                    // this fails when the language entry is absent.
                    check(!new net.minecraft.world.item.ItemStack(entry.getValue())
                                    .getHoverName().getString().startsWith("block."),
                            "translated item name " + entry.getValue());
                }
                // The catalog class is loaded by name at run time, so this file compiles without
                // it. If it is absent, the exception lands in the catch and is reported as FAIL.
                // For every possible state, both the icon and picked stacks must render in GUI and
                // right-hand contexts with a non-missing particle material.
                Class<?> catalog = Class.forName("yueyue.special.StateCatalog");
                java.lang.reflect.Method icon = catalog.getMethod("iconStack", BlockState.class);
                java.lang.reflect.Method picked = catalog.getMethod("pickedStack", BlockState.class, net.minecraft.world.item.ItemStack.class);
                for (VerticalStairBlock block : VerticalStairs.BLOCKS.values()) {
                    for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                        for (net.minecraft.world.item.ItemStack stack : List.of(
                                (net.minecraft.world.item.ItemStack)icon.invoke(null, state),
                                (net.minecraft.world.item.ItemStack)picked.invoke(null, state, new net.minecraft.world.item.ItemStack(block)))) {
                            for (ItemDisplayContext display : List.of(ItemDisplayContext.GUI, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)) {
                                ItemStackRenderState render = new ItemStackRenderState();
                                client.getItemModelResolver().updateForLiving(render, stack, display, client.player);
                                net.minecraft.client.resources.model.sprite.Material.Baked material =
                                        render.pickParticleMaterial(RandomSource.create(0L));
                                check(!render.isEmpty() && material != null
                                        && !material.sprite().contents().name().getPath().contains("missingno"),
                                        "special catalog/pick model " + state + " " + display);
                            }
                        }
                    }
                }
                // The combined creative tab title must resolve to exactly the fixed expected text,
                // which is also the Preview title.
                check(Component.translatable("itemGroup.yueyue.vertical_slabs").getString()
                                .equals("月月特殊，竖半砖与竖楼梯"),
                        "translated combined tab name");
                rows.add("RESULT: PASS");
                // Showing Preview and setting ticks to 1 starts the screenshot countdown handled
                // at the top of the listener.
                client.gui.setScreen(new Preview());
                ticks = 1;
            } catch (Throwable throwable) {
                rows.add("RESULT: FAIL " + throwable);
                try {
                    java.nio.file.Files.write(client.gameDirectory.toPath().resolve("vertical-stair-model-checks.txt"), rows);
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
                done = true;
                client.stop();
            }
        });
    }

    /**
     * Reads the render state's private layers array and activeLayerCount by reflection. Only the
     * first activeLayerCount entries are read, since later slots in the array are not active
     * layers. Each layer's quads field is an ItemQuads whose all() list is appended.
     */
    private static List<BakedQuad> itemQuads(ItemStackRenderState render) throws Exception {
        java.lang.reflect.Field layers = ItemStackRenderState.class.getDeclaredField("layers");
        layers.setAccessible(true);
        java.lang.reflect.Field active = ItemStackRenderState.class.getDeclaredField("activeLayerCount");
        active.setAccessible(true);
        Object[] values = (Object[])layers.get(render);
        List<BakedQuad> quads = new ArrayList<>();
        for (int i = 0; i < active.getInt(render); i++) {
            java.lang.reflect.Field field = values[i].getClass().getDeclaredField("quads");
            field.setAccessible(true);
            quads.addAll(((net.minecraft.client.resources.model.geometry.ItemQuads) field.get(values[i])).all());
        }
        return quads;
    }

    /**
     * The random source is seeded with 0, so models with random part selection give the same parts
     * on every call. Each part adds its unculled quads (null direction) plus the quads for all six
     * faces.
     */
    private static List<BakedQuad> quads(BlockStateModel model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(0L), parts);
        List<BakedQuad> result = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            result.addAll(part.getQuads(null));
            for (Direction direction : Direction.values()) result.addAll(part.getQuads(direction));
        }
        return result;
    }

    /**
     * Builds an order-independent signature from the sprite name plus the four vertices, each as
     * position rounded to 1/10000 with its packed UV. When rotated is set, each vertex is first
     * tipped with (x,y,z)→(x,1−z,y) and then turned `turns` times with (x,z)→(1−z,x). For example,
     * (0,0,1) tips to (0,0,0) and one turn gives (1,0,0).
     */
    private static String key(BakedQuad quad, boolean rotated, int turns) {
        List<String> vertices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Vector3fc position = quad.position(i);
            float x = position.x(), y = position.y(), z = position.z();
            if (rotated) {
                float old = y;
                y = 1.0F - z;
                z = old;
                for (int n = 0; n < turns; n++) {
                    float old2 = x;
                    x = 1.0F - z;
                    z = old2;
                }
            }
            // Rounding to ten-thousandths absorbs float error from the 1−z arithmetic, so rotated
            // and baked positions compare as equal strings.
            vertices.add(Math.round(x * 10000.0F) + "," + Math.round(y * 10000.0F) + "," + Math.round(z * 10000.0F)
                    + ":" + quad.packedUV(i));
        }
        // Sorting the vertex strings removes the dependence on which vertex the quad starts from,
        // while each UV stays paired with its own position.
        Collections.sort(vertices);
        return quad.materialInfo().sprite().contents().name() + " " + vertices;
    }

    /**
     * Screen drawn for the screenshot. It shows each vertical stair item at double scale in rows
     * of 12, with a number from 1 under each.
     */
    private static class Preview extends Screen {
        Preview() { super(Component.literal("月月特殊，竖半砖与竖楼梯")); }
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            g.fill(0, 0, width, height, 0xFF202830);
            g.text(font, title, 12, 10, 0xFFFFFFFF, false);
            int i = 0;
            for (VerticalStairBlock block : VerticalStairs.BLOCKS.values()) {
                // For example, index 13 falls in column 1, row 1: x = 12 + (width−24)/12 and y =
                // 35 + 44 = 79.
                int x = 12 + (i % 12) * (width - 24) / 12;
                int y = 35 + (i / 12) * 44;
                g.pose().pushMatrix();
                g.pose().translate(x, y);
                g.pose().scale(2.0F, 2.0F);
                g.item(new net.minecraft.world.item.ItemStack(block), 0, 0);
                g.pose().popMatrix();
                g.text(font, "" + (i + 1), x, y + 33, 0xFFE8F0EE, false);
                i++;
            }
        }
    }
}
