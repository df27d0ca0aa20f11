// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public final class RecipeHolder<T extends Recipe<?>> {
    private final ResourceKey<Recipe<?>> id;
    private final T value;

    public RecipeHolder(ResourceKey<Recipe<?>> id, T value) {
        this.id = id;
        this.value = value;
    }

    public ResourceKey<Recipe<?>> id() { return id; }
    @SuppressWarnings("unchecked")
    public <R extends T> R value() { return (R) value; }
    /**
     * Equality stays identity here, while the game's holder compares by id.
     */
    @Override public String toString() { return id.toString(); }
}
