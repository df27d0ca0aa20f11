// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.plugin.common.displays.cooking;

import java.util.OptionalDouble;
import me.shedaniel.rei.api.common.display.Display;

public interface CookingDisplay extends Display {
    OptionalDouble cookTime();
}
