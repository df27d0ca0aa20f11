/*
 * A server-side self-test for raw rubber. install registers a tick handler that, on the 40th
 * server tick end, calls run, writes the result rows to raw-rubber-checks.txt and halts the
 * server. run checks item properties, two 2x2 recipes, pouring with a constructed ServerPlayer,
 * bucket pickup, a creative pour, furnace smelting, and then FluidTests through the same check.
 * Each check appends a PASS row or throws AssertionError, so the first failure ends the run with
 * only the earlier passes recorded.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public final class RawRubberChecks {
    private static void check(boolean ok, String name, List<String> rows) {
        if (!ok) throw new AssertionError(name);
        rows.add("PASS " + name);
    }

    public static void run(MinecraftServer server, List<String> rows) {
        ServerLevel w = server.overworld();
        Item raw = IndustrialResources.RAW_RUBBER;
        check(raw.getDefaultMaxStackSize() == 64, "raw rubber stacks to 64", rows);
        check(raw.getCraftingRemainder() == null, "raw rubber does not generate a free bucket", rows);
        check(IndustrialResources.RUBBER_BUCKET.getDefaultMaxStackSize() == 1, "filled bucket remains unstackable", rows);

        // Each recipe is looked up by id; orElseThrow fails the run if either is missing.
        for (String id : List.of("raw_rubber", "rubber_bucket")) {
            CraftingRecipe recipe = (CraftingRecipe) server.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(id))).orElseThrow().value();
            // Grid slots are row-major: raw_rubber gets a plank top-left, rubber_bucket gets raw
            // rubber and a bucket across the top row.
            List<ItemStack> inputs = id.equals("raw_rubber")
                    ? List.of(new ItemStack(IndustrialResources.RUBBER_PLANKS), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY)
                    : List.of(new ItemStack(raw), new ItemStack(Items.BUCKET), ItemStack.EMPTY, ItemStack.EMPTY);
            CraftingInput input = CraftingInput.of(2, 2, inputs);
            ItemStack result = recipe.assemble(input);
            check(recipe.matches(input, w) && result.is(id.equals("raw_rubber") ? raw : IndustrialResources.RUBBER_BUCKET) && result.getCount() == 1,
                    "native 2x2 recipe " + id, rows);
            if (id.equals("raw_rubber")) {
                // Moving the plank to the bottom-right slot must still match, so the recipe must
                // not depend on position.
                CraftingInput misplaced = CraftingInput.of(2, 2,
                        List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(IndustrialResources.RUBBER_PLANKS)));
                check(recipe.matches(misplaced, w), "single plank can occupy any crafting slot", rows);
            } else {
                // The plank-plus-bucket layout must be rejected.
                check(!recipe.matches(CraftingInput.of(2, 2,
                        List.of(new ItemStack(IndustrialResources.RUBBER_PLANKS), new ItemStack(Items.BUCKET), ItemStack.EMPTY, ItemStack.EMPTY)), w),
                        "old plank plus bucket shortcut no longer matches", rows);
            }
        }

        // Clears a 7x7x7 cube around (48, 200, 0), putting stone at y = 199 as a floor under p and
        // air everywhere else.
        BlockPos p = new BlockPos(48, 200, 0);
        for (BlockPos at : BlockPos.betweenClosed(p.offset(-3, -1, -3), p.offset(3, 5, 3))) {
            w.setBlockAndUpdate(at, at.getY() == 199 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        // A random UUID keeps the test player unique; it gets a game packet listener over an
        // unconnected serverbound Connection.
        ServerPlayer player = new ServerPlayer(server, w, new GameProfile(UUID.randomUUID(), "RawRubberTest"),
                ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player,
                new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));
        // Standing two blocks above p with pitch 90 looks straight down at the stone floor, so the
        // pour lands at p itself.
        player.snapTo(p.getX() + .5, p.getY() + 2, p.getZ() + .5, 0f, 90f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(raw, 64));
        InteractionResult result = raw.use(w, player, InteractionHand.MAIN_HAND);
        check(result instanceof InteractionResult.Success, "raw rubber right click succeeds", rows);
        // heldItemTransformedTo is the stack left in the hand after use.
        ItemStack remaining = ((InteractionResult.Success) result).heldItemTransformedTo();
        check(remaining != null && remaining.is(raw) && remaining.getCount() == 63, "survival pour consumes exactly one from a 64 stack", rows);
        check(w.getFluidState(p).is(PourableLiquids.RUBBER) && w.getFluidState(p).isSource(), "pour creates one real rubber source", rows);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        InteractionResult pickup = Items.BUCKET.use(w, player, InteractionHand.MAIN_HAND);
        InteractionResult.Success success = pickup instanceof InteractionResult.Success value ? value : null;
        check(success != null && success.heldItemTransformedTo() != null && success.heldItemTransformedTo().is(IndustrialResources.RUBBER_BUCKET),
                "native empty bucket collects poured rubber", rows);
        check(w.getFluidState(p).isEmpty(), "bucket pickup removes source", rows);

        // instabuild is the creative-style ability that should leave the 64-stack untouched; the
        // poured block is removed and the ability reset afterwards.
        player.getAbilities().instabuild = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(raw, 64));
        result = raw.use(w, player, InteractionHand.MAIN_HAND);
        check(result instanceof InteractionResult.Success value && value.heldItemTransformedTo().getCount() == 64 && w.getFluidState(p).isSource(),
                "creative pour preserves stack", rows);
        w.removeBlock(p, false);
        player.getAbilities().instabuild = false;

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(raw, 4));
        // Pitch -90 looks straight up, so nothing is hit; the use must PASS and keep all 4 items.
        player.setXRot(-90f);
        check(raw.use(w, player, InteractionHand.MAIN_HAND) == InteractionResult.PASS && player.getMainHandItem().getCount() == 4,
                "aiming at air consumes nothing", rows);

        for (Item item : List.of(raw, IndustrialResources.RUBBER_BUCKET)) {
            BlockPos furnacePos = p.offset(2, 0, 0);
            w.setBlockAndUpdate(furnacePos, Blocks.FURNACE.defaultBlockState());
            AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) w.getBlockEntity(furnacePos);
            furnace.setItem(0, new ItemStack(item, item == raw ? 3 : 1));
            furnace.setItem(1, new ItemStack(Items.COAL));
            // 610 ticks covers three 200-tick smelts, the vanilla default cook time, with one coal
            // as fuel.
            for (int tick = 0; tick < 610; tick++) AbstractFurnaceBlockEntity.serverTick(w, furnacePos, w.getBlockState(furnacePos), furnace);
            check(furnace.getItem(2).is(IndustrialResources.RUBBER) && furnace.getItem(2).getCount() == (item == raw ? 3 : 1),
                    "native furnace output " + item, rows);
            // Raw rubber must empty the input slot, while the rubber bucket must leave one empty
            // bucket behind in it.
            check(item == raw ? furnace.getItem(0).isEmpty() : furnace.getItem(0).is(Items.BUCKET) && furnace.getItem(0).getCount() == 1,
                    "correct furnace remainder " + item, rows);
            w.removeBlock(furnacePos, false);
        }

        FluidTests.run(server, (ok, name) -> check(ok, name, rows));
    }

    public static void install() {
        // A one-element array lets the lambda update the counter.
        final int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only the 40th tick does work; every other tick returns at once.
            if (++ticks[0] != 40) return;
            ArrayList<String> rows = new ArrayList<>();
            try {
                run(server, rows);
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
                e.printStackTrace();
            }
            // A write failure is rethrown, so halt is not reached in that case.
            try { Files.write(Path.of("raw-rubber-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
            server.halt(false);
        });
    }
}
