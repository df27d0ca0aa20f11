// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation COD = main("cod");
    public static final ModelLayerLocation SALMON = main("salmon");
    public static final ModelLayerLocation TROPICAL_FISH_SMALL = main("tropical_fish_small");
    public static final ModelLayerLocation TROPICAL_FISH_SMALL_PATTERN = new ModelLayerLocation(Identifier.withDefaultNamespace("tropical_fish_small"), "pattern");
    public static final ModelLayerLocation PUFFERFISH_SMALL = main("pufferfish_small");
    public static final ModelLayerLocation SQUID = main("squid");

    /**
     * Unlike the game's, this records no locations and never rejects duplicates.
     */
    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }
}
