/*
 * Runs in-world checks that a falling block turns dropped item stacks near a fixed overworld spot
 * into other items, reporting each outcome through the callback as a pass flag and a message. Each
 * scenario calls clear, spawns stationary stacks with drop, lets a block land on them with fall,
 * then totals items in the search box with count. Clearing must come first each time, because
 * count sums every matching item entity in the box, so leftovers from an earlier scenario would
 * skew the totals. Converting scenarios use multiples of nine, and the other scenarios check that
 * nothing converts.
 */
package dev.astra.rifle;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CrushingTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        // The box around the single-block box at 48,220,8 spans x 45–52, y 212–229 and z 5–12, so
        // it covers the cleared 5×5 area and the fall source four blocks up.
        BlockPos origin = new BlockPos(48, 220, 8);
        AABB search = new AABB(origin).inflate(3, 8, 3);
        // The same conversion is expected from all three anvil damage stages.
        for (Block anvil : new Block[] { Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL }) {
            clear(level, origin, search);
            // Two separate stacks of 4 and 14 make 18, so the expected conversion must combine
            // counts across item entities rather than act on one stack.
            drop(level, origin, Uranium.BLOCK_ITEM, 4);
            drop(level, origin, Uranium.BLOCK_ITEM, 14);
            drop(level, origin, Items.DIAMOND, 3);
            // Precondition check before the fall: both drops must already be countable, or a later
            // failure could just mean the entities never spawned.
            check.accept(count(level, search, Uranium.BLOCK_ITEM) == 18 && count(level, search, Items.DIAMOND) == 3,
                    "crushing fixture entities visible BEFORE fall raw=" + count(level, search, Uranium.BLOCK_ITEM)
                            + " diamond=" + count(level, search, Items.DIAMOND));
            fall(level, origin, anvil);
            check.accept(count(level, search, NuclearMaterials.YELLOWCAKE) == 2
                    && count(level, search, Uranium.BLOCK_ITEM) == 0,
                    "real falling " + anvil + " aggregates 18 uranium metal blocks into two yellowcake");
            check.accept(count(level, search, Items.DIAMOND) == 3,
                    "anvil impact retains unrelated vanilla item behavior");
        }
        clear(level, origin, search);
        // Eight is one short of a batch of nine, so no yellowcake should appear.
        drop(level, origin, Uranium.BLOCK_ITEM, 8);
        fall(level, origin, Blocks.ANVIL);
        check.accept(count(level, search, Uranium.BLOCK_ITEM) == 8 && count(level, search, NuclearMaterials.YELLOWCAKE) == 0,
                "eight uranium metal blocks survive actual anvil impact unchanged");
        clear(level, origin, search);
        // Twenty fuel holds two full batches of nine, so the expected result is 2 enriched uranium
        // plus the 20 − 18 = 2 fuel left over.
        drop(level, origin, NuclearMaterials.NUCLEAR_FUEL, 20);
        fall(level, origin, Blocks.ANVIL);
        check.accept(count(level, search, NuclearMaterials.NUCLEAR_FUEL) == 2
                        && count(level, search, NuclearMaterials.ENRICHED_URANIUM) == 2,
                "actual anvil compresses fuel in batches of nine and preserves remainder");
        clear(level, origin, search);
        drop(level, origin, NuclearMaterials.NUCLEAR_FUEL, 8);
        fall(level, origin, Blocks.ANVIL);
        check.accept(count(level, search, NuclearMaterials.NUCLEAR_FUEL) == 8
                        && count(level, search, NuclearMaterials.ENRICHED_URANIUM) == 0,
                "eight fuel items survive anvil without conversion");
        clear(level, origin, search);
        drop(level, origin, Uranium.BLOCK_ITEM, 9);
        // Sand is the control case: it falls the same way but must not convert anything.
        fall(level, origin, Blocks.SAND);
        check.accept(count(level, search, Uranium.BLOCK_ITEM) == 9
                        && count(level, search, NuclearMaterials.YELLOWCAKE) == 0,
                "falling sand does not process nuclear materials");
        clear(level, origin, search);
        drop(level, origin, Uranium.RAW_BLOCK_ITEM, 9);
        fall(level, origin, Blocks.ANVIL);
        check.accept(count(level, search, Uranium.RAW_BLOCK_ITEM) == 9
                        && count(level, search, NuclearMaterials.YELLOWCAKE) == 0,
                "raw storage blocks cannot bypass uranium smelting progression");
        // The final clear leaves no items, falling blocks or landed blocks behind after the last
        // scenario.
        clear(level, origin, search);
    }

    private static void drop(ServerLevel level, BlockPos pos, Item item, int count) {
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                new ItemStack(item, count));
        // Zero motion keeps the item at the drop point, so it stays under the falling block and
        // inside the search box.
        entity.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(entity);
    }

    private static int count(ServerLevel level, AABB search, Item item) {
        // Sums stack sizes rather than entity counts, so a total holds whether the items sit in
        // one merged stack or several; with no matches the sum is 0.
        return level.getEntitiesOfClass(ItemEntity.class, search, entity -> entity.getItem().is(item)).stream()
                .mapToInt(entity -> entity.getItem().getCount()).sum();
    }

    private static void fall(ServerLevel level, BlockPos origin, Block block) {
        BlockPos source = origin.above(4);
        // The block is placed at the source first and then turned into a falling entity with that
        // same state.
        level.setBlockAndUpdate(source, block.defaultBlockState());
        FallingBlockEntity entity = FallingBlockEntity.fall(level, source, block.defaultBlockState());
        // Ticks the entity by hand until it is removed on landing; the 60-tick cap ends the loop
        // if it never lands.
        for (int tick = 0; tick < 60 && !entity.isRemoved(); ++tick) entity.tick();
        // Logs landing position and state so a failed check can be traced to where the block
        // actually stopped.
        AstraRifle.LOG.info("CRUSH native fall {} landing={} removed={} onGround={}", block, entity.position(),
                entity.isRemoved(), entity.onGround());
    }

    private static void clear(ServerLevel level, BlockPos origin, AABB search) {
        // Discards leftover items and any falling block still in flight from the previous
        // scenario.
        level.getEntitiesOfClass(ItemEntity.class, search, entity -> true).forEach(Entity::discard);
        level.getEntitiesOfClass(FallingBlockEntity.class, search, entity -> true).forEach(Entity::discard);
        for (int x = -2; x <= 2; ++x) for (int z = -2; z <= 2; ++z) {
            // A 5×5 bedrock floor one block below the origin gives items and the falling block a
            // fixed surface to land on.
            level.setBlockAndUpdate(origin.offset(x, -1, z), Blocks.BEDROCK.defaultBlockState());
            // Clears origin through seven blocks up, which removes a block that landed earlier and
            // leaves the fall source four blocks up empty.
            for (int y = 0; y < 8; ++y) level.removeBlock(origin.offset(x, y, z), false);
        }
    }
}
