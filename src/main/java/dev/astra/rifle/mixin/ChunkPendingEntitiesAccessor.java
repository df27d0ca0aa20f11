/*
 * Exposes ChunkAccess's pendingBlockEntities map, which maps block positions to saved tag data.
 * The accessor returns the chunk's own map, so changes made through it reach the chunk.
 */
package dev.astra.rifle.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkAccess.class)
public interface ChunkPendingEntitiesAccessor {
    @Accessor("pendingBlockEntities")
    Map<BlockPos, CompoundTag> yueyue$pendingBlockEntities();
}
