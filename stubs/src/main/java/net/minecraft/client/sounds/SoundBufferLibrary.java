// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class SoundBufferLibrary {
    private final ResourceManager resourceManager;
    private final Map<Identifier, CompletableFuture<SoundBuffer>> cache = new HashMap<>();

    public SoundBufferLibrary(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public CompletableFuture<SoundBuffer> getCompleteBuffer(Identifier path) {
        // Completes at once without reading audio; the game loads and decodes the file.
        return cache.computeIfAbsent(path, p -> CompletableFuture.completedFuture(new SoundBuffer(p)));
    }

    public void clear() {
        cache.clear();
    }

    public record SoundBuffer(Identifier path) {
    }
}
