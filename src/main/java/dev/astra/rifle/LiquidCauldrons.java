/*
 * Registers cauldron blocks for six modded liquids and wires their item interactions into both the
 * vanilla cauldron dispatchers and each new cauldron's own dispatcher. LIQUIDS, and with it every
 * block, is created when the class first loads; initialize must run afterwards to fill the
 * dispatchers. A liquid cauldron holds up to three portions: a full container moves three, a
 * bottle moves one, and oil and heavy water also take a bulk item that fills an empty cauldron in
 * one step. pour, take and pourBulk share the allowed check, and pour and take pass the item swap,
 * stats, block change, sound and game event to exchange.
 */
package dev.astra.rifle;

import dev.astra.rifle.mixin.CauldronDispatcherInvoker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;

public final class LiquidCauldrons {
    /**
     * interactions is the same dispatcher object that was handed to the block, so entries added to
     * it later in initialize are the ones that block uses.
     */
    public record Liquid(String id, Item fullContainer, Item emptyContainer, Item bottle, LiquidCauldronBlock block,
                         CauldronInteraction.Dispatcher interactions) {
        public BlockState state(int portions) {
            // portions goes straight into LEVEL, so callers keep it between 1 and 3; an empty
            // cauldron is the vanilla Blocks.CAULDRON, never level 0 of these blocks.
            return block.defaultBlockState().setValue(LiquidCauldronBlock.LEVEL, portions);
        }
    }

    /**
     * Gasoline and diesel have no bottle and share ProcessingContainers.CONTAINER as their empty
     * container, so they can be moved only three portions at a time.
     */
    public static final List<Liquid> LIQUIDS = List.of(
            register("milk", Items.MILK_BUCKET, Items.BUCKET, BottledLiquids.MILK_BOTTLE),
            register("oil", Oil.BUCKET, Items.BUCKET, BottledLiquids.OIL_BOTTLE),
            register("liquid_rubber", IndustrialResources.RUBBER_BUCKET, Items.BUCKET, BottledLiquids.RUBBER_BOTTLE),
            register("heavy_water", ThermonuclearTechnology.HEAVY_WATER_BUCKET, Items.BUCKET, BottledLiquids.HEAVY_WATER_BOTTLE),
            register("gasoline", Oil.PROCESSED, ProcessingContainers.CONTAINER, null),
            register("diesel", PetroleumProducts.DIESEL_UNIT, ProcessingContainers.CONTAINER, null));
    /**
     * Returning FAIL ends the interaction, so a rejected item does nothing to the cauldron.
     */
    private static final CauldronInteraction REJECT = (state, level, pos, player, hand, stack) -> InteractionResult.FAIL;

    private LiquidCauldrons() {
    }

    private static Liquid register(String id, Item full, Item empty, Item bottle) {
        var interactions = new CauldronInteraction.Dispatcher();
        Identifier blockId = AstraRifle.id(id + "_cauldron");
        // The block copies every property of the vanilla cauldron, and the registry id is the
        // liquid id plus _cauldron, such as oil_cauldron.
        LiquidCauldronBlock block = Registry.register(BuiltInRegistries.BLOCK, blockId, new LiquidCauldronBlock(
                BlockBehaviour.Properties.ofFullCopy(Blocks.CAULDRON).setId(ResourceKey.create(Registries.BLOCK, blockId)),
                interactions));
        return new Liquid(id, full, empty, bottle, block, interactions);
    }

    private static void put(CauldronInteraction.Dispatcher dispatcher, Item item, CauldronInteraction interaction) {
        ((CauldronDispatcherInvoker) dispatcher).yueyue$put(item, interaction);
    }

