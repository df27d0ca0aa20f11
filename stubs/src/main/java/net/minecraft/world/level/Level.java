// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private Holder<Biome> biome;
    private DamageSources damageSources;
    private final EnvironmentAttributeReader environmentAttributes = new EnvironmentAttributeReader() {};

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }

    private static long key(BlockPos pos) { return ((long) pos.getX() & 0x3FFFFFF) << 38 | ((long) pos.getZ() & 0x3FFFFFF) << 12 | pos.getY() & 0xFFF; }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return clientSide; }
    @Override public RandomSource getRandom() { return random; }
    public abstract RecipeManager recipeAccess();
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.of(); }
    public DamageSources damageSources() { return damageSources == null ? damageSources = new DamageSources(registryAccess()) : damageSources; }
    public EnvironmentAttributeReader environmentAttributes() { return environmentAttributes; }

    /**
     * Any unset position gives air here, even outside the build height, while the game gives void
     * air there.
     */
    @Override public BlockState getBlockState(BlockPos pos) { BlockState s = blocks.get(key(pos)); return s != null ? s : Blocks.AIR.defaultBlockState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(key(pos)); }
    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(key(blockEntity.getBlockPos()), blockEntity); }
    /**
     * Flags are ignored here and the result is always true, while the game refuses positions
     * outside the build height and returns false when the state does not change.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { blocks.put(key(pos), state); return true; }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /**
     * Always leaves air here, while the game leaves the block's fluid behind, so a waterlogged
     * block becomes water.
     */
    @Override public boolean removeBlock(BlockPos pos, boolean moved) { blockEntities.remove(key(pos)); return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    /**
     * The drop flag is ignored here and nothing drops, while the game spawns the block's drops
     * when the flag is true.
     */
    @Override public boolean destroyBlock(BlockPos pos, boolean drop) { return removeBlock(pos, false); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return removeBlock(pos, false); }
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000; }
    public boolean hasNeighborSignal(BlockPos pos) { return false; }
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }
    public void updateNeighborsAt(BlockPos pos, Block block) {}
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public int getBrightness(LightLayer layer, BlockPos pos) { return 0; }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome == null ? biome = Holder.direct(new Biome()) : biome; }

    // The collision shapes of the blocks this level holds, placed at their positions, that overlap the box.
    @Override public Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ))) {
            BlockState state = blocks.get(key(pos));
            if (state == null) continue;
            for (AABB part : state.getCollisionShape(this, pos).toAabbs()) {
                AABB placed = part.move(pos.getX(), pos.getY(), pos.getZ());
                if (placed.intersects(box)) out.add(net.minecraft.world.phys.shapes.Shapes.box(placed.minX, placed.minY, placed.minZ, placed.maxX, placed.maxY, placed.maxZ));
            }
        }
        return out;
    }
    /**
     * Only block shapes count here, while the game's check also considers hard-colliding entities
     * and the world border.
     */
    @Override public boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    /**
     * Always appends and returns true here, even for an entity added before, while a server level
     * refuses an entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    public Iterable<Entity> getAllEntities() { return entities; }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id)) return e; return null; }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id) return e; return null; }
    public Player getPlayerByUUID(UUID id) { return getEntity(id) instanceof Player p ? p : null; }
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (e.getType() == type && filter.test((T) e)) out.add((T) e);
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    /**
     * These three do nothing here, while in the game an explosion also breaks blocks and hurts
     * entities.
     */
    public void playSound(Entity entity, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {}

    public enum ExplosionInteraction { TNT }
}
