/*
 * Registers the refined petroleum items and blocks, and lists them for a creative tab. Two fuel
 * items come from fuelItem. Five blocks come from block, which picks a carpet or full block base,
 * a curing or plain class, and optional fuel behaviour from three flags. It also registers a
 * matching block item under the same id. Everything is created in static initializers, and the
 * empty initialize forces the class to load.
 */
package dev.astra.rifle;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class PetroleumProducts {
  /**
   * 1,200 ticks is 60 seconds at the standard 20 ticks per second.
   */
  public static final int CURING_TICKS = 1_200;
  public static final Item NATURAL_GAS_UNIT = fuelItem("natural_gas_unit");
  public static final Item DIESEL_UNIT = fuelItem("diesel_unit");
  public static final Block DRY_ASPHALT_BLOCK = block("dry_asphalt_block", false, false, false);
  public static final Block DRY_ASPHALT = block("dry_asphalt", true, false, false);
  public static final Block HEAVY_OIL_BLOCK = block("heavy_oil_block", false, false, true);
  public static final Block ASPHALT_BLOCK = block("asphalt_block", false, true, false);
  public static final Block ASPHALT = block("asphalt", true, true, false);

  private PetroleumProducts() {}

  public static Item.Properties fuelProperties(String name) {
    // Burn time is looked up through a context int provider key named after the item with "_fuel"
    // added, so each fuel needs a matching entry under that id.
    return new Item.Properties()
        .cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, AstraRifle.id(name + "_fuel")));
  }

  private static Item fuelItem(String name) {
    ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
    return Registry.register(BuiltInRegistries.ITEM, key,
        new Item(fuelProperties(name).setId(key)));
  }

  private static Block block(String name, boolean carpet, boolean curing, boolean fuel) {
    ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, AstraRifle.id(name));
    // Carpets copy black carpet and full blocks copy terracotta, and both show black on maps.
    BlockBehaviour.Properties settings = BlockBehaviour.Properties.ofFullCopy(
        carpet ? Blocks.CARPET.black() : Blocks.TERRACOTTA)
        .mapColor(MapColor.COLOR_BLACK)
        .setId(key);
    if (!carpet) {
      // The Properties setters change the same object, so their return values can be ignored.
      // Curing blocks get hardness 0.8 and blast resistance 1.5; the others get 1.5 and 6.
      settings.strength(curing ? 0.8F : 1.5F, curing ? 1.5F : 6.0F);
    }
    if (fuel) {
      // Fuel blocks (here only heavy_oil_block) slow walking to 0.4 and jumping to 0.5, and use
      // honey block sounds.
      settings.speedFactor(0.4F).jumpFactor(0.5F).sound(SoundType.HONEY_BLOCK);
    }

    // The two flags choose the class: curing carpet, plain carpet, curing full block, or plain
    // full block.
    Block block = carpet
        ? curing ? new CuringAsphaltCarpetBlock(settings) : new CarpetBlock(settings)
        : curing ? new CuringPetroleumBlock(settings) : new Block(settings);
    Registry.register(BuiltInRegistries.BLOCK, key, block);

    ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
    // Fuel blocks also burn as furnace fuel in item form, using the same key scheme as the fuel
    // items.
    Item.Properties itemSettings = fuel ? fuelProperties(name) : new Item.Properties();
    Registry.register(BuiltInRegistries.ITEM, itemKey,
        new BlockItem(block, itemSettings.setId(itemKey).useBlockDescriptionPrefix()));
    return block;
  }

  public static void initialize() {
  }

  /**
   * Items appear in the tab in this order.
   */
  public static void entries(CreativeModeTab.Output output) {
    output.accept(NATURAL_GAS_UNIT);
    output.accept(DIESEL_UNIT);
    output.accept(HEAVY_OIL_BLOCK);
    output.accept(ASPHALT_BLOCK);
    output.accept(DRY_ASPHALT_BLOCK);
    output.accept(ASPHALT);
    output.accept(DRY_ASPHALT);
  }
}
