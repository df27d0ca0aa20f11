// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

public record CategoryIdentifier<D extends Display>(Identifier identifier) {
    public static <D extends Display> CategoryIdentifier<D> of(Identifier identifier) {
        return new CategoryIdentifier<>(identifier);
    }
}
