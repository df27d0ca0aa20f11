// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
    public record Texture(Identifier texturePath) {
    }
}