    public static void initialize() {
        // HeavyWaterUnit is set up first because bulkOutput, called below, returns
        // HeavyWaterUnit.ITEM for heavy water.
        HeavyWaterUnit.initialize();
        var filled = new ArrayList<Item>();
        // filled collects every container that already holds a liquid, vanilla ones and each
        // modded full container and bottle, so each liquid cauldron can refuse all of them in one
        // pass.
        filled.addAll(List.of(Items.WATER_BUCKET, Items.LAVA_BUCKET, Items.POWDER_SNOW_BUCKET, Items.POTION));
        for (var liquid : LIQUIDS) {
            filled.add(liquid.fullContainer());
            if (liquid.bottle() != null)
                filled.add(liquid.bottle());
            CauldronInteraction pourFull = (state, level, pos, player, hand, stack) -> pour(liquid, 3, state, level, pos, player, hand, stack);
            // An empty vanilla cauldron becomes this liquid's cauldron at level 3 when given the
            // full container, and at level 1 when given a bottle below.
            put(CauldronInteractions.EMPTY, liquid.fullContainer(), pourFull);
            for (var vanilla : List.of(CauldronInteractions.WATER, CauldronInteractions.LAVA, CauldronInteractions.POWDER_SNOW)) {
                // Vanilla water, lava and powder snow cauldrons refuse these containers, so the
                // liquids never mix with vanilla contents.
                put(vanilla, liquid.fullContainer(), REJECT);
                if (liquid.bottle() != null)
                    put(vanilla, liquid.bottle(), REJECT);
            }
            if (liquid.bottle() != null)
                put(CauldronInteractions.EMPTY, liquid.bottle(),
                        (state, level, pos, player, hand, stack) -> pour(liquid, 1, state, level, pos, player, hand, stack));
        }
        for (var liquid : LIQUIDS) {
            CauldronInteraction.Dispatcher dispatcher = liquid.interactions();
            // Blanket refusals go in first; the handlers put afterwards for the same items replace
            // them, leaving only this liquid's own containers and the empty ones it fills working.
            for (Item item : filled) put(dispatcher, item, REJECT);
            // Both alloy and plain processing containers are refused here; the plain one is then
            // reopened by the take handler for gasoline and diesel, whose empty container it is.
            for (Item item : List.of(Items.BUCKET, Items.GLASS_BOTTLE, ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER))
                put(dispatcher, item, REJECT);
            put(dispatcher, liquid.fullContainer(), (state, level, pos, player, hand, stack) ->
                    pour(liquid, 3, state, level, pos, player, hand, stack));
            put(dispatcher, liquid.emptyContainer(), (state, level, pos, player, hand, stack) ->
                    take(liquid, 3, state, level, pos, player, hand, stack));
            if (liquid.bottle() != null) {
                put(dispatcher, liquid.bottle(), (state, level, pos, player, hand, stack) ->
                        pour(liquid, 1, state, level, pos, player, hand, stack));
                // A glass bottle takes one portion only for liquids that have a bottle; for
                // gasoline and diesel it stays refused.
                put(dispatcher, Items.GLASS_BOTTLE, (state, level, pos, player, hand, stack) ->
                        take(liquid, 1, state, level, pos, player, hand, stack));
            }
            // bulkOutput is given a full cauldron of this liquid only to find out whether the
            // liquid has a bulk item; it returns one for oil and heavy water and null for the
            // others.
            Item bulk = bulkOutput(liquid.state(3));
            if (bulk != null) {
                CauldronInteraction pourBulk = (state, level, pos, player, hand, stack) -> pourBulk(liquid, state, level, pos, player, hand, stack);
                // An empty vanilla cauldron accepts the bulk item, every liquid cauldron refuses
                // it first, and the liquid's own dispatcher then gets pourBulk, which also fails
                // there because pourBulk needs an empty vanilla cauldron.
                put(CauldronInteractions.EMPTY, bulk, pourBulk);
                for (var other : LIQUIDS)
                    put(other.interactions(), bulk, REJECT);
                put(dispatcher, bulk, pourBulk);
                for (var vanilla : List.of(CauldronInteractions.WATER, CauldronInteractions.LAVA, CauldronInteractions.POWDER_SNOW))
                    put(vanilla, bulk, REJECT);
            }
        }
    }

    public static Item bulkOutput(BlockState state) {
        for (var liquid : LIQUIDS) {
            // A match needs both this liquid's block and level 3; for example an oil cauldron at
            // level 2 ends with null.
            if (!state.is(liquid.block()) || state.getValue(LiquidCauldronBlock.LEVEL) != 3) continue;
            if (liquid.id().equals("oil")) return OilTransport.RAW;
            if (liquid.id().equals("heavy_water")) return HeavyWaterUnit.ITEM;
        }
        return null;
    }

