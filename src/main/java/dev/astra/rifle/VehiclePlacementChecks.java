package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side checks of VehiclePlacement, run by the vehicle surface client check before its own
 * steps. REPORT is shared with that check; the first failed check throws, so it lists the passing
 * rows up to that point.
 */
public final class VehiclePlacementChecks {
    public static final List<String> REPORT = new ArrayList<>();

    private VehiclePlacementChecks() {}

    public static void check(boolean ok, String text) {
        if (!ok) throw new AssertionError(text);
        REPORT.add("PASS " + text);
    }

    private static UseOnContext click(ServerPlayer player, BlockPos pos, Direction face) {
        return new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /**
     * Clears an open area beside the player, then places a bicycle on a full block, on a bottom
     * slab, under a low ceiling and on water.
     */
    public static void run(ServerPlayer player) {
        ServerLevel world = player.level();
        BlockPos floor = player.blockPosition().offset(4, -1, 0);
        for (BlockPos at : BlockPos.betweenClosed(floor.offset(-1, 0, -1), floor.offset(1, 3, 1)))
            world.setBlockAndUpdate(at, at.getY() == floor.getY() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.BICYCLE));
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world);
        check(VehiclePlacement.position(click(player, floor, Direction.UP), bike, false)
                && bike.getY() == floor.getY() + 1 && bike.getX() == floor.getX() + .5D, "vehicle rests on top of a full block");
        world.setBlockAndUpdate(floor.above(), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        check(VehiclePlacement.position(click(player, floor.above(), Direction.UP), bike, false)
                && bike.getY() == floor.getY() + 1.5D, "vehicle rests on top of a bottom slab");
        world.setBlockAndUpdate(floor.above(), Blocks.AIR.defaultBlockState());
        world.setBlockAndUpdate(floor.above(2), Blocks.STONE.defaultBlockState());
        check(!VehiclePlacement.position(click(player, floor, Direction.UP), bike, false), "vehicle refuses a space too low for it");
        world.setBlockAndUpdate(floor.above(2), Blocks.AIR.defaultBlockState());
        world.setBlockAndUpdate(floor, Blocks.WATER.defaultBlockState());
        world.setBlockAndUpdate(floor.below(), Blocks.WATER.defaultBlockState());
        world.setBlockAndUpdate(floor.below(2), Blocks.WATER.defaultBlockState());
        check(!VehiclePlacement.position(click(player, floor.below(), Direction.UP), bike, false)
                && VehiclePlacement.position(click(player, floor.below(), Direction.UP), bike, true), "only fluid-capable vehicles settle on water");
        bike.discard();
    }
}
