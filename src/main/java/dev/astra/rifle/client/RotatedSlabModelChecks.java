/*
 * Runs a one-time check, only when the system property yueyue.rotatedslabmodeltest is true, that
 * the rotated smooth stone slab's baked model matches the vanilla smooth stone slab turned onto
 * its side. A client tick listener waits for the title screen. It then takes each slab type and
 * horizontal facing and collects the quads of both models. Each quad is reduced to a text key,
 * with the vanilla quads transformed first, and the sorted keys are compared. Each passing case
 * and the overall result are written to rotated-slab-model-checks.txt in the game directory, and
 * then the client stops.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.VerticalSlabBlock;
import dev.astra.rifle.VerticalSlabs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.joml.Vector3fc;

public final class RotatedSlabModelChecks implements ClientModInitializer {
    /**
     * Set on the first title-screen tick, so every later tick returns at once.
     */
    private boolean done;

    @Override
    public void onInitializeClient() {
        if (!Boolean.getBoolean("yueyue.rotatedslabmodeltest")) {
            return;
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Ticks before the title screen appears do nothing and leave done unset, so the check
            // runs on the first tick that shows it.
            if (done || !(client.gui.screen() instanceof TitleScreen)) {
                return;
            }
            done = true;
            List<String> rows = new ArrayList<>();
            try {
                BlockStateModelSet models = client.getModelManager().getBlockStateModelSet();
                for (SlabType type : SlabType.values()) {
                    for (Direction facing : Direction.Plane.HORIZONTAL) {
                        // TOP and BOTTOM are both compared against the vanilla bottom slab, and
                        // DOUBLE against the vanilla double slab.
                        List<BakedQuad> original = quads(models.get(Blocks.SMOOTH_STONE_SLAB.defaultBlockState()
                                .setValue(SlabBlock.TYPE, type == SlabType.DOUBLE ? SlabType.DOUBLE : SlabType.BOTTOM)));
                        List<BakedQuad> actual = quads(models.get(VerticalSlabs.ROTATED_SMOOTH_STONE.defaultBlockState()
                                .setValue(SlabBlock.TYPE, type)
                                .setValue(VerticalSlabBlock.FACING, facing)));
                        // number of quarter turns around the vertical axis for this facing
                        int y = switch (facing) {
                            case NORTH -> 0;
                            case EAST -> 1;
                            case SOUTH -> 2;
                            default -> 3;
                        };
                        List<String> expected = new ArrayList<>();
                        List<String> observed = new ArrayList<>();
                        for (BakedQuad q : original) {
                            expected.add(key(q, true, y));
                        }
                        for (BakedQuad q : actual) {
                            observed.add(key(q, false, 0));
                        }
                        // Sorting both lists makes the comparison ignore quad order and which face
                        // list a quad came from, while duplicates still have to match in number.
                        Collections.sort(expected);
                        Collections.sort(observed);
                        if (!expected.equals(observed)) {
                            // The first mismatch throws and leaves both loops, so later cases are
                            // not checked and get no PASS row.
                            throw new AssertionError("baked quad rotation " + type + " " + facing
                                    + " expected=" + expected + " actual=" + observed);
                        }
                        rows.add("PASS exact vanilla positions, atlas texture and UV " + type + " " + facing);
                    }
                }
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
            }
            try {
                Files.write(client.gameDirectory.toPath().resolve("rotated-slab-model-checks.txt"), rows);
            } catch (Exception e) {
                // If the report cannot be written, the exception propagates and client.stop is not
                // reached.
                throw new RuntimeException(e);
            }
            client.stop();
        });
    }

    private static List<BakedQuad> quads(BlockStateModel model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes the part choice repeatable when a model has random variants.
        model.collectParts(RandomSource.create(0), parts);
        List<BakedQuad> result = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            // Quads with no cull face come from the null query and the rest come from each
            // direction, so every quad of the part is collected.
            result.addAll(part.getQuads(null));
            for (Direction d : Direction.values()) {
                result.addAll(part.getQuads(d));
            }
        }
        return result;
    }

    private static String key(BakedQuad quad, boolean rotate, int y) {
        List<String> vertices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            float x = p.x();
            float py = p.y();
            float z = p.z();
            if (rotate) {
                // tip the horizontal slab onto its side, then turn it y quarter turns
                float oldY = py;
                // Tipping maps (y, z) to (1 - z, y), so the bottom slab's top-face corner (1, 0.5,
                // 0) becomes (1, 1, 0.5). One quarter turn, which maps (x, z) to (1 - z, x), then
                // gives (0.5, 1, 1).
                py = 1.0F - z;
                z = oldY;
                for (int n = 0; n < y; n++) {
                    float oldX = x;
                    x = 1.0F - z;
                    z = oldX;
                }
            }
            // Rounding to 1/10000 hides float error from the transform. The packed UV is kept
            // unchanged, so a rotated quad must reuse the same texture coordinates at each
            // matching corner.
            vertices.add(Math.round(x * 10000) + "," + Math.round(py * 10000) + "," + Math.round(z * 10000)
                    + ":" + quad.packedUV(i));
        }
        // Sorting the corners makes the key independent of which vertex a quad starts at.
        Collections.sort(vertices);
        // The sprite name is prefixed so that quads with the same shape but a different texture do
        // not match.
        return quad.materialInfo().sprite().contents().name() + " " + vertices;
    }
}
