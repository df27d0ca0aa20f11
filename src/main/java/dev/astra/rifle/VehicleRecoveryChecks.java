/*
 * Runs a one-shot in-server self-test of vehicle recovery and records each passing assertion as a
 * text row. On server start, install forces the chunks around the test area. On the 40th server
 * tick it calls run, which spawns loaded bicycles and rovers and attacks or interacts with them
 * under many conditions. The recoverySound, cargoDropPaths and VehicleCargoTests stages follow in
 * that order. The first failing check throws, which ends the run. The rows plus a RESULT line are
 * then written to vehicle-recovery-checks.txt and the server is halted.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

public final class VehicleRecoveryChecks {
    /**
     * Shared, append-only log of PASS and INFO lines, written to disk once by install; nothing
     * ever clears it.
     */
    private static final List<String> rows = new ArrayList<>();
    /**
     * A failed check throws AssertionError instead of logging, so the rows stop at the last
     * passing check and the FAIL result carries the failing text.
     */
    private static void check(boolean ok, String text) { if (!ok) throw new AssertionError(text); rows.add("PASS " + text); }

    /**
     * Builds an unregistered fake player with a fresh game-packet listener over an unconnected
     * Connection. It stands at (32, 230, 1), one block from where spawn places vehicles, so
     * attacks start within reach.
     */
    private static ServerPlayer player(MinecraftServer server, GameType mode) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "RecoveryTest"), ClientInformation.createDefault());
        p.connection = new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), p, new CommonListenerCookie(p.getGameProfile(), 0, ClientInformation.createDefault(), false));
        p.setGameMode(mode); p.setPos(32, 230, 1); return p;
    }
    /**
     * Any vehicle that is not a BicycleEntity is cast to RoverEntity, so every fixture type must
     * be one of those two classes.
     */
    private static ItemStack pack(LivingEntity v) { return v instanceof BicycleEntity b ? b.asItem() : ((RoverEntity) v).asItem(); }
    private static void restore(LivingEntity v, ItemStack stack) {
        if (v instanceof BicycleEntity b) b.restoreItem(stack); else ((RoverEntity) v).restoreItem(stack);
    }
    /**
     * Creates a hovering vehicle with a set health, a custom name and seeded cargo, then adds it
     * to the world. Later checks compare against the health and packed item taken right after this
     * call.
     */
    private static LivingEntity spawn(EntityType<?> type, ServerLevel world) {
        LivingEntity v = (LivingEntity) type.create(world, EntitySpawnReason.COMMAND); v.setPos(32, 230, 0); v.setNoGravity(true); v.setHealth(v instanceof BicycleEntity ? 173 : 577); v.setCustomName(Component.literal("回收测试载具"));
        // Fills the first cargo slot with 32 named diamonds and the last slot (capacity - 1) with
        // 17 gold ingots, so both ends of the cargo range must spill.
        VehicleCargo cargo = ((CargoCarrier) v).cargo(); cargo.inventory.setItem(0, new ItemStack(Items.DIAMOND, 32)); cargo.inventory.getItem(0).set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("保留货物名称")); cargo.inventory.setItem(cargo.capacity - 1, new ItemStack(Items.GOLD_INGOT, 17));
        if (v instanceof RoverEntity r) {
            // Rovers also get 3 gasoline and 20 shells in the two service slots directly after
            // cargo (capacity and capacity + 1), plus fuel and round counts.
            r.setFuelTicks(9150); r.setRounds(7); cargo.inventory.setItem(cargo.capacity, new ItemStack(Oil.GASOLINE, 3)); cargo.inventory.setItem(cargo.capacity + 1, new ItemStack(Rovers.SHELL, 20)); ItemStack packed = r.asItem();
            // The cannon cooldown is set by round-tripping through the packed item: its
            // CUSTOM_DATA tag gets CannonCooldown 17 and is then restored into the same rover.
            net.minecraft.nbt.CompoundTag tag = packed.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag(); tag.putInt("CannonCooldown", 17); packed.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, CustomData.of(tag)); r.restoreItem(packed);
        }
        world.addFreshEntity(v); return v;
    }
    /**
     * Gives the chassis item a recovery is expected to yield: a copy with the CONTAINER component
     * removed, so it carries no embedded cargo.
     */
    private static ItemStack emptyCargo(ItemStack stack) { ItemStack result = stack.copy(); result.remove(net.minecraft.core.component.DataComponents.CONTAINER); return result; }
    /**
     * Gathers every vehicle item in the player's inventory and every item entity within 8 blocks
     * of the player, and discards each of those drops, so a second call finds nothing. It also
     * verifies that any loose cargo is one full, unduplicated spill belonging to a single chassis.
     * It returns only the vehicle items.
     */
    private static List<ItemStack> returned(ServerPlayer p, ServerLevel w) {
        ArrayList<ItemStack> result = new ArrayList<>(), loose = new ArrayList<>();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) { ItemStack stack = p.getInventory().getItem(i); if (stack.getItem() instanceof BicycleItem || stack.getItem() instanceof RoverItem) result.add(stack.copy()); }
        for (ItemEntity drop : w.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8), d -> true)) {
            ItemStack stack = drop.getItem().copy();
            // Dropped chassis must not carry a CONTAINER component; their contents have to appear
            // as separate loose drops.
            if (stack.getItem() instanceof BicycleItem || stack.getItem() instanceof RoverItem) { check(!stack.has(net.minecraft.core.component.DataComponents.CONTAINER), "vehicle item never contains cargo component"); result.add(stack); }
            else loose.add(stack); drop.discard();
        }
        // Loose drops imply exactly one chassis. A chassis with no loose drops fails, because
        // every spawned fixture is loaded. No drops at all yields an empty list.
        if (!loose.isEmpty()) {
            check(result.size() == 1, "loose cargo accompanies exactly one chassis");
            boolean rover = result.getFirst().getItem() instanceof RoverItem;
            check(loose.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum() == 32 && loose.stream().filter(s -> s.is(Items.GOLD_INGOT)).mapToInt(ItemStack::getCount).sum() == 17, "all cargo slots spill exactly once");
            check(loose.stream().filter(s -> s.is(Items.DIAMOND)).allMatch(s -> Component.literal("保留货物名称").equals(s.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME))), "loose cargo preserves item components");
            // A rover spill has four stacks (diamonds, gold, gasoline, shells) and a bicycle spill
            // has two. Gasoline must total 3 and shells 20 for rovers, and 0 for bicycles.
            check(loose.size() == (rover ? 4 : 2) && loose.stream().filter(s -> s.is(Oil.GASOLINE)).mapToInt(ItemStack::getCount).sum() == (rover ? 3 : 0) && loose.stream().filter(s -> s.is(Rovers.SHELL)).mapToInt(ItemStack::getCount).sum() == (rover ? 20 : 0), "service slots spill without fuel/ammo duplication");
        } else if (!result.isEmpty()) throw new AssertionError("loaded recovery must spill cargo");
        return result;
    }
    private static void run(MinecraftServer s) {
        ServerLevel w = s.overworld();
        List<EntityType<?>> types = List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_TANK_ENTITY);
        // Collects every registered item carrying the pickaxe tag, so the first loop covers each
        // pickaxe, modded ones included. At least six vanilla ones are required.
        List<Item> pickaxes = BuiltInRegistries.ITEM.stream().filter(i -> i.builtInRegistryHolder().is(ItemTags.PICKAXES)).toList();
        check(pickaxes.size() >= 6, "all vanilla pickaxes resolved through pickaxe tag");

        // Crosses two game modes, five vehicle types and every pickaxe. Each iteration uses a
        // fresh player and vehicle, and returned cleans up the drops.
        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE)) for (EntityType<?> type : types) for (Item pickaxe : pickaxes) {
            ServerPlayer p = player(s, mode); p.getInventory().setItem(0, new ItemStack(pickaxe));
            // The expected item and health are captured before the attack, so any damage or state
            // loss from the recovery shows up as a mismatch.
            LivingEntity v = spawn(type, w); ItemStack expected = emptyCargo(pack(v)); float health = v.getHealth();
            String label = mode + " " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " " + BuiltInRegistries.ITEM.getKey(pickaxe);
            p.attack(v);
            check(IntStream.range(0, p.getInventory().getContainerSize()).mapToObj(p.getInventory()::getItem).noneMatch(stack -> stack.getItem() instanceof BicycleItem || stack.getItem() instanceof RoverItem), "recovery never inserts vehicle into player inventory " + label);
            List<ItemEntity> drops = w.getEntitiesOfClass(ItemEntity.class, v.getBoundingBox().inflate(2), drop -> drop.getItem().getItem() instanceof BicycleItem || drop.getItem().getItem() instanceof RoverItem);
            // The chassis must land within 0.001 blocks of the vehicle on x and z, and carry a
            // pickup delay; it is found by searching 2 blocks around the vehicle.
            check(drops.size() == 1 && drops.getFirst().hasPickUpDelay() && Math.abs(drops.getFirst().getX() - v.getX()) < 0.001 && Math.abs(drops.getFirst().getZ() - v.getZ()) < 0.001, "one vehicle drop at original location with pickup delay " + label);
            List<ItemStack> items = returned(p, w);
            check(v.isRemoved() && items.size() == 1 && items.getFirst().getCount() == 1, "Player.attack retrieves exactly one vehicle " + label);
            // Recovery must leave the vehicle's health unchanged and must not wear the pickaxe
            // held in the main hand.
            check(v.getHealth() == health && p.getMainHandItem().getDamageValue() == 0, "zero vehicle damage and zero pickaxe wear " + label);
            check(ItemStack.matches(expected, items.getFirst()), "chassis retains health fuel ammo cooldown name without cargo " + label);
            // Restoring the recovered item into a freshly created entity, then packing it again,
            // must reproduce the same chassis with an empty cargo inventory.
            LivingEntity restored = (LivingEntity) type.create(w, EntitySpawnReason.COMMAND); restore(restored, items.getFirst());
            check(ItemStack.matches(expected, emptyCargo(pack(restored))) && ((CargoCarrier) restored).cargo().inventory.isEmpty(), "replacing preserves chassis state with empty cargo " + label);
            restored.discard();
            // The inventory is reset before re-attacking the already removed vehicle, so any
            // vehicle item seen afterwards could only come from a duplicate recovery.
            p.getInventory().clearContent(); p.getInventory().setItem(0, new ItemStack(pickaxe));
            p.attack(v);
            check(returned(p, w).isEmpty(), "stale repeated attack cannot duplicate vehicle " + label);
            p.discard();
        }

        // Every inventory slot is filled with full cobblestone stacks and a rider is mounted. The
        // recovery must still dismount the rider and drop one intact vehicle instead of losing it.
        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE)) for (EntityType<?> type : types) {
            ServerPlayer p = player(s, mode);
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
            p.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            LivingEntity v = spawn(type, w); ItemStack expected = emptyCargo(pack(v));
            ServerPlayer rider = player(s, GameType.SURVIVAL); rider.startRiding(v); check(v.isVehicle(), "occupied recovery fixture " + type);
            p.attack(v);
            check(!rider.isPassenger(), "rider safely dismounted during recovery " + mode + " " + type);
            List<ItemStack> items = returned(p, w);
            // Diagnostic rows are added before the check, because a failing check throws and
            // nothing after it would run.
            if (items.size() != 1 || !ItemStack.matches(expected, items.getFirst())) {
                rows.add("INFO full inventory mode=" + p.gameMode() + " removed=" + v.isRemoved() + " inventorySize=" + p.getInventory().getContainerSize() + " returned=" + items + " expected=" + expected);
                for (Entity entity : w.getAllEntities()) if (entity instanceof ItemEntity drop) rows.add("INFO remaining drop " + drop.getItem() + " at " + drop.position() + " player at " + p.position());
            }
            check(items.size() == 1 && ItemStack.matches(expected, items.getFirst()), "full inventory drops one intact vehicle " + mode + " " + type);
            rider.discard(); p.discard();
        }

        for (EntityType<?> type : types) {
            ServerPlayer p = player(s, GameType.SURVIVAL);
            p.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            LivingEntity v = spawn(type, w); ItemStack expected = emptyCargo(pack(v)); float health = v.getHealth();
            // Calls hurtServer directly with a player-attack source and 9999 damage, bypassing
            // Player.attack. A wooden pickaxe in hand must still recover the vehicle without
            // reducing its health.
            v.hurtServer(w, w.damageSources().playerAttack(p), 9999);
            List<ItemStack> items = returned(p, w);
            check(v.isRemoved() && v.getHealth() == health && items.size() == 1 && ItemStack.matches(expected, items.getFirst()), "direct melee damage fallback recovers without damage " + type);
            p.discard();
        }

        // Non-pickaxe, spectator and distant attacks keep their existing behavior.
        ServerPlayer p = player(s, GameType.SURVIVAL); p.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        // The sword attack must take the ordinary damage path: the bicycle stays and loses health.
        LivingEntity bike = spawn(AstraRifle.BICYCLE_ENTITY, w); float before = bike.getHealth();
        check(!VehicleRecovery.handles(p, bike), "non-pickaxe does not trigger recovery");
        p.attack(bike); check(!bike.isRemoved() && bike.getHealth() < before, "ordinary sword attack preserves bicycle damage behavior");
        bike.discard();
        p.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE)); LivingEntity tank = spawn(Rovers.OIL_TANK_ENTITY, w);
        p.setGameMode(GameType.SPECTATOR); check(!VehicleRecovery.handles(p, tank) && !VehicleRecovery.recover(p, tank) && !tank.isRemoved(), "spectator cannot recover vehicles");
        // At (100, 230, 100) the player is far from the tank at (32, 230, 0). The attack must
        // neither remove nor hurt it.
        p.setGameMode(GameType.SURVIVAL); p.setPos(100, 230, 100); before = tank.getHealth();
        p.attack(tank); check(!tank.isRemoved() && tank.getHealth() == before, "distant pickaxe attack neither recovers nor hurts vehicle");
        tank.discard(); p.discard();

        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE)) for (EntityType<?> type : types) {
            // Here expected keeps the cargo, because the vehicle must stay untouched through the
            // interaction checks; the final recovery compares against emptyCargo(expected).
            ServerPlayer actor = player(s, mode); LivingEntity v = spawn(type, w); ItemStack expected = pack(v); float health = v.getHealth(); String label = mode + " " + BuiltInRegistries.ENTITY_TYPE.getKey(type);
            actor.setShiftKeyDown(true);
            // While sneaking with empty hands, the main hand must return SUCCESS and open a
            // VehicleCargoHandler menu, and the off hand must return PASS. Neither may remove,
            // mount, damage or alter the vehicle, or produce drops.
            for (InteractionHand hand : InteractionHand.values()) {
                InteractionResult result = v.interact(actor, hand, Vec3.ZERO);
                boolean main = hand == InteractionHand.MAIN_HAND;
                check(result == (main ? InteractionResult.SUCCESS : InteractionResult.PASS)
                        && (!main || actor.containerMenu instanceof VehicleCargoHandler)
                        && !v.isRemoved() && !actor.isPassenger() && v.getHealth() == health
                        && ItemStack.matches(expected, pack(v)) && returned(actor, w).isEmpty(),
                        "empty-hand sneak right-click opens cargo with main hand, never recovers or mounts " + label + " " + hand);
                if (main) actor.closeContainer();
            }
            check(!VehicleRecovery.recover(actor, v) && !v.isRemoved() && ItemStack.matches(expected, pack(v)),
                    "recovery authority rejects a non-pickaxe caller " + label);
            actor.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            // A pickaxe held while sneaking still opens cargo; recovery happens only through
            // attacking.
            check(v.interact(actor, InteractionHand.MAIN_HAND, Vec3.ZERO) == InteractionResult.SUCCESS
                    && actor.containerMenu instanceof VehicleCargoHandler && !v.isRemoved()
                    && ItemStack.matches(expected, pack(v)),
                    "sneak right-click with pickaxe opens cargo without recovery " + label);
            actor.closeContainer();
            actor.getInventory().setItem(0, new ItemStack(Items.STONE));
            check(v.interact(actor, InteractionHand.MAIN_HAND, Vec3.ZERO) == InteractionResult.SUCCESS && actor.containerMenu instanceof VehicleCargoHandler && !v.isRemoved(), "sneak right-click with another item retains cargo access " + label);
            actor.closeContainer();
            actor.getInventory().clearContent(); actor.setShiftKeyDown(false);
            // Without sneaking and with an empty inventory, right-clicking must make the actor
            // ride the vehicle.
            check(v.interact(actor, InteractionHand.MAIN_HAND, Vec3.ZERO) == InteractionResult.SUCCESS && actor.getVehicle() == v && !v.isRemoved(), "ordinary right-click retains boarding " + label);
            // The actor dismounts before attacking, so the final recovery runs on an unoccupied
            // vehicle after all the interaction checks.
            actor.stopRiding(); actor.getInventory().setItem(0, new ItemStack(Items.WOODEN_PICKAXE));
            actor.attack(v);
            List<ItemStack> items = returned(actor, w);
            check(v.isRemoved() && v.getHealth() == health && items.size() == 1 && ItemStack.matches(emptyCargo(expected), items.getFirst()) && actor.getMainHandItem().getDamageValue() == 0, "pickaxe attack after right-click tests still recovers intact " + label);
            actor.discard();
        }
        recoverySound(s);
        cargoDropPaths(s, types);
        VehicleCargoTests.run(s, VehicleRecoveryChecks::check);
    }
    /**
     * Checks the recovery sound through an observer player whose listener captures sound packets
     * instead of sending them. The observer is added to the server player list so broadcasts reach
     * it, and the finally block removes it even when a check throws.
     */
    private static void recoverySound(MinecraftServer s) {
        ArrayList<ClientboundSoundPacket> sounds = new ArrayList<>();
        ServerPlayer observer = player(s, GameType.SURVIVAL);
        observer.connection = new ServerGamePacketListenerImpl(s, new Connection(PacketFlow.SERVERBOUND), observer, new CommonListenerCookie(observer.getGameProfile(), 0, ClientInformation.createDefault(), false)) {
            @Override public void send(Packet<?> packet) { if (packet instanceof ClientboundSoundPacket sound) sounds.add(sound); }
        };
        s.getPlayerList().getPlayers().add(observer);
        ServerPlayer actor = player(s, GameType.SURVIVAL); LivingEntity v = spawn(AstraRifle.BICYCLE_ENTITY, s.overworld());
        try {
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
            check(!VehicleRecovery.recover(actor, v) && sounds.isEmpty(), "rejected non-pickaxe recovery makes no recovery sound");
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WOODEN_PICKAXE));
            actor.attack(v);
            // Exactly one packet must arrive, for the iron trapdoor close sound in the PLAYERS
            // source, with volume 0.7 and pitch 1.1 within 0.001.
            check(sounds.size() == 1 && BuiltInRegistries.SOUND_EVENT.getKey(sounds.getFirst().getSound().value()).toString().equals("minecraft:block.iron_trapdoor.close") && sounds.getFirst().getSource() == SoundSource.PLAYERS && Math.abs(sounds.getFirst().getVolume() - 0.7F) < 0.001 && Math.abs(sounds.getFirst().getPitch() - 1.1F) < 0.001, "successful pickaxe recovery broadcasts one metal sound at configured volume and pitch");
            actor.attack(v);
            check(sounds.size() == 1, "stale repeated attack does not repeat recovery sound");
            // Called only to discard the chassis and cargo drops this recovery produced.
            returned(actor, s.overworld());
        } finally {
            s.getPlayerList().getPlayers().remove(observer);
            observer.discard(); actor.discard(); v.discard();
        }
    }

    /**
     * Covers the other ways a vehicle ends and spills cargo: empty cargo, lethal damage, creative
     * non-pickaxe destruction, legacy packed items, disabled entity drops and the nuclear upgrade.
     * A single survival player with an iron pickaxe is used for all of them.
     */
    private static void cargoDropPaths(MinecraftServer s, List<? extends EntityType<?>> types) {
        ServerLevel w = s.overworld(); ServerPlayer p = player(s, GameType.SURVIVAL); p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        for (EntityType<?> type : types) {
            // With cargo cleared, recovery must yield one chassis and nothing else. The drops are
            // counted and discarded directly, because returned rejects a chassis without loose
            // cargo.
            LivingEntity empty = spawn(type, w); ((CargoCarrier) empty).cargo().inventory.clearContent(); float health = empty.getHealth();
            p.attack(empty);
            List<ItemEntity> drops = w.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8), d -> true);
            check(empty.isRemoved() && empty.getHealth() == health && drops.size() == 1 && !drops.getFirst().getItem().has(net.minecraft.core.component.DataComponents.CONTAINER), "empty cargo recovery drops only empty chassis " + type);
            drops.forEach(Entity::discard);
            LivingEntity broken = spawn(type, w); VehicleCargo cargo = ((CargoCarrier) broken).cargo();
            // genericKill at Float.MAX_VALUE must report damage taken and leave the vehicle dead
            // or dying. returned then confirms one chassis plus the full cargo spill.
            check(broken.hurtServer(w, w.damageSources().genericKill(), Float.MAX_VALUE) && broken.isDeadOrDying(), "native lethal damage kills vehicle " + type);
            List<ItemStack> items = returned(p, w);
            check(items.size() == 1 && cargo.inventory.isEmpty(), "death spills cargo and chassis with no embedded inventory " + type);
            // Ticks the dying vehicle up to 25 times, stopping once it is removed; no new item
            // entities may appear during that time.
            for (int i = 0; i < 25 && !broken.isRemoved(); i++) broken.tick();
            check(w.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8), d -> true).isEmpty(), "later death ticks cannot duplicate cargo or chassis " + type);
            broken.discard();
            ServerPlayer actor = player(s, GameType.CREATIVE); actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
            LivingEntity creative = spawn(type, w);
            // Tanks are skipped. For other vehicles, 1 damage from a creative player holding stone
            // must remove the vehicle and drop only its 2 (bicycle) or 4 (rover) cargo stacks,
            // with no chassis.
            if (!(creative instanceof RoverEntity r) || !r.tank()) {
                creative.hurtServer(w, w.damageSources().playerAttack(actor), 1);
                List<ItemEntity> cargoDrops = w.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8), d -> true);
                check(creative.isRemoved() && cargoDrops.size() == (creative instanceof BicycleEntity ? 2 : 4) && cargoDrops.stream().noneMatch(d -> d.getItem().getItem() instanceof BicycleItem || d.getItem().getItem() instanceof RoverItem), "creative non-pickaxe destruction spills cargo without chassis " + type);
                cargoDrops.forEach(Entity::discard);
            }
            creative.discard(); actor.discard();
            // The packed item still holds its cargo container here. Restoring it into a new entity
            // and packing again must reproduce it exactly, cargo included.
            LivingEntity legacy = spawn(type, w); ItemStack packed = pack(legacy); LivingEntity restore = (LivingEntity) type.create(w, EntitySpawnReason.COMMAND); restore(restore, packed);
            check(ItemStack.matches(packed, pack(restore)), "legacy packed vehicle remains loadable without losing cargo " + type);
            legacy.discard(); restore.discard();
        }
        // With doEntityDrops turned off, recovery must still produce the chassis and the loose
        // cargo. The finally block puts the previous rule value back.
        GameRule<Boolean> entityDrops = GameRules.ENTITY_DROPS; boolean previous = w.getGameRules().get(entityDrops); w.getGameRules().set(entityDrops, false, s);
        try {
            for (EntityType<?> type : types) {
                LivingEntity v = spawn(type, w); p.attack(v);
                check(v.isRemoved() && returned(p, w).size() == 1 && ((CargoCarrier) v).cargo().inventory.isEmpty(), "explicit recovery conserves loose cargo when doEntityDrops is false " + type);
            }
        } finally { w.getGameRules().set(entityDrops, previous, s); }
        for (EntityType<RoverEntity> type : List.of(Rovers.OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY)) {
            RoverEntity old = (RoverEntity) spawn(type, w); ItemStack module = new ItemStack(Rovers.NUCLEAR_DRIVE);
            RoverEntity next = VehicleNuclearUpgrade.upgrade(old, p, module);
            // The fixed indices 72 and 73 are checked for the gasoline and shells, which matches
            // capacity and capacity + 1 only when these rovers hold 72 cargo slots. The upgrade
            // must also spawn no drops near the player.
            check(next != null && old.isRemoved() && next.cargo().inventory.getItem(0).getCount() == 32 && next.cargo().inventory.getItem(72).getCount() == 3 && next.cargo().inventory.getItem(73).getCount() == 20 && w.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8), d -> true).isEmpty(), "nuclear entity upgrade retains cargo and service slots without drops " + type);
            next.discard();
        }
        p.discard();
    }
    public static void install() {
        // Forces chunks x 1 to 2, z -1 to 0. Block (32, y, 0) and (32, y, 1) both fall in chunk
        // (2, 0), so fixtures and players stay loaded.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> { for (int x = 1; x <= 2; x++) for (int z = -1; z <= 0; z++) s.overworld().setChunkForced(x, z, true); });
        // The one-element array is a counter the lambda can change; the body runs only on the 40th
        // tick. Any Throwable becomes a FAIL row. If the file write fails, a RuntimeException is
        // thrown before halt is reached.
        int[] ticks = {0}; ServerTickEvents.END_SERVER_TICK.register(s -> { if (++ticks[0] != 40) return; try { run(s); rows.add("RESULT: PASS"); } catch (Throwable e) { rows.add("RESULT: FAIL " + e); AstraRifle.LOG.error("vehicle recovery checks", e); } try { Files.write(Path.of("vehicle-recovery-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); } s.halt(false); });
    }
}
