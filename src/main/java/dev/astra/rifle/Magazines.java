/*
 * Runs timed reloads and unloads per player on the server and keeps the magazine component on
 * weapon stacks up to date. start and unload check the request and call begin, which stores a
 * Reload under the player's UUID along with the server tick it began. tick advances every entry,
 * drops it if the player has left or the weapon changed, and on expiry either empties the magazine
 * into the inventory or fills it from inventory ammunition. consume takes one round per shot and
 * refuses while an entry is pending, so firing and reloading never overlap.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Magazines {
    /**
     * The stack is held by reference so valid can check identity and tick can write into that same
     * stack; mount is null for hand-held weapons, and duration is copied from spec.reloadTicks.
     */
    private record Reload(ItemStack stack, MachineGunBlockEntity mount, int started, int duration,
                          WeaponSpec spec, boolean unloading) {}
    /**
     * Plain HashMap keyed by player UUID, so each player has at most one pending operation.
     */
    private static final Map<UUID, Reload> RELOADS = new HashMap<>();

    /**
     * Null means the stack is not a weapon; every public entry point checks for it.
     */
    public static WeaponSpec spec(ItemStack s) {
        return s.getItem() instanceof RifleItem gun ? gun.spec()
                : s.is(AstraRifle.MACHINE_GUN) ? WeaponSpec.MACHINE_GUN : null;
    }

    /**
     * A mounted gun's weapon takes precedence over the main hand.
     */
    public static ItemStack weapon(ServerPlayer p) {
        MachineGunBlockEntity g = MountedGuns.gun(p);
        return g != null ? g.weapon() : p.getMainHandItem();
    }

    /**
     * Rounds are capped at the spec's capacity, so 40 stored rounds in a weapon with capacity 30
     * read as 30. Stored ammunition the spec does not accept yields EMPTY.
     */
    public static Magazine get(ItemStack s) {
        var spec = spec(s);
        var m = s.getOrDefault(AstraRifle.MAGAZINE, Magazine.EMPTY);
        return spec != null && accepts(spec, BuiltInRegistries.ITEM.getValue(m.ammunition())) ? new Magazine(Math.min(spec.capacity, m.rounds()), m.ammunition()) : Magazine.EMPTY;
    }

    /**
     * The rocket launcher also takes incendiary rockets besides its own ammunition.
     */
    public static boolean accepts(WeaponSpec spec, Item ammo) {
        return ammo == spec.ammunition() || spec == WeaponSpec.ROCKET_LAUNCHER && ammo == AstraRifle.INCENDIARY_ROCKET;
    }

    /**
     * Returns the live inventory stack, so shrinking it removes ammo. Once rounds are loaded, only
     * the loaded item qualifies, so ammunition types are never mixed in one magazine.
     */
    public static ItemStack first(ServerPlayer p, WeaponSpec spec, Magazine m) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            var s = p.getInventory().getItem(i);
            if (accepts(spec, s.getItem()) && (m.rounds() == 0 || BuiltInRegistries.ITEM.getKey(s.getItem()).equals(m.ammunition()))) {
                return s;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Sums every accepted type, even ones first would skip because a different type is loaded.
     */
    public static int reserve(ServerPlayer p) {
        var spec = spec(weapon(p));
        if (spec == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (accepts(spec, p.getInventory().getItem(i).getItem())) {
                count += p.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }

    public static boolean reloading(ServerPlayer p) {
        return RELOADS.containsKey(p.getUUID());
    }

    /**
     * Calling this while an unload is pending cancels the unload and still returns true; a pending
     * reload or an empty magazine refuses.
     */
    public static boolean unload(ServerPlayer p) {
        var stack = weapon(p);
        if (!p.isAlive() || p.isSpectator() || spec(stack) == null) {
            return false;
        }
        var pending = RELOADS.get(p.getUUID());
        if (pending != null) {
            if (!pending.unloading) {
                return false;
            }
            clear(p);
            p.sendSystemMessage(Component.translatable("message.yueyue.unload_cancelled"), true);
            return true;
        }
        if (get(stack).rounds() == 0) {
            return false;
        }
        begin(p, stack, spec(stack), true);
        return true;
    }

    private static void finishUnload(ServerPlayer p, ItemStack stack) {
        // Re-read after the delay, because the magazine may have changed since the unload began.
        var m = get(stack);
        if (m.rounds() == 0) {
            return;
        }
        // The ammunition id is kept with zero rounds.
        stack.set(AstraRifle.MAGAZINE, new Magazine(0, m.ammunition()));
        p.getInventory().setChanged();
        p.getInventory().placeItemBackInInventory(new ItemStack(BuiltInRegistries.ITEM.getValue(m.ammunition()), m.rounds()), Prediction.SERVER_ONLY);
        p.inventoryMenu.broadcastChanges();
        p.level().playSound(null, p.blockPosition(), AstraRifle.RELOAD_IN, SoundSource.PLAYERS, 0.6F, 1.0F);
        p.sendSystemMessage(Component.translatable("message.yueyue.unloaded", m.rounds()), true);
    }

    public static boolean start(ServerPlayer p) {
        var stack = weapon(p);
        var spec = spec(stack);
        var m = get(stack);
        if (spec == null || !p.isAlive() || p.isSpectator() || reloading(p) || m.rounds() >= spec.capacity) {
            return false;
        }
        // Creative players skip this check because tick fills their magazine anyway.
        if (!p.isCreative() && first(p, spec, m).isEmpty()) {
            p.sendSystemMessage(Component.translatable("message.yueyue.no_ammo"), true);
            return false;
        }
        begin(p, stack, spec, false);
        return true;
    }

    private static void begin(ServerPlayer p, ItemStack stack, WeaponSpec spec, boolean unloading) {
        // The mount is captured now so valid can later require the same mount object.
        var r = new Reload(stack, MountedGuns.gun(p), p.level().getServer().getTickCount(), spec.reloadTicks, spec, unloading);
        RELOADS.put(p.getUUID(), r);
        ServerTriggers.clear(p);
        p.releaseUsingItem();
        p.level().playSound(null, p.blockPosition(), AstraRifle.RELOAD_OUT, SoundSource.PLAYERS, 0.8F, 1.0F);
        // The first update reports remaining equal to total.
        send(p, r.duration, r.duration);
        GunEffects.feedback(p, 3);
    }

    private static void send(ServerPlayer p, int remaining, int total) {
        // The entry is read only to set the unloading flag; after removal it is null, so the final
        // 0,0 update reports false.
        var r = RELOADS.get(p.getUUID());
        if (p.connection != null && ServerPlayNetworking.canSend(p, GunPackets.ReloadState.ID)) {
            ServerPlayNetworking.send(p, new GunPackets.ReloadState(remaining, total, r != null && r.unloading));
        }
    }

    /**
     * Switching slots replaces the main-hand stack instance, and mounting changes MountedGuns.gun,
     * so either one cancels a hand-held reload.
     */
    public static boolean valid(ServerPlayer p, Reload r) {
        return p.isAlive() && !p.isSpectator() && (r.mount != null ? MountedGuns.gun(p) == r.mount
                : r.stack == p.getMainHandItem() && MountedGuns.gun(p) == null);
    }

    public static void tick(MinecraftServer s) {
        // Iterates over a copy because entries are removed during the loop.
        for (var e : List.copyOf(RELOADS.entrySet())) {
            var p = s.getPlayerList().getPlayer(e.getKey());
            var r = e.getValue();
            if (p == null || !valid(p, r)) {
                RELOADS.remove(e.getKey());
                if (p != null) {
                    send(p, 0, 0);
                    GunEffects.feedback(p, 4);
                }
                continue;
            }
            // With duration 40, started 100 and now 120, remaining is 20; progress is only sent on
            // multiples of 4.
            int remaining = r.duration - (s.getTickCount() - r.started);
            if (remaining > 0) {
                if (remaining % 4 == 0) {
                    send(p, remaining, r.duration);
                }
                continue;
            }
            if (r.unloading) {
                finishUnload(p, r.stack);
                if (r.mount != null) {
                    r.mount.sync();
                }
                RELOADS.remove(e.getKey());
                send(p, 0, 0);
                GunEffects.feedback(p, 4);
                continue;
            }

            // Fills from successive stacks. With capacity 30, 10 loaded, and stacks of 12 and 64
            // of the same round: first takes 12 (22 loaded, stack shrinks to 0), then 8 from the
            // 64.
            var m = get(r.stack);
            int loaded = m.rounds();
            Identifier ammo = m.ammunition();
            while (loaded < r.spec.capacity) {
                var current = new Magazine(loaded, ammo);
                var a = first(p, r.spec, current);
                if (a.isEmpty()) {
                    // In creative with nothing found, the magazine fills to capacity, defaulting
                    // to the spec's ammunition when it was empty.
                    if (p.isCreative()) {
                        if (loaded == 0) {
                            ammo = BuiltInRegistries.ITEM.getKey(r.spec.ammunition());
                        }
                        loaded = r.spec.capacity;
                    }
                    break;
                }
                // An empty magazine takes its type from the first stack found; later passes are
                // restricted to that type by first.
                if (loaded == 0) {
                    ammo = BuiltInRegistries.ITEM.getKey(a.getItem());
                }
                int n = Math.min(r.spec.capacity - loaded, a.getCount());
                loaded += n;
                // Creative breaks before shrink, so inventory is never consumed.
                if (p.isCreative()) {
                    break;
                }
                a.shrink(n);
            }
            if (p.isCreative()) {
                loaded = r.spec.capacity;
            }
            // The advancement step only counts reloads that actually added rounds.
            if (loaded > m.rounds()) {
                TechnologyAdvancements.step(p, "weapons/reload");
            }
            r.stack.set(AstraRifle.MAGAZINE, new Magazine(loaded, ammo));
            p.getInventory().setChanged();
            // The mounted gun's weapon stack was modified, so the mount is synced.
            if (r.mount != null) {
                r.mount.sync();
            }
            RELOADS.remove(e.getKey());
            send(p, 0, 0);
            p.level().playSound(null, p.blockPosition(), AstraRifle.RELOAD_IN, SoundSource.PLAYERS, 0.8F, 1.0F);
            GunEffects.feedback(p, 4);
        }
    }

    /**
     * Returns whether a shot may fire. Creative fires without decrementing.
     */
    public static boolean consume(ServerPlayer p, ItemStack stack) {
        if (reloading(p)) {
            return false;
        }
        var m = get(stack);
        if (m.rounds() <= 0) {
            p.level().playSound(null, p.blockPosition(), AstraRifle.EMPTY, SoundSource.PLAYERS, 0.6F, 1.0F);
            p.sendSystemMessage(Component.translatable("message.yueyue.reload"), true);
            return false;
        }
        if (!p.isCreative()) {
            stack.set(AstraRifle.MAGAZINE, new Magazine(m.rounds() - 1, m.ammunition()));
        }
        return true;
    }

    /**
     * Sends the reset and feedback only if an entry actually existed.
     */
    public static void clear(ServerPlayer p) {
        if (RELOADS.remove(p.getUUID()) != null) {
            send(p, 0, 0);
            GunEffects.feedback(p, 4);
        }
    }

    /**
     * Drops all entries without notifying any player.
     */
    public static void clear() {
        RELOADS.clear();
    }
}
