/*
 * Tests the oil transport pipe: its block entity pumps oil source blocks into raw oil, passes raw
 * oil up one segment per cycle or sideways toward a hopper outlet, only lets raw oil out, and
 * records who placed it. Timed overrides getGameTime so each tick() call chooses the time; work
 * happens at 0, 8, 16 and 24 and not at 3, an 8-tick cycle. pipe() places a pipe, creates and
 * registers its block entity and can fill slot 0 with raw oil, and tick() fetches the server
 * ticker from the block and runs it once.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OilPipelinesTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** A server level whose game time the test sets. */
    static final class Timed extends ServerLevel {
        long time;
        Timed() { super(new MinecraftServer(), Level.OVERWORLD); }
        /**
         * Only the game time is replaced; everything else is the real overworld.
         */
        @Override public long getGameTime() { return time; }
    }

    private static OilPipeBlockEntity pipe(ServerLevel level, BlockPos pos, int raw) {
        var block = (OilPipeBlock) BuiltInRegistries.BLOCK.getValue(AstraRifle.id("oil_transport_pipe"));
        // The block state goes in first so the block entity created below belongs to a pipe
        // already in the level.
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        var pipe = (OilPipeBlockEntity) block.newBlockEntity(pos, block.defaultBlockState());
        pipe.setLevel(level);
        level.setBlockEntity(pipe);
        // A count of zero leaves slot 0 empty.
        if (raw > 0) pipe.setItem(0, new ItemStack(OilTransport.RAW, raw));
        return pipe;
    }

    @SuppressWarnings("unchecked")
    private static void tick(Timed level, OilPipeBlockEntity pipe, long time) {
        level.time = time;
        BlockEntityTicker<OilPipeBlockEntity> ticker = OilTransport.PIPE.getTicker(level, pipe.getBlockState(), OilTransport.BE);
        ticker.tick(level, pipe.getBlockPos(), pipe.getBlockState(), pipe);
    }

    @Test
    void aPlacedPipePumpsNearbyOilSourcesTopDownIntoRawOil() {
        var level = new Timed();
        var pos = new BlockPos(0, 64, 0);
        var pipe = pipe(level, pos, 0);
        assertSame(OilTransport.BE, pipe.getType());
        assertSame(OilTransport.PIPE, BuiltInRegistries.BLOCK.getValue(AstraRifle.id("oil_transport_pipe")));
        // Clients get no ticker.
        var client = new net.minecraft.client.multiplayer.ClientLevel(null, Level.OVERWORLD, null);
        assertNull(OilTransport.PIPE.getTicker(client, pipe.getBlockState(), OilTransport.BE));

        BlockPos lower = new BlockPos(0, 62, 0), upper = new BlockPos(0, 63, 0), flowing = new BlockPos(1, 63, 0);
        level.setBlockAndUpdate(lower, Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(upper, Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(flowing, Oil.FLOWING.getFlowing(6, false).createLegacyBlock());
        // At time 0 only the upper source, just below the pipe, is pumped, giving one raw oil.
        tick(level, pipe, 0);
        // One source per 8-tick cycle, the highest first; flowing oil is never pumped.
        assertTrue(level.getBlockState(upper).isAir());
        assertTrue(level.getBlockState(lower).is(Oil.BLOCK));
        assertEquals(1, pipe.getItem(0).getCount());
        assertTrue(OilTransport.isRaw(pipe.getItem(0)));
        // Time 3 falls inside the cycle, so nothing is pumped.
        tick(level, pipe, 3);
        assertTrue(level.getBlockState(lower).is(Oil.BLOCK));
        tick(level, pipe, 8);
        assertTrue(level.getBlockState(lower).isAir());
        assertEquals(2, pipe.getItem(0).getCount());
        // The flowing oil's legacy block is the same Oil.BLOCK with a level set, so the count
        // staying at 2 shows it was not pumped.
        tick(level, pipe, 16);
        assertEquals(2, pipe.getItem(0).getCount());
        assertTrue(level.getBlockState(flowing).is(Oil.BLOCK));
    }

    @Test
    void rawOilRisesOneSegmentPerCycleAndOtherwiseHeadsForTheNearestOutlet() {
        var level = new Timed();
        var bottom = pipe(level, new BlockPos(0, 64, 0), 2);
        var middle = pipe(level, new BlockPos(0, 65, 0), 0);
        var top = pipe(level, new BlockPos(0, 66, 0), 0);
        // Bottom passes one of its two units to middle, directly above it.
        tick(level, bottom, 8);
        assertEquals(1, bottom.getItem(0).getCount());
        assertEquals(1, middle.getItem(0).getCount());
        // A unit that arrived this tick is held, so it climbs one segment per cycle.
        tick(level, middle, 8);
        assertTrue(top.isEmpty());
        tick(level, middle, 16);
        assertEquals(1, top.getItem(0).getCount());
        // A pipe holding something other than raw oil receives nothing.
        middle.setItem(0, new ItemStack(Items.DIRT));
        // Bottom keeps its unit because middle now holds dirt.
        tick(level, bottom, 24);
        assertEquals(1, bottom.getItem(0).getCount());
        assertEquals(1, middle.getItem(0).getCount());

        // With nothing above, a unit moves sideways only toward a pipe nearer to a hopper outlet.
        var flat = new Timed();
        var start = pipe(flat, new BlockPos(0, 64, 0), 1);
        var away = pipe(flat, new BlockPos(-1, 64, 0), 0);
        var toward = pipe(flat, new BlockPos(1, 64, 0), 0);
        pipe(flat, new BlockPos(2, 64, 0), 0);
        // The hopper sits under the pipe at x 2, making it the outlet; toward at x 1 is one step
        // nearer than start, away at x -1 one step farther.
        var hopper = new BlockPos(2, 63, 0);
        flat.setBlockEntity(new HopperBlockEntity(hopper, Blocks.HOPPER.defaultBlockState()));
        // One tick moves start's single unit into toward only.
        tick(flat, start, 8);
        assertTrue(start.isEmpty());
        assertTrue(away.isEmpty());
        assertEquals(1, toward.getItem(0).getCount());
    }

    @Test
    void pipesOnlyGiveUpRawOilAndRecordAServerPlayerAsOwner() {
        var level = new Timed();
        var pipe = pipe(level, new BlockPos(0, 64, 0), 64);
        var raw = new ItemStack(OilTransport.RAW);
        // Nothing can be put in, through a face or directly, not even raw oil.
        assertFalse(pipe.canPlaceItemThroughFace(0, raw, Direction.UP));
        assertFalse(pipe.canPlaceItem(0, raw));
        assertTrue(pipe.canTakeItemThroughFace(0, raw, Direction.DOWN));
        assertFalse(pipe.canTakeItemThroughFace(0, new ItemStack(Items.DIRT), Direction.DOWN));
        // A pipe holding 64 raw oil reports the full message.
        assertEquals("message.yueyue.oil_pipe.full", pipe.status().getString());

        var player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "owner"), ClientInformation.createDefault());
        // Placing with a server player stores that player's UUID as OilOwner in the saved tag.
        OilTransport.PIPE.setPlacedBy(level, pipe.getBlockPos(), pipe.getBlockState(), player, ItemStack.EMPTY);
        var saved = pipe.saveWithoutMetadata(level.registryAccess());
        assertEquals(player.getUUID().toString(), saved.getStringOr("OilOwner", ""));
        var other = pipe(level, new BlockPos(5, 64, 0), 0);
        OilTransport.PIPE.setPlacedBy(level, other.getBlockPos(), other.getBlockState(), null, ItemStack.EMPTY);
        // A null placer writes no OilOwner entry at all, not an empty one.
        assertFalse(other.saveWithoutMetadata(level.registryAccess()).getString("OilOwner").isPresent());
    }
}
