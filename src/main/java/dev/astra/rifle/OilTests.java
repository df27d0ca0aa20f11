/*
 * Runs in-world checks of the oil fluid and the oil reservoir feature against a live server
 * overworld, and reports each outcome to the caller's check callback as a pass flag plus a
 * message. run first builds a stone-floored air box and calls drain, bucket placement, fluid ticks
 * and bucket-return logic directly through vanilla APIs. It then loads the oil_reservoir feature
 * from the registry and places it into rebuilt stone cubes with fixed random seeds. Each step
 * reads the world state the previous step left behind, so the order of the steps matters.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class OilTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        BlockPos floor = new BlockPos(112, 220, 112);
        // The box spans x and z ±5 and y 219 to 223. Only the bottom layer at y 219 becomes stone,
        // so oil placed at y 220 rests on a floor with air on every side and has room to spread.
        for (BlockPos position : BlockPos.betweenClosed(floor.offset(-5, -1, -5), floor.offset(5, 3, 5))) {
            level.setBlockAndUpdate(position, position.getY() == floor.getY() - 1 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(floor, Oil.BLOCK.defaultBlockState());
        // Passes null as the player. The check then reads both the returned stack and whether the
        // source cell became air.
        ItemStack drained = Oil.BLOCK.pickupBlock(null, level, floor, level.getBlockState(floor));
        check.accept(drained.is(Oil.BUCKET) && level.getBlockState(floor).isAir(), "oil source native drain returns oil bucket and removes source");
        // Refills the cell that the drain just emptied. The check needs both the emptyContents
        // result and the fluid there being still oil.
        check.accept(Oil.BUCKET.emptyContents(null, level, floor, null) && level.getFluidState(floor).is(Oil.STILL), "native oil bucket place creates source");
        // Calls tick directly instead of waiting for a scheduled tick, so the east neighbour is
        // expected to hold flowing oil right after this single call.
        Oil.STILL.tick(level, floor, level.getBlockState(floor), level.getFluidState(floor));
        check.accept(level.getFluidState(floor.east()).is(Oil.FLOWING), "oil source native scheduled tick flows sideways");
        BlockState flow = level.getBlockState(floor.east());
        // The flowing state is read before the pickup attempt, and a flowing cell must yield an
        // empty stack.
        check.accept(Oil.BLOCK.pickupBlock(null, level, floor.east(), flow).isEmpty(), "flowing oil cannot be collected as a new source");
        // tap is three blocks south of floor. Sources go west and east of it and flowing oil of
        // amount 4 (not falling) goes in the middle, which is the two-source setup that would
        // refill a water-like fluid.
        BlockPos tap = floor.offset(0, 0, 3);
        level.setBlockAndUpdate(tap.west(), Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(tap.east(), Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(tap, Oil.FLOWING.getFlowing(4, false).createLegacyBlock());
        Oil.FLOWING.tick(level, tap, level.getBlockState(tap), level.getFluidState(tap));
        check.accept(!level.getFluidState(tap).isSource(), "oil never converts two neighboring sources into infinite source");
        // The same bucket stack is checked twice: first with instabuild at its default, then after
        // instabuild is set to true, and each time a different result item is expected.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "OilTest"), ClientInformation.createDefault());
        ItemStack bucket = new ItemStack(Oil.BUCKET);
        check.accept(BucketItem.getEmptySuccessItem(bucket, player).is(Items.BUCKET), "survival oil bucket uses vanilla empty bucket return");
        player.getAbilities().instabuild = true;
        check.accept(BucketItem.getEmptySuccessItem(bucket, player).is(Oil.BUCKET), "creative oil bucket preserves full bucket via vanilla behavior");
        // lookupOrThrow and getOrThrow throw when the registry or key is absent, so a missing
        // feature aborts run instead of failing one check.
        Feature feature = level.registryAccess().lookupOrThrow(Registries.FEATURE).getOrThrow(ResourceKey.create(Registries.FEATURE, AstraRifle.id("oil_reservoir"))).value();
        check.accept(feature instanceof OilReservoirFeature, "oil configured feature loaded from datapack");
        // The deposit sits at y -20, and every reservoir attempt first fills an 11x7x11 stone cube
        // (y -23 to -17) around it.
        BlockPos deposit = new BlockPos(112, -20, 112);
        for (BlockPos position : BlockPos.betweenClosed(deposit.offset(-5, -3, -5), deposit.offset(5, 3, 5))) {
            level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
        }
        // Seed 4 makes the placement repeatable. The count region is x and z ±4 and y ±2, i.e.
        // 9x5x9 = 405 cells, and inclusive bounds of 26 to 58 sources are accepted.
        boolean placed = feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(4L), deposit);
        int total = 0;
        for (BlockPos position : BlockPos.betweenClosed(deposit.offset(-4, -2, -4), deposit.offset(4, 2, 4))) {
            if (level.getFluidState(position).is(Oil.STILL)) total++;
        }
        check.accept(placed && total >= 26 && total <= 58, "native sealed oil reservoir generates a bounded 26-58 bucket deposit");
        // above(2) and below(2) are the top and bottom layers of the counted region, and both must
        // still be stone after placement.
        check.accept(level.getBlockState(deposit.above(2)).is(Blocks.STONE) && level.getBlockState(deposit.below(2)).is(Blocks.STONE), "oil reservoir retains stone roof and floor");
        // deposit.above(100) is y 80, so the feature is expected to return false there.
        check.accept(!feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(2L), deposit.above(100)), "oil feature rejects surface height");
        // Refilling the cube wipes the reservoir from the previous placement before the ore-shell
        // run reuses the same position and seed.
        for (BlockPos position : BlockPos.betweenClosed(deposit.offset(-5, -3, -5), deposit.offset(5, 3, 5))) {
            level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
        }
        level.setBlockAndUpdate(deposit.above(2), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(deposit.below(2), IndustrialResources.LEAD.deepOre().defaultBlockState());
        // Uses seed 4 again, so the volume bounds checked next match the all-stone run.
        boolean naturalShell = feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(4L), deposit);
        int naturalTotal = 0;
        for (BlockPos position : BlockPos.betweenClosed(deposit.offset(-4, -2, -4), deposit.offset(4, 2, 4))) {
            if (level.getFluidState(position).is(Oil.STILL)) naturalTotal++;
        }
        check.accept(naturalShell && naturalTotal >= 26 && naturalTotal <= 58, "oil reservoir accepts natural ore shell with unchanged 26-58 source volume");
        check.accept(level.getBlockState(deposit.above(2)).is(Blocks.IRON_ORE) && level.getBlockState(deposit.below(2)).is(IndustrialResources.LEAD.deepOre()), "oil generation preserves original vanilla and mod ores in roof/floor shell");
        for (BlockPos position : BlockPos.betweenClosed(deposit.offset(-5, -3, -5), deposit.offset(5, 3, 5))) {
            level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
        }
        // The next three checks replace only the block at above(2) and do not rebuild the cube
        // between them, because each placement is expected to be refused.
        level.setBlockAndUpdate(deposit.above(2), Blocks.CHEST.defaultBlockState());
        check.accept(!feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(4L), deposit), "oil reservoir still refuses constructed chest shell");
        level.setBlockAndUpdate(deposit.above(2), Blocks.WATER.defaultBlockState());
        check.accept(!feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(4L), deposit), "oil reservoir still refuses liquid shell");
        level.setBlockAndUpdate(deposit.above(2), Blocks.AIR.defaultBlockState());
        check.accept(!feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(4L), deposit), "oil reservoir refuses breached rock shell");
    }
}
