// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Additions are only recorded in lists; no biome ever receives them, whereas Fabric applies each
 * to the biomes its selector accepts.
 */
public final class BiomeModifications {
    private static final List<FeatureAddition> FEATURES = new CopyOnWriteArrayList<>();
    private static final List<SpawnAddition> SPAWNS = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        FEATURES.add(new FeatureAddition(selector, step, feature));
    }

    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnAddition(selector, category, type, weight, minGroupSize, maxGroupSize));
    }

    public static List<FeatureAddition> features() {
        return List.copyOf(FEATURES);
    }

    public static List<SpawnAddition> spawns() {
        return List.copyOf(SPAWNS);
    }

    public record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
    }

    public record SpawnAddition(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight, int minGroupSize, int maxGroupSize) {
    }
}
