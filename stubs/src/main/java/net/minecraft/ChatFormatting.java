// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3'), GOLD('6'), GRAY('7'), BLUE('9'), AQUA('b');

    private final char code;

    ChatFormatting(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
