/*
 * Registers the petroleum items and blocks and lists them for a creative tab. Each static field
 * registers its entry through one of two helpers while the class initializes, so the registrations
 * happen on the first touch of the class. Blocks are always registered together with a `BlockItem`
 * under the same id. Fuel items and the fuel block share one properties builder that links them to
 * a per-id fuel key.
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
    public static final int CURING_TICKS = 1200;

    /**
     * Each plain fuel item takes its fuel key from its own path, for example "diesel_unit" becomes
     * "diesel_unit_fuel".
     */
    public static final Item NATURAL_GAS_UNIT = fuelItem("natural_gas_unit");
    public static final Item DIESEL_UNIT = fuelItem("diesel_unit");

    /**
     * The flags are carpet, curing and fuel, in that order; `ASPHALT` (true, true, false) becomes
     * a `CuringAsphaltCarpetBlock` built on black carpet properties.
     */
    public static final Block DRY_ASPHALT_BLOCK = block("dry_asphalt_block", false, false, false);
    public static final Block DRY_ASPHALT = block("dry_asphalt", true, false, false);
    public static final Block HEAVY_OIL_BLOCK = block("heavy_oil_block", false, false, true);
    public static final Block ASPHALT_BLOCK = block("asphalt_block", false, true, false);
    public static final Block ASPHALT = block("asphalt", true, true, false);

    private PetroleumProducts() {
    }

    public static Item.Properties fuelProperties(String path) {
        // Forms the fuel key by adding "_fuel" to the path, so the block item for
        // "heavy_oil_block" points at "heavy_oil_block_fuel".
        return new Item.Properties().cookingFuel(
                ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, AstraRifle.id(path + "_fuel")));
    }

    private static Item fuelItem(String path) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new Item(fuelProperties(path).setId(key)));
    }

    private static Block block(String path, boolean carpet, boolean curing, boolean fuel) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, AstraRifle.id(path));
        BlockBehaviour.Properties settings = BlockBehaviour.Properties
                .ofFullCopy(carpet ? Blocks.CARPET.black() : Blocks.TERRACOTTA)
                .mapColor(MapColor.COLOR_BLACK)
                .setId(key);
        // Carpet forms keep the strength they copied; full blocks are softer while curing (0.8
        // hardness, 1.5 resistance) than once dry (1.5, 6.0).
        if (!carpet) {
            settings.strength(curing ? 0.8F : 1.5F, curing ? 1.5F : 6.0F);
        }
        // Only the fuel block gets honey-like slowing (speed 0.4, jump 0.5) and honey sounds.
        if (fuel) {
            settings.speedFactor(0.4F).jumpFactor(0.5F).sound(SoundType.HONEY_BLOCK);
        }
        // The carpet and curing flags choose among four classes, and the curing classes are the
        // ones that later turn into the dry forms.
        Block block = carpet
                ? (curing ? new CuringAsphaltCarpetBlock(settings) : new CarpetBlock(settings))
                : (curing ? new CuringPetroleumBlock(settings) : new Block(settings));
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        // A fuel block's item reuses the fuel properties, so it burns in the same way as the
        // standalone fuel items.
        Item.Properties itemSettings = fuel ? fuelProperties(path) : new Item.Properties();
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, itemSettings.setId(itemKey).useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * The body is empty because calling it loads the class, and loading the class runs all the
     * static registrations above.
     */
    public static void initialize() {
    }

    /**
     * Adds the fuels first, then the oil block, then wet asphalt before dry asphalt in each shape.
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
