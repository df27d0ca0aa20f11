// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public RecipeManager recipeAccess() { return server.getRecipeManager(); }
    /**
     * Always 0 in this stub, while the real level returns the world seed.
     */
    @Override public long getSeed() { return 0; }
    public GameRules getGameRules() { return gameRules; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public LevelTicks<Block> getBlockTicks() { return blockTicks; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.pack(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }
    public ChunkAccess getChunk(int x, int z, ChunkStatus status) { return getChunk(x, z); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LongSet getForceLoadedChunks() { return forcedChunks; }
    public boolean setChunkForced(int x, int z, boolean forced) { return forced ? forcedChunks.add(ChunkPos.pack(x, z)) : forcedChunks.remove(ChunkPos.pack(x, z)); }
    /**
     * Always true here, whereas the real level checks that the chunk is loaded to entity-ticking
     * level.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return true; }
    public boolean isPositionTickingWithEntitiesLoaded(long chunk) { return true; }
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(new ScheduledTick<>(block, new BlockPos(pos.getX(), pos.getY(), pos.getZ()), getGameTime() + delay, TickPriority.NORMAL, 0));
    }
    /**
     * Never searches and always gives null, while the real method returns the nearest matching
     * biome within the radius.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos origin, int radius, int horizontalStep, int verticalStep) { return null; }
    /**
     * Sends nothing and returns 0, whereas the real level sends the particles to nearby players
     * and returns how many received them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
}
