// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus(), STRUCTURE_REFERENCES = new ChunkStatus(), FEATURES = new ChunkStatus();
}
