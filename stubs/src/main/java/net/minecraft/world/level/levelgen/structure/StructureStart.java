// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieces = pieces;
    }

    public Structure getStructure() { return structure; }
    public List<StructurePiece> getPieces() { return pieces.pieces(); }
    public boolean isValid() { return !pieces.pieces().isEmpty(); }
}
