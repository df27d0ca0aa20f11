package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.BlockReplacement;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UraniumTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** A level made of one block wherever nothing was written. */
    static final class Filled extends ServerLevel {
        /**
         * Keys go through pos.immutable(), so a mutable position passed by the feature cannot
         * alter a key after it is stored.
         */
        final Map<BlockPos, BlockState> written = new HashMap<>();
        final BlockState fill;
        Filled(BlockState fill) { super(new MinecraftServer(), Level.OVERWORLD); this.fill = fill; }
        Filled() { this(Blocks.DEEPSLATE.defaultBlockState()); }
        @Override public BlockState getBlockState(BlockPos pos) { return written.getOrDefault(pos.immutable(), fill); }
        @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { written.put(pos.immutable(), state); return true; }
    }

    @SuppressWarnings("unchecked")
    private static DeepUraniumFeature registeredFeature(int size) {
        var codec = (MapCodec<DeepUraniumFeature>) BuiltInRegistries.FEATURE_TYPE.getValue(AstraRifle.id("deep_uranium"));
        // The target is deepslate, the discard chance is 0 and size is supplied by the caller.
        // This gives the same replacement rule as the feature built directly in the depth test.
        var json = JsonParser.parseString("{\"targets\":[{\"target\":{\"Name\":\"minecraft:deepslate\"},"
                + "\"state\":{\"Name\":\"yueyue:deepslate_uranium_ore\"}}],\"size\":" + size + ",\"discard_chance_on_air_exposure\":0}");
        return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    @Test
    void startRegistersUraniumAndItsDeepOreFeature() {
        assertEquals(Uranium.ORE, BuiltInRegistries.BLOCK.getValue(AstraRifle.id("deepslate_uranium_ore")));
        assertEquals(Uranium.ORE, ((BlockItem) BuiltInRegistries.ITEM.getValue(AstraRifle.id("deepslate_uranium_ore"))).getBlock());
        assertTrue(BiomeModifications.features().stream().anyMatch(f -> f.feature().equals(Uranium.PLACED)
                && f.step() == GenerationStep.Decoration.UNDERGROUND_ORES));
        // The feature type the start registered decodes a configuration and places ore in deepslate.
        var level = new Filled();
        // In a deepslate-filled level at y -60, placement must succeed and write only ore states.
        assertTrue(registeredFeature(8).place(level, null, RandomSource.create(1), new BlockPos(0, -60, 0)));
        assertTrue(level.written.values().stream().allMatch(s -> s.is(Uranium.ORE)));
        assertFalse(level.written.isEmpty());
    }

    @Test
    void deepUraniumStaysAtOrBelowMinus54AndInsideTheWorld() {
        // Size 64 gives a long random walk, so the y bounds are actually tested. The discard
        // chance of 0 means no ore is skipped for touching air.
        var feature = new DeepUraniumFeature(List.of(new BlockReplacement(Blocks.DEEPSLATE.defaultBlockState(), Uranium.ORE.defaultBlockState())), 64, 0f);
        // An origin above y -54, or outside the build height, places nothing.
        for (int y : new int[] {-53, -65}) {
            var level = new Filled();
            assertFalse(feature.place(level, null, RandomSource.create(3), new BlockPos(0, y, 0)));
            assertTrue(level.written.isEmpty());
        }
        // From y -54 and -63 the random walk strays above -54 and below -64, but no ore is put there.
        for (long seed = 0; seed < 8; seed++) {
            // Origins at the top and bottom edges of the band give the walk room to cross both
            // limits. Each seed's writes must stay within y -64 to -54.
            for (int y : new int[] {-54, -63}) {
                var level = new Filled();
                assertTrue(feature.place(level, null, RandomSource.create(seed), new BlockPos(0, y, 0)));
                assertTrue(level.written.keySet().stream().allMatch(p -> p.getY() <= -54 && p.getY() >= -64), "seed " + seed + " y " + y);
            }
        }
        // Only blocks matching a target are replaced: stone is left alone.
        var stone = new Filled(Blocks.STONE.defaultBlockState());
        // A stone-filled level offers no deepslate target, so placement reports false and writes
        // nothing.
        assertFalse(feature.place(stone, null, RandomSource.create(5), new BlockPos(0, -60, 0)));
        assertTrue(stone.written.isEmpty());
    }

    @Test
    void yellowcakeIsPlacedAsALowCake() {
        var block = ((BlockItem) NuclearMaterials.YELLOWCAKE).getBlock();
        assertInstanceOf(YellowcakeBlock.class, block);
        var shape = block.defaultBlockState().getShape(new Filled(), BlockPos.ZERO, CollisionContext.empty());
        var full = Blocks.STONE.defaultBlockState().getShape(new Filled(), BlockPos.ZERO, CollisionContext.empty());
        assertNotEquals(full.bounds(), shape.bounds());
        // The cake is half a block tall and inset by one sixteenth on each side: min x 1/16, max z
        // 15/16.
        assertEquals(0.5, shape.max(Direction.Axis.Y), 1e-9);
        assertEquals(1 / 16.0, shape.bounds().minX, 1e-9);
        assertEquals(15 / 16.0, shape.bounds().maxZ, 1e-9);
    }
}
