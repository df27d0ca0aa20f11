/*
 * Checks the bicycle from item to ride and back: placing the item on top of a block spawns a
 * BicycleEntity with one trapdoor sound, riding follows capped speeds and wheel turns, the entity
 * packs its name, cargo and health into an item and restores them, and a pickaxe hit by a player
 * in reach recovers it while spilling the cargo. Most tests build a VehicleTestWorld, whose drops
 * list shows what the world dropped.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BicycleTest {
    @BeforeAll static void start() { Launch.start(); }

    @Test
    void bicyclePlacedRiddenAndRecoveredThroughTheStart() {
        VehicleTestWorld world = new VehicleTestWorld().floor();
        Item item = BuiltInRegistries.ITEM.getValue(AstraRifle.id("bicycle"));
        // The player stands two blocks from the target block along z and holds one bicycle.
        ServerPlayer player = world.player(0.5, 64, 2.5, new ItemStack(item));

        // Clicking the top of block (0, 63, 0) places the bike centred on it at (0.5, 64, 0.5) and
        // uses up the item.
        assertEquals(InteractionResult.SUCCESS, player.getMainHandItem().useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))));
        BicycleEntity bike = world.all(BicycleEntity.class).getFirst();
        assertEquals(new Vec3(0.5, 64, 0.5), bike.position());
        assertEquals(300, bike.getHealth(), "a new bike has the max health registered for its type");
        assertTrue(player.getMainHandItem().isEmpty());

        // Interacting with the now empty main hand mounts the bike.
        assertEquals(InteractionResult.SUCCESS, bike.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertSame(bike, player.getVehicle());

        // A pickaxe hit does no damage, since hurtServer returns false, but recovers the bike: it
        // is removed, the rider dismounts and the bicycle item drops.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertFalse(bike.hurtServer(world.level, world.level.damageSources().playerAttack(player), 5));
        assertTrue(bike.isRemoved());
        assertNull(player.getVehicle());
        assertEquals(item, world.drops().getFirst().getItem());
    }

    @Test
    void placingABicyclePlaysOneTrapdoorSoundAtAHigherPitch() {
        List<Float> pitches = new ArrayList<>();
        // A level whose playSound only records the pitch of iron trapdoor open sounds, so the
        // assertion sees exactly what the placement played.
        ServerLevel level = new ServerLevel(new MinecraftServer(), Level.OVERWORLD) {
            @Override public void playSound(Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
                if (sound == SoundEvents.IRON_TRAPDOOR_OPEN) pitches.add(pitch);
            }
        };
        level.setBlockAndUpdate(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.BICYCLE));
        assertEquals(InteractionResult.SUCCESS, AstraRifle.BICYCLE.useOn(VehicleTestWorld.clickTop(player, BlockPos.ZERO)));
        // Exactly one such sound, at pitch 1.2.
        assertEquals(List.of(1.2F), pitches);
    }

    @Test
    void placementIsRefusedForSpectatorsAndUnsupportedOrBlockedSpots() {
        VehicleTestWorld world = new VehicleTestWorld().floor();
        Item item = AstraRifle.BICYCLE;
        ServerPlayer player = world.player(0.5, 64, 2.5, new ItemStack(item));
        // A spectator's use passes without placing anything; survival mode is restored for the
        // checks below.
        player.setGameMode(GameType.SPECTATOR);
        assertEquals(InteractionResult.PASS, item.useOn(VehicleTestWorld.clickTop(player, new BlockPos(0, 63, 0))));
        player.setGameMode(GameType.SURVIVAL);

        // Nothing below: clicking the side of a lone block far above the floor.
        world.level.setBlockAndUpdate(new BlockPos(0, 80, 0), Blocks.STONE.defaultBlockState());
        // The hit is on the east face of a stone at y 80, so the bike would go beside it with only
        // air below, down to the floor.
        var side = new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(1, 80.5, 0.5), Direction.EAST, new BlockPos(0, 80, 0), false));
        assertEquals(InteractionResult.FAIL, item.useOn(side));

        // A block where the bike would stand.
        world.level.setBlockAndUpdate(new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState());
        // Clicking the top of (3, 63, 3) would stand the bike at (3, 64, 3), where the stone now
        // is.
        assertEquals(InteractionResult.FAIL, item.useOn(VehicleTestWorld.clickTop(player, new BlockPos(3, 63, 3))));

        assertTrue(world.all(BicycleEntity.class).isEmpty());
        assertEquals(1, player.getMainHandItem().getCount(), "a refused placement keeps the item");
    }

    @Test
    void itemFormKeepsNameCargoAndHealthWithinOneToMax() {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        // Cargo in slot 26, a custom name and 120 health go through asItem and restoreItem onto a
        // second bike.
        bike.cargo().inventory.setItem(26, new ItemStack(Items.IRON_INGOT, 7));
        bike.setCustomName(Component.literal("Red"));
        bike.setHealth(120);

        BicycleEntity copy = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        copy.restoreItem(bike.asItem());
        assertEquals(120, copy.getHealth());
        assertEquals(Component.literal("Red"), copy.getCustomName());
        assertEquals(7, copy.cargo().inventory.getItem(26).getCount());

        bike.setHealth(0);
        assertEquals(1, bike.asItem().get(DataComponents.CUSTOM_DATA).copyTag().getFloatOr("VehicleHealth", -1), "a dead bike packs with health 1");
        // Restoring from a plain item resets health to the 300 max and empties slot 26, which the
        // earlier restore had filled.
        copy.restoreItem(new ItemStack(AstraRifle.BICYCLE));
        assertEquals(300, copy.getHealth(), "an item without health data places a bike at full health");
        assertTrue(copy.cargo().inventory.getItem(26).isEmpty(), "restoring clears the old cargo");
    }

    @Test
    void ridingSpeedIsCappedForSprintAndReverse() {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        ServerPlayer rider = world.player(0, 64, 0, ItemStack.EMPTY);
        // The rider mounts first and sprinting later changes the cap, so travel depends on the
        // rider's state; the bike starts at rest on the ground.
        rider.startRiding(bike);
        bike.setOnGround(true);
        // One tick of forward input from rest reaches 0.045, the most that speed can change in one
        // tick on the ground.
        bike.travel(new Vec3(0, 0, 1));
        assertEquals(0.045, bike.getDeltaMovement().horizontalDistance(), 1e-9, "speed changes by at most 0.045 a tick on the ground");

        rider.setSprinting(true);
        // At 0.045 a tick, 0.5 takes about 12 ticks, so 40 ticks reach the cap.
        for (int i = 0; i < 40; i++) bike.travel(new Vec3(1, 0, 1));
        assertEquals(0.5, bike.getDeltaMovement().horizontalDistance(), 1e-9, "a sprinting rider tops out at 0.5, diagonals included");

        rider.setSprinting(false);
        // Going from 0.5 forward to 0.135 backward is a change of 0.635, about 15 ticks at 0.045,
        // well within 40.
        for (int i = 0; i < 40; i++) bike.travel(new Vec3(0, 0, -1));
        assertEquals(0.135, bike.getDeltaMovement().horizontalDistance(), 1e-9, "reversing runs at 45% of 0.3");
    }

    @Test
    void wheelsTurnWithDistanceAndTheRendererSpinsThemBetweenTicks() throws Exception {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        // The first tick notes the starting position, so the next tick measures a 0.32-block move.
        bike.tick();
        bike.setPos(0.32, 0, 0);
        bike.tick();
        assertEquals(1, bike.wheelAngle, 1e-6, "0.32 blocks turn the wheels by 1 radian");
        bike.setPos(10, 0, 0);
        // A 9.68-block move is over 2 blocks, so the angle stays at 1.
        bike.tick();
        assertEquals(1, bike.wheelAngle, 1e-6, "a jump over 2 blocks is not rolled");

        var renderer = VehicleTestWorld.renderer(AstraRifle.BICYCLE_ENTITY);
        var state = renderer.createRenderState();
        bike.setDeltaMovement(0.8, 0, 0);
        // The value matches 1 + 0.5 × 0.5 / 0.32 = 1.78125: the tick's angle plus speed 0.8 capped
        // to 0.5, times partial tick 0.5, over 0.32 blocks per radian.
        renderer.extractRenderState(bike, state, 0.5F);
        assertEquals(1.78125F, (float) VehicleTestWorld.stateValue(state, "angle"), 1e-6F, "speed counts up to 0.5 a tick");
    }

    @Test
    void creativeHitRemovesTheBikeAndSpillsOnlyTheCargo() {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        world.level.addFreshEntity(bike);
        bike.cargo().inventory.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        ServerPlayer player = world.player(1, 64, 0, new ItemStack(Items.STICK));
        player.setGameMode(GameType.CREATIVE);
        // A creative player's hit removes the bike and drops only the three iron ingots from its
        // cargo, not the bicycle item.
        assertTrue(bike.hurtServer(world.level, world.level.damageSources().playerAttack(player), 1));
        assertTrue(bike.isRemoved());
        assertEquals(1, world.drops().size());
        assertEquals(Items.IRON_INGOT, world.drops().getFirst().getItem());

        // A bike that dies drops its item once, without the cargo inside, and spills the cargo.
        VehicleTestWorld other = new VehicleTestWorld();
        BicycleEntity dying = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, other.level);
        dying.cargo().inventory.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        // Dropping from the loot table twice gives two drops in all, one bicycle item and one
        // cargo stack, so the second call adds nothing.
        dying.dropFromLootTable(other.level, other.level.damageSources().generic(), false);
        dying.dropFromLootTable(other.level, other.level.damageSources().generic(), false);
        assertEquals(2, other.drops().size());
        ItemStack chassis = other.drops().stream().filter(s -> s.is(AstraRifle.BICYCLE)).findFirst().orElseThrow();
        assertFalse(chassis.has(DataComponents.CONTAINER));
    }

    @Test
    void recoveryNeedsAPickaxeAPlayerInReachAndALiveVehicle() {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        bike.setPos(0, 64, 0);
        world.level.addFreshEntity(bike);
        // The player is 3 blocks away and holds a sword.
        ServerPlayer player = world.player(3, 64, 0, new ItemStack(Items.IRON_SWORD));

        assertFalse(VehicleRecovery.handles(player, bike), "only a pickaxe recovers");
        assertTrue(bike.hurtServer(world.level, world.level.damageSources().playerAttack(player), 1), "a sword hit is plain damage");
        assertFalse(bike.isRemoved());
        assertFalse(VehicleRecovery.handles(player, player), "only vehicles are recovered");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertTrue(VehicleRecovery.handles(player, bike));
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(VehicleRecovery.handles(player, bike), "spectators cannot recover");
        player.setGameMode(GameType.SURVIVAL);

        // With the bike at x 0, 6.1 blocks is out of reach, while 5.9 is close enough, so at 5.9
        // only the removal refuses recovery.
        player.setPos(6.1, 64, 0);
        assertFalse(VehicleRecovery.recover(player, bike), "out of reach");
        // A pickaxe hit from out of reach is still taken as a recovery attempt: no damage, vehicle kept.
        float health = bike.getHealth();
        // fromDamage returns true, meaning the hit is taken as a recovery attempt, and health
        // stays unchanged.
        assertTrue(VehicleRecovery.fromDamage(bike, world.level.damageSources().playerAttack(player)));
        assertEquals(health, bike.getHealth());
        assertFalse(bike.isRemoved());
        // Only a melee player attack turns into a recovery.
        assertFalse(VehicleRecovery.fromDamage(bike, world.level.damageSources().arrow(player, player)));

        player.setPos(5.9, 64, 0);
        bike.discard();
        assertFalse(VehicleRecovery.recover(player, bike), "a removed vehicle");
        // None of the refused attempts dropped anything.
        assertTrue(world.drops().isEmpty());
    }

    @Test
    void recoverySpillsTheCargoAndDropsAnEmptyChassis() {
        VehicleTestWorld world = new VehicleTestWorld();
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level);
        // Cargo is 5 iron ingots in slot 4 and 2 sticks in slot 9; a rider sits on the bike and
        // the pickaxe holder stands 2 blocks away.
        bike.setPos(2, 64, 2);
        world.level.addFreshEntity(bike);
        bike.cargo().inventory.setItem(4, new ItemStack(Items.IRON_INGOT, 5));
        bike.cargo().inventory.setItem(9, new ItemStack(Items.STICK, 2));
        ServerPlayer rider = world.player(2, 64, 2, ItemStack.EMPTY);
        rider.startRiding(bike);
        ServerPlayer player = world.player(4, 64, 2, new ItemStack(Items.IRON_PICKAXE));
        // Entity drops off: an explicit recovery still spills the cargo.
        world.level.getGameRules().set(GameRules.ENTITY_DROPS, false, world.server);

        // Recovery removes the bike, dismounts the rider and drops three stacks, the empty
        // chassis, 5 ingots and 2 sticks, which make the 7 counted below.
        assertTrue(VehicleRecovery.recover(player, bike));
        assertTrue(bike.isRemoved());
        assertNull(rider.getVehicle());
        assertEquals(3, world.drops().size());
        ItemStack chassis = world.drops().stream().filter(s -> s.is(AstraRifle.BICYCLE)).findFirst().orElseThrow();
        assertFalse(chassis.has(DataComponents.CONTAINER), "the cargo is not packed into the chassis as well");
        assertEquals(7, world.drops().stream().filter(s -> !s.is(AstraRifle.BICYCLE)).mapToInt(ItemStack::getCount).sum());
    }
}
