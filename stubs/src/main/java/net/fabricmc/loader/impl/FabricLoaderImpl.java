// Stand-in for Fabric Loader (not available here): only what this mod uses.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = Collections.synchronizedMap(new LinkedHashMap<>());

    private FabricLoaderImpl() {
    }

    void addMod(String id, String version, String name) {
        Version v = () -> version;
        ModMetadata metadata = new Metadata(id, v, name);
        if (mods.putIfAbsent(id, () -> metadata) != null) throw new IllegalStateException("Duplicate mod id " + id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Path getGameDir() {
        // Always the run folder under the current working directory, created if absent; Fabric
        // Loader gives the directory the game was launched in.
        return directory(Path.of("run").toAbsolutePath());
    }

    @Override
    public Path getConfigDir() {
        return directory(getGameDir().resolve("config"));
    }

    private static Path directory(Path path) {
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private record Metadata(String getId, Version getVersion, String getName) implements ModMetadata {
    }
}
