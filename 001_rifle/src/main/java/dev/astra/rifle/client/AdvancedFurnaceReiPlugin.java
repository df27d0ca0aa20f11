/*
 * Adds two REI cooking categories for the diamond and netherite furnaces and fills them from
 * vanilla furnace recipes whose crafting station is one of those furnace items. registerCategories
 * creates both categories and ties each to its furnace item as workstation. registerDisplays turns
 * each matching recipe into one or two AdvancedFurnaceReiDisplay entries with a shortened cook
 * time. A visibility predicate hides ordinary cooking displays whose output is nuclear fuel or
 * deuterium, so those recipes show up only under the two furnace categories.
 */
package dev.astra.rifle.client;

import dev.architectury.event.EventResult;
import dev.astra.rifle.AdvancedFurnaceReiDisplay;
import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.ThermonuclearTechnology;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.plugin.client.categories.cooking.DefaultCookingCategory;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;

public final class AdvancedFurnaceReiPlugin implements REIClientPlugin {
    public static final CategoryIdentifier<CookingDisplay> DIAMOND = AdvancedFurnaceReiDisplay.DIAMOND;
    public static final CategoryIdentifier<CookingDisplay> NETHERITE = AdvancedFurnaceReiDisplay.NETHERITE;

    @Override
    public void registerCategories(CategoryRegistry registry) {
        registry.add(new DefaultCookingCategory(
                DIAMOND,
                EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM),
                "block.yueyue.diamond_furnace",
                40.0
        ));
        registry.add(new DefaultCookingCategory(
                NETHERITE,
                EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM),
                "block.yueyue.netherite_furnace",
                20.0
        ));
        registry.addWorkstations(DIAMOND, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM));
        registry.addWorkstations(NETHERITE, EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM));
    }

    /**
     * True when the item fuzzily matches any stack in the recipe's crafting-station slot display.
     */
    private static boolean station(FurnaceRecipeDisplay recipe, Item item) {
        return EntryIngredients.testFuzzy(
                EntryIngredients.ofSlotDisplay(recipe.craftingStation()),
                EntryStacks.of(item)
        );
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // The filter keeps only recipes naming either furnace. A diamond-station recipe yields a
        // diamond display and a netherite display, so the netherite furnace also lists it. A
        // netherite-only recipe yields just the netherite display. A recipe naming both stations
        // takes the diamond branch.
        registry.beginRecipeFiller(FurnaceRecipeDisplay.class)
                .filter(recipe -> station(recipe, AdvancedFurnaces.DIAMOND_ITEM) || station(recipe, AdvancedFurnaces.NETHERITE_ITEM))
                .fillMultiple((recipe, id) -> station(recipe, AdvancedFurnaces.DIAMOND_ITEM)
                        ? List.of(display(recipe, false), display(recipe, true))
                        : List.of(display(recipe, true)));

        registry.registerVisibilityPredicate((category, display) -> {
            // Displays in the two furnace categories pass unchanged, so the exclusive recipes stay
            // visible there.
            if (display.getCategoryIdentifier().equals(DIAMOND) || display.getCategoryIdentifier().equals(NETHERITE)) {
                return EventResult.pass();
            }
            // A display counts as exclusive when any output entry matches nuclear fuel or
            // deuterium.
            boolean exclusive = display.getOutputEntries().stream().anyMatch(entry -> EntryIngredients.testFuzzy(
                    entry,
                    EntryStacks.of(NuclearMaterials.NUCLEAR_FUEL)
            ) || EntryIngredients.testFuzzy(
                    entry,
                    EntryStacks.of(ThermonuclearTechnology.DEUTERIUM)
            ));
            // Only CookingDisplay instances get hidden; other display kinds with these outputs
            // pass.
            return exclusive && display instanceof CookingDisplay
                    ? EventResult.interruptFalse()
                    : EventResult.pass();
        });
    }

    /**
     * Cook time is the recipe duration divided by 5 for diamond or 10 for netherite, rounded up.
     * For example, 200 ticks gives 40 or 20, and 25 ticks gives ceil(5.0)=5 or ceil(2.5)=3.
     */
    private static AdvancedFurnaceReiDisplay display(FurnaceRecipeDisplay recipe, boolean netherite) {
        return new AdvancedFurnaceReiDisplay(
                List.of(EntryIngredients.ofSlotDisplay(recipe.ingredient())),
                List.of(EntryIngredients.ofSlotDisplay(recipe.result())),
                Optional.empty(),
                recipe.experience(),
                Math.ceil(recipe.duration() / (double) (netherite ? 10 : 5)),
                netherite
        );
    }
}