    public static BlockState collectMovedSource(BlockState moved, FluidState destination) {
        // Flowing fluid never fills anything; only a source block of oil or heavy water does.
        if (!destination.isSource()) return moved;
        String id = destination.is(Oil.STILL) ? "oil"
                : destination.is(ThermonuclearTechnology.HEAVY_WATER) ? "heavy_water" : null;
        if (id == null) return moved;
        for (var liquid : LIQUIDS) {
            if (!liquid.id().equals(id)) continue;
            // An empty vanilla cauldron or a partly filled cauldron of the same liquid becomes
            // full; a full one or any other block comes back unchanged. For example a heavy water
            // cauldron at level 1 moved into a heavy water source becomes level 3.
            if (moved.is(Blocks.CAULDRON) || (moved.is(liquid.block()) && moved.getValue(LiquidCauldronBlock.LEVEL) < 3))
                return liquid.state(3);
        }
        return moved;
    }

    private static InteractionResult pourBulk(Liquid liquid, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack) {
        // The bulk item is only poured into an empty vanilla cauldron, and unlike exchange it
        // gives no empty container back.
        if (!allowed(level, pos, player, stack) || !state.is(Blocks.CAULDRON)) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            Item used = stack.getItem();
            // The item is captured before shrinking so the use stat still names it when the stack
            // runs out.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            player.awardStat(Stats.FILL_CAULDRON);
            player.awardStat(Stats.ITEM_USED.get(used));
            level.setBlockAndUpdate(pos, liquid.state(3));
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1F, 1F);
            level.gameEvent(player, GameEvent.FLUID_PLACE, pos);
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean allowed(Level level, BlockPos pos, Player player, ItemStack stack) {
        // The check is made against the cauldron's top face, and spectators are always refused.
        return !player.isSpectator() && level.mayInteract(player, pos) && player.mayUseItemAt(pos, Direction.UP, stack);
    }

    private static InteractionResult pour(Liquid liquid, int portions, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack) {
        if (!allowed(level, pos, player, stack)) return InteractionResult.FAIL;
        // An empty vanilla cauldron counts as 0 and this liquid's block as its level; any other
        // block counts as 3, so pouring into it fails below.
        int current = state.is(Blocks.CAULDRON) ? 0 : state.is(liquid.block()) ? state.getValue(LiquidCauldronBlock.LEVEL) : 3;
        // Example: a bottle into level 2 gives 3 and succeeds, while a full container into level 1
        // gives 4 and fails.
        if (current + portions > 3) return InteractionResult.FAIL;
        // Only the server changes the world; the client still reports SUCCESS so the hand swings.
        if (!level.isClientSide()) exchange(level, pos, player, hand, stack,
                portions == 1 ? Items.GLASS_BOTTLE : liquid.emptyContainer(), liquid.state(current + portions),
                portions == 1 ? SoundEvents.BOTTLE_EMPTY : SoundEvents.BUCKET_EMPTY, true);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult take(Liquid liquid, int portions, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack) {
        // Taking works only from this liquid's own block, never from an empty or a vanilla
        // cauldron.
        if (!allowed(level, pos, player, stack) || !state.is(liquid.block())) return InteractionResult.FAIL;
        int current = state.getValue(LiquidCauldronBlock.LEVEL);
        // Example: a bucket needs 3, so level 2 fails; a bottle from level 2 leaves level 1.
        if (current < portions) return InteractionResult.FAIL;
        if (!level.isClientSide()) exchange(level, pos, player, hand, stack,
                portions == 1 ? liquid.bottle() : liquid.fullContainer(),
                current == portions ? Blocks.CAULDRON.defaultBlockState() : liquid.state(current - portions),
                portions == 1 ? SoundEvents.BOTTLE_FILL : SoundEvents.BUCKET_FILL, false);
        return InteractionResult.SUCCESS;
    }

    private static void exchange(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack, Item result,
                                 BlockState next, SoundEvent sound, boolean filling) {
        // The held item is read before the swap, because the hand may hold the result afterwards
        // and the use stat must name the item used.
        Item used = stack.getItem();
        // ItemUtils.createFilledResult decides what the hand holds afterwards from the used stack,
        // the player and the result item.
        player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(result)));
        player.awardStat(filling ? Stats.FILL_CAULDRON : Stats.USE_CAULDRON);
        player.awardStat(Stats.ITEM_USED.get(used));
        level.setBlockAndUpdate(pos, next);
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1F, 1F);
        // filling picks both the stat and the game event: filling the cauldron means FLUID_PLACE,
        // taking from it means FLUID_PICKUP.
        level.gameEvent(player, filling ? GameEvent.FLUID_PLACE : GameEvent.FLUID_PICKUP, pos);
    }
}
