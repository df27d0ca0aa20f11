// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.registry.display;

import dev.architectury.event.EventResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

public final class DisplayRegistry {
    private static final DisplayRegistry INSTANCE = new DisplayRegistry();

    private final Map<CategoryIdentifier<?>, List<Display>> displays = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<VisibilityPredicate> visibilityPredicates = new CopyOnWriteArrayList<>();
    private final List<RecipeFiller<?>> fillers = new CopyOnWriteArrayList<>();

    private DisplayRegistry() {
    }

    public static DisplayRegistry getInstance() {
        return INSTANCE;
    }

    public void add(Display display) {
        displays.computeIfAbsent(display.getCategoryIdentifier(), id -> new CopyOnWriteArrayList<>()).add(display);
    }

    @SuppressWarnings("unchecked")
    public <D extends Display> List<D> get(CategoryIdentifier<D> category) {
        return (List<D>) Collections.unmodifiableList(displays.getOrDefault(category, List.of()));
    }

    public Map<CategoryIdentifier<?>, List<Display>> getAll() {
        return Collections.unmodifiableMap(displays);
    }

    public void registerVisibilityPredicate(VisibilityPredicate predicate) {
        visibilityPredicates.add(predicate);
    }

    public boolean isDisplayVisible(Display display) {
        for (VisibilityPredicate predicate : visibilityPredicates) {
            EventResult result = predicate.handleDisplay(CategoryRegistry.getInstance().getAll().get(display.getCategoryIdentifier()), display);
            if (result.interruptsFurtherEvaluation()) return !Boolean.FALSE.equals(result.value());
        }
        return true;
    }

    public <T> RecipeFiller<T> beginRecipeFiller(Class<T> type) {
        RecipeFiller<T> filler = new RecipeFiller<>(type);
        fillers.add(filler);
        return filler;
    }

    // Hands back the fillers begun so far, in order.
    public List<RecipeFiller<?>> fillers() { return List.copyOf(fillers); }

    @FunctionalInterface
    public interface VisibilityPredicate {
        EventResult handleDisplay(DisplayCategory<?> category, Display display);
    }

    public static final class RecipeFiller<T> {
        private final Class<T> type;
        private final List<Predicate<? super T>> filters = new ArrayList<>();
        private BiFunction<T, Identifier, Collection<? extends Display>> filler;

        private RecipeFiller(Class<T> type) {
            this.type = type;
        }

        public RecipeFiller<T> filter(Predicate<? super T> filter) {
            filters.add(filter);
            return this;
        }

        /**
         * The function is only stored and never run here. In REI a filler is applied to each
         * matching recipe to produce displays.
         */
        public void fillMultiple(BiFunction<T, Identifier, Collection<? extends Display>> filler) {
            this.filler = filler;
        }

        public List<Predicate<? super T>> filters() { return List.copyOf(filters); }
        public BiFunction<T, Identifier, Collection<? extends Display>> filler() { return filler; }
    }
}
