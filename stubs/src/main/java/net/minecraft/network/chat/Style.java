// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public record Style(List<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(List.of());

    public Style applyFormat(ChatFormatting format) {
        List<ChatFormatting> next = new ArrayList<>(formats);
        next.add(format);
        return new Style(List.copyOf(next));
    }
}
