package dev.astra.rifle;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/** Test fixture for the weapon tests: a server with the data-pack entries the guns read, players, time and packets. */
final class WeaponsWorld {
    private WeaponsWorld() {}

    /** A fresh server whose data registries hold what a data pack gives the guns: Power, Looting and the bullet damage type. */
    static MinecraftServer server() {
        MinecraftServer server = new MinecraftServer();
        Registry<Enchantment> enchantments = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Registry.register(enchantments, Enchantments.POWER, new Enchantment());
        Registry.register(enchantments, Enchantments.LOOTING, new Enchantment());
        Registry.register(server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE), AstraRifle.BULLET_DAMAGE, new DamageType("bullet", 0.1F));
        return server;
    }

    /** A level with one solid wall across the plane z = {@code wallZ}; the stand-in level has no blocks to collide with. */
    static ServerLevel walled(MinecraftServer server, double wallZ) {
        return new ServerLevel(server, Level.OVERWORLD) {
            @Override public net.minecraft.world.phys.BlockHitResult clip(net.minecraft.world.level.ClipContext context) {
                net.minecraft.world.phys.Vec3 from = get(net.minecraft.world.level.ClipContext.class, context, "from");
                net.minecraft.world.phys.Vec3 to = context.getTo();
                if ((from.z - wallZ) * (to.z - wallZ) > 0) return super.clip(context);
                double t = (wallZ - from.z) / (to.z - from.z);
                net.minecraft.world.phys.Vec3 at = from.add(to.subtract(from).scale(t));
                return new net.minecraft.world.phys.BlockHitResult(at, net.minecraft.core.Direction.NORTH, net.minecraft.core.BlockPos.containing(at), false);
            }
        };
    }

    static ServerPlayer player(MinecraftServer server, ItemStack mainHand) {
        return player(server, server.overworld(), mainHand);
    }

    /** A player at the origin looking along +Z, joined to the server and its level. */
    static ServerPlayer player(MinecraftServer server, ServerLevel level, ItemStack mainHand) {
        return join(new ServerPlayer(server, level, profile(), ClientInformation.createDefault()), mainHand);
    }

    static GameProfile profile() { return new GameProfile(UUID.randomUUID(), "tester"); }

    /** Joins a player made by the test to its server and level, holding {@code mainHand}. */
    static <P extends ServerPlayer> P join(P player, ItemStack mainHand) {
        ServerLevel level = player.level();
        player.getServer().getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), mainHand);
        return player;
    }

    static ItemStack loaded(net.minecraft.world.item.Item gun, int rounds, net.minecraft.world.item.Item ammo) {
        ItemStack stack = new ItemStack(gun);
        stack.set(AstraRifle.MAGAZINE, new Magazine(rounds, net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(ammo)));
        return stack;
    }

    /** Moves the server clock on by {@code ticks} and runs the end-of-tick events the mod registered. */
    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            set(MinecraftServer.class, server, "tickCount", server.getTickCount() + 1);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(server.overworld());
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** Moves the server clock without running any event. */
    static void skip(MinecraftServer server, int ticks) {
        set(MinecraftServer.class, server, "tickCount", server.getTickCount() + ticks);
    }

    /** Delivers a serverbound payload to the receiver the mod registered for its type, as Fabric would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean receive(CustomPacketPayload payload, ServerPlayer player) {
        Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> receivers = get(ServerPlayNetworking.class, null, "RECEIVERS");
        ServerPlayNetworking.PlayPayloadHandler handler = receivers.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, new ServerPlayNetworking.Context() {
            @Override public MinecraftServer server() { return player.level().getServer(); }
            @Override public ServerPlayer player() { return player; }
        });
        return true;
    }

    /** Delivers a clientbound payload to the receiver the client part registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean receiveOnClient(CustomPacketPayload payload) {
        Map<CustomPacketPayload.Type<?>, net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.PlayPayloadHandler<?>> receivers =
                get(net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.class, null, "RECEIVERS");
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.PlayPayloadHandler handler = receivers.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.Context) net.minecraft.client.Minecraft::getInstance);
        return true;
    }

    /** The entry a registration stand-in keeps for {@code key} in its private static map. */
    static Object registered(Class<?> owner, String field, Object key) {
        Map<?, ?> map = get(owner, null, field);
        return map.get(key);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Class<?> owner, Object instance, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> owner, Object instance, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A pickable living target that records the last hit and what Looting the gun-loot scope reported during it. */
    static final class Target extends LivingEntity {
        final java.util.List<Float> hits = new java.util.ArrayList<>();
        float lastDamage = -1;
        DamageSource lastSource;
        Integer lootingDuringHit;
        ItemStack mainHandDuringHit;
        LivingEntity attacker;

        Target(Level level, double x, double y, double z) {
            super(EntityTypes.PLAYER, level);
            setPos(x, y, z);
            level.addFreshEntity(this);
        }

        @Override public boolean isPickable() { return true; }

        /** Gives the target enough health to live through the hit, so later hits and effects still reach it. */
        Target tough() {
            getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
            setHealth(1000);
            return this;
        }

        @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            lastDamage = amount;
            hits.add(amount);
            lastSource = source;
            if (attacker != null) {
                lootingDuringHit = GunLoot.looting(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING), attacker);
                mainHandDuringHit = GunLoot.equipment(attacker, net.minecraft.world.entity.EquipmentSlot.MAINHAND, attacker.getMainHandItem());
            }
            return super.hurtServer(level, source, amount);
        }
    }
}
