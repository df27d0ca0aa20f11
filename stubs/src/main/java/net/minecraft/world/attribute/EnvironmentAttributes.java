// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>(false);

    private EnvironmentAttributes() {}
}
