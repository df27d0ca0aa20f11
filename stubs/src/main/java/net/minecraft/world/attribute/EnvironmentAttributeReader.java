// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

public interface EnvironmentAttributeReader {
    default <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) { return attribute.defaultValue(); }
}
