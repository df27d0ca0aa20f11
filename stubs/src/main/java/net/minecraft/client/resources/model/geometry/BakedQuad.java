// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.resources.model.sprite.Material;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    public record MaterialInfo(Material.Baked material) {
        public net.minecraft.client.renderer.texture.TextureAtlasSprite sprite() {
            return material.sprite();
        }
    }
}
