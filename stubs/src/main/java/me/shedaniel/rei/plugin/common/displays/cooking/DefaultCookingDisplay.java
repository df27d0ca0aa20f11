// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.plugin.common.displays.cooking;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class DefaultCookingDisplay implements CookingDisplay {
    protected final List<EntryIngredient> inputs;
    protected final List<EntryIngredient> outputs;
    protected final Optional<Identifier> location;
    protected float xp;
    protected double cookTime;

    public DefaultCookingDisplay(RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        // Only experience and cooking time come from the recipe here; inputs, outputs and location
        // stay empty, whereas REI fills them from the recipe's ingredient, result and id.
        this(List.of(), List.of(), Optional.empty(), recipe.value().experience(), recipe.value().cookingTime());
    }

    public DefaultCookingDisplay(List<EntryIngredient> inputs, List<EntryIngredient> outputs, Optional<Identifier> location, float xp, double cookTime) {
        this.inputs = List.copyOf(inputs);
        this.outputs = List.copyOf(outputs);
        this.location = location;
        this.xp = xp;
        this.cookTime = cookTime;
    }

    public static <D extends DefaultCookingDisplay> DisplaySerializer<D> serializer(Factory<D> factory) {
        return new Serializer<>(factory);
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return outputs;
    }

    @Override
    public OptionalDouble cookTime() {
        return OptionalDouble.of(cookTime);
    }

    @FunctionalInterface
    public interface Factory<D extends DefaultCookingDisplay> {
        D create(List<EntryIngredient> inputs, List<EntryIngredient> outputs, Optional<Identifier> location, float xp, double cookTime);
    }

    private record Serializer<D extends DefaultCookingDisplay>(Factory<D> factory) implements DisplaySerializer<D> {
    }
}
