// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();
    private final FeatureFlagSet enabledFeatures;

    public ClientPacketListener(FeatureFlagSet enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
