/*
 * Adds recipe-viewer pages for the diamond and netherite furnaces and for oil fractionation.
 * registerCategories sets up a cooking category and workstation for each furnace, plus the
 * fractionation category. registerDisplays adds fixed fractionation displays and builds furnace
 * displays from furnace recipes whose crafting station is one of the two furnaces, using station()
 * and display(). It then installs a visibility rule that hides some plain cooking displays.
 */
package dev.astra.rifle.client;

import dev.architectury.event.EventResult;
import dev.astra.rifle.AdvancedFurnaceReiDisplay;
import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.FractionationReiDisplay;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilTransport;
import dev.astra.rifle.ThermonuclearTechnology;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.plugin.client.categories.cooking.DefaultCookingCategory;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;

import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;

public final class AdvancedFurnaceReiPlugin implements REIClientPlugin {
    public static final CategoryIdentifier<CookingDisplay> DIAMOND = AdvancedFurnaceReiDisplay.DIAMOND;
    public static final CategoryIdentifier<CookingDisplay> NETHERITE = AdvancedFurnaceReiDisplay.NETHERITE;

    @Override
    public void registerCategories(CategoryRegistry r) {
        r.add(new DefaultCookingCategory(DIAMOND, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM),
                "block.yueyue.diamond_furnace", 40));
        r.add(new DefaultCookingCategory(NETHERITE, EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM),
                "block.yueyue.netherite_furnace", 20));
        r.addWorkstations(DIAMOND, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM));
        r.addWorkstations(NETHERITE, EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM));
        r.add(new FractionationReiCategory());
        r.addWorkstations(FractionationReiDisplay.CATEGORY,
                EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM),
                EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM),
                EntryStacks.of(net.minecraft.world.item.Items.BLAST_FURNACE));
        // The fractionation category has no plus (transfer) button, so its displays can be viewed
        // but not moved into a crafting screen.
        r.removePlusButton(FractionationReiDisplay.CATEGORY);
    }

    /**
     * Turns the recipe's crafting-station slot display into an ingredient and fuzzy-matches the
     * given item against it.
     */
    private static boolean station(FurnaceRecipeDisplay d, net.minecraft.world.item.Item item) {
        return EntryIngredients.testFuzzy(EntryIngredients.ofSlotDisplay(d.craftingStation()),
                EntryStacks.of(item));
    }

    @Override
    public void registerDisplays(DisplayRegistry r) {
        // Each of the two oil inputs gets a blast display and two create() displays, one with
        // false and one with true; a single deuterium display follows the loop.
        for (var input : java.util.List.of(OilTransport.RAW, Oil.BUCKET)) {
            r.add(FractionationReiDisplay.blast(input));
            r.add(FractionationReiDisplay.create(input, false));
            r.add(FractionationReiDisplay.create(input, true));
        }
        r.add(FractionationReiDisplay.deuterium());
        // A recipe whose station is the diamond furnace gets both a diamond and a netherite
        // display, so it also appears under the netherite furnace. A recipe whose station is the
        // netherite furnace gets only the netherite display.
        r.beginRecipeFiller(FurnaceRecipeDisplay.class)
                .filter(d -> station(d, AdvancedFurnaces.DIAMOND_ITEM)
                || station(d, AdvancedFurnaces.NETHERITE_ITEM))
                .fillMultiple((d, id) -> station(d, AdvancedFurnaces.DIAMOND_ITEM)
                        ? java.util.List.of(display(d, false), display(d, true))
                        : java.util.List.of(display(d, true)));
        // Checks run in order. Fractionation displays pass. A CookingDisplay that outputs
        // processed oil or deuterium is hidden, whatever its category. Other displays in the two
        // furnace categories pass. Any remaining CookingDisplay that outputs nuclear fuel or
        // deuterium is hidden.
        r.registerVisibilityPredicate((category, display) -> {
            if (display instanceof FractionationReiDisplay) return EventResult.pass();
            boolean packaged = display.getOutputEntries().stream().anyMatch(e ->
                    EntryIngredients.testFuzzy(e, EntryStacks.of(Oil.PROCESSED))
                            || EntryIngredients.testFuzzy(e, EntryStacks.of(ThermonuclearTechnology.DEUTERIUM)));
            if (packaged && display instanceof CookingDisplay) return EventResult.interruptFalse();
            if (display.getCategoryIdentifier().equals(DIAMOND) || display.getCategoryIdentifier().equals(NETHERITE)) {
                return EventResult.pass();
            }
            boolean exclusive = display.getOutputEntries().stream().anyMatch(e ->
                    EntryIngredients.testFuzzy(e, EntryStacks.of(NuclearMaterials.NUCLEAR_FUEL))
                            || EntryIngredients.testFuzzy(e, EntryStacks.of(ThermonuclearTechnology.DEUTERIUM)));
            return exclusive && display instanceof CookingDisplay
                    ? EventResult.interruptFalse() : EventResult.pass();
        });
    }

    /**
     * Cooking time is the vanilla duration divided by 5 for diamond or 10 for netherite, rounded
     * up. A duration of 200 gives 40 and 20; a duration of 7 gives 2 and 1. Experience is copied
     * unchanged.
     */
    private static AdvancedFurnaceReiDisplay display(FurnaceRecipeDisplay d, boolean netherite) {
        return new AdvancedFurnaceReiDisplay(
                java.util.List.of(EntryIngredients.ofSlotDisplay(d.ingredient())),
                java.util.List.of(EntryIngredients.ofSlotDisplay(d.result())),
                java.util.Optional.empty(), d.experience(),
                Math.ceil(d.duration() / (double) (netherite ? 10 : 5)), netherite);
    }
}
