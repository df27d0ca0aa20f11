package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OilTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** Adds a tag to a registry holder, keeping the tags it already has (the stand-ins load no tag data). */
    @SuppressWarnings("unchecked")
    static <T> void addTag(Holder.Reference<T> holder, TagKey<T> tag) {
        try {
            Field f = Holder.Reference.class.getDeclaredField("tags");
            f.setAccessible(true);
            Set<TagKey<T>> tags = new HashSet<>((Set<TagKey<T>>) f.get(holder));
            tags.add(tag);
            holder.bindTags(tags);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        p.setPos(x, y, z);
        level.addFreshEntity(p);
        return p;
    }

    /** A command source that keeps the replies it is sent. */
    static final class Replies extends CommandSourceStack {
        final List<String> success = new ArrayList<>(), failure = new ArrayList<>();
        Replies(MinecraftServer server, ServerLevel level, Vec3 pos) { super(server, level, pos, null); }
        @Override public void sendSuccess(Supplier<Component> message, boolean broadcast) { success.add(message.get().getString()); }
        @Override public void sendFailure(Component message) { failure.add(message.getString()); }
    }

    /** A level of solid stone wherever nothing was written. */
    static final class Rock extends ServerLevel {
        final Map<BlockPos, BlockState> written = new HashMap<>();
        Rock() { super(new MinecraftServer(), Level.OVERWORLD); }
        @Override public BlockState getBlockState(BlockPos pos) { return written.getOrDefault(pos.immutable(), Blocks.STONE.defaultBlockState()); }
        @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { written.put(pos.immutable(), state); return true; }
    }

    @Test
    void startRegistersOilAndItsFeaturesAndTheLocateCommandFindsAField() throws Exception {
        // The registered block holds the registered source fluid, and its bucket gives oil back.
        var block = (LiquidBlock) BuiltInRegistries.BLOCK.getValue(AstraRifle.id("oil"));
        var fluid = block.defaultBlockState().getFluidState();
        assertSame(BuiltInRegistries.FLUID.getValue(AstraRifle.id("oil")), fluid.getType());
        assertTrue(fluid.isSource());
        assertSame(BuiltInRegistries.ITEM.getValue(AstraRifle.id("oil_bucket")), fluid.getType().getBucket());

        // The registered reservoir feature type decodes and fills a pocket of stone with oil.
        addTag(BuiltInRegistries.BLOCK.get(BuiltInRegistries.BLOCK.getKey(Blocks.STONE)).orElseThrow(), BlockTags.STONE_ORE_REPLACEABLES);
        @SuppressWarnings("unchecked")
        var codec = (MapCodec<OilReservoirFeature>) BuiltInRegistries.FEATURE_TYPE.getValue(AstraRifle.id("oil_reservoir"));
        var feature = codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        var rock = new Rock();
        assertTrue(feature.place(rock, null, RandomSource.create(5), new BlockPos(0, 0, 0)));
        assertTrue(rock.written.get(new BlockPos(0, 0, 0)).is(Oil.BLOCK));

        // /yueyue locateoil answers in the overworld with a field away from spawn and refuses elsewhere.
        var server = new MinecraftServer();
        var here = new Replies(server, server.overworld(), new Vec3(100, 64, -100));
        assertEquals(1, server.getCommands().getDispatcher().execute("yueyue locateoil", here));
        var field = OilFieldLocator.nearest(server.overworld().getSeed(), 100, -100);
        assertTrue(field.outsideSpawn());
        assertTrue(here.success.getFirst().contains("X=" + field.minX() + ".." + field.maxX()), here.success.toString());
        var nether = new ServerLevel(server, ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("the_nether")));
        var there = new Replies(server, nether, Vec3.ZERO);
        assertEquals(0, server.getCommands().getDispatcher().execute("yueyue locateoil", there));
        assertEquals(1, there.failure.size());
    }

    /** An overworld whose terrain surface is at y 64 in every chunk and whose biome registry holds the oil field (as the data pack would). */
    static final class Overworld extends ServerLevel {
        final Map<Long, LevelChunk> chunks = new HashMap<>();
        Overworld() {
            super(new MinecraftServer(), Level.OVERWORLD);
            Registry.register(registryAccess().lookupOrThrow(Registries.BIOME), OilBiomes.KEY, new Biome());
        }
        @Override public LevelChunk getChunk(int x, int z) {
            return chunks.computeIfAbsent(ChunkPos.pack(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)) {
                @Override public int getHeight(Heightmap.Types type, int localX, int localZ) { return 64; }
            });
        }
    }

    @Test
    void generatedChunksInAFieldFillWithOilUnderADeepslateShellAndTheBiomeIsLocated() {
        var level = new Overworld();
        int cell = 3;
        while (LargeOilFieldFeature.field(level.getSeed(), cell, 0) == null) cell++;
        var field = LargeOilFieldFeature.field(level.getSeed(), cell, 0);
        // A point of the locator's 32-block sampling grid near the field centre.
        int x = ((field.minX() + 19) & ~3) + 32 * 7, z = ((field.minZ() + 19) & ~3) + 32 * 7;
        var chunk = level.getChunk(x >> 4, z >> 4);
        ServerChunkEvents.CHUNK_GENERATE.invoker().onChunkGenerate(level, chunk);
        assertTrue(level.getBlockState(new BlockPos(x, -28, z)).is(Oil.BLOCK));
        assertTrue(level.getBlockState(new BlockPos(x, -4, z)).is(Oil.BLOCK));
        assertTrue(level.getBlockState(new BlockPos(x, -3, z)).is(Blocks.DEEPSLATE));
        assertTrue(level.getBlockState(new BlockPos(x, -2, z)).isAir());
        assertTrue(level.getBlockState(new BlockPos(x, -53, z)).isAir());
        assertTrue(chunk.getNoiseBiome(x >> 2, -28 >> 2, z >> 2).is(OilBiomes.KEY));
        // The biome locator finds that point, and nothing when the field is out of reach.
        var found = OilBiomes.locate(level, new BlockPos(x + 5, 70, z + 5), 200);
        assertEquals(new BlockPos(x, -28, z), found.getFirst());
        assertEquals(null, OilBiomes.locate(level, new BlockPos(field.minX() - 2000, 70, z), 1000));

        // Chunks outside any field are left alone, and legacy oil is turned into oil when a chunk loads.
        var plain = level.getChunk(0, 0);
        level.setBlockAndUpdate(new BlockPos(1, 10, 1), Oil.LEGACY_OIL.defaultBlockState());
        ServerChunkEvents.CHUNK_GENERATE.invoker().onChunkGenerate(level, plain);
        assertTrue(level.getBlockState(new BlockPos(8, -28, 8)).isAir());
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, plain, false);
        assertTrue(level.getBlockState(new BlockPos(1, 10, 1)).is(Oil.BLOCK));
    }

    @Test
    void oilFlowsButNeverMakesNewSourcesAndCannotBeReplaced() {
        var still = (OilFluid) Oil.STILL;
        var flowing = (OilFluid) Oil.FLOWING;
        assertFalse(still.canConvertToSource(new ServerLevel(new MinecraftServer(), Level.OVERWORLD)));
        assertFalse(flowing.canConvertToSource(new ServerLevel(new MinecraftServer(), Level.OVERWORLD)));
        // Still is always a full source; flowing keeps its level and is never a source.
        var flow = Oil.FLOWING.getFlowing(4, false);
        assertEquals(8, Oil.STILL.defaultFluidState().getAmount());
        assertEquals(4, flow.getAmount());
        assertFalse(flow.isSource());
        // Both forms are one fluid; water is not.
        assertTrue(still.isSame(Oil.FLOWING) && flowing.isSame(Oil.STILL));
        assertFalse(still.isSame(Fluids.WATER));
        // Flowing oil becomes the oil block at the matching level (8 - 4), the source at level 0.
        assertEquals(4, flow.createLegacyBlock().getValue(LiquidBlock.LEVEL));
        assertTrue(flow.createLegacyBlock().is(Oil.BLOCK));
        assertEquals(0, Oil.STILL.defaultFluidState().createLegacyBlock().getValue(LiquidBlock.LEVEL));
        // No fluid replaces oil in place.
        assertFalse(Oil.STILL.defaultFluidState().canBeReplacedWith(null, BlockPos.ZERO, Fluids.WATER, null));
    }

    @Test
    void oilNextToLavaBurnsAndHurtsLivingThingsNearby() {
        addTag(BuiltInRegistries.FLUID.get(BuiltInRegistries.FLUID.getKey(Fluids.LAVA)).orElseThrow(), FluidTags.LAVA);
        var level = new ServerLevel(new MinecraftServer(), Level.OVERWORLD);
        var pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, Oil.BLOCK.defaultBlockState());
        var near = player(level, 2.5, 64, 0.5);
        var far = player(level, 8.5, 64, 0.5);
        // Without lava next to it, oil does not react.
        assertFalse(OilFluid.reactWithLava(level, pos));
        assertTrue(level.getBlockState(pos).is(Oil.BLOCK));
        // With the fire-spread rule at 0 the reaction is off.
        level.setBlockAndUpdate(pos.east(), Blocks.LAVA.defaultBlockState());
        level.getGameRules().set(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER, 0, level.getServer());
        assertFalse(OilFluid.reactWithLava(level, pos));
        // Otherwise the oil burns away into fire and sets alight and hurts only what is within 3 blocks.
        level.getGameRules().set(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER, 128, level.getServer());
        float health = far.getHealth();
        assertTrue(OilFluid.reactWithLava(level, pos));
        assertTrue(level.getBlockState(pos).is(Blocks.FIRE));
        assertTrue(near.isOnFire());
        assertEquals(health - 20F, near.getHealth());
        assertFalse(far.isOnFire());
        assertEquals(health, far.getHealth());
    }

    @Test
    void oilSlowsAnEntityOnceWhileItIsInsideAndLetsGoAfter() {
        var level = new ServerLevel(new MinecraftServer(), Level.OVERWORLD);
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Oil.BLOCK.defaultBlockState());
        var p = player(level, 0.5, 64, 0.5);
        var speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = speed.getValue();
        p.setDeltaMovement(1, 1, 1);
        OilViscosity.tick(p);
        OilViscosity.tick(p);
        assertEquals(base * 0.35, speed.getValue(), 1e-9);
        assertEquals(new Vec3(0.75 * 0.75, 1, 0.75 * 0.75), p.getDeltaMovement());
        // Standing on the block above (not in the oil) removes the slowdown.
        p.setPos(0.5, 65, 0.5);
        OilViscosity.tick(p);
        assertEquals(base, speed.getValue(), 1e-9);
    }

    @Test
    void reservoirOnlyFillsSolidStoneBetweenMinus47And32() {
        addTag(BuiltInRegistries.BLOCK.get(BuiltInRegistries.BLOCK.getKey(Blocks.STONE)).orElseThrow(), BlockTags.STONE_ORE_REPLACEABLES);
        var feature = new OilReservoirFeature();
        for (int y : new int[] {33, -48}) {
            var rock = new Rock();
            assertFalse(feature.place(rock, null, RandomSource.create(1), new BlockPos(0, y, 0)));
            assertTrue(rock.written.isEmpty());
        }
        // Water anywhere in the surrounding volume stops it.
        var wet = new Rock();
        wet.written.put(new BlockPos(3, 2, 0), Blocks.WATER.defaultBlockState());
        assertFalse(feature.place(wet, null, RandomSource.create(1), new BlockPos(0, 0, 0)));
        assertEquals(1, wet.written.size());
        // In plain stone it makes a round pool: two layers of oil with air above, none past the radius.
        var rock = new Rock();
        assertTrue(feature.place(rock, null, RandomSource.create(1), new BlockPos(0, 32, 0)));
        long oil = rock.written.values().stream().filter(s -> s.is(Oil.BLOCK)).count();
        long air = rock.written.values().stream().filter(BlockState::isAir).count();
        assertEquals(2 * air, oil);
        assertTrue(air == 13 || air == 29, "columns " + air);
        assertTrue(rock.written.get(new BlockPos(0, 33, 0)).isAir());
        assertFalse(rock.written.containsKey(new BlockPos(4, 32, 0)));
    }

    @Test
    void protectionKeepsARoundedMarginAroundStructuresAndContactSoundsShareACooldown() {
        var protection = new OilProtection(List.of(new BoundingBox(0, -30, 0, 9, -20, 9)));
        assertTrue(protection.contains(5, -25, 5));
        assertTrue(protection.contains(13, -16, 5));   // 4 out in x and y: 32 <= 36
        assertFalse(protection.contains(14, -16, 5));  // 5 and 4: 41 > 36
        assertFalse(protection.contains(16, -25, 5));  // 7 out in x only
        assertFalse(new OilProtection(List.of()).intersectsOil());

        Map<Long, Long> times = new HashMap<>();
        assertTrue(OilContactSounds.allow(times, new BlockPos(0, 0, 0), 100));
        // A neighbouring section shares the cooldown for ten ticks; a section two away does not.
        assertFalse(OilContactSounds.allow(times, new BlockPos(16, 0, 0), 109));
        assertTrue(OilContactSounds.allow(times, new BlockPos(16, 0, 0), 110));
        assertTrue(OilContactSounds.allow(times, new BlockPos(48, 0, 0), 111));
        // A stamp later than the current tick (time went back) never blocks.
        assertTrue(OilContactSounds.allow(times, new BlockPos(0, 0, 0), 50));
    }
}
