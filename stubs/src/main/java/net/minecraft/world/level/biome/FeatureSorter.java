// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class FeatureSorter {
    /**
     * Orders features by first appearance and ignores retry, while Minecraft sorts them by
     * dependency and throws on an order cycle.
     */
    public static List<StepFeatureData> buildFeaturesPerStep(List<Holder<Biome>> biomes, Function<Holder<Biome>, List<List<PlacedFeature>>> features, boolean retry) {
        List<StepFeatureData> out = new ArrayList<>();
        for (int step = 0; step < GenerationStep.Decoration.values().length; step++) {
            Map<PlacedFeature, Integer> index = new LinkedHashMap<>();
            for (Holder<Biome> biome : biomes) {
                List<List<PlacedFeature>> steps = features.apply(biome);
                if (step < steps.size()) for (PlacedFeature f : steps.get(step)) index.putIfAbsent(f, index.size());
            }
            out.add(new StepFeatureData(List.copyOf(index.keySet()), f -> index.getOrDefault(f, -1)));
        }
        return out;
    }

    public record StepFeatureData(List<PlacedFeature> features, ToIntFunction<PlacedFeature> indexMapping) {
    }
}
