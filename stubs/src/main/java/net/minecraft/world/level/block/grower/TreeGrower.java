// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.grower;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Stores its feature lists but only exposes name(); Minecraft's TreeGrower can also grow trees.
 */
public final class TreeGrower {
    private final String name;
    private final WeightedList<ResourceKey<Feature>> megaTrees;
    private final WeightedList<ResourceKey<Feature>> trees;
    private final WeightedList<ResourceKey<Feature>> flowerTrees;
    private final ResourceKey<Feature> fallback;

    public TreeGrower(String name, WeightedList<ResourceKey<Feature>> megaTrees, WeightedList<ResourceKey<Feature>> trees,
            WeightedList<ResourceKey<Feature>> flowerTrees, ResourceKey<Feature> fallback) {
        this.name = name;
        this.megaTrees = megaTrees;
        this.trees = trees;
        this.flowerTrees = flowerTrees;
        this.fallback = fallback;
    }

    public String name() { return name; }
}
