// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, AdvancementRewards rewards,
        Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
}
