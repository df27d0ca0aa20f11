// Stand-in for Fabric Loader (not available here): only what this mod uses.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();

    String getName();
}
