// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier sprite, boolean forceTranslucent) {
    public Material(Identifier sprite) {
        this(sprite, false);
    }

    public record Baked(Material material, TextureAtlasSprite sprite) {
    }
}
