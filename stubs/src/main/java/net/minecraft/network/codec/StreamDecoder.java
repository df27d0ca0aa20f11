// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
