// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds a block's properties and its default behaviour hooks, which BlockStateBase calls with its
 * own state. Most hooks return fixed defaults. Several shape, drop and replacement checks here are
 * simpler than Minecraft's.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
    }

    public Properties properties() { return properties; }

    protected static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() { return Properties.CODEC.fieldOf("properties").forGetter(BlockBehaviour::properties); }
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return RecordCodecBuilder.mapCodec(i -> i.group(BlockBehaviour.<B>propertiesCodec()).apply(i, factory)); }
    public float getExplosionResistance() { return explosionResistance; }
    /**
     * Returns only an explicit override; Minecraft instead derives a default table from the block
     * id unless noLootTable was set.
     */
    public Optional<ResourceKey<LootTable>> getLootTable() { return properties.drops; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) { return state; }
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected boolean isRandomlyTicking(BlockState state) { return isRandomlyTicking; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }
    /**
     * Always a full cube, ignoring getShape, unlike Minecraft, which derives it from the block's
     * shape.
     */
    protected VoxelShape getOcclusionShape(BlockState state) { return Shapes.block(); }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
    /**
     * Always empty, unlike Minecraft, which rolls the block's loot table.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) { return List.of(); }
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }
    /**
     * Both overloads only read the replaceable flag; Minecraft also refuses when the held item is
     * this block, and lets fluids replace non-solid blocks.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable; }
    protected boolean canBeReplaced(BlockState state, Fluid fluid) { return properties.replaceable; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion,
            BiConsumer<ItemStack, BlockPos> dropConsumer) {}
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public static class Properties {
        public static final Codec<Properties> CODEC = Codec.unit(() -> of());
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean isRandomlyTicking;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        Optional<ResourceKey<LootTable>> drops = Optional.empty();
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean noLootTable;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties();
            Properties o = block.properties;
            p.mapColor = o.mapColor;
            p.hasCollision = o.hasCollision;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            p.explosionResistance = o.explosionResistance;
            p.destroyTime = o.destroyTime;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.speedFactor = o.speedFactor;
            p.jumpFactor = o.jumpFactor;
            p.drops = o.drops;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.liquid = o.liquid;
            p.replaceable = o.replaceable;
            p.noLootTable = o.noLootTable;
            return p;
        }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public ResourceKey<Block> id() { return id; }
        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties speedFactor(float value) { this.speedFactor = value; return this; }
        public Properties jumpFactor(float value) { this.jumpFactor = value; return this; }
        public Properties sound(SoundType type) { this.soundType = type; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> emission) { this.lightEmission = emission; return this; }
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }
        public Properties strength(float value) { return strength(value, value); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties randomTicks() { this.isRandomlyTicking = true; return this; }
        public Properties noLootTable() { this.noLootTable = true; this.drops = Optional.empty(); return this; }
        public Properties overrideLootTable(Optional<ResourceKey<LootTable>> table) { this.drops = table; return this; }
        public Properties air() { this.isAir = true; return this; }
        public Properties liquid() { this.liquid = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
        public boolean is(Holder<Block> holder) { return holder.value() == owner; }
        public boolean isAir() { return owner.properties.isAir; }
        public boolean liquid() { return owner.properties.liquid; }
        /**
         * Follows the collision flag alone, unlike Minecraft, which works solidity out from the
         * block's shape.
         */
        public boolean isSolid() { return owner.hasCollision && !isAir(); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(asState(), level, pos); }
        /**
         * Any solid block counts as sturdy on every face; Minecraft tests the shape of that face.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) { return isSolid(); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(asState(), level, pos, context); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getCollisionShape(asState(), level, pos, context); }
        public VoxelShape getOcclusionShape() { return owner.getOcclusionShape(asState()); }
        public RenderShape getRenderShape() { return owner.getRenderShape(asState()); }
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }
        public boolean canBeReplaced(Fluid fluid) { return owner.canBeReplaced(asState(), fluid); }
        public BlockState mirror(Mirror mirror) { return owner.mirror(asState(), mirror); }
        public BlockState rotate(Rotation rotation) { return owner.rotate(asState(), rotation); }
        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(asState(), level, pos, oldState, movedByPiston); }
        public void onExplosionHit(ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> dropConsumer) {
            owner.onExplosionHit(asState(), level, pos, explosion, dropConsumer);
        }
        /**
         * Ignores the collision shape, unlike Minecraft, which checks that it fills the whole
         * cube.
         */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return owner.hasCollision && !isAir(); }
        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }
        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(asState(), params); }
        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) { return owner.getAnalogOutputSignal(asState(), level, pos, direction); }
        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(asState(), level, pos, direction); }
        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) { owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston); }
    }
}
