/*
 * Checks the mounted machine-gun block. Placing it stores a weapon, and using the block mounts the
 * player, whose trigger then fires from the stored weapon's magazine. Slot bullets feed that
 * magazine up to its capacity. The tests cover mount rules and release, the need for support, the
 * drop of the stored weapon, and how the stored weapon and aim survive saving and loading. Aim
 * angles are checked on the block entity and in the renderer's state. place builds the block the
 * way the block item would, and the @AfterEach clears the static trackers.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MachineGunTest {
    /**
     * Every test places its gun here, with stone directly below it for support.
     */
    private static final BlockPos POS = new BlockPos(1, 0, 1);

    @BeforeAll static void start() { Launch.start(); }

    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); MountedGuns.clear(); }

    /** Places the registered machine-gun block on stone, as the block item would, storing {@code weapon}. */
    private static MachineGunBlockEntity place(ServerLevel level, ServerPlayer placer, ItemStack weapon) {
        MachineGunBlock block = (MachineGunBlock) BuiltInRegistries.BLOCK.getValue(AstraRifle.id("machine_gun"));
        BlockState state = block.defaultBlockState();
        level.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(POS, state, 3);
        // The block entity is created and put in the level before setPlacedBy, so setPlacedBy can
        // find it and store the weapon.
        MachineGunBlockEntity gun = (MachineGunBlockEntity) block.newBlockEntity(POS, state);
        gun.setLevel(level);
        level.setBlockEntity(gun);
        block.setPlacedBy(level, POS, state, placer, weapon);
        return gun;
    }

    private static MachineGunBlock block() { return AstraRifle.MACHINE_GUN_BLOCK; }

    @Test void placedGunIsMountedByUseAndFiresFromItsOwnMagazine() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer player = WeaponsWorld.player(server, ItemStack.EMPTY);
        MachineGunBlockEntity gun = place(server.overworld(), player, WeaponsWorld.loaded(AstraRifle.MACHINE_GUN, 50, AstraRifle.MACHINE_GUN_BULLET));

        // Using the empty-handed block with no hit result mounts the player, and MountedGuns then
        // maps the player to this gun.
        block().useWithoutItem(gun.getBlockState(), server.overworld(), POS, player, null);
        assertSame(gun, MountedGuns.gun(player));
        WeaponsWorld.receive(new GunPackets.Trigger(true), player);
        WeaponsWorld.tick(server, 4);

        // Fifty rounds drop to 47 over the trigger and 4 ticks, which is three shots.
        assertEquals(47, Magazines.get(gun.weapon()).rounds(), "held trigger: a shot now and every 2 ticks");
        // Each of those three shots adds one point of wear, for a damage value of 3.
        assertEquals(3, gun.weapon().getDamageValue(), "each shot wears the mounted weapon");
    }

    @Test void hopperBulletsFeedTheMagazineOnlyUpToCapacity() {
        MinecraftServer server = WeaponsWorld.server();
        MachineGunBlockEntity gun = place(server.overworld(), WeaponsWorld.player(server, ItemStack.EMPTY),
                WeaponsWorld.loaded(AstraRifle.MACHINE_GUN, 90, AstraRifle.MACHINE_GUN_BULLET));
        // The slot accepts at most 10 items.
        assertEquals(10, gun.getMaxStackSize());
        assertFalse(gun.canPlaceItemThroughFace(0, new ItemStack(AstraRifle.BULLET), Direction.UP), "only machine-gun bullets");
        assertTrue(gun.canPlaceItemThroughFace(0, new ItemStack(AstraRifle.MACHINE_GUN_BULLET), Direction.UP));

        gun.setItem(0, new ItemStack(AstraRifle.MACHINE_GUN_BULLET, 64));
        // The magazine holds 90 and has a capacity of 100. Of the 64 bullets set, 10 go into the
        // magazine and 54 stay in the slot.
        assertEquals(100, Magazines.get(gun.weapon()).rounds());
        assertEquals(54, gun.getItem(0).getCount());
        assertFalse(gun.canPlaceItem(0, new ItemStack(AstraRifle.MACHINE_GUN_BULLET)), "full");
        // Slot bullets cannot be pulled out through the bottom face.
        assertFalse(gun.canTakeItemThroughFace(0, gun.getItem(0), Direction.DOWN));
    }

    @Test void mountIsRefusedFarAwayOrWhenTakenAndDroppedOnSneak() {
        MinecraftServer server = WeaponsWorld.server();
        ServerPlayer first = WeaponsWorld.player(server, ItemStack.EMPTY);
        ServerPlayer second = WeaponsWorld.player(server, ItemStack.EMPTY);
        ServerPlayer far = WeaponsWorld.player(server, ItemStack.EMPTY);
        // At (5, 0, 5) this player is too far from the gun at (1, 0, 1), so the mount is refused.
        far.setPos(5, 0, 5);
        place(server.overworld(), first, new ItemStack(AstraRifle.MACHINE_GUN));

        assertFalse(MountedGuns.mount(far, POS));
        assertTrue(MountedGuns.mount(first, POS));
        assertFalse(MountedGuns.mount(second, POS), "occupied");
        // Mounting again by the current holder succeeds.
        assertTrue(MountedGuns.mount(first, POS), "remounting your own gun");

        first.setShiftKeyDown(true);
        // Sneaking releases the mount at once, and it stays released after sneaking stops, which
        // frees the gun for the second player.
        assertNull(MountedGuns.gun(first));
        first.setShiftKeyDown(false);
        assertNull(MountedGuns.gun(first), "sneaking released the mount");
        assertTrue(MountedGuns.mount(second, POS));
    }

    @Test void gunNeedsSupportAndDropsItsStoredWeaponWhenBroken() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = WeaponsWorld.player(server, ItemStack.EMPTY);
        MachineGunBlockEntity gun = place(level, player, WeaponsWorld.loaded(AstraRifle.MACHINE_GUN, 33, AstraRifle.MACHINE_GUN_BULLET));
        MountedGuns.mount(player, POS);

        // Drops are computed with the block entity in the loot parameters. The first drop carries
        // the stored magazine's 33 rounds.
        List<ItemStack> drops = block().getDrops(gun.getBlockState(), new LootParams.Builder(level).withParameter(LootContextParams.BLOCK_ENTITY, gun));
        assertEquals(33, Magazines.get(drops.get(0)).rounds());

        // With stone below, a tick leaves the block in place. Without the stone, the next tick
        // removes it.
        block().tick(gun.getBlockState(), level, POS, level.getRandom());
        assertSame(gun.getBlockState(), level.getBlockState(POS), "supported by stone");
        level.removeBlock(POS.below(), false);
        block().tick(gun.getBlockState(), level, POS, level.getRandom());
        assertTrue(level.getBlockState(POS).isAir());

        // Removing the block releases the mount of the player using it.
        block().affectNeighborsAfterRemoval(gun.getBlockState(), level, POS, false);
        level.removeBlock(POS, false);
        assertNull(MountedGuns.gun(player));
    }

    @Test void savedGunReloadsWithAMachineGunAndFeedsLeftoverSlotBullets() {
        MinecraftServer server = WeaponsWorld.server();
        ServerLevel level = server.overworld();
        MachineGunBlockEntity gun = place(level, WeaponsWorld.player(server, ItemStack.EMPTY), WeaponsWorld.loaded(AstraRifle.MACHINE_GUN, 95, AstraRifle.MACHINE_GUN_BULLET));
        // Aiming along −x gives a yaw of 90, which must survive the save and load together with
        // the 95 rounds.
        gun.aim(new Vec3(-1, 0, 0));
        CompoundTag saved = gun.saveWithoutMetadata(server.registryAccess());

        MachineGunBlockEntity loaded = (MachineGunBlockEntity) block().newBlockEntity(POS, gun.getBlockState());
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), saved));
        assertEquals(95, Magazines.get(loaded.weapon()).rounds());
        assertEquals(90F, loaded.yaw(), 1e-4);

        // A stored rifle with 20 bullets in the slot is saved. On loading it becomes a machine
        // gun, the 20 bullets go straight into its magazine, and the slot is left empty.
        gun.setWeapon(new ItemStack(AstraRifle.RIFLE));
        gun.setItem(0, new ItemStack(AstraRifle.MACHINE_GUN_BULLET, 20));
        saved = gun.saveWithoutMetadata(server.registryAccess());
        MachineGunBlockEntity repaired = (MachineGunBlockEntity) block().newBlockEntity(POS, gun.getBlockState());
        repaired.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), saved));
        assertTrue(repaired.weapon().is(AstraRifle.MACHINE_GUN), "a stored non-machine-gun is replaced");
        assertEquals(20, Magazines.get(repaired.weapon()).rounds(), "leftover slot bullets are fed at once");
        assertTrue(repaired.isEmpty());
    }

    @Test void aimTurnsTheGunAndTheRendererFollowsIt() throws Exception {
        MinecraftServer server = WeaponsWorld.server();
        MachineGunBlockEntity gun = place(server.overworld(), WeaponsWorld.player(server, ItemStack.EMPTY), new ItemStack(AstraRifle.MACHINE_GUN));
        gun.aim(new Vec3(-1, 0, 0));
        assertEquals(90F, gun.yaw(), 1e-4);
        // Aiming along (0, 1, 1) gives a yaw of 0 and a pitch of −45, so upward aim has negative
        // pitch.
        gun.aim(new Vec3(0, 1, 1));
        assertEquals(0F, gun.yaw(), 1e-4);
        assertEquals(-45F, gun.pitch(), 1e-4);

        @SuppressWarnings("unchecked")
        BlockEntityRendererProvider<MachineGunBlockEntity, net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> provider =
                (BlockEntityRendererProvider<MachineGunBlockEntity, net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState>)
                        WeaponsWorld.registered(BlockEntityRenderers.class, "PROVIDERS", AstraRifle.MACHINE_GUN_BE);
        BlockEntityRenderer<MachineGunBlockEntity, net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> renderer =
                provider.create(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
        var state = renderer.createRenderState();
        // The render state holds both angles negated: yaw 90 becomes −90 and pitch −45 becomes 45.
        renderer.extractRenderState(gun, state, 0F, Vec3.ZERO, null);
        assertEquals(-90F, (float) WeaponsWorld.get(state.getClass(), state, "yaw"), 1e-4);
        assertEquals(45F, (float) WeaponsWorld.get(state.getClass(), state, "pitch"), 1e-4);
    }
}
