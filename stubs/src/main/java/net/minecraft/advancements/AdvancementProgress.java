// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * grantProgress here accepts any non-null name, even one missing from the requirements, whereas
 * Minecraft returns false for a criterion it does not track.
 */
public class AdvancementProgress {
    public static final Codec<AdvancementProgress> CODEC = Codec.STRING.listOf().xmap(done -> {
        AdvancementProgress progress = new AdvancementProgress();
        progress.completed.addAll(done);
        return progress;
    }, progress -> List.copyOf(progress.completed));
    private final Set<String> completed = new LinkedHashSet<>();
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

    public void update(AdvancementRequirements requirements) { this.requirements = requirements; }

    public boolean isDone() {
        if (requirements.requirements().isEmpty()) return false;
        for (List<String> group : requirements.requirements()) {
            if (group.stream().noneMatch(completed::contains)) return false;
        }
        return true;
    }

    public boolean grantProgress(String criterion) { return criterion != null && completed.add(criterion); }
    public Iterable<String> getCompletedCriteria() { return List.copyOf(completed); }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        for (List<String> group : requirements.requirements()) {
            for (String criterion : group) if (!completed.contains(criterion) && !remaining.contains(criterion)) remaining.add(criterion);
        }
        return remaining;
    }
}
