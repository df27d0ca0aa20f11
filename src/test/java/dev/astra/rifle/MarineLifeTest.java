/*
 * Checks the sea creature content after the game starts: registered entity types, biome spawns,
 * spawn eggs, max health, creative entries and renderers. It then tests the MarineGrowth stage
 * rules, the giant squid egg blocks and their block entity, whale spawn placement and orca pod
 * ordering. The egg tests use placeEggs to put a block state at POS in a fresh overworld and
 * attach a block entity by hand. They then call randomTick, useItemOn or the static tick directly,
 * so each step is driven by the test rather than by the server loop.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MarineLifeTest {
    /**
     * A fixed position shared by the egg tests. Each placement overwrites the block and block
     * entity already there.
     */
    private static final BlockPos POS = new BlockPos(3, 40, 3);

    @BeforeAll static void start() { Launch.start(); }

    @Test void startRegistersSeaCreaturesTheirSpawnsEggsAndRenderers() throws Exception {
        EntityType<?> orca = BuiltInRegistries.ENTITY_TYPE.getValue(AstraRifle.id("orca"));
        assertSame(MarineLife.ORCA, orca);
        // The orca entity type must be 2.1 blocks wide.
        assertEquals(2.1F, orca.getWidth());
        assertEquals(MarineSpawnCategories.WHITE_SHARK, MarineLife.WHITE_SHARK.getCategory());
        assertSame(GiantSquidNursery.FRY, BuiltInRegistries.ENTITY_TYPE.getValue(AstraRifle.id("giant_squid_fry")));
        // Orcas come in pods of 3 to 6 at weight 4; sharks count against their own category.
        var orcaSpawn = BiomeModifications.spawns().stream().filter(s -> s.type() == MarineLife.ORCA).findFirst().orElseThrow();
        assertEquals(List.of(4, 3, 6), List.of(orcaSpawn.weight(), orcaSpawn.minGroupSize(), orcaSpawn.maxGroupSize()));
        for (EntityType<?> type : List.of(MarineLife.BLUE_WHALE, MarineLife.SPERM_WHALE, MarineLife.HUMPBACK_WHALE, MarineLife.GIANT_SQUID, MarineLife.WHITE_SHARK))
            assertTrue(BiomeModifications.spawns().stream().anyMatch(s -> s.type() == type), "spawn of " + type);
        assertSame(MarineLife.ORCA_SPAWN_EGG, BuiltInRegistries.ITEM.getValue(AstraRifle.id("orca_spawn_egg")));
        // The entity data on the spawn egg stack must name the orca type.
        assertSame(MarineLife.ORCA, new ItemStack(MarineLife.ORCA_SPAWN_EGG).get(DataComponents.ENTITY_DATA).type());
        ServerLevel level = new MinecraftServer().overworld();
        // Each type is created in a fresh overworld with the command spawn reason, and its max
        // health is compared: 40 for the giant squid and the white shark, 36 for the orca.
        for (var health : Map.of(MarineLife.GIANT_SQUID, 40.0F, MarineLife.WHITE_SHARK, 40.0F, MarineLife.ORCA, 36.0F).entrySet())
            assertEquals(health.getValue(), health.getKey().create(level, EntitySpawnReason.COMMAND).getMaxHealth(), health.getKey().toString());

        List<Item> tab = new ArrayList<>();
        // Collects the stacks MarineLife supplies for its creative entries: 12 items, with the
        // stage 0 egg bucket at index 6 and the stage 2 fry bucket last at index 11.
        MarineLife.entries((stack, visibility) -> tab.add(stack.getItem()));
        assertEquals(12, tab.size());
        assertEquals(GiantSquidNursery.eggBucket(0), tab.get(6));
        assertEquals(GiantSquidNursery.fryBucket(2), tab.get(11));

        // The Fabric renderer registry keeps its providers in a non-public static map named
        // PROVIDERS. The test reads it by reflection to check that every listed type has a
        // renderer.
        Field field = EntityRendererRegistry.class.getDeclaredField("PROVIDERS");
        field.setAccessible(true);
        Map<?, ?> renderers = (Map<?, ?>) field.get(null);
        for (EntityType<?> type : List.of(MarineLife.BLUE_WHALE, MarineLife.ORCA, MarineLife.SPERM_WHALE, MarineLife.HUMPBACK_WHALE,
                MarineLife.WHITE_SHARK, MarineLife.GIANT_SQUID, GiantSquidNursery.FRY))
            assertTrue(renderers.containsKey(type), "renderer for " + type);
    }

    @Test void growthStagesRunFromBirthToAdultAndScaleBySpecies() {
        MarineGrowth.Species blue = MarineGrowth.forWhale(WhaleEntity.Kind.BLUE);
        // Blue whales are born at age -72000 at stage 0. Ages earlier than birth stay at stage 0,
        // age -1 is stage 2, and stage 3 starts at age 0 and still holds at 9999.
        assertEquals(-72_000, MarineGrowth.birthAge(blue));
        assertEquals(0, MarineGrowth.stage(blue, MarineGrowth.birthAge(blue)));
        assertEquals(0, MarineGrowth.stage(blue, -500_000));
        assertEquals(2, MarineGrowth.stage(blue, -1));
        assertEquals(3, MarineGrowth.stage(blue, 0));
        assertEquals(3, MarineGrowth.stage(blue, 9_999));
        MarineGrowth.Species orca = MarineGrowth.forWhale(WhaleEntity.Kind.ORCA);
        // Orcas are born at age -48000. Their scale is 0.875 at stage 1 and 1.25 for both stage -1
        // and stage 7, which lie outside the stages 0 to 3 that the blue whale test reaches.
        assertEquals(-48_000, MarineGrowth.birthAge(orca));
        assertEquals(0.875F, MarineGrowth.scale(orca, 1), 1e-6);
        assertEquals(1.25F, MarineGrowth.scale(orca, -1), 1e-6);
        assertEquals(1.25F, MarineGrowth.scale(orca, 7), 1e-6);
    }

    @Test void waterloggedEggsAdvanceAStageEveryTenthRandomTickAndDryOnesDoNot() {
        ServerLevel level = new MinecraftServer().overworld();
        GiantSquidEggBlock fresh = (GiantSquidEggBlock) GiantSquidNursery.eggBlock(0);
        BlockState wet = fresh.defaultBlockState().setValue(GiantSquidEggBlock.WATERLOGGED, true);
        GiantSquidEggBlockEntity eggs = placeEggs(level, wet);
        // Nine random ticks are counted on the block entity without changing the block. The tenth
        // replaces the block with the stage 1 egg block.
        for (int i = 0; i < 9; i++) wet.randomTick(level, POS, RandomSource.create());
        assertEquals(9, eggs.getRandomTickSelections());
        assertSame(fresh, level.getBlockState(POS).getBlock());
        wet.randomTick(level, POS, RandomSource.create());
        assertSame(GiantSquidNursery.eggBlock(1), level.getBlockState(POS).getBlock());

        BlockState dry = fresh.defaultBlockState().setValue(GiantSquidEggBlock.WATERLOGGED, false);
        GiantSquidEggBlockEntity dryEggs = placeEggs(level, dry);
        // Without water the random tick is not counted, so the counter stays at 0.
        dry.randomTick(level, POS, RandomSource.create());
        assertEquals(0, dryEggs.getRandomTickSelections());
    }

    @Test void bucketsCollectEggsOnlyFromWaterAndCarryTheirGrowth() {
        ServerLevel level = new MinecraftServer().overworld();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "keeper"), ClientInformation.createDefault());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false);
        GiantSquidEggBlock embryonic = (GiantSquidEggBlock) GiantSquidNursery.eggBlock(1);

        BlockState dry = embryonic.defaultBlockState().setValue(GiantSquidEggBlock.WATERLOGGED, false);
        placeEggs(level, dry);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // A bucket used on dry eggs fails and leaves the exact same block state in place.
        assertEquals(InteractionResult.FAIL, dry.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit));
        assertSame(dry, level.getBlockState(POS));

        BlockState wet = dry.setValue(GiantSquidEggBlock.WATERLOGGED, true);
        placeEggs(level, wet).setRandomTickSelections(6);
        // The wet eggs carry 6 counted random ticks. Using the bucket gives the stage 1 egg
        // bucket, keeps that count in custom data, and replaces the block with water.
        assertEquals(InteractionResult.SUCCESS, wet.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit));
        ItemStack bucket = player.getMainHandItem();
        assertSame(GiantSquidNursery.eggBucket(1), bucket.getItem());
        CompoundTag data = bucket.get(DataComponents.CUSTOM_DATA).copyTag();
        // The default of -1 would show that the SquidEggRandomTicks key is missing.
        assertEquals(6, data.getIntOr("SquidEggRandomTicks", -1));
        assertSame(Blocks.WATER, level.getBlockState(POS).getBlock());
    }

    @Test void eggsLeftOutOfWaterDieAfterAMinute() {
        ServerLevel level = new MinecraftServer().overworld();
        BlockState dry = GiantSquidNursery.eggBlock(0).defaultBlockState().setValue(GiantSquidEggBlock.WATERLOGGED, false);
        GiantSquidEggBlockEntity eggs = placeEggs(level, dry);
        // DRY_DEATH_TICKS minus one ticks leave the dry eggs in place. The next tick turns the
        // block into air.
        for (int i = 1; i < GiantSquidEggBlockEntity.DRY_DEATH_TICKS; i++) GiantSquidEggBlockEntity.tick(level, POS, dry, eggs);
        assertSame(dry, level.getBlockState(POS));
        GiantSquidEggBlockEntity.tick(level, POS, dry, eggs);
        assertTrue(level.getBlockState(POS).isAir());

        BlockState wet = dry.setValue(GiantSquidEggBlock.WATERLOGGED, true);
        GiantSquidEggBlockEntity wetEggs = placeEggs(level, wet);
        // A single tick in water resets a dry counter of 500 to 0.
        wetEggs.setDryTicks(500);
        GiantSquidEggBlockEntity.tick(level, POS, wet, wetEggs);
        assertEquals(0, wetEggs.getDryTicks());
    }

    @Test void whalesSpawnOnlyInOpenWaterFourToFortyBlocksBelowTheSurface() {
        for (var water : List.of(Fluids.WATER, Fluids.FLOWING_WATER))
            ((Holder.Reference<Fluid>) BuiltInRegistries.FLUID.wrapAsHolder(water)).bindTags(List.of(FluidTags.WATER));
        ServerLevel level = new MinecraftServer().overworld();
        // Fills a water box 7 blocks across in x, 25 in z and from y 18 to 62. Every tested
        // position is therefore water, except where stone is placed later.
        for (int x = -3; x <= 3; x++) for (int z = -12; z <= 12; z++) for (int y = 18; y <= 62; y++)
            level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        RandomSource random = RandomSource.create();
        // Sea level is 63: whales may spawn from y 23 to y 59.
        assertTrue(WhaleEntity.checkWhaleSpawnRules(MarineLife.BLUE_WHALE, level, EntitySpawnReason.COMMAND, new BlockPos(0, 40, 0), random));
        assertTrue(WhaleEntity.checkWhaleSpawnRules(MarineLife.BLUE_WHALE, level, EntitySpawnReason.COMMAND, new BlockPos(0, 23, 0), random));
        assertFalse(WhaleEntity.checkWhaleSpawnRules(MarineLife.BLUE_WHALE, level, EntitySpawnReason.COMMAND, new BlockPos(0, 22, 0), random));
        assertFalse(WhaleEntity.checkWhaleSpawnRules(MarineLife.BLUE_WHALE, level, EntitySpawnReason.COMMAND, new BlockPos(0, 60, 0), random));
        // A blue whale needs water twelve blocks ahead; an orca only four.
        level.setBlock(new BlockPos(0, 40, 12), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(WhaleEntity.checkWhaleSpawnRules(MarineLife.BLUE_WHALE, level, EntitySpawnReason.COMMAND, new BlockPos(0, 40, 0), random));
        assertTrue(WhaleEntity.checkWhaleSpawnRules(MarineLife.ORCA, level, EntitySpawnReason.COMMAND, new BlockPos(0, 40, 0), random));
    }

    @Test void orcaFollowersEachTakeTheirOwnPlaceInThePod() {
        ServerLevel level = new MinecraftServer().overworld();
        List<WhaleEntity> pod = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            WhaleEntity orca = new WhaleEntity(MarineLife.ORCA, level);
            // The three orcas stand 4 blocks apart along x at y 40.
            orca.setPos(i * 4, 40, 0);
            level.addFreshEntity(orca);
            pod.add(orca);
        }
        // Sorting by UUID gives an order that does not depend on spawn order.
        pod.sort(Comparator.comparing(Entity::getUUID));
        // The leader sorts last, so both followers sort before it.
        WhaleEntity leader = pod.get(2);
        // podIndex gives the two followers the distinct slots 1 and 2.
        assertEquals(List.of(1, 2), List.of(MarineBodySeparation.podIndex(pod.get(0), leader), MarineBodySeparation.podIndex(pod.get(1), leader)));
    }

    /**
     * Sets the state at POS with update flags 3, creates the block entity from the block itself
     * and adds it to the level. It returns that block entity so tests can read or set its
     * counters.
     */
    private static GiantSquidEggBlockEntity placeEggs(ServerLevel level, BlockState state) {
        level.setBlock(POS, state, 3);
        GiantSquidEggBlockEntity eggs = (GiantSquidEggBlockEntity) ((GiantSquidEggBlock) state.getBlock()).newBlockEntity(POS, state);
        level.setBlockEntity(eggs);
        return eggs;
    }
}
