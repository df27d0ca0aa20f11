/*
 * Registers the nuclear blocks and items in static field initializers: yellowcake and the enriched
 * uranium block each get a block and then a block item, and two plain items are made through a
 * helper. Each block is declared before its item because the item constructor takes the block
 * instance. `initialize` has an empty body, so calling it only loads the class, which runs all
 * these registrations. `entries` adds the four items to a creative tab in a fixed order.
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class NuclearMaterials {
   /**
    * Starts from clay but sets its own strength of 0.5, sand sounds, yellow map colour and no
    * occlusion.
    */
   public static final Block YELLOWCAKE_BLOCK = Registry.register(
      BuiltInRegistries.BLOCK,
      AstraRifle.id("yellowcake"),
      new YellowcakeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CLAY)
         .strength(0.5F)
         .noOcclusion()
         .sound(SoundType.SAND)
         .mapColor(MapColor.COLOR_YELLOW)
         .setId(
            ResourceKey.create(
               Registries.BLOCK, AstraRifle.id("yellowcake")
            )
         ))
   );
   public static final Item YELLOWCAKE = Registry.register(
      BuiltInRegistries.ITEM,
      AstraRifle.id("yellowcake"),
      new BlockItem(YELLOWCAKE_BLOCK, new Item.Properties()
         .setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("yellowcake")))
         .useBlockDescriptionPrefix())
   );
   public static final Item NUCLEAR_FUEL = item("nuclear_fuel");
   public static final Item ENRICHED_URANIUM = item("enriched_uranium_235");
   public static final Block ENRICHED_URANIUM_BLOCK = Registry.register(
      BuiltInRegistries.BLOCK,
      AstraRifle.id("enriched_uranium_235_block"),
      new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
         .lightLevel(state -> 12)
         .setId(
            ResourceKey.create(
               Registries.BLOCK,
               AstraRifle.id("enriched_uranium_235_block")
            )
         ))
   );
   public static final Item ENRICHED_URANIUM_BLOCK_ITEM = Registry.register(
      BuiltInRegistries.ITEM,
      AstraRifle.id("enriched_uranium_235_block"),
      new BlockItem(ENRICHED_URANIUM_BLOCK, new Item.Properties()
         .setId(
            ResourceKey.create(
               Registries.ITEM,
               AstraRifle.id("enriched_uranium_235_block")
            )
         )
         .useBlockDescriptionPrefix())
   );

   /**
    * Uses one key for both the item's id and its registry entry, so the two always match.
    */
   private static Item item(String name) {
      ResourceKey<Item> key =
         ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
      return Registry.register(
         BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
   }

   public static void initialize() {
   }

   public static void entries(CreativeModeTab.Output entries) {
      entries.accept(YELLOWCAKE);
      entries.accept(NUCLEAR_FUEL);
      entries.accept(ENRICHED_URANIUM);
      entries.accept(ENRICHED_URANIUM_BLOCK_ITEM);
   }
}
