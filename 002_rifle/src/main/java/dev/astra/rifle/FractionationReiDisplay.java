/*
 * Defines the recipe-viewer displays for the oil fractionation category, all built on the default
 * cooking display. Each of the three factories builds a three-entry input list: the processed
 * item, the machine that processes it, and the container it needs. The category and serializer are
 * shared constants, returned by the two overrides so every display lands in one tab. `create`
 * lists the five fractionation products, `blast` a single processed oil unit, and `deuterium` the
 * heavy water recipe.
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
   /**
    * Built from the private constructor, so displays read back through this serializer are of this
    * type rather than a plain cooking display.
    */
   public static final DisplaySerializer<FractionationReiDisplay> SERIALIZER =
      serializer(FractionationReiDisplay::new);

   private FractionationReiDisplay(
      List<EntryIngredient> inputs,
      List<EntryIngredient> outputs,
      Optional<Identifier> location,
      float experience,
      double cookingTime
   ) {
      super(inputs, outputs, location, experience, cookingTime);
   }

   /**
    * Lists all five fractionation products as separate outputs; a netherite machine halves the
    * time, so `netherite = true` gives 20.0 and false gives the diamond item with 40.0.
    */
   public static FractionationReiDisplay create(Item item, boolean netherite) {
      List<EntryIngredient> outputs = new ArrayList<>(5);
      // The bound of 5 matches the product table in OilFractionation; a larger bound would throw
      // there, because `output` indexes the array directly.
      for (int i = 0; i < 5; i++) {
         outputs.add(EntryIngredients.of(OilFractionation.output(i)));
      }

      return new FractionationReiDisplay(
         List.of(
            EntryIngredients.of(item),
            EntryIngredients.of(netherite
               ? AdvancedFurnaces.NETHERITE_ITEM
               : AdvancedFurnaces.DIAMOND_ITEM),
            EntryIngredients.ofItems(List.of(
               ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER))
         ),
         outputs,
         Optional.empty(),
         0.5F,
         netherite ? 20.0 : 40.0
      );
   }

   /**
    * A blast furnace yields only one processed oil unit, not the five-way split, and takes 100.0,
    * the longest time of the three factories.
    */
   public static FractionationReiDisplay blast(Item item) {
      return new FractionationReiDisplay(
         List.of(
            EntryIngredients.of(item),
            EntryIngredients.of(Items.BLAST_FURNACE),
            EntryIngredients.ofItems(List.of(
               ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER))
         ),
         List.of(EntryIngredients.of(Oil.PROCESSED)),
         Optional.empty(),
         0.5F,
         100.0
      );
   }

   /**
    * Only the alloy container is listed here, which matches `canPackage` rejecting any other
    * container when the result is deuterium.
    */
   public static FractionationReiDisplay deuterium() {
      return new FractionationReiDisplay(
         List.of(
            EntryIngredients.of(
               ThermonuclearTechnology.HEAVY_WATER_BUCKET),
            EntryIngredients.of(AdvancedFurnaces.NETHERITE_ITEM),
            EntryIngredients.of(ProcessingContainers.ALLOY_CONTAINER)),
         List.of(EntryIngredients.of(ThermonuclearTechnology.DEUTERIUM)),
         Optional.empty(), 0.2F, 20.0);
   }

   @Override
   public CategoryIdentifier<CookingDisplay> getCategoryIdentifier() {
      return CATEGORY;
   }

   public DisplaySerializer<FractionationReiDisplay> getSerializer() {
      return SERIALIZER;
   }
}
