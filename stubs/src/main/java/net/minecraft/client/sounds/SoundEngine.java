// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.sounds;

public class SoundEngine {
    public enum PlayResult {
        STARTED, STARTED_SILENTLY, NOT_STARTED
    }
}
