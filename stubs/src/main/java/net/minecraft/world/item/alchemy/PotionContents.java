// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import net.minecraft.core.Holder;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public boolean is(Holder<Potion> other) { return potion.isPresent() && potion.get().value() == other.value(); }
}
