// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos chunkPos) { super(level, chunkPos); }
}
