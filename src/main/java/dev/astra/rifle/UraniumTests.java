/*
 * Checks uranium ore on a running server and reports each result to check as a pass flag plus a
 * description. run tests the ore's tool tags and its drops with a plain, silk-touch and Fortune
 * III diamond pickaxe. It then tests the deep_uranium feature: its type and vein size, that it
 * places ore into a rebuilt deepslate box, that no ore lands above -54 or below the world bottom,
 * and that it refuses an origin above -54. run overwrites blocks in x and z 75..85 of the
 * overworld. installNatural scans already generated chunks once, writes the report to a file and
 * the log, and then halts the server.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class UraniumTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel w = server.overworld();
        BlockState state = Uranium.ORE.defaultBlockState();
        var pos = new BlockPos(80, 200, 80);
        check.accept(state.is(BlockTags.MINEABLE_WITH_PICKAXE) && state.is(BlockTags.NEEDS_DIAMOND_TOOL),
                "uranium needs diamond-tier pickaxe");
        var pick = new ItemStack(Items.DIAMOND_PICKAXE);
        var silk = pick.copy(); silk.enchant(w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        var fortune = pick.copy(); fortune.enchant(w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), 3);
        // Null entity and block entity arguments mean drops are computed with the tool alone.
        var normalDrops = Block.getDrops(state, w, pos, null, null, pick);
        var silkDrops = Block.getDrops(state, w, pos, null, null, silk);
        check.accept(normalDrops.size() == 1 && normalDrops.getFirst().is(Uranium.RAW) && normalDrops.getFirst().getCount() == 1, "uranium normal tool drops one raw mineral");
        check.accept(silkDrops.size() == 1 && silkDrops.getFirst().is(Uranium.ORE_ITEM), "uranium silk touch preserves ore");
        int amount = 0;
        // Over 64 breaks, a total above 64 shows Fortune added extra items, and at most 256 allows
        // an average of four per break.
        for (int i = 0; i < 64; i++) amount += Block.getDrops(state, w, pos, null, null, fortune).stream().mapToInt(ItemStack::getCount).sum();
        check.accept(amount > 64 && amount <= 256, "native uranium fortune III boosts raw mineral drops");
        Feature configured = w.registryAccess().lookupOrThrow(Registries.FEATURE).getOrThrow(ResourceKey.create(Registries.FEATURE, AstraRifle.id("deep_uranium"))).value();
        // config is null when the feature is of another type, so the check on the next line
        // reports a failure.
        var config = (Object) configured instanceof DeepUraniumFeature d ? d : null;
        check.accept(config != null && config.size() == 4, "datapack uranium feature registered with four-block vein cap");
        boolean highClean = true, bottomClean = true, generated = false;
        for (int k = 0; k < 24; k++) {
            // The first 12 seeds place at the -54 ceiling and the last 12 at the world bottom.
            BlockPos origin = new BlockPos(80, k < 12 ? -54 : -64, 80);
            // Refilled on each pass so ore from an earlier seed is not counted again and the
            // feature has deepslate to replace; flag 2 updates clients without neighbor updates.
            for (BlockPos p : BlockPos.betweenClosed(75, -64, 75, 85, -48, 85)) w.setBlock(p, Blocks.DEEPSLATE.defaultBlockState(), 2);
            generated |= configured.place(w, w.getChunkSource().getGenerator(), RandomSource.create(k), origin);
            // The layer from -53 to -48 must stay free of ore for every seed.
            for (BlockPos p : BlockPos.betweenClosed(75, -53, 75, 85, -48, 85)) highClean &= !w.getBlockState(p).is(Uranium.ORE);
            bottomClean &= !w.getBlockState(new BlockPos(80, -65, 80)).is(Uranium.ORE);
        }
        check.accept(generated, "native uranium feature actually replaces deepslate");
        check.accept(highClean && bottomClean, "every vein block respects Y<=-54 and world bottom across 24 boundary seeds");
        // Seed 7 with an origin one block above the limit must make place return false.
        check.accept(!configured.place(w, w.getChunkSource().getGenerator(), RandomSource.create(7L), new BlockPos(80, -53, 80)), "uranium feature refuses an origin above -54");
    }

    public static void installNatural() {
        // One-element array so the lambda can change the counter.
        int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only the 20th tick runs the scan; every other tick returns at once.
            if (++ticks[0] != 20) return;
            List<String> report = new ArrayList<>();
            boolean ok = true;
            try {
                ServerLevel w = server.overworld();
                int ores = 0, chunks = 0;
                boolean bounded = true;
                // Chunks 10..14 on each axis cover block coordinates 160..239, so 25 chunks are
                // scanned.
                for (int cx = 10; cx < 15; cx++) for (int cz = 10; cz < 15; cz++) {
                    LevelChunk chunk = w.getChunk(cx, cz);
                    chunks++;
                    // Scanning up to 0 lets any ore above -54 turn bounded false.
                    for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y <= 0; y++) {
                        if (chunk.getBlockState(new BlockPos(cx * 16 + x, y, cz * 16 + z)).is(Uranium.ORE)) {
                            ores++;
                            bounded &= y <= -54;
                        }
                    }
                }
                ok = ores > 0 && bounded;
                report.add((ok ? "PASS " : "FAIL ") + "natural overworld uranium: chunks=" + chunks + ", ores=" + ores + ", all below or at -54=" + bounded);
                report.add("INFO seed=" + w.getSeed() + "; scan Y=-64..0; chunk coordinates 10..14 on each axis");
            } catch (Throwable e) {
                ok = false; report.add("ERROR " + e); AstraRifle.LOG.error("natural uranium generation test", e);
            }
            report.add("RESULT: " + (ok ? "PASS" : "FAIL"));
            // A failed write is rethrown, so the log lines and halt after it do not run on that
            // tick.
            try { Files.write(Path.of("sample-worldgen-test.txt"), report); } catch (Exception e) { throw new RuntimeException(e); }
            for (String line : report) AstraRifle.LOG.info("WORLDGENTEST {}", line);
            // Stops the server without waiting for shutdown to complete.
            server.halt(false);
        });
    }
}
