/*
 * Checks the liquid features: cow milking through the entity-use event, cauldrons for mod liquids,
 * the bulk heavy water unit, the milk tooltip, milk pouring and bottle filling, and how pourable
 * fluids flow. Each test instance gets its own server, overworld and fixed position, because JUnit
 * creates a new instance for every test method. use sends the held item through the same
 * interaction map the block at pos would use. hook calls a mixin handler directly by reflection,
 * passing a callback the test can inspect afterwards.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.astra.rifle.mixin.BottleFillingMixin;
import dev.astra.rifle.mixin.MilkPouringMixin;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class LiquidsTest {
    @BeforeAll
    static void start() { Launch.start(); }

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    private ServerPlayer holding(Item item) {
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        // The player stands just above pos's block column and one block further along z.
        player.setPos(0.5, 65, 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player;
    }

    /** Uses the held item on the cauldron at pos through the dispatcher of the block there, as the cauldron block does. */
    private InteractionResult use(ServerPlayer player) {
        BlockState state = level.getBlockState(pos);
        // A plain cauldron uses the vanilla empty-cauldron map. Any other block must be one of the
        // LiquidCauldrons blocks, or orElseThrow fails the test.
        var dispatcher = state.is(Blocks.CAULDRON) ? CauldronInteractions.EMPTY
                : LiquidCauldrons.LIQUIDS.stream().filter(l -> state.is(l.block())).findFirst().orElseThrow().interactions();
        var stack = player.getMainHandItem();
        // Looks up the interaction registered for the held item and runs it with the current state
        // and the stack from the main hand.
        return dispatcher.get(stack.getItem()).interact(state, level, pos, player, InteractionHand.MAIN_HAND, stack);
    }

    /** Runs an item-use hook of a mixin the way its @Inject does; the result is set only where the hook takes over from vanilla. */
    private static CallbackInfoReturnable<InteractionResult> hook(Object mixin, String handler, Object... args) throws Exception {
        // The tests pass anonymous subclasses such as new MilkPouringMixin() {}, so the handler is
        // declared on the superclass. The first method with a matching name is taken, so overloads
        // are not told apart.
        Method method = List.of(mixin.getClass().getSuperclass().getDeclaredMethods()).stream().filter(m -> m.getName().equals(handler)).findFirst().orElseThrow();
        method.setAccessible(true);
        // The callback is created as cancellable, so the handler can cancel it and set a return
        // value.
        var callback = new CallbackInfoReturnable<InteractionResult>("use", true);
        List<Object> all = new ArrayList<>(List.of(args));
        // The callback goes in as the fourth argument, after level, player and hand, and any
        // further arguments follow it. For yueyue$fill the call becomes level, player, hand,
        // callback, pos.
        all.add(3, callback);
        method.invoke(mixin, all.toArray());
        // Callers read isCancelled to see whether the hook took over from vanilla, and read
        // getReturnValue for the result it set.
        return callback;
    }

    private static LiquidCauldrons.Liquid liquid(String id) {
        // Looks up a cauldron liquid by its id, and fails the test if no such liquid exists.
        return LiquidCauldrons.LIQUIDS.stream().filter(l -> l.id().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void startWiresCowMilkingCauldronsAndTooltips() {
        // A glass bottle used on a grown cow through the registered callback becomes a milk bottle.
        var player = holding(Items.GLASS_BOTTLE);
        var cow = new Cow(null, level);
        // The invoker runs every registered UseEntityCallback, with no hit result. A successful
        // result must turn the held glass bottle into a milk bottle.
        var result = UseEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, cow, null);
        assertSame(BottledLiquids.MILK_BOTTLE, ((InteractionResult.Success) result).heldItemTransformedTo().getItem());
        // A negative age makes the cow a baby, and the callback then passes.
        cow.setAge(-1);
        assertEquals(InteractionResult.PASS, UseEntityCallback.EVENT.invoker().interact(holding(Items.GLASS_BOTTLE), level, InteractionHand.MAIN_HAND, cow, null));

        // An oil bucket poured into the empty cauldron fills the registered oil cauldron and hands back a bucket.
        level.setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
        var pourer = holding(Oil.BUCKET);
        assertEquals(InteractionResult.SUCCESS, use(pourer));
        // One oil bucket fills the cauldron to level 3 and leaves an empty bucket in the hand.
        assertSame(BuiltInRegistries.BLOCK.getValue(AstraRifle.id("oil_cauldron")), level.getBlockState(pos).getBlock());
        assertEquals(3, level.getBlockState(pos).getValue(LiquidCauldronBlock.LEVEL));
        assertTrue(pourer.getMainHandItem().is(Items.BUCKET));
        assertSame(HeavyWaterUnit.ITEM, BuiltInRegistries.ITEM.getValue(AstraRifle.id("heavy_water_unit")));

        // The client part adds the pour hint to the milk bucket's tooltip.
        List<Component> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(new ItemStack(Items.MILK_BUCKET), Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        // Exactly one line is added to the tooltip, and it reads as its translation key.
        assertEquals(List.of("tooltip.yueyue.milk_pour"), lines.stream().map(Component::getString).toList());
    }

    @Test
    void sneakingWithTheMilkBucketPoursMilkAndAPlainUseDrinks() throws Exception {
        // The stand-in level's ray hits nothing, so this player looks at the top of the block below pos.
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "pourer"), ClientInformation.createDefault()) {
            // Every pick returns the top face of pos.below(), so a pour on that face lands at pos.
            @Override public HitResult pick(double range, float partialTick, boolean fluids) { return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos.below(), false); }
        };
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        // Without sneaking the hook leaves the callback uncancelled, so the vanilla drinking use
        // goes ahead.
        assertFalse(hook(new MilkPouringMixin() {}, "yueyue$pourMilk", level, player, InteractionHand.MAIN_HAND).isCancelled());
        player.setShiftKeyDown(true);
        var pour = hook(new MilkPouringMixin() {}, "yueyue$pourMilk", level, player, InteractionHand.MAIN_HAND);
        // While sneaking, the hook sets a success that empties the bucket, and milk fluid appears
        // at pos.
        assertTrue(((InteractionResult.Success) pour.getReturnValue()).heldItemTransformedTo().is(Items.BUCKET));
        assertTrue(level.getFluidState(pos).is(PourableLiquids.MILK));
    }

    @Test
    void glassBottleFillsFromModLiquidSourcesAndWaterStaysVanilla() throws Exception {
        level.setBlockAndUpdate(pos, ThermonuclearTechnology.HEAVY_WATER.defaultFluidState().createLegacyBlock());
        // The glass bottle filled from the heavy water source becomes a heavy water bottle.
        var fill = hook(new BottleFillingMixin() {}, "yueyue$fill", level, holding(Items.GLASS_BOTTLE), InteractionHand.MAIN_HAND, pos);
        assertSame(BottledLiquids.HEAVY_WATER_BOTTLE, ((InteractionResult.Success) fill.getReturnValue()).heldItemTransformedTo().getItem());
        // Filling a bottle does not remove the source.
        assertTrue(level.getFluidState(pos).isSource());
        level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        // For water the hook does not cancel, so vanilla bottle filling still handles it.
        assertFalse(hook(new BottleFillingMixin() {}, "yueyue$fill", level, holding(Items.GLASS_BOTTLE), InteractionHand.MAIN_HAND, pos).isCancelled());
    }

    @Test
    void milkAndRubberFlowWithoutMakingSourcesAndGiveTheirOwnBuckets() {
        // The casts give access to the PourableFluid methods checked below.
        var milk = (PourableFluid) PourableLiquids.MILK;
        var flowingRubber = (PourableFluid) PourableLiquids.FLOWING_RUBBER;
        assertTrue(PourableLiquids.MILK.defaultFluidState().isSource());
        // A source has amount 8. A flowing state built with 5 reports amount 5 and is not a
        // source.
        assertEquals(8, PourableLiquids.MILK.defaultFluidState().getAmount());
        var flow = PourableLiquids.FLOWING_RUBBER.getFlowing(5, false);
        assertFalse(flow.isSource());
        assertEquals(5, flow.getAmount());
        // Neither liquid turns flowing fluid into new sources.
        assertFalse(milk.canConvertToSource(level));
        assertFalse(flowingRubber.canConvertToSource(level));
        assertSame(Items.MILK_BUCKET, milk.getBucket());
        assertSame(IndustrialResources.RUBBER_BUCKET, flowingRubber.getBucket());
        assertSame(PourableLiquids.FLOWING_MILK, milk.getFlowing());
        assertSame(PourableLiquids.RUBBER, flowingRubber.getSource());
        assertTrue(milk.isSame(PourableLiquids.FLOWING_MILK));
        // isSame holds only within one liquid's still and flowing pair, not across liquids or with
        // water.
        assertFalse(milk.isSame(PourableLiquids.RUBBER) || milk.isSame(Fluids.WATER));
        // Each fluid state becomes its own liquid block at the matching level, and a source block gives its bucket back.
        assertTrue(flow.createLegacyBlock().is(PourableLiquids.RUBBER_BLOCK));
        // Flowing amount 5 becomes block level 3 (8 − 5), and a source becomes level 0.
        assertEquals(3, flow.createLegacyBlock().getValue(LiquidBlock.LEVEL));
        assertEquals(0, PourableLiquids.MILK.defaultFluidState().createLegacyBlock().getValue(LiquidBlock.LEVEL));
        // Picking up a milk source block gives a vanilla milk bucket.
        assertTrue(PourableLiquids.MILK_BLOCK.pickupBlock(null, level, pos, PourableLiquids.MILK_BLOCK.defaultBlockState()).is(Items.MILK_BUCKET));
        // Milk is placed into air but not into stone.
        assertTrue(PourableLiquids.placeMilk(level, pos));
        assertTrue(level.getBlockState(pos).is(PourableLiquids.MILK_BLOCK));
        level.setBlockAndUpdate(pos.above(), Blocks.STONE.defaultBlockState());
        // Stone fills pos.above(), so placing milk there fails.
        assertFalse(PourableLiquids.placeMilk(level, pos.above()));
    }

    @Test
    void cauldronsMoveLiquidByPortionsAndRejectWhatDoesNotBelong() {
        var milk = liquid("milk");
        // The cauldron starts with 2 portions. A milk bottle adds one, making 3, and leaves a
        // glass bottle.
        level.setBlockAndUpdate(pos, milk.state(2));
        var bottle = holding(BottledLiquids.MILK_BOTTLE);
        assertEquals(InteractionResult.SUCCESS, use(bottle));
        assertEquals(3, level.getBlockState(pos).getValue(LiquidCauldronBlock.LEVEL));
        assertTrue(bottle.getMainHandItem().is(Items.GLASS_BOTTLE));
        // A glass bottle takes one portion, a bucket takes three and leaves the vanilla cauldron.
        var taker = holding(Items.GLASS_BOTTLE);
        use(taker);
        // A glass bottle takes one portion, from 3 down to 2, and becomes a milk bottle.
        assertEquals(2, level.getBlockState(pos).getValue(LiquidCauldronBlock.LEVEL));
        assertTrue(taker.getMainHandItem().is(BottledLiquids.MILK_BOTTLE));
        // An empty bucket needs three portions, so it fails at level 2.
        assertEquals(InteractionResult.FAIL, use(holding(Items.BUCKET)));
        level.setBlockAndUpdate(pos, milk.state(1));
        // At level 1, a full milk bucket would push the cauldron past 3 portions, so it is
        // refused.
        assertEquals(InteractionResult.FAIL, use(holding(Items.MILK_BUCKET)));
        level.setBlockAndUpdate(pos, milk.state(3));
        assertEquals(InteractionResult.SUCCESS, use(holding(Items.BUCKET)));
        assertTrue(level.getBlockState(pos).is(Blocks.CAULDRON));
        // Another liquid's container, or a bottle on a liquid with no bottle form, is refused.
        level.setBlockAndUpdate(pos, milk.state(1));
        // An oil bucket is refused by a milk cauldron.
        assertEquals(InteractionResult.FAIL, use(holding(Oil.BUCKET)));
        level.setBlockAndUpdate(pos, liquid("gasoline").state(3));
        // Gasoline has no bottle form, so a glass bottle fails even on a full cauldron.
        assertEquals(InteractionResult.FAIL, use(holding(Items.GLASS_BOTTLE)));
        // A processing container can take the gasoline, and the cauldron returns to vanilla.
        assertEquals(InteractionResult.SUCCESS, use(holding(ProcessingContainers.CONTAINER)));
        assertTrue(level.getBlockState(pos).is(Blocks.CAULDRON));
    }

    @Test
    void fullOilAndHeavyWaterCauldronsHandOutOneBulkItemBelow() {
        // A heavy water unit fills an empty cauldron; a full heavy water cauldron yields the unit once, from below only.
        level.setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
        var unit = holding(HeavyWaterUnit.ITEM);
        assertEquals(InteractionResult.SUCCESS, use(unit));
        // The unit is consumed and the cauldron becomes a heavy water cauldron.
        assertTrue(unit.getMainHandItem().isEmpty());
        var full = level.getBlockState(pos);
        assertTrue(full.is(liquid("heavy_water").block()));
        // The block exposes an inventory view of the cauldron through WorldlyContainerHolder.
        var container = ((WorldlyContainerHolder) full.getBlock()).getContainer(full, level, pos);
        // No slot is reachable from above, so nothing can be inserted from the top.
        assertEquals(0, container.getSlotsForFace(Direction.UP).length);
        assertTrue(container.canTakeItemThroughFace(0, new ItemStack(HeavyWaterUnit.ITEM), Direction.DOWN));
        var taken = container.removeItem(0, 1);
        // removeItem only hands over the unit. After setChanged the cauldron has reverted to
        // vanilla, so a second removal comes back empty.
        container.setChanged();
        assertTrue(taken.is(HeavyWaterUnit.ITEM));
        assertTrue(level.getBlockState(pos).is(Blocks.CAULDRON));
        assertTrue(container.removeItem(0, 1).isEmpty());
        // A full oil cauldron gives raw oil; partial ones and other liquids give nothing.
        assertSame(OilTransport.RAW, LiquidCauldrons.bulkOutput(liquid("oil").state(3)));
        assertEquals(null, LiquidCauldrons.bulkOutput(liquid("oil").state(2)));
        assertEquals(null, LiquidCauldrons.bulkOutput(liquid("milk").state(3)));
        // A moved empty cauldron landing in an oil source fills; in flowing oil it does not.
        assertEquals(liquid("oil").state(3), LiquidCauldrons.collectMovedSource(Blocks.CAULDRON.defaultBlockState(), Oil.STILL.defaultFluidState()));
        // Flowing oil leaves the cauldron empty.
        assertTrue(LiquidCauldrons.collectMovedSource(Blocks.CAULDRON.defaultBlockState(), Oil.FLOWING.getFlowing(7, false)).is(Blocks.CAULDRON));
        // A cauldron that already holds milk is left as it was.
        assertEquals(liquid("milk").state(1), LiquidCauldrons.collectMovedSource(liquid("milk").state(1), Oil.STILL.defaultFluidState()));
    }
}
