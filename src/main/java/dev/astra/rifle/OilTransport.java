/*
 * Registers the oil pipe block, its block item, the raw oil item and the pipe's block entity type
 * with the game registries while the class initializes. Static fields initialize in declaration
 * order, so PIPE exists before PIPE_ITEM and BE refer to it. initialize has an empty body, and
 * calling it only triggers that class initialization. isRaw tests a stack against the registered
 * raw oil item.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class OilTransport {
    /**
     * Copies the iron block properties, then overrides hardness to 3 and blast resistance to 6.
     * The id given to setId must match the registry id.
     */
    public static final OilPipeBlock PIPE = Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id("oil_transport_pipe"), new OilPipeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(3f, 6f).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("oil_transport_pipe")))));
    public static final Item PIPE_ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("oil_transport_pipe"), new BlockItem(PIPE, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("oil_transport_pipe")))));
    public static final Item RAW = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("raw_oil"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("raw_oil")))));
    /**
     * The block entity type is bound to PIPE alone, so only that block can carry
     * OilPipeBlockEntity.
     */
    public static final BlockEntityType<OilPipeBlockEntity> BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, AstraRifle.id("oil_transport_pipe"), FabricBlockEntityTypeBuilder.create(OilPipeBlockEntity::new, PIPE).build());
    public static void initialize() {}
    public static boolean isRaw(ItemStack stack) {return stack.is(RAW);}
}
