// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static FeatureFlagSet of() { return new FeatureFlagSet(); }
}
