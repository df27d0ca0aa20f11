/*
 * Registers the oil pipe block, its item, a raw oil item, and the pipe's block entity type with
 * the game registries. All of the work happens in static field initializers, which run in order
 * down the file. The pipe block is therefore registered before the item and block entity type that
 * refer to it. The empty initialize exists so that callers can force the class to load, and so
 * register everything, at a chosen moment.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class OilTransport {
  /**
   * The pipe copies the iron block's properties but sets hardness 3 and blast resistance 6. The id
   * passed to setId must match the registry id.
   */
  public static final OilPipeBlock PIPE = Registry.register(BuiltInRegistries.BLOCK,
      AstraRifle.id("oil_transport_pipe"),
      new OilPipeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
          .strength(3.0F, 6.0F)
          .setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("oil_transport_pipe")))));
  public static final Item PIPE_ITEM = Registry.register(BuiltInRegistries.ITEM,
      AstraRifle.id("oil_transport_pipe"),
      new BlockItem(PIPE,
          new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("oil_transport_pipe")))));
  public static final Item RAW = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("raw_oil"),
      new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("raw_oil")))));
  /**
   * Binds OilPipeBlockEntity to the pipe block, so only that block can hold this block entity.
   */
  public static final BlockEntityType<OilPipeBlockEntity> BE = Registry.register(
      BuiltInRegistries.BLOCK_ENTITY_TYPE,
      AstraRifle.id("oil_transport_pipe"),
      FabricBlockEntityTypeBuilder.create(OilPipeBlockEntity::new, PIPE).build());

  public static void initialize() {
  }

  public static boolean isRaw(ItemStack stack) {
    return stack.is(RAW);
  }
}
