// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    record ResourceTexture(Identifier id, Identifier texturePath) implements ClientAsset {
        public ResourceTexture(Identifier id) { this(id, id.withPath("textures/" + id.getPath() + ".png")); }
    }
}
