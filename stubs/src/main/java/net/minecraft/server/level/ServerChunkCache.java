// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ChunkGenerator getGenerator() { return generator; }
    /**
     * Creates a missing chunk, where the real method returns null for a chunk that is not loaded.
     */
    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
    /**
     * The radius is ignored here.
     */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        level.getDataStorage().computeIfAbsent(TicketStorage.TYPE).addTicket(pos.pack(), new Ticket(type));
    }
}
