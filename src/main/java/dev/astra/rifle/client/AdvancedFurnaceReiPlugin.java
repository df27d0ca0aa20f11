/*
 * Adds recipe-viewer categories and recipes for two upgraded furnaces and for a fractionation
 * process, using REI's client plugin hooks. The diamond and netherite cooking categories each show
 * their furnace item as the workstation. Fractionation lists the diamond furnace, the netherite
 * furnace and the blast furnace as workstations. Displays come from two sources: a fixed set of
 * fractionation displays, and a recipe filler that copies vanilla furnace recipes made at either
 * upgraded furnace into faster advanced-furnace displays. A visibility predicate then hides plain
 * cooking displays for outputs that belong to those categories.
 */
package dev.astra.rifle.client;

import dev.architectury.event.EventResult;
import dev.astra.rifle.AdvancedFurnaceReiDisplay;
import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.FractionationReiDisplay;
import dev.astra.rifle.HeavyWaterUnit;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.OceanContent;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilTransport;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;

public final class AdvancedFurnaceReiPlugin implements REIClientPlugin {
    public static final CategoryIdentifier<CookingDisplay> DIAMOND = AdvancedFurnaceReiDisplay.DIAMOND;
    public static final CategoryIdentifier<CookingDisplay> NETHERITE = AdvancedFurnaceReiDisplay.NETHERITE;

    @Override public void registerCategories(CategoryRegistry r) {
        r.add(new DefaultCookingCategory(DIAMOND, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM), "block.yueyue.diamond_furnace", 40));
        r.add(new DefaultCookingCategory(NETHERITE, EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM), "block.yueyue.netherite_furnace", 20));
        r.addWorkstations(DIAMOND, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM));
        r.addWorkstations(NETHERITE, EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM));
        r.add(new FractionationReiCategory());
        r.addWorkstations(FractionationReiDisplay.CATEGORY, EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM),
            EntryStacks.of(AdvancedFurnaces.NETHERITE_ITEM), EntryStacks.of(Items.BLAST_FURNACE));
        // The fractionation category gets no transfer "+" button, so its displays can only be
        // viewed.
        r.removePlusButton(FractionationReiDisplay.CATEGORY);
    }

    /**
     * True when the recipe's crafting-station slot display fuzzily matches the given item.
     */
    private static boolean station(FurnaceRecipeDisplay d, Item item) {
        return EntryIngredients.testFuzzy(EntryIngredients.ofSlotDisplay(d.craftingStation()), EntryStacks.of(item));
    }

    @Override public void registerDisplays(DisplayRegistry r) {
        // Each of the two oil inputs gets three displays: one blast display and one create display
        // for each value of the boolean flag.
        for (var input : List.<Item>of(OilTransport.RAW, Oil.BUCKET)) {
            r.add(FractionationReiDisplay.blast(input));
            r.add(FractionationReiDisplay.create(input, false));
            r.add(FractionationReiDisplay.create(input, true));
        }
        r.add(FractionationReiDisplay.deuterium());
        r.add(FractionationReiDisplay.deuterium(HeavyWaterUnit.ITEM));
        r.add(FractionationReiDisplay.blubberBlast(false));
        r.add(FractionationReiDisplay.blubberBlast(true));
        r.add(FractionationReiDisplay.create(OceanContent.WHALE_BLUBBER.asItem(), false));
        r.add(FractionationReiDisplay.create(OceanContent.WHALE_BLUBBER.asItem(), true));
        // Only furnace recipes whose station matches an upgraded furnace are converted. A
        // diamond-station recipe yields both a diamond and a netherite display. Any other match,
        // which here can only be netherite, yields just the netherite one.
        r.beginRecipeFiller(FurnaceRecipeDisplay.class)
            .filter(d -> station(d, AdvancedFurnaces.DIAMOND_ITEM) || station(d, AdvancedFurnaces.NETHERITE_ITEM))
            .fillMultiple((object, id) -> (station(object, AdvancedFurnaces.DIAMOND_ITEM)
                ? List.of(display(object, false), display(object, true))
                : List.of(display(object, true))));

        // Hide plain cooking displays for outputs that only the fractionation or advanced furnace categories should show.
        r.registerVisibilityPredicate((category, display) -> {
            // Fractionation displays are never hidden here; pass leaves the choice to other
            // predicates.
            if (display instanceof FractionationReiDisplay) return EventResult.pass();
            boolean packaged = display.getOutputEntries().stream().anyMatch(entry -> EntryIngredients.testFuzzy(entry, EntryStacks.of(Oil.PROCESSED)) || EntryIngredients.testFuzzy(entry, EntryStacks.of(ThermonuclearTechnology.DEUTERIUM)));
            // This check runs before the category check, so cooking displays that output processed
            // oil or deuterium are hidden even in the diamond and netherite categories.
            if (packaged && display instanceof CookingDisplay) return EventResult.interruptFalse();
            // Past this point, advanced-furnace displays are always kept.
            if (display.getCategoryIdentifier().equals(DIAMOND) || display.getCategoryIdentifier().equals(NETHERITE)) return EventResult.pass();
            boolean exclusive = display.getOutputEntries().stream().anyMatch(entry -> EntryIngredients.testFuzzy(entry, EntryStacks.of(NuclearMaterials.NUCLEAR_FUEL)) || EntryIngredients.testFuzzy(entry, EntryStacks.of(ThermonuclearTechnology.DEUTERIUM)));
            // In every other category, cooking displays that output nuclear fuel or deuterium are
            // hidden.
            return exclusive && display instanceof CookingDisplay ? EventResult.interruptFalse() : EventResult.pass();
        });
    }

    /**
     * Copies the ingredient, result and experience, and divides the cooking time by 5 for diamond
     * or by 10 for netherite, rounding up. A 200-tick recipe becomes 40 and 20 ticks; a 205-tick
     * recipe becomes 41 and 21.
     */
    private static AdvancedFurnaceReiDisplay display(FurnaceRecipeDisplay base, boolean netherite) {
        return new AdvancedFurnaceReiDisplay(List.of(EntryIngredients.ofSlotDisplay(base.ingredient())),
            List.of(EntryIngredients.ofSlotDisplay(base.result())), Optional.empty(), base.experience(),
            Math.ceil(base.duration() / (netherite ? 10.0 : 5.0)), netherite);
    }
}
