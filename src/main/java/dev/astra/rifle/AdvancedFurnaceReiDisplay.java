/*
 * REI cooking display for the advanced furnaces. A single flag picks the category and serializer
 * for the netherite or diamond tier. The recipe constructor scales the recipe's cook time down to
 * that tier's speed. The field constructor, used when a serializer rebuilds a display, takes the
 * time unchanged.
 */
package dev.astra.rifle;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;
import me.shedaniel.rei.plugin.common.displays.cooking.DefaultCookingDisplay;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class AdvancedFurnaceReiDisplay extends DefaultCookingDisplay {
    public static final CategoryIdentifier<CookingDisplay> DIAMOND = CategoryIdentifier.of(AstraRifle.id("diamond_furnace"));
    public static final CategoryIdentifier<CookingDisplay> NETHERITE = CategoryIdentifier.of(AstraRifle.id("netherite_furnace"));
    /**
     * Each serializer always rebuilds displays of one tier, so the flag does not need to be stored
     * in the serialized data.
     */
    public static final DisplaySerializer<AdvancedFurnaceReiDisplay> DIAMOND_SERIALIZER = serializer((i, o, l, e, c) -> new AdvancedFurnaceReiDisplay(i, o, l, e, c, false));
    public static final DisplaySerializer<AdvancedFurnaceReiDisplay> NETHERITE_SERIALIZER = serializer((i, o, l, e, c) -> new AdvancedFurnaceReiDisplay(i, o, l, e, c, true));
    private final boolean netherite;
    public AdvancedFurnaceReiDisplay(RecipeHolder<AdvancedCookingRecipe> recipe, boolean netherite) {
        super(recipe);
        this.netherite = netherite;
        // Divides by 10 for netherite and by 5 for diamond, then rounds up: 200 becomes 40 or 20,
        // and 201 becomes 41 (201/5 = 40.2) on diamond.
        cookTime = Math.ceil(cookTime / (netherite ? 10 : 5));
    }
    public AdvancedFurnaceReiDisplay(List<EntryIngredient> input, List<EntryIngredient> output, Optional<Identifier> location, float experience, double time, boolean netherite) {
        super(input, output, location, experience, time);
        this.netherite = netherite;
    }
    @Override
    public CategoryIdentifier<CookingDisplay> getCategoryIdentifier() { return netherite ? NETHERITE : DIAMOND; }
    @Override
    public DisplaySerializer<AdvancedFurnaceReiDisplay> getSerializer() { return netherite ? NETHERITE_SERIALIZER : DIAMOND_SERIALIZER; }
}
