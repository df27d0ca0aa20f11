/*
 * Builds a 40x50x40 cube of oil source blocks with one pipe inside it, then checks at fixed tick
 * counts that the pipe extracts oil. start must run first, because it force-loads the covering
 * chunks and places the blocks. tick is called with a running tick count; it reads the pipe's
 * block entity and reports each check through the callback. At tick 600 it also releases the
 * forced chunks.
 */
package dev.astra.rifle;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class LargeOilPumpTests {
    private static final BlockPos MIN = new BlockPos(3000, 200, 3000);
    private static final BlockPos PIPE = new BlockPos(3020, 220, 3020);

    public static void start(MinecraftServer server) {
        ServerLevel level = server.overworld();

        // Chunks 187 to 190 cover blocks 2992 to 3055 on each axis, which encloses the cube's
        // range of 3000 to 3039.
        for (int x = 187; x <= 190; ++x) {
            for (int z = 187; z <= 190; ++z) {
                level.setChunkForced(x, z, true);
            }
        }

        for (BlockPos pos : BlockPos.betweenClosed(MIN, MIN.offset(39, 49, 39))) {
            level.setBlock(pos, Oil.BLOCK.defaultBlockState(), 514);
        }
        level.setBlock(PIPE, OilTransport.PIPE.defaultBlockState(), 514);
    }

    public static void tick(MinecraftServer server, int tickCount, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        OilPipeBlockEntity pipe = (OilPipeBlockEntity) level.getBlockEntity(PIPE);

        if (tickCount == 16) {
            check.accept(pipe.getItem(0).getCount() > 0,
                    "80k connected liquid oil begins extracting within 16 native ticks");
        }

        if (tickCount == 600) {
            int left = 0;
            // The check below needs exactly 64 sources gone, so this count must come to 79,999
            // minus 64, which is 79,935.
            for (BlockPos pos : BlockPos.betweenClosed(MIN, MIN.offset(39, 49, 39))) {
                if (Oil.STILL.isSame(level.getFluidState(pos).getType()) && level.getFluidState(pos).isSource()) {
                    ++left;
                }
            }
            // The pipe occupies one block of the 40x50x40 volume.
            check.accept(pipe.getItem(0).getCount() == 64 && left + 64 == 79999,
                    "large oil pipeline fills 64-unit buffer without volume-limit refusal or duplication");
            check.accept(level.getFluidState(MIN).isSource(), "giant oil field consists of real finite source liquid");

            for (int x = 187; x <= 190; ++x) {
                for (int z = 187; z <= 190; ++z) {
                    level.setChunkForced(x, z, false);
                }
            }
        }
    }
}
