/*
 * A self-test that uses a live server player to check bottle filling, cow milking and drinking,
 * then writes a PASS log to a server file. It moves the player above a fixed block at (8,210,8),
 * looking straight down. It places each custom fluid source there and uses a glass bottle, first
 * in survival and then in creative. check throws AssertionError at the first failure, so the file
 * is written only when every check passes. The finally block undoes the world and player changes
 * either way, and it leaves the player in creative mode.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

public final class BottledLiquidChecks {
    public static void run(ServerPlayer player) throws Exception {
        var rows = new ArrayList<String>(); ServerLevel level = player.level(); BlockPos pos = new BlockPos(8,210,8);
        // The player's position, look and gravity are saved here so the finally block can put them
        // back.
        Vec3 position = player.position(); float pitch = player.getXRot(), yaw = player.getYRot(); boolean noGravity = player.isNoGravity();
        try {
            // Without gravity the player stays at height 211, and a pitch of 90 looks straight
            // down, so the bottle's ray hits the test block.
            player.setNoGravity(true); player.setPos(8.5,211,8.5); player.setXRot(90); player.setYRot(0);
            for (GameType mode : new GameType[]{GameType.SURVIVAL, GameType.CREATIVE}) {
                player.gameMode.changeGameModeForPlayer(mode);
                Fluid[] fluids = {ThermonuclearTechnology.HEAVY_WATER, PourableLiquids.MILK, Oil.STILL, PourableLiquids.RUBBER};
                Item[] items = {BottledLiquids.HEAVY_WATER_BOTTLE, BottledLiquids.MILK_BOTTLE, BottledLiquids.OIL_BOTTLE, BottledLiquids.RUBBER_BOTTLE};
                for (int i=0;i<fluids.length;i++) {
                    // The inventory is cleared on each pass so the creative inventory check only
                    // sees this pass's bottle; flag 2 sends the block change to clients.
                    player.getInventory().clearContent(); level.setBlock(pos, fluids[i].defaultFluidState().createLegacyBlock(), 2);
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
                    InteractionResult result = Items.GLASS_BOTTLE.use(level, player, InteractionHand.MAIN_HAND);
                    check(result instanceof InteractionResult.Success, "native bottle use succeeds "+mode+" "+items[i], rows);
                    // The cast is reached only after the check above has passed, so the result is
                    // known to be Success.
                    ItemStack out = ((InteractionResult.Success) result).heldItemTransformedTo();
                    // In survival the held bottle must become the filled one; in creative the
                    // glass bottle stays in hand and the filled bottle goes into the inventory.
                    check(mode == GameType.SURVIVAL ? out.is(items[i]) : out.is(Items.GLASS_BOTTLE) && player.getInventory().contains(new ItemStack(items[i])), "correct filled bottle and creative preservation "+mode+" "+items[i], rows);
                    check(level.getFluidState(pos).isSource() && level.getFluidState(pos).getType()==fluids[i], "bottle does not consume source "+items[i], rows);
                }
            }
            // Control case: plain water must still give the vanilla water potion.
            player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL); player.getInventory().clearContent(); level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            ItemStack water = ((InteractionResult.Success) Items.GLASS_BOTTLE.use(level, player, InteractionHand.MAIN_HAND)).heldItemTransformedTo();
            check(water.is(Items.POTION) && water.get(DataComponents.POTION_CONTENTS).is(Potions.WATER), "ordinary water stays vanilla water bottle", rows);
            // The cow is created but never added to the world; an age of 0 makes it an adult, and
            // -24000 makes it a baby.
            Cow cow=EntityTypes.COW.create(level, EntitySpawnReason.COMMAND); cow.setAge(0); player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            check(((InteractionResult.Success)BottledLiquids.milkCow(player, level, InteractionHand.MAIN_HAND, cow)).heldItemTransformedTo().is(BottledLiquids.MILK_BOTTLE), "adult cow gives milk bottle", rows);
            cow.setAge(-24000); player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            check(BottledLiquids.milkCow(player, level, InteractionHand.MAIN_HAND, cow) == InteractionResult.PASS, "baby cow cannot be milked", rows);
            // One harmful and one beneficial effect, so milk is shown to clear both kinds.
            for (Holder effect : new Holder[]{MobEffects.POISON, MobEffects.REGENERATION}) player.addEffect(new MobEffectInstance(effect, 1000, 0));
            // finishUsingItem simulates drinking directly and returns the leftover item.
            ItemStack milk = new ItemStack(BottledLiquids.MILK_BOTTLE).finishUsingItem(level, player);
            check(player.getActiveEffects().isEmpty() && milk.is(Items.GLASS_BOTTLE), "milk clears both positive and negative effects and returns glass", rows);
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 1000, 0));
            ItemStack heavy = new ItemStack(BottledLiquids.HEAVY_WATER_BOTTLE).finishUsingItem(level, player);
            check(player.hasEffect(MobEffects.REGENERATION) && heavy.is(Items.GLASS_BOTTLE), "heavy water is drinkable and returns glass without clearing effects", rows);
            for (Item item : new Item[]{BottledLiquids.OIL_BOTTLE, BottledLiquids.RUBBER_BOTTLE}) { ItemStack stack=new ItemStack(item); check(!stack.has(DataComponents.CONSUMABLE) && item.use(level,player,InteractionHand.MAIN_HAND)==InteractionResult.PASS, "decorative bottle cannot be drunk "+item, rows); }
            // NamespaceChecks adds its own rows before the file is written to the server
            // directory.
            NamespaceChecks.run(player, rows); rows.add("RESULT: PASS"); Files.write(level.getServer().getFile("bottled-liquid-checks.txt"), rows);
        } finally {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2); player.getInventory().clearContent(); player.removeAllEffects(); player.gameMode.changeGameModeForPlayer(GameType.CREATIVE); player.setPos(position); player.setXRot(pitch); player.setYRot(yaw); player.setNoGravity(noGravity);
        }
    }
    /**
     * Throws on the first false value, so rows only ever holds passes.
     */
    private static void check(boolean value, String description, ArrayList<String> rows) { if (!value) throw new AssertionError(description); rows.add("PASS "+description); }
}
