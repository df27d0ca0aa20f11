/*
 * Registers REI serializers for the diamond, netherite and fractionation displays. It builds
 * displays from every AdvancedCookingRecipe: a recipe of the diamond recipe type gets both a
 * diamond and a netherite display, and any other recipe gets only the netherite one.
 */
package dev.astra.rifle;

import java.util.List;

import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.registry.display.ServerDisplayRegistry;

public final class AdvancedFurnaceReiCommonPlugin implements REICommonPlugin {
    @Override
    public void registerDisplaySerializer(DisplaySerializerRegistry registry) {
        registry.register(AstraRifle.id("diamond_furnace"), AdvancedFurnaceReiDisplay.DIAMOND_SERIALIZER);
        registry.register(AstraRifle.id("netherite_furnace"), AdvancedFurnaceReiDisplay.NETHERITE_SERIALIZER);
        registry.register(AstraRifle.id("oil_fractionation"), FractionationReiDisplay.SERIALIZER);
    }
    @Override
    public void registerDisplays(ServerDisplayRegistry registry) {
        // Matches on recipe type, so diamond recipes also show under netherite, since that tier
        // can run them too.
        registry.beginRecipeFiller(AdvancedCookingRecipe.class).fillMultiple(recipe -> recipe.value().getType() == AdvancedFurnaces.DIAMOND_RECIPE ?
                List.of(new AdvancedFurnaceReiDisplay(recipe, false), new AdvancedFurnaceReiDisplay(recipe, true)) :
                List.of(new AdvancedFurnaceReiDisplay(recipe, true)));
    }
}
