// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public class Sound {
    private final Identifier location;

    public Sound(Identifier location) {
        this.location = location;
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getPath() {
        return location;
    }
}
