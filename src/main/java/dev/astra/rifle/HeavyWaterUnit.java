package dev.astra.rifle;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * The bulk item of heavy water: a full heavy water cauldron taken at once, poured back into an
 * empty cauldron, or fed to the netherite furnace for deuterium.
 */
public final class HeavyWaterUnit {
  public static final Item ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("heavy_water_unit"),
      new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("heavy_water_unit")))));

  private HeavyWaterUnit() {}

  /**
   * Intentionally empty. Calling it loads the class so the registration above runs.
   */
  public static void initialize() {}
}
