// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0], Style.EMPTY); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args, Style.EMPTY); }
}
