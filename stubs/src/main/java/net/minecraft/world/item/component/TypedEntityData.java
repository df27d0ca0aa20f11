// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public record TypedEntityData<T>(T type, CompoundTag tag) {
}
