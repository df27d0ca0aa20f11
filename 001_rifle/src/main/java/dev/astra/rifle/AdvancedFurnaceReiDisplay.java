/*
 * REI cooking display for the advanced furnaces; a boolean flag picks the diamond or netherite
 * category and the serializer that rebuilds the display with that same flag. Displays built from
 * recipes scale the recipe's cook time down, while the serializer path takes an already scaled
 * time as given.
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
    public static final CategoryIdentifier<CookingDisplay> DIAMOND =
            CategoryIdentifier.of(AstraRifle.id("diamond_furnace"));
    public static final CategoryIdentifier<CookingDisplay> NETHERITE =
            CategoryIdentifier.of(AstraRifle.id("netherite_furnace"));
    /**
     * Built from the inherited serializer factory; the lambda fixes the flag, so a deserialized
     * display keeps its category.
     */
    public static final DisplaySerializer<AdvancedFurnaceReiDisplay> DIAMOND_SERIALIZER =
            serializer((in, out, location, xp, time) ->
                    new AdvancedFurnaceReiDisplay(in, out, location, xp, time, false));
    public static final DisplaySerializer<AdvancedFurnaceReiDisplay> NETHERITE_SERIALIZER =
            serializer((in, out, location, xp, time) ->
                    new AdvancedFurnaceReiDisplay(in, out, location, xp, time, true));

    private final boolean netherite;

    public AdvancedFurnaceReiDisplay(RecipeHolder<AdvancedCookingRecipe> holder, boolean netherite) {
        super(holder);
        this.netherite = netherite;
        // Shows the time in that furnace: divided by 10 for netherite and 5 for diamond, then
        // rounded up. For example 200 gives 20 or 40, and 101 gives 20.2 for diamond, shown as 21.
        this.cookTime /= netherite ? 10 : 5;
        this.cookTime = Math.ceil(this.cookTime);
    }

    /**
     * Used by the serializers; cookTime is stored as given, so a time that was already scaled is
     * not divided a second time.
     */
    public AdvancedFurnaceReiDisplay(List<EntryIngredient> input, List<EntryIngredient> output,
            Optional<Identifier> location, float experience, double cookTime, boolean netherite) {
        super(input, output, location, experience, cookTime);
        this.netherite = netherite;
    }

    @Override
    public CategoryIdentifier<CookingDisplay> getCategoryIdentifier() {
        return netherite ? NETHERITE : DIAMOND;
    }

    @Override
    public DisplaySerializer<AdvancedFurnaceReiDisplay> getSerializer() {
        // Must agree with getCategoryIdentifier so that a serialized display comes back under the
        // same flag.
        return netherite ? NETHERITE_SERIALIZER : DIAMOND_SERIALIZER;
    }
}
