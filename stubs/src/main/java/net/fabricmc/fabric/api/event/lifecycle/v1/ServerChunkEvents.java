// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (level, chunk, generated) -> { for (Load l : listeners) l.onChunkLoad(level, chunk, generated); });
    public static final Event<Generate> CHUNK_GENERATE = EventFactory.createArrayBacked(Generate.class,
            listeners -> (level, chunk) -> { for (Generate l : listeners) l.onChunkGenerate(level, chunk); });

    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }

    @FunctionalInterface
    public interface Generate {
        void onChunkGenerate(ServerLevel level, LevelChunk chunk);
    }
}
