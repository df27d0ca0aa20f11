// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
    public static long pack(BlockPos pos) { return pack(pos.getX() >> 4, pos.getZ() >> 4); }
    public static ChunkPos unpack(long packed) { return new ChunkPos(getX(packed), getZ(packed)); }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }

    public long pack() { return pack(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMiddleBlockX() { return (x << 4) + 7; }
    public int getMiddleBlockZ() { return (z << 4) + 7; }
}
