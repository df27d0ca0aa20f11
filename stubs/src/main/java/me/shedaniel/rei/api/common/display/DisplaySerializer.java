// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<D extends Display> {
}
