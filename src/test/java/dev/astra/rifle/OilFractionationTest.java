/*
 * Tests wet asphalt curing and the packaging of oil-derived results in furnace inventories. Ticks
 * records the delay of every tick scheduled on it so the curing delay can be checked. furnace()
 * builds an inventory with the input in slot 0 and, when it has more than three slots, a stack of
 * containers in the slot ProcessingContainers.slot picks. OilFractionation is checked through
 * three calls: packaged says whether a result is one it handles, canPackage whether outputs and
 * containers allow a run, and finishPackage uses up input and containers and fills the output
 * slots, leaving everything untouched when a run is not allowed.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OilFractionationTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** A server level that keeps the delays of the ticks scheduled on it. */
    static final class Ticks extends ServerLevel {
        /**
         * Delays are kept in call order; the super call keeps the tick really scheduled so
         * hasScheduledTick still finds it.
         */
        final List<Integer> delays = new ArrayList<>();
        Ticks() { super(new MinecraftServer(), Level.OVERWORLD); }
        @Override public void scheduleTick(BlockPos pos, Block block, int delay) { delays.add(delay); super.scheduleTick(pos, block, delay); }
    }

    private static NonNullList<ItemStack> furnace(int size, Item input, Item container, int containers) {
        NonNullList<ItemStack> items = NonNullList.withSize(size, ItemStack.EMPTY);
        items.set(0, new ItemStack(input));
        // Three-slot inventories get no container slot at all, which the size-3 canPackage check
        // below relies on.
        if (size > 3) items.set(ProcessingContainers.slot(size), new ItemStack(container, containers));
        return items;
    }

    @Test
    void placedWetAsphaltCuresIntoDryAsphaltAfterTheCuringTime() {
        var wet = (BlockItem) BuiltInRegistries.ITEM.getValue(AstraRifle.id("asphalt_block"));
        var wetCarpet = (BlockItem) BuiltInRegistries.ITEM.getValue(AstraRifle.id("asphalt"));
        var level = new Ticks();
        var pos = new BlockPos(0, 64, 0);
        var state = wet.getBlock().defaultBlockState();
        level.setBlockAndUpdate(pos, state);
        // onPlace is called by hand with air as the old state, as for a fresh placement, to
        // trigger the curing schedule.
        state.onPlace(level, pos, Blocks.AIR.defaultBlockState(), false);
        assertTrue(level.getBlockTicks().hasScheduledTick(pos, wet.getBlock()));
        assertEquals(List.of(PetroleumProducts.CURING_TICKS), level.delays);
        // Running the scheduled tick at once, rather than waiting CURING_TICKS, is enough to swap
        // in the dry block.
        state.tick(level, pos, RandomSource.create());
        assertSame(BuiltInRegistries.BLOCK.getValue(AstraRifle.id("dry_asphalt_block")), level.getBlockState(pos).getBlock());

        var carpet = wetCarpet.getBlock().defaultBlockState();
        var above = pos.above();
        level.setBlockAndUpdate(above, carpet);
        carpet.onPlace(level, above, Blocks.AIR.defaultBlockState(), false);
        assertTrue(level.getBlockTicks().hasScheduledTick(above, wetCarpet.getBlock()));
        // Both delays are kept, one per placed block.
        assertEquals(List.of(PetroleumProducts.CURING_TICKS, PetroleumProducts.CURING_TICKS), level.delays);
        carpet.tick(level, above, RandomSource.create());
        assertSame(BuiltInRegistries.BLOCK.getValue(AstraRifle.id("dry_asphalt")), level.getBlockState(above).getBlock());
    }

    @Test
    void advancedFurnaceFractionatesOilIntoFiveProductsForThreeContainers() {
        // Slots 2 through 6 take the five products, and slot 7, the container slot for size 8 as
        // the later checks show, holds four containers.
        var items = furnace(8, Oil.BUCKET, ProcessingContainers.CONTAINER, 4);
        var result = new ItemStack(Oil.PROCESSED);
        assertTrue(OilFractionation.packaged(items, result));
        assertTrue(OilFractionation.canPackage(items, 64, result));
        // One run of an oil bucket leaves an empty bucket in slot 0 and uses three of the four
        // containers.
        OilFractionation.finishPackage(items, items.get(0), result);
        for (int i = 0; i < 5; i++) assertSame(OilFractionation.output(i).getItem(), items.get(i + 2).getItem());
        assertTrue(items.get(0).is(Items.BUCKET));
        assertEquals(1, items.get(7).getCount());
        // Two containers are too few, and a full product slot blocks the run; nothing is used up.
        items.set(0, new ItemStack(OilTransport.RAW, 2));
        // Two raw oil and the single leftover container: too few containers for a run.
        assertFalse(OilFractionation.canPackage(items, 64, result));
        items.set(7, new ItemStack(ProcessingContainers.ALLOY_CONTAINER, 3));
        items.get(4).setCount(64);
        // Three alloy containers are enough, but slot 4 at 64 has no room, so canPackage refuses
        // and finishPackage changes nothing.
        assertFalse(OilFractionation.canPackage(items, 64, result));
        OilFractionation.finishPackage(items, items.get(0), result);
        assertEquals(2, items.get(0).getCount());
        assertEquals(3, items.get(7).getCount());
        // At 63 there is room for one more: the run uses one raw oil and all three alloy
        // containers, and slot 4 reaches 64.
        items.get(4).setCount(63);
        OilFractionation.finishPackage(items, items.get(0), result);
        assertEquals(1, items.get(0).getCount());
        assertEquals(64, items.get(4).getCount());
        assertEquals(0, items.get(7).getCount());

        // Whale blubber gives only processed oil and diesel, for two containers.
        var blubber = furnace(8, OceanContent.WHALE_BLUBBER.asItem(), ProcessingContainers.CONTAINER, 2);
        // Blubber with two containers fills only slots 3 and 4 and uses both containers; slots 2,
        // 5 and 6 stay empty.
        OilFractionation.finishPackage(blubber, blubber.get(0), result);
        assertTrue(blubber.get(2).isEmpty() && blubber.get(5).isEmpty() && blubber.get(6).isEmpty());
        assertSame(Oil.PROCESSED, blubber.get(3).getItem());
        assertSame(PetroleumProducts.DIESEL_UNIT, blubber.get(4).getItem());
        assertTrue(blubber.get(7).isEmpty());
    }

    @Test
    void blastFurnacePackagesOneResultAndDeuteriumNeedsAnAlloyContainer() {
        var result = new ItemStack(Oil.PROCESSED);
        // A four-slot inventory has one output, slot 2, and its container slot is 3.
        var blast = furnace(4, OilTransport.RAW, ProcessingContainers.CONTAINER, 1);
        OilFractionation.finishPackage(blast, blast.get(0), result);
        assertSame(Oil.PROCESSED, blast.get(2).getItem());
        assertTrue(blast.get(0).isEmpty() && blast.get(3).isEmpty());
        // Blubber in an alloy container gives diesel instead.
        var diesel = furnace(4, OceanContent.WHALE_BLUBBER.asItem(), ProcessingContainers.ALLOY_CONTAINER, 1);
        OilFractionation.finishPackage(diesel, diesel.get(0), result);
        assertSame(PetroleumProducts.DIESEL_UNIT, diesel.get(2).getItem());
        // Without a container slot, or with no container, nothing is packaged.
        assertFalse(OilFractionation.canPackage(furnace(3, OilTransport.RAW, Items.AIR, 0), 64, result));
        // Size 3 has no container slot, and size 4 here has an empty one.
        assertFalse(OilFractionation.canPackage(furnace(4, OilTransport.RAW, Items.AIR, 0), 64, result));

        var deuterium = new ItemStack(ThermonuclearTechnology.DEUTERIUM);
        var plain = furnace(8, ThermonuclearTechnology.HEAVY_WATER_BUCKET, ProcessingContainers.CONTAINER, 1);
        // Deuterium counts as a packaged result, but a plain container cannot hold it.
        assertTrue(OilFractionation.packaged(plain, deuterium));
        assertFalse(OilFractionation.canPackage(plain, 64, deuterium));
        var alloy = furnace(8, HeavyWaterUnit.ITEM, ProcessingContainers.ALLOY_CONTAINER, 1);
        // A heavy water unit in an alloy container gives deuterium and uses up both.
        OilFractionation.finishPackage(alloy, alloy.get(0), deuterium);
        assertSame(ThermonuclearTechnology.DEUTERIUM, alloy.get(2).getItem());
        assertTrue(alloy.get(0).isEmpty() && alloy.get(7).isEmpty());
        // Ordinary smelting results are left to the vanilla furnace.
        assertFalse(OilFractionation.packaged(furnace(8, Items.RAW_IRON, ProcessingContainers.CONTAINER, 1), new ItemStack(Items.IRON_INGOT)));
    }
}
