/*
 * Builds recipe-viewer displays for the oil fractionation category: each static factory pairs an
 * input item with the machine and containers it needs and the products it yields, reusing the
 * cooking display layout with an experience and a time value. All displays share one category
 * identifier and a serializer that rebuilds them through the private constructor.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;
import me.shedaniel.rei.plugin.common.displays.cooking.DefaultCookingDisplay;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class FractionationReiDisplay extends DefaultCookingDisplay {
  public static final CategoryIdentifier<CookingDisplay> CATEGORY =
          CategoryIdentifier.of(AstraRifle.id("oil_fractionation"));
  public static final DisplaySerializer<FractionationReiDisplay> SERIALIZER = serializer(FractionationReiDisplay::new);

  private FractionationReiDisplay(List<EntryIngredient> input, List<EntryIngredient> output, Optional<Identifier> recipe, float experience, double time) {
    super(input, output, recipe, experience, time);
  }

  public static FractionationReiDisplay create(Item input, boolean netherite) {
    // Up to five products, indexed 0 to 4; whale blubber lists only products 1 and 2 and needs 2
    // containers instead of 3.
    List<EntryIngredient> output = new ArrayList<>(5);
    for (int i = 0; i < 5; i++)
      if (input != OceanContent.WHALE_BLUBBER.asItem() || i == 1 || i == 2) output.add(EntryIngredients.of(OilFractionation.output(i)));
    // Inputs are the material, the diamond or netherite furnace item, and one slot listing both
    // plain and alloy containers; the netherite furnace shows time 20 against 40 for diamond.
    return new FractionationReiDisplay(List.of(EntryIngredients.of(input),
            EntryIngredients.of(netherite ? AdvancedFurnaces.NETHERITE_ITEM : AdvancedFurnaces.DIAMOND_ITEM),
            EntryIngredients.ofItems(List.of(ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER), input == OceanContent.WHALE_BLUBBER.asItem() ? 2 : 3)), output, Optional.empty(), 0.5f, netherite ? 20 : 40);
  }

  /**
   * A blast furnace only refines the input into processed oil, with time 100.
   */
  public static FractionationReiDisplay blast(Item input) {
    return new FractionationReiDisplay(List.of(EntryIngredients.of(input), EntryIngredients.of(Items.BLAST_FURNACE),
            EntryIngredients.ofItems(List.of(ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER))),
            List.of(EntryIngredients.of(Oil.PROCESSED)), Optional.empty(), 0.5f, 100);
  }

  /**
   * Uses the heavy water bucket as the input.
   */
  public static FractionationReiDisplay deuterium() {
    return deuterium(ThermonuclearTechnology.HEAVY_WATER_BUCKET);
  }

  public static FractionationReiDisplay deuterium(Item input) {
    return new FractionationReiDisplay(List.of(EntryIngredients.of(input), EntryIngredients.of(AdvancedFurnaces.NETHERITE_ITEM),
            EntryIngredients.of(ProcessingContainers.ALLOY_CONTAINER)), List.of(EntryIngredients.of(ThermonuclearTechnology.DEUTERIUM)),
            Optional.empty(), 0.2f, 20);
  }

  /**
   * With diesel, blubber in a blast furnace takes an alloy container and yields a diesel unit;
   * otherwise a plain container and processed oil.
   */
  public static FractionationReiDisplay blubberBlast(boolean diesel) {
    return new FractionationReiDisplay(List.of(EntryIngredients.of(OceanContent.WHALE_BLUBBER.asItem()),
            EntryIngredients.of(Items.BLAST_FURNACE), EntryIngredients.of(diesel ? ProcessingContainers.ALLOY_CONTAINER : ProcessingContainers.CONTAINER)),
            List.of(EntryIngredients.of(diesel ? PetroleumProducts.DIESEL_UNIT : Oil.PROCESSED)), Optional.empty(), 0.5f, 100);
  }

  @Override
  public CategoryIdentifier<CookingDisplay> getCategoryIdentifier() {
    return CATEGORY;
  }

  @Override
  public DisplaySerializer<FractionationReiDisplay> getSerializer() {
    return SERIALIZER;
  }
}
