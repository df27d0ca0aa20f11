// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
