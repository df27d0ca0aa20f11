// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MAPPINGS.contains(mapping)) throw new IllegalArgumentException("Key mapping is already registered");
        MAPPINGS.add(mapping);
        return mapping;
    }
}
