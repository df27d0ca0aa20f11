// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) { this.color = color; this.scale = scale; }
}
