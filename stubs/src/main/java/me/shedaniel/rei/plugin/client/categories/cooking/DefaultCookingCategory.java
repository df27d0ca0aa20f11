// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.plugin.client.categories.cooking;

import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;
import net.minecraft.network.chat.Component;

public class DefaultCookingCategory implements DisplayCategory<CookingDisplay> {
    private final CategoryIdentifier<? extends CookingDisplay> identifier;
    private final EntryStack<?> logo;
    private final String translationKey;
    private final double cookingTime;

    public DefaultCookingCategory(CategoryIdentifier<? extends CookingDisplay> identifier, EntryStack<?> logo, String translationKey, double cookingTime) {
        this.identifier = identifier;
        this.logo = logo;
        this.translationKey = translationKey;
        this.cookingTime = cookingTime;
    }

    @Override
    public CategoryIdentifier<? extends CookingDisplay> getCategoryIdentifier() {
        return identifier;
    }

    @Override
    public Component getTitle() {
        return Component.translatable(translationKey);
    }

    @Override
    public Renderer getIcon() {
        return logo;
    }
}
