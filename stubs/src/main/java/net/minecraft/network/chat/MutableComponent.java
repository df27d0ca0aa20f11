// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style;

    MutableComponent(String text, String key, Object[] args, Style style) { this.text = text; this.key = key; this.args = args; this.style = style; }

    /**
     * Returns a translation key unresolved; Minecraft looks it up in the current language and
     * inserts the arguments.
     */
    @Override public String getString() { return text != null ? text : key; }
    public MutableComponent withStyle(ChatFormatting format) { style = style.applyFormat(format); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style); }
    @Override public String toString() { return text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
