// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
    public boolean getOverrideLimiter() { return overrideLimiter; }
}
