// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.registry.display;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Fillers are only collected here; no recipe ever passes through them, whereas REI runs each
 * filler over recipes of its type.
 */
public final class ServerDisplayRegistry {
    private final List<RecipeFiller<?>> fillers = new CopyOnWriteArrayList<>();

    public <T extends Recipe<?>> RecipeFiller<T> beginRecipeFiller(Class<T> type) {
        RecipeFiller<T> filler = new RecipeFiller<>(type);
        fillers.add(filler);
        return filler;
    }

    // Hands back the fillers begun so far, in order.
    public List<RecipeFiller<?>> fillers() { return List.copyOf(fillers); }

    public static final class RecipeFiller<T extends Recipe<?>> {
        private final Class<T> type;
        private Function<RecipeHolder<T>, Collection<? extends Display>> filler;

        private RecipeFiller(Class<T> type) {
            this.type = type;
        }

        public void fillMultiple(Function<RecipeHolder<T>, Collection<? extends Display>> filler) {
            this.filler = filler;
        }

        public Function<RecipeHolder<T>, Collection<? extends Display>> filler() { return filler; }
    }
}
