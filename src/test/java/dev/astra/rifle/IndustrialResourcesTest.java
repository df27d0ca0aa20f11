/*
 * Checks what IndustrialResources registers and how raw rubber is placed. For every metal, the ore
 * block, deepslate ore block and ingot must sit under ids built from the metal's name, with an
 * underground-ore feature for each. Raw rubber must pour a rubber source where the player looks.
 * The rubber tree features must pick the right biomes. Sight lets a test fix the block face that
 * every ray in the level ends on, holding gives it a player in a chosen game mode, and biome
 * builds a minimal biome context for testing feature selectors.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IndustrialResourcesTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** A level where the player's line of sight ends on the face of one chosen block, if any. */
    static final class Sight extends ServerLevel {
        /**
         * The chosen hit. While it is null, clip falls back to the level's own ray cast.
         */
        BlockHitResult looked;
        Sight() { super(new MinecraftServer(), Level.OVERWORLD); }
        /**
         * Raw rubber finds its target through clip, so setting looked decides where it tries to
         * pour.
         */
        @Override public BlockHitResult clip(ClipContext context) { return looked != null ? looked : super.clip(context); }
        /**
         * The hit lies at the block's centre on the given face, and it is marked as not starting
         * inside the block.
         */
        void lookAt(BlockPos pos, Direction face) { looked = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false); }
    }

    private static ServerPlayer holding(Sight level, ItemStack stack, GameType mode) {
        var player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tapper"), ClientInformation.createDefault());
        player.setGameMode(mode);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    private static boolean isRubberSource(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        // Requires a rubber block whose fluid state is a source, so flowing rubber does not count
        // as a successful pour.
        return state.is(PourableLiquids.RUBBER_BLOCK) && state.getFluidState().isSource();
    }

    private static BiomeSelectionContext biome(ResourceKey<Biome> key, TagKey<Biome> tag) {
        return new BiomeSelectionContext() {
            @Override public ResourceKey<Biome> getBiomeKey() { return key; }
            // Only the single tag given matches. Passing null makes every tag check false, because
            // a TagKey never equals null.
            @Override public boolean hasTag(TagKey<Biome> t) { return t.equals(tag); }
            @Override public boolean isInOverworld() { return true; }
        };
    }

    @Test
    void startRegistersMetalsAndRawRubberPoursWhereThePlayerLooks() {
        for (var metal : IndustrialResources.metals()) {
            String n = metal.name();
            // The ids follow fixed patterns. For a metal named n they are n_ore, deepslate_n_ore
            // and n_ingot, and the feature id matches the ore id.
            assertSame(metal.ore(), BuiltInRegistries.BLOCK.getValue(AstraRifle.id(n + "_ore")));
            assertSame(metal.deepOre(), BuiltInRegistries.BLOCK.getValue(AstraRifle.id("deepslate_" + n + "_ore")));
            assertSame(metal.ingot(), BuiltInRegistries.ITEM.getValue(AstraRifle.id(n + "_ingot")));
            assertTrue(BiomeModifications.features().stream().anyMatch(f -> f.feature().identifier().equals(AstraRifle.id(n + "_ore"))
                    && f.step() == GenerationStep.Decoration.UNDERGROUND_ORES));
        }
        var rawRubber = assertInstanceOf(RawRubberItem.class, BuiltInRegistries.ITEM.getValue(AstraRifle.id("raw_rubber")));
        var level = new Sight();
        var stack = new ItemStack(rawRubber, 3);
        var player = holding(level, stack, GameType.SURVIVAL);
        var floor = new BlockPos(2, 63, 5);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        // Looking at the top face of the stone at (2, 63, 5), the pour should land on the block
        // above, (2, 64, 5).
        level.lookAt(floor, Direction.UP);
        var result = rawRubber.use(level, player, InteractionHand.MAIN_HAND);
        assertInstanceOf(InteractionResult.Success.class, result);
        assertTrue(isRubberSource(level, floor.above()));
        // In survival one raw rubber is used up, so the stack of 3 goes down to 2.
        assertEquals(2, stack.getCount());
    }

    @Test
    void rawRubberKeepsTheStackInCreativeAndRefusesOrPassesOtherwise() {
        var level = new Sight();
        var wall = new BlockPos(0, 64, 8);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // Aiming at the north face of (0, 64, 8) puts the pour at wall.north(), which is (0, 64,
        // 7).
        level.lookAt(wall, Direction.NORTH);
        var creativeStack = new ItemStack(IndustrialResources.RAW_RUBBER, 3);
        var creative = holding(level, creativeStack, GameType.CREATIVE);
        assertInstanceOf(InteractionResult.Success.class, IndustrialResources.RAW_RUBBER.use(level, creative, InteractionHand.MAIN_HAND));
        assertTrue(isRubberSource(level, wall.north()));
        // In creative the count stays at 3.
        assertEquals(3, creativeStack.getCount());
        // Aiming at air passes and pours nothing.
        var open = new Sight();
        // A fresh Sight has no chosen hit, so the level's own clip decides, and the use passes.
        var stack = new ItemStack(IndustrialResources.RAW_RUBBER, 3);
        assertEquals(InteractionResult.PASS, IndustrialResources.RAW_RUBBER.use(open, holding(open, stack, GameType.SURVIVAL), InteractionHand.MAIN_HAND));
        // A blocked spot in front of the face, or a player who may not build, fails and keeps the stack.
        level.setBlock(wall.north(), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, IndustrialResources.RAW_RUBBER.use(level, holding(level, stack, GameType.SURVIVAL), InteractionHand.MAIN_HAND));
        level.lookAt(wall, Direction.UP);
        // The same stack is given to each of these players, so its unchanged count of 3 at the end
        // shows that neither failed use consumed anything.
        var visitor = holding(level, stack, GameType.SURVIVAL);
        // The top face is free now, but a player who may not build is still refused.
        visitor.getAbilities().mayBuild = false;
        assertEquals(InteractionResult.FAIL, IndustrialResources.RAW_RUBBER.use(level, visitor, InteractionHand.MAIN_HAND));
        assertFalse(isRubberSource(level, wall.above()));
        assertEquals(3, stack.getCount());
    }

    @Test
    void rubberTreesGrowInWoodsAndJunglesAndSparselyOnPlains() {
        // Each feature is found by its id, and orElseThrow fails the test if it was never added.
        var dense = BiomeModifications.features().stream().filter(f -> f.feature().identifier().equals(AstraRifle.id("rubber_tree"))).findFirst().orElseThrow();
        var sparse = BiomeModifications.features().stream().filter(f -> f.feature().identifier().equals(AstraRifle.id("rubber_tree_sparse"))).findFirst().orElseThrow();
        // The dense selector accepts a biome with the forest tag, one with the taiga tag, and
        // bamboo jungle by key alone. Plains with no tag is rejected.
        assertTrue(dense.selector().test(biome(Biomes.BIRCH_FOREST, BiomeTags.IS_FOREST)));
        assertTrue(dense.selector().test(biome(Biomes.TAIGA, BiomeTags.IS_TAIGA)));
        assertTrue(dense.selector().test(biome(Biomes.BAMBOO_JUNGLE, null)));
        assertFalse(dense.selector().test(biome(Biomes.PLAINS, null)));
        // The sparse selector accepts sunflower plains and rejects jungle. Only the dense
        // feature's generation step is checked.
        assertTrue(sparse.selector().test(biome(Biomes.SUNFLOWER_PLAINS, null)));
        assertFalse(sparse.selector().test(biome(Biomes.JUNGLE, null)));
        assertEquals(GenerationStep.Decoration.VEGETAL_DECORATION, dense.step());
    }
}
