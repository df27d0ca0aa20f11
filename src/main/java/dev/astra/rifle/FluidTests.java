/*
 * Runs in-world checks on milk and liquid rubber fluids, reporting each result through check as a
 * pass flag and a description. It overwrites a fixed area of the overworld and creates a fake
 * player with a packet listener. With that player it tests the milk bucket's drinking versus
 * sneaking pour and the bucket returned in survival versus creative. Then, for each fluid, it
 * tests placement, spreading, pickup, no source duplication and lava reactions, comparing them
 * with real water. Steps share world state, so their order matters.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTests {
    /**
     * Blocks are overwritten and never restored, so this must run only in a world where that area
     * may be changed.
     */
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel w = server.overworld();
        BlockPos origin = new BlockPos(160, 220, 160);
        // Clears the box x 153..186, y 219..225, z 153..167: stone on the bottom layer at y 219
        // and air above it.
        for (BlockPos b : BlockPos.betweenClosed(origin.offset(-7, -1, -7), origin.offset(26, 5, 7)))
            w.setBlockAndUpdate(b, b.getY() == origin.getY() - 1 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        // Gives the fake player a server packet listener, so server code that sends packets to
        // this player has a connection to use.
        ServerPlayer player = new ServerPlayer(server, w, new GameProfile(UUID.randomUUID(), "MilkFluidTest"), ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player,
            new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));
        // Stands two blocks above the origin with pitch 90, looking straight down, so bucket use
        // aims at the stone floor and targets the origin block.
        player.snapTo(origin.getX() + 0.5, origin.getY() + 2, origin.getZ() + 0.5, 0, 90);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        InteractionResult drink = Items.MILK_BUCKET.use(w, player, InteractionHand.MAIN_HAND);
        // A plain right click must start drinking: the action is consumed, the item is in use and
        // nothing is placed at the origin.
        check.accept(drink.consumesAction() && player.isUsingItem() && w.getBlockState(origin).isAir(), "milk normal right click retains vanilla drinking and does not place fluid");
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        // Completes the drink directly instead of waiting out the use duration, then checks that
        // the poison added just before was cleared.
        Items.MILK_BUCKET.finishUsingItem(player.getItemInHand(InteractionHand.MAIN_HAND), w, player);
        check.accept(!player.hasEffect(MobEffects.POISON), "vanilla milk still clears status effects after drinking");
        // Ends item use so the sneaking test starts from an idle player.
        player.stopUsingItem();

        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        InteractionResult pour = Items.MILK_BUCKET.use(w, player, InteractionHand.MAIN_HAND);
        check.accept(pour.consumesAction() && w.getFluidState(origin).is(PourableLiquids.MILK) && !player.isUsingItem(), "sneaking vanilla milk bucket pours milk instead of starting drink");
        // In survival, the success result must carry an empty bucket as the transformed held item.
        check.accept(pour instanceof InteractionResult.Success success && success.heldItemTransformedTo() != null
            && success.heldItemTransformedTo().is(Items.BUCKET), "survival poured milk actually returns empty bucket in action result");
        // Removes the poured milk so the creative pour has an empty origin to fill.
        w.setBlockAndUpdate(origin, Blocks.AIR.defaultBlockState());

        player.getAbilities().instabuild = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        InteractionResult creativePour = Items.MILK_BUCKET.use(w, player, InteractionHand.MAIN_HAND);
        check.accept(creativePour instanceof InteractionResult.Success creativeSuccess
            && creativeSuccess.heldItemTransformedTo() != null && creativeSuccess.heldItemTransformedTo().is(Items.MILK_BUCKET)
            && w.getFluidState(origin).is(PourableLiquids.MILK), "creative milk pour actually retains milk bucket and places source");
        // Resets creative building, so later steps do not run with creative abilities.
        player.getAbilities().instabuild = false;

        // The index picks each fluid's name, block, bucket and test spot: milk at origin x+6 and
        // rubber at x+16, 10 blocks apart, so their flows stay separate.
        int index = 0;
        for (net.minecraft.world.level.material.FlowingFluid fluid : new net.minecraft.world.level.material.FlowingFluid[]{
            PourableLiquids.MILK, PourableLiquids.RUBBER}) {
            String name = index == 0 ? "milk" : "liquid rubber";
            LiquidBlock block = index == 0 ? PourableLiquids.MILK_BLOCK : PourableLiquids.RUBBER_BLOCK;
            Item bucket = index == 0 ? Items.MILK_BUCKET : IndustrialResources.RUBBER_BUCKET;
            BlockPos p = origin.offset(6 + index * 10, 0, 0); index++;
            // Both the still and the flowing fluid must carry the water tag, which the checks
            // below rely on to reuse water's lava reactions.
            check.accept(fluid.is(FluidTags.WATER) && fluid.getFlowing().is(FluidTags.WATER), name + " still/flowing fluid tags use vanilla lava interaction");
            // Milk is placed through PourableLiquids.placeMilk; rubber goes through its BucketItem
            // with a null player.
            boolean placed = fluid == PourableLiquids.MILK ? PourableLiquids.placeMilk(w, p) : ((BucketItem)bucket).emptyContents(null, w, p, null);
            check.accept(placed && w.getFluidState(p).is(fluid), name + " native bucket placement creates correct source");

            // One manual tick of the source must turn the east neighbour into the fluid's flowing
            // state; the log records all neighbours to help diagnose a failure.
            fluid.tick(w, p, w.getBlockState(p), w.getFluidState(p));
            AstraRifle.LOG.info("FluidTests {} source={} floor={} east={} north={} south={} west={}", name, w.getBlockState(p),
                w.getBlockState(p.below()), w.getBlockState(p.east()), w.getBlockState(p.north()), w.getBlockState(p.south()), w.getBlockState(p.west()));
            check.accept(w.getFluidState(p.east()).is(fluid.getFlowing()), name + " scheduled fluid tick spreads native flowing state");

            // Runs before the source is drained: picking up the flowing block must give an empty
            // stack, while the source must give its bucket and leave air.
            check.accept(w.getBlockState(p.east()).is(block) && block.pickupBlock(null, w, p.east(), w.getBlockState(p.east())).isEmpty(), name + " flowing liquid cannot be collected as an extra source");
            check.accept(w.getBlockState(p).is(block) && block.pickupBlock(null, w, p, w.getBlockState(p)).is(bucket) && w.getBlockState(p).isAir(), name + " source drain returns original production bucket");

            // Flowing liquid between two sources must not become a new source.
            BlockPos middle = p.offset(0, 0, 3);
            w.setBlockAndUpdate(middle.west(), block.defaultBlockState());
            w.setBlockAndUpdate(middle.east(), block.defaultBlockState());
            // A level-4 flowing block between two sources gets one tick of its own; it must stay
            // non-source, so the fluid cannot be multiplied by forming new sources.
            w.setBlockAndUpdate(middle, ((FlowingFluid)fluid.getFlowing()).getFlowing(4, false).createLegacyBlock());
            ((FlowingFluid)fluid.getFlowing()).tick(w, middle, w.getBlockState(middle), w.getFluidState(middle));
            check.accept(!w.getFluidState(middle).isSource(), name + " two adjacent sources do not duplicate milk/rubber");

            // water/lava/flowing-lava intersections reuse the game's real transformation rules
            BlockPos lava = p.above(3);
            // Placing the liquid next to source lava must turn the lava into obsidian, and next to
            // flowing lava into cobblestone; setBlockAndUpdate sends the neighbour updates that
            // trigger these reactions.
            w.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
            w.setBlockAndUpdate(lava.east(), block.defaultBlockState());
            check.accept(w.getBlockState(lava).is(Blocks.OBSIDIAN), name + " contacts source lava and makes vanilla obsidian");
            lava = lava.offset(0, 0, 2);
            w.setBlockAndUpdate(lava, Fluids.FLOWING_LAVA.getFlowing(4, false).createLegacyBlock());
            w.setBlockAndUpdate(lava.east(), block.defaultBlockState());
            check.accept(w.getBlockState(lava).is(Blocks.COBBLESTONE), name + " contacts flowing lava and makes vanilla cobblestone");

            // A lava tick above the liquid must give the same result as lava above
            // native water.
            lava = p.above(5);
            w.setBlockAndUpdate(lava.below(), block.defaultBlockState());
            w.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
            Fluids.LAVA.tick(w, lava, w.getBlockState(lava), w.getFluidState(lava));
            // Control setup: real water under lava, 10 blocks further along z, gets the same
            // single lava tick. The custom and control top blocks must match, and both lower
            // blocks must be stone; the log prints both sides, the washed-away tag and
            // replaceability for diagnosis.
            BlockPos reference = lava.offset(0, 0, 10);
            w.setBlockAndUpdate(reference.below(), Blocks.WATER.defaultBlockState());
            w.setBlockAndUpdate(reference, Blocks.LAVA.defaultBlockState());
            Fluids.LAVA.tick(w, reference, w.getBlockState(reference), w.getFluidState(reference));
            AstraRifle.LOG.info("COOLING ACTUAL {} custom top={} bottom={} native top={} bottom={} washed={} replaceable={}",
                name,
                w.getBlockState(lava), w.getBlockState(lava.below()),
                w.getBlockState(reference), w.getBlockState(reference.below()),
                w.getBlockState(lava.below()).is(BlockTags.WASHED_AWAY_BY_FLUIDS),
                fluid.defaultFluidState().canBeReplacedWith(w, lava.below(), Fluids.LAVA, Direction.DOWN));
            check.accept(w.getBlockState(lava).equals(w.getBlockState(reference))
                    && w.getBlockState(lava.below()).is(Blocks.STONE)
                    && w.getBlockState(reference.below()).is(Blocks.STONE),
                name + " lava-above-source cooling matches native 26.3 water control");

            // Liquid placed directly above source lava must turn it into obsidian.
            BlockPos falling = p.offset(2, 3, 0);
            // Lava sits one block below the liquid at p offset (2, 2, 0), and placing the liquid
            // on top must turn it into obsidian.
            w.setBlockAndUpdate(falling.below(), Blocks.LAVA.defaultBlockState());
            w.setBlockAndUpdate(falling, block.defaultBlockState());
            check.accept(w.getBlockState(falling.below()).is(Blocks.OBSIDIAN), name + " liquid above source lava makes vanilla obsidian");
        }
        // Once both fluids pass, the rubber bucket must be a real BucketItem whose crafting
        // remainder is an empty bucket.
        check.accept(IndustrialResources.RUBBER_BUCKET instanceof BucketItem, "existing recipe rubber bucket is a real placeable bucket");
        check.accept(IndustrialResources.RUBBER_BUCKET.getCraftingRemainder().is(Items.BUCKET), "rubber production bucket preserves empty-container recipe remainder");
    }
}
