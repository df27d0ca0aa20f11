/*
 * REI plugin on the common side that registers the display serializers and builds cooking displays
 * from the advanced cooking recipes.
 */
package dev.astra.rifle;

import java.util.List;

import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.registry.display.ServerDisplayRegistry;

public final class AdvancedFurnaceReiCommonPlugin implements REICommonPlugin {
    @Override
    public void registerDisplaySerializer(DisplaySerializerRegistry registry) {
        // Each id is tied to the serializer whose flag matches that category, so a display sent
        // over the network comes back in the same category.
        registry.register(AstraRifle.id("diamond_furnace"), AdvancedFurnaceReiDisplay.DIAMOND_SERIALIZER);
        registry.register(AstraRifle.id("netherite_furnace"), AdvancedFurnaceReiDisplay.NETHERITE_SERIALIZER);
    }

    @Override
    public void registerDisplays(ServerDisplayRegistry registry) {
        // Diamond recipes also cook in the netherite furnace, so they get a display in both categories.
        registry.beginRecipeFiller(AdvancedCookingRecipe.class).fillMultiple(recipe -> {
            if (recipe.value().getType() == AdvancedFurnaces.DIAMOND_RECIPE) {
                return List.of(new AdvancedFurnaceReiDisplay(recipe, false),
                        new AdvancedFurnaceReiDisplay(recipe, true));
            }
            // Any recipe not of the diamond type gets only the netherite display.
            return List.of(new AdvancedFurnaceReiDisplay(recipe, true));
        });
    }
}
