// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public record ItemQuads(List<BakedQuad> all) {
}
