/*
 * Checks what the launch leaves in the REI registries: the advanced-furnace and fractionation
 * categories, serializers and displays, how advanced cooking recipes and vanilla furnace displays
 * become per-tier displays with shorter cook times, which plain cooking displays are hidden, and
 * how the fractionation category builds its widgets. Every test reads the one Launch.Started
 * handle captured before all tests. The helpers below pick a fractionation display by its input
 * and station, so tests depend on those displays being registered.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.astra.rifle.client.FractionationReiCategory;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecipeViewerTest {
    /**
     * Set once by start() and shared by every test, so all tests see the same category, serializer
     * and display registries.
     */
    static Launch.Started started;

    @BeforeAll
    static void start() { started = Launch.start(); }

    /**
     * The registry stores the fractionation displays under their own type; the cast lets the
     * stream helpers use the generic Display methods, and the list is rebuilt from the registry on
     * each call.
     */
    private static List<Display> fractionation() {
        return started.displays().get(FractionationReiDisplay.CATEGORY).stream().map(d -> (Display) d).toList();
    }

    /**
     * Input entry 0 is matched against the input item and entry 1 against the station item;
     * orElseThrow fails the test when no display matches, and a display with fewer than two inputs
     * makes get(1) throw.
     */
    private static FractionationReiDisplay find(Item input, Item station) {
        return (FractionationReiDisplay) fractionation().stream()
                .filter(d -> EntryIngredients.testFuzzy(d.getInputEntries().get(0), EntryStacks.of(input))
                        && EntryIngredients.testFuzzy(d.getInputEntries().get(1), EntryStacks.of(station)))
                .findFirst().orElseThrow();
    }

    /**
     * Always raw iron to iron ingot with 0.5 experience; only the cook time and the netherite flag
     * change, and the filler reads that flag to choose the furnace tiers.
     */
    private static AdvancedCookingRecipe recipe(boolean netherite, int time) {
        return new AdvancedCookingRecipe(new Recipe.CommonInfo(true), new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                Ingredient.of(Items.RAW_IRON), new ItemStackTemplate(Items.IRON_INGOT), 0.5F, time, netherite);
    }

    @Test
    void thePluginsRegisterCategoriesSerializersAndFractionationDisplays() {
        var categories = started.categories().getAll();
        assertTrue(categories.containsKey(AdvancedFurnaceReiDisplay.DIAMOND) && categories.containsKey(AdvancedFurnaceReiDisplay.NETHERITE));
        assertInstanceOf(FractionationReiCategory.class, categories.get(FractionationReiDisplay.CATEGORY));
        // The comparison is against an ordered list, so it relies on the serializer map iterating
        // in registration order: diamond, netherite, then fractionation.
        assertEquals(List.of(AstraRifle.id("diamond_furnace"), AstraRifle.id("netherite_furnace"), AstraRifle.id("oil_fractionation")),
                List.copyOf(started.displaySerializers().getAll().keySet()));
        // Twelve fractionation displays in all, covering each input and station pair that the
        // finds below rely on.
        assertEquals(12, fractionation().size());
        // Raw oil in the netherite furnace: five products, three containers, 20 ticks.
        var oil = find(OilTransport.RAW, AdvancedFurnaces.NETHERITE_ITEM);
        assertEquals(5, oil.getOutputEntries().size());
        // Input entry 2 holds the containers the run consumes; its stack count is the number
        // needed, 3 here.
        assertEquals(3, ((net.minecraft.world.item.ItemStack) oil.getInputEntries().get(2).get(0).getValue()).getCount());
        assertEquals(20.0, oil.cookTime().getAsDouble());
        // Whale blubber in the diamond furnace: processed oil and diesel, two containers, 40 ticks.
        var blubber = find(OceanContent.WHALE_BLUBBER.asItem(), AdvancedFurnaces.DIAMOND_ITEM);
        assertEquals(2, blubber.getOutputEntries().size());
        assertTrue(EntryIngredients.testFuzzy(blubber.getOutputEntries().get(1), EntryStacks.of(PetroleumProducts.DIESEL_UNIT)));
        assertEquals(2, ((net.minecraft.world.item.ItemStack) blubber.getInputEntries().get(2).get(0).getValue()).getCount());
        assertEquals(40.0, blubber.cookTime().getAsDouble());
    }

    @Test
    @SuppressWarnings("unchecked")
    void advancedRecipesFillDisplaysPerTierWithTheirCookTimeDivided() {
        // The first server-side filler is the one for AdvancedCookingRecipe holders; the double
        // cast through Object is needed because the registry exposes it with wildcard types.
        var filler = (Function<RecipeHolder<AdvancedCookingRecipe>, Collection<? extends Display>>) (Object) started.serverDisplays().fillers().getFirst().filler();
        // The recipe id is arbitrary; the filler's output depends only on the recipe's flag and
        // cook time.
        var key = ResourceKey.<Recipe<?>>create(Registries.RECIPE, AstraRifle.id("r"));
        // A diamond recipe shows under both furnaces; a netherite one only under the netherite furnace.
        var both = List.copyOf(filler.apply(new RecipeHolder<>(key, recipe(false, 201))));
        assertEquals(List.of(AdvancedFurnaceReiDisplay.DIAMOND, AdvancedFurnaceReiDisplay.NETHERITE), both.stream().map(Display::getCategoryIdentifier).toList());
        // The numbers fit dividing by 5 for diamond and by 10 for netherite, rounding up: 201 / 5
        // = 40.2 gives 41, and 201 / 10 = 20.1 gives 21.
        assertEquals(List.of(41.0, 21.0), both.stream().map(d -> ((CookingDisplay) d).cookTime().getAsDouble()).toList());
        var only = List.copyOf(filler.apply(new RecipeHolder<>(key, recipe(true, 200))));
        assertEquals(List.of(AdvancedFurnaceReiDisplay.NETHERITE), only.stream().map(Display::getCategoryIdentifier).toList());
        // 200 / 10 divides exactly, so no rounding adds a tick.
        assertEquals(20.0, ((CookingDisplay) only.getFirst()).cookTime().getAsDouble());

        // Vanilla furnace recipe displays are copied only when their station is an advanced furnace.
        var client = started.displays().fillers().getFirst();
        // A vanilla display is copied only when every filter accepts it; the diamond-station
        // display passes all of them, while the blast-furnace one fails at least one.
        var filters = (List<Predicate<Object>>) (Object) client.filters();
        var copy = (BiFunction<Object, Identifier, Collection<? extends Display>>) (Object) client.filler();
        var diamond = new FurnaceRecipeDisplay(new SlotDisplay.ItemSlotDisplay(Items.RAW_GOLD), null, new SlotDisplay.ItemSlotDisplay(Items.GOLD_INGOT),
                new SlotDisplay.ItemSlotDisplay(AdvancedFurnaces.DIAMOND_ITEM), 7, 0.1F);
        var furnace = new FurnaceRecipeDisplay(new SlotDisplay.ItemSlotDisplay(Items.RAW_GOLD), null, new SlotDisplay.ItemSlotDisplay(Items.GOLD_INGOT),
                new SlotDisplay.ItemSlotDisplay(Items.BLAST_FURNACE), 200, 0.1F);
        assertTrue(filters.stream().allMatch(f -> f.test(diamond)));
        assertFalse(filters.stream().allMatch(f -> f.test(furnace)));
        var copied = List.copyOf(copy.apply(diamond, null));
        // A vanilla cook time of 7 becomes 2 under diamond (7 / 5 = 1.4, rounded up) and 1 under
        // netherite (7 / 10 = 0.7, rounded up), so a short recipe never shows zero ticks.
        assertEquals(List.of(2.0, 1.0), copied.stream().map(d -> ((CookingDisplay) d).cookTime().getAsDouble()).toList());
    }

    @Test
    void packagedAndNuclearOutputsAreHiddenFromPlainCookingDisplays() {
        var registry = started.displays();
        var processed = new AdvancedFurnaceReiDisplay(List.of(EntryIngredients.of(OilTransport.RAW)), List.of(EntryIngredients.of(Oil.PROCESSED)), Optional.empty(), 0, 40, false);
        var fuelAdvanced = new AdvancedFurnaceReiDisplay(List.of(EntryIngredients.of(Items.RAW_IRON)), List.of(EntryIngredients.of(NuclearMaterials.NUCLEAR_FUEL)), Optional.empty(), 0, 40, true);
        var ingot = new AdvancedFurnaceReiDisplay(List.of(EntryIngredients.of(Items.RAW_IRON)), List.of(EntryIngredients.of(Items.IRON_INGOT)), Optional.empty(), 0, 40, true);
        // Anonymous display placed in the vanilla smelting category by its overridden identifier;
        // it returns no serializer because it is only checked for visibility, never serialized.
        var fuelSmelting = new me.shedaniel.rei.plugin.common.displays.cooking.DefaultCookingDisplay(List.of(EntryIngredients.of(Items.RAW_IRON)),
                List.of(EntryIngredients.of(NuclearMaterials.NUCLEAR_FUEL)), Optional.empty(), 0, 200) {
            @Override public me.shedaniel.rei.api.common.category.CategoryIdentifier<CookingDisplay> getCategoryIdentifier() {
                return me.shedaniel.rei.api.common.category.CategoryIdentifier.of(Identifier.withDefaultNamespace("plugins/smelting"));
            }
            @Override public me.shedaniel.rei.api.common.display.DisplaySerializer<? extends Display> getSerializer() { return null; }
        };
        // Processed oil made in a diamond-tier advanced display is hidden, while the nuclear fuel
        // below is hidden only when it comes from plain smelting.
        assertFalse(registry.isDisplayVisible(processed));
        assertFalse(registry.isDisplayVisible(fuelSmelting));
        // The same nuclear fuel output stays visible in a netherite advanced display, so the
        // hiding depends on the display's category as well as on its output.
        assertTrue(registry.isDisplayVisible(fuelAdvanced));
        assertTrue(registry.isDisplayVisible(ingot));
        // Fractionation displays themselves, including the deuterium one, stay visible.
        assertTrue(registry.isDisplayVisible(find(OilTransport.RAW, AdvancedFurnaces.DIAMOND_ITEM)));
        assertTrue(registry.isDisplayVisible(FractionationReiDisplay.deuterium()));
    }

    @Test
    void theFractionationCategoryLaysOutInputsOutputsAndTheBucketReturn() {
        var category = new FractionationReiCategory();
        var bounds = new Rectangle(0, 0, 160, 116);
        // Base, station slot and label, input, arrow, duration label, containers, five outputs, and the returned bucket.
        var bucket = category.setupDisplay(find(Oil.BUCKET, AdvancedFurnaces.DIAMOND_ITEM), bounds);
        // 13 widgets against 12 for raw oil below: the bucket input adds one widget, the returned
        // bucket.
        assertEquals(13, bucket.size());
        // Eight of the widgets are slots.
        assertEquals(8, bucket.stream().filter(w -> w instanceof Slot).count());
        assertEquals(12, category.setupDisplay(find(OilTransport.RAW, AdvancedFurnaces.DIAMOND_ITEM), bounds).size());
        // A display with too few inputs shows only its background.
        var thin = new AdvancedFurnaceReiDisplay(List.of(EntryIngredients.of(Oil.BUCKET)), List.of(EntryIngredients.of(Oil.PROCESSED)), Optional.empty(), 0, 40, false);
        // With only one input entry the category cannot place the station and container entries,
        // so it returns just the base widget.
        assertEquals(1, category.setupDisplay(thin, bounds).size());
    }
}
