// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
}
