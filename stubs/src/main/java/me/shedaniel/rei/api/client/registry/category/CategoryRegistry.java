// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.registry.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;

public final class CategoryRegistry {
    private static final CategoryRegistry INSTANCE = new CategoryRegistry();

    private final Map<CategoryIdentifier<?>, DisplayCategory<?>> categories = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<CategoryIdentifier<?>, List<EntryStack<?>>> workstations = new ConcurrentHashMap<>();
    private final Set<CategoryIdentifier<?>> withoutPlusButton = ConcurrentHashMap.newKeySet();

    private CategoryRegistry() {
    }

    public static CategoryRegistry getInstance() {
        return INSTANCE;
    }

    public void add(DisplayCategory<?> category) {
        if (categories.putIfAbsent(category.getCategoryIdentifier(), category) != null)
            throw new IllegalArgumentException("Category " + category.getCategoryIdentifier() + " is already registered");
    }

    /**
     * Workstations are only stored; unlike REI, no workstation list is shown for the category.
     */
    public void addWorkstations(CategoryIdentifier<?> category, EntryStack<?>... stations) {
        workstations.computeIfAbsent(category, id -> Collections.synchronizedList(new ArrayList<>())).addAll(List.of(stations));
    }

    /**
     * Only records the identifier; unlike REI, which removes the category's plus button, nothing
     * is hidden.
     */
    public void removePlusButton(CategoryIdentifier<?> category) {
        withoutPlusButton.add(category);
    }

    public Map<CategoryIdentifier<?>, DisplayCategory<?>> getAll() {
        return Collections.unmodifiableMap(categories);
    }
}
