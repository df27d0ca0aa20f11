// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().replaceable().noCollision().noLootTable());
    /**
     * From here most entries are a plain Block with default properties. They lack the hardness,
     * sound, light and behaviour Minecraft gives them, and blocks such as chest, anvil, cake,
     * spawner or sand have their own classes there.
     */
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, Properties.of());
    public static final Block ANVIL = register("anvil", Block::new, Properties.of());
    public static final Block BARRIER = register("barrier", Block::new, Properties.of());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of());
    public static final Block BLUE_ICE = register("blue_ice", Block::new, Properties.of());
    public static final Block CAKE = register("cake", Block::new, Properties.of());
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", Block::new, Properties.of());
    public static final Block CHEST = register("chest", Block::new, Properties.of());
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", Block::new, Properties.of());
    public static final Block CLAY = register("clay", Block::new, Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of());
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of());
    public static final Block COMMAND_BLOCK = register("command_block", Block::new, Properties.of());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, Properties.of());
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", Block::new, Properties.of());
    public static final Block DEEPSLATE = register("deepslate", Block::new, Properties.of());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block::new, Properties.of());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, Properties.of());
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, Properties.of());
    public static final Block DIRT = register("dirt", Block::new, Properties.of());
    public static final Block END_PORTAL = register("end_portal", Block::new, Properties.of());
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Block::new, Properties.of());
    public static final Block GLASS = register("glass", Block::new, Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of());
    public static final Block ICE = register("ice", Block::new, Properties.of());
    public static final Block IRON_BLOCK = register("iron_block", Block::new, Properties.of());
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of());
    public static final Block JIGSAW = register("jigsaw", Block::new, Properties.of());
    public static final Block KELP = register("kelp", Block::new, Properties.of());
    public static final Block KELP_PLANT = register("kelp_plant", Block::new, Properties.of());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Block::new, Properties.of());
    public static final Block NETHER_PORTAL = register("nether_portal", Block::new, Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of());
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of());
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", Block::new, Properties.of());
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, Properties.of());
    public static final Block REDSTONE_LAMP = register("redstone_lamp", Block::new, Properties.of());
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Block::new, Properties.of());
    public static final Block SAND = register("sand", Block::new, Properties.of());
    public static final Block SCULK_CATALYST = register("sculk_catalyst", Block::new, Properties.of());
    public static final Block SCULK_SENSOR = register("sculk_sensor", Block::new, Properties.of());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", Block::new, Properties.of());
    public static final Block SEAGRASS = register("seagrass", Block::new, Properties.of());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, Properties.of());
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, Properties.of());
    public static final Block SPAWNER = register("spawner", Block::new, Properties.of());
    public static final Block STONE = register("stone", Block::new, Properties.of());
    public static final Block STRUCTURE_BLOCK = register("structure_block", Block::new, Properties.of());
    public static final Block TALL_SEAGRASS = register("tall_seagrass", Block::new, Properties.of());
    public static final Block TERRACOTTA = register("terracotta", Block::new, Properties.of());
    public static final Block TRIAL_SPAWNER = register("trial_spawner", Block::new, Properties.of());
    public static final Block TURTLE_EGG = register("turtle_egg", Block::new, Properties.of());
    public static final Block VAULT = register("vault", Block::new, Properties.of());
    /**
     * A plain Block here, while Minecraft's fire is a FireBlock that spreads, burns out and
     * damages entities.
     */
    public static final Block FIRE = register("fire", Block::new, Properties.of().replaceable().noCollision());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().replaceable().noCollision().liquid().noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().replaceable().noCollision().liquid().noLootTable());
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, Properties.of());
    public static final Block OAK_LEAVES = register("oak_leaves", p -> new TintedParticleLeavesBlock(0.01F, p), Properties.of().randomTicks().noOcclusion());
    /**
     * Its grower has no tree features here, unlike Minecraft's oak grower.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", p -> new SaplingBlock(new TreeGrower("oak", WeightedList.of(), WeightedList.of(), WeightedList.of(), null), p), Properties.of().noCollision().randomTicks().instabreak());
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, Properties.of());
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", SlabBlock::new, Properties.of());
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p), Properties.of());
    public static final Block STONE_STAIRS = register("stone_stairs", p -> new StairBlock(STONE.defaultBlockState(), p), Properties.of());
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, Properties.of());
    /**
     * Minecraft gives the smoker its own block class and block entity, while here it shares the
     * furnace's class.
     */
    public static final Block SMOKER = register("smoker", FurnaceBlock::new, Properties.of());
    /**
     * Minecraft's blast furnace block opens its menu when used and has a codec. This one opens
     * nothing and returns a null codec.
     */
    public static final Block BLAST_FURNACE = register("blast_furnace", p -> new AbstractFurnaceBlock(p) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlastFurnaceBlockEntity(pos, state); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return null; }
        @Override protected void openContainer(Level level, BlockPos pos, Player player) {}
    }, Properties.of());
    public static final Block HOPPER = register("hopper", HopperBlock::new, Properties.of());
    /**
     * Minecraft's undyed shulker box is a ShulkerBoxBlock with its own use, drop and opening
     * logic, while this one only creates the block entity.
     */
    public static final Block SHULKER_BOX = register("shulker_box", p -> new BaseEntityBlock(p) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ShulkerBoxBlockEntity(pos, state); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return null; }
    }, Properties.of());
    /**
     * Minecraft's bee nest is a BeehiveBlock that handles honey, harvesting and releasing bees,
     * while this one only creates the hive's block entity.
     */
    public static final Block BEE_NEST = register("bee_nest", p -> new BaseEntityBlock(p) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BeehiveBlockEntity(pos, state); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return null; }
    }, Properties.of());
    public static final Block TNT = register("tnt", TntBlock::new, Properties.of());
    public static final Block CAULDRON = register("cauldron", p -> new AbstractCauldronBlock(p, CauldronInteractions.EMPTY) {
        @Override public boolean isFull(BlockState state) { return false; }
    }, Properties.of());
    public static final ColorSet CARPET = new ColorSet(register("black_carpet", CarpetBlock::new, Properties.of()));

    private Blocks() {}

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    public static final class ColorSet {
        private final Block black;

        private ColorSet(Block black) { this.black = black; }

        public Block black() { return black; }
    }
}
