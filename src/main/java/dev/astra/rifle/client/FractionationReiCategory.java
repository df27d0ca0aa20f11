/*
 * Supplies REI with a 160 by 116 pixel layout for fractionation recipes carried as cooking
 * displays, linked to its category by the identifier from FractionationReiDisplay. setupDisplay
 * reads the display's inputs by position: input 1 is drawn beside a station label, inputs 0 and 2
 * are marked input slots stacked on the left, an animated arrow and seconds label sit in the
 * middle, and every output fills a column on the right. A bucket slot with a tooltip is added only
 * when the first input is an oil or heavy water bucket.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.FractionationReiDisplay;
import dev.astra.rifle.Oil;
import dev.astra.rifle.ThermonuclearTechnology;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

public final class FractionationReiCategory implements DisplayCategory<CookingDisplay> {
    @Override
    public CategoryIdentifier<CookingDisplay> getCategoryIdentifier() {
        return FractionationReiDisplay.CATEGORY;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("category.yueyue.oil_fractionation");
    }

    @Override
    public Renderer getIcon() {
        return EntryStacks.of(AdvancedFurnaces.DIAMOND_ITEM);
    }

    @Override
    public int getDisplayHeight() {
        return 116;
    }

    @Override
    public int getDisplayWidth(CookingDisplay display) {
        return 160;
    }

    @Override
    public List<Widget> setupDisplay(CookingDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        widgets.add(Widgets.createRecipeBase(bounds));
        List<EntryIngredient> inputs = display.getInputEntries();
        // Fewer than three inputs or no outputs yield only the background, which keeps
        // inputs.get(2) below from going out of range.
        if (inputs.size() < 3 || display.getOutputEntries().isEmpty()) {
            return widgets;
        }
        // Input 1 is drawn without a slot background and, unlike inputs 0 and 2, is not marked as
        // an input.
        widgets.add(Widgets.createSlot(new Point(bounds.x + 20, bounds.y + 15))
                .entries(inputs.get(1))
                .disableBackground());
        widgets.add(Widgets.createLabel(new Point(bounds.x + 51, bounds.y + 21),
                        Component.translatable("category.yueyue.fractionation_station"))
                .leftAligned()
                .noShadow());
        widgets.add(Widgets.createSlot(new Point(bounds.x + 20, bounds.y + 49))
                .entries(inputs.get(0))
                .markInput());
        // Falls back to 40 ticks when the display has no cook time.
        double duration = display.cookTime().orElse(40.0);
        widgets.add(Widgets.createArrow(new Point(bounds.x + 60, bounds.y + 49))
                .animationDurationTicks(duration));
        // The cast applies before the division, so whole seconds are shown: 40.0 gives 40 / 20 =
        // 2, and 50.0 gives 50 / 20 = 2.
        widgets.add(Widgets.createLabel(new Point(bounds.x + 71, bounds.y + 76),
                        Component.translatable("category.yueyue.fractionation_duration", (int) duration / 20))
                .centered()
                .noShadow());
        widgets.add(Widgets.createSlot(new Point(bounds.x + 20, bounds.y + 78))
                .entries(inputs.get(2))
                .markInput());
        // Outputs stack 18 pixels apart from y + 11, so a sixth output sits at y + 101.
        for (int i = 0; i < display.getOutputEntries().size(); i++) {
            widgets.add(Widgets.createSlot(new Point(bounds.x + 125, bounds.y + 11 + i * 18))
                    .entries(display.getOutputEntries().get(i))
                    .markOutput());
        }
        // Fuzzy matching lets the bucket return slot appear for either bucket input.
        if (EntryIngredients.testFuzzy(inputs.getFirst(), EntryStacks.of(Oil.BUCKET))
                || EntryIngredients.testFuzzy(inputs.getFirst(), EntryStacks.of(ThermonuclearTechnology.HEAVY_WATER_BUCKET))) {
            widgets.add(Widgets.withTooltip(Widgets.createSlot(new Point(bounds.x + 88, bounds.y + 90))
                            .entry(EntryStacks.of(Items.BUCKET))
                            .disableBackground(),
                    Component.translatable("category.yueyue.fractionation_bucket_return")));
        }
        return widgets;
    }
}
