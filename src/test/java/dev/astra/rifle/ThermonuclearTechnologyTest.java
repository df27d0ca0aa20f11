package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThermonuclearTechnologyTest {
    @BeforeAll
    static void start() { Launch.start(); }

    private static BiomeSelectionContext biome(ResourceKey<Biome> key) {
        // Reports no tags and always the overworld, so the patch selector can decide only on the
        // biome key.
        return new BiomeSelectionContext() {
            @Override public ResourceKey<Biome> getBiomeKey() { return key; }
            @Override public boolean hasTag(TagKey<Biome> tag) { return false; }
            @Override public boolean isInOverworld() { return true; }
        };
    }

    /** A sea of water source blocks over a flat floor, all in one biome. */
    static class Sea extends ServerLevel {
        /**
         * Keys are stored through pos.immutable() so a mutable position reused by the caller
         * cannot change a key after it is stored.
         */
        final Map<BlockPos, BlockState> written = new HashMap<>();
        final int floor;
        final Holder<Biome> biome;
        Sea(int floor, ResourceKey<Biome> biome) {
            super(new MinecraftServer(), Level.OVERWORLD);
            this.floor = floor;
            this.biome = new Holder.Reference<>(biome, new Biome());
        }
        /**
         * Every heightmap type and every column report the same floor, which places features
         * exactly at the y given to the constructor.
         */
        @Override public int getHeight(Heightmap.Types type, int x, int z) { return floor; }
        @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }
        @Override public BlockState getBlockState(BlockPos pos) {
            // A recorded write takes precedence over the generated default, so a feature reads
            // back its own changes.
            return written.getOrDefault(pos.immutable(), pos.getY() >= floor ? Blocks.WATER.defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { written.put(pos.immutable(), state); return true; }
    }

    @Test
    void startRegistersHeavyWaterAndPlacesItOnlyInDeepOceans() {
        var fluid = (FlowingFluid) BuiltInRegistries.FLUID.getValue(AstraRifle.id("heavy_water"));
        assertSame(ThermonuclearTechnology.HEAVY_WATER_BUCKET, fluid.getBucket());
        assertSame(ThermonuclearTechnology.HEAVY_WATER_BLOCK, BuiltInRegistries.BLOCK.getValue(AstraRifle.id("heavy_water")));
        var patch = BiomeModifications.features().stream()
                .filter(f -> f.feature().identifier().equals(AstraRifle.id("heavy_water_patch"))).findFirst().orElseThrow();
        assertEquals(GenerationStep.Decoration.FLUID_SPRINGS, patch.step());
        assertTrue(patch.selector().test(biome(Biomes.DEEP_FROZEN_OCEAN)));
        assertFalse(patch.selector().test(biome(Biomes.PLAINS)));
        // The registered feature turns deep-ocean floor water into heavy water.
        var feature = (Feature) ((MapCodec<?>) BuiltInRegistries.FEATURE_TYPE.getValue(AstraRifle.id("heavy_water_patch")))
                .codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        var sea = new Sea(30, Biomes.DEEP_OCEAN);
        // The chunk generator argument is null, so the feature is placed here without one.
        assertTrue(feature.place(sea, null, RandomSource.create(2), new BlockPos(0, 30, 0)));
        assertTrue(sea.written.values().stream().allMatch(s -> s.is(ThermonuclearTechnology.HEAVY_WATER_BLOCK)));
    }

    @Test
    void heavyWaterPatchIsADiscOfFloorSourcesInDeepOceanBelowY48() {
        var feature = new HeavyWaterFeature();
        var origin = new BlockPos(100, 40, -20);
        // Radius 1 to 3: the disc of radius r covers the offsets with x*x + z*z <= r*r, two layers high.
        for (long seed = 0; seed < 6; seed++) {
            var sea = new Sea(40, Biomes.DEEP_COLD_OCEAN);
            assertTrue(feature.place(sea, null, RandomSource.create(seed), origin));
            int radius = 1 + RandomSource.create(seed).nextInt(3);
            int disc = 0;
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) if (x * x + z * z <= radius * radius) disc++;
            assertEquals(2 * disc, sea.written.size());
            assertTrue(sea.written.keySet().stream().allMatch(p -> (p.getY() == 40 || p.getY() == 41)
                    && Math.pow(p.getX() - 100, 2) + Math.pow(p.getZ() + 20, 2) <= radius * radius));
        }
        // A floor above y 48, a shallow biome, or no water leaves everything alone.
        var high = new Sea(49, Biomes.DEEP_OCEAN);
        // A floor at y 49 is above the y 48 limit, so nothing is placed.
        assertFalse(feature.place(high, null, RandomSource.create(1), origin));
        var shallow = new Sea(40, Biomes.PLAINS);
        assertFalse(feature.place(shallow, null, RandomSource.create(1), origin));
        var dry = new Sea(40, Biomes.DEEP_OCEAN) {
            @Override public BlockState getBlockState(BlockPos pos) { return Blocks.STONE.defaultBlockState(); }
        };
        assertFalse(feature.place(dry, null, RandomSource.create(1), origin));
        assertTrue(high.written.isEmpty() && shallow.written.isEmpty() && dry.written.isEmpty());
    }

    @Test
    void heavyWaterSourcesAndFlowsKeepTheirOwnKind() {
        var source = (HeavyWaterFluid) ThermonuclearTechnology.HEAVY_WATER;
        var flowing = (HeavyWaterFluid) ThermonuclearTechnology.FLOWING_HEAVY_WATER;
        assertTrue(source.defaultFluidState().isSource());
        // A source holds amount 8. Flowing amount 3 becomes block level 5, that is 8 - 3, and a
        // source becomes level 0.
        assertEquals(8, source.defaultFluidState().getAmount());
        var flow = flowing.getFlowing(3, false);
        assertFalse(flow.isSource());
        assertEquals(3, flow.getAmount());
        assertTrue(source.isSame(flowing) && flowing.isSame(source));
        assertFalse(source.isSame(Fluids.WATER));
        // With canConvertToSource false, two heavy-water sources cannot create a new one between
        // them.
        assertFalse(source.canConvertToSource(new MinecraftServer().overworld()));
        // The block form of a heavy water state is the heavy water block at the matching level.
        var block = flow.createLegacyBlock();
        assertTrue(block.is(ThermonuclearTechnology.HEAVY_WATER_BLOCK));
        assertEquals(5, block.getValue(LiquidBlock.LEVEL));
        assertEquals(0, source.defaultFluidState().createLegacyBlock().getValue(LiquidBlock.LEVEL));
    }

    @Test
    void thermonuclearBombLeavesTheLargerBlastAndLongerCloud() {
        var level = new MinecraftServer().overworld();
        // A primed TNT carrying the bomb block state is enough for isBomb and fallout. Fallout
        // spawns one blast entity and one cloud entity in the level, which are read back by type
        // below.
        var bomb = new PrimedTnt(level, 0.5, 50, 0.5, null);
        bomb.setBlockState(ThermonuclearTechnology.BOMB.defaultBlockState());
        assertTrue(NuclearTechnology.isBomb(bomb.getBlockState()));
        NuclearTechnology.fallout(bomb);
        var cloud = level.getEntities(NuclearTechnology.CLOUD, e -> true).getFirst();
        var blast = level.getEntities(NuclearTechnology.BLAST, e -> true).getFirst();
        assertEquals(ThermonuclearTechnology.BLAST_RADIUS, blast.radius());
        assertEquals(RadiationCloud.THERMONUCLEAR_DURATION, cloud.remaining());
        assertEquals(1800, cloud.radiationRemaining());
        assertEquals(48f, cloud.radius());
        // isDeepOcean is checked on bare holders, so the decision comes from the biome key alone.
        assertTrue(ThermonuclearTechnology.isDeepOcean(new Holder.Reference<>(Biomes.DEEP_LUKEWARM_OCEAN, new Biome())));
        assertFalse(ThermonuclearTechnology.isDeepOcean(new Holder.Reference<>(Biomes.PLAINS, new Biome())));
    }

    @Test
    void aFullHeavyWaterCauldronGivesTheBulkUnitThatFractionatesIntoDeuterium() {
        assertSame(HeavyWaterUnit.ITEM, BuiltInRegistries.ITEM.getValue(AstraRifle.id("heavy_water_unit")));
        var cauldron = LiquidCauldrons.LIQUIDS.stream().filter(l -> l.id().equals("heavy_water")).findFirst().orElseThrow().block();
        // Only a cauldron at level 3 yields the bulk unit. At level 2, bulkOutput returns null.
        assertSame(HeavyWaterUnit.ITEM, LiquidCauldrons.bulkOutput(cauldron.defaultBlockState().setValue(LiquidCauldronBlock.LEVEL, 3)));
        assertNull(LiquidCauldrons.bulkOutput(cauldron.defaultBlockState().setValue(LiquidCauldronBlock.LEVEL, 2)));
        var still = NonNullList.withSize(3, ItemStack.EMPTY);
        still.set(0, new ItemStack(HeavyWaterUnit.ITEM));
        // With the unit in slot 0 of a three-slot still, deuterium counts as packaged output and
        // processed oil does not.
        assertTrue(OilFractionation.packaged(still, new ItemStack(ThermonuclearTechnology.DEUTERIUM)));
        assertFalse(OilFractionation.packaged(still, new ItemStack(Oil.PROCESSED)));
    }
}
