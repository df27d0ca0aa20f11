// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<List<PlacedFeature>> features = new ArrayList<>();

    public List<List<PlacedFeature>> features() { return features; }
    public boolean hasFeature(PlacedFeature feature) { for (List<PlacedFeature> step : features) if (step.contains(feature)) return true; return false; }
}
