/*
 * Turns trigger press and release messages into shots. input records the state per player UUID and
 * fires once at once. tick fires again each server tick while an automatic weapon's trigger stays
 * down, or once when a shot was held back by cooldown. Each Trigger captures the held stack,
 * mounted gun or tank at press time, and it is dropped when released with nothing pending or when
 * the player's weapon setup changes.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Server-side trigger state per player. */
public final class ServerTriggers {
    private static final class Trigger {
        final ItemStack stack;
        final MachineGunBlockEntity mount;
        final RoverEntity tank;
        final boolean automatic;
        boolean down = true;
        boolean pending;

        Trigger(ServerPlayer p) {
            stack = p.getMainHandItem();
            mount = MountedGuns.gun(p);
            tank = p.getVehicle() instanceof RoverEntity r && r.tank() ? r : null;
            // Tanks and mounted guns are always automatic. A held RifleItem is automatic unless
            // its spec is PISTOL or SNIPER_RIFLE.
            automatic = tank != null || mount != null
                    || stack.getItem() instanceof RifleItem gun
                    && gun.spec() != WeaponSpec.PISTOL
                    && gun.spec() != WeaponSpec.SNIPER_RIFLE;
        }

        boolean valid(ServerPlayer p) {
            // The stack is compared by identity, so swapping or replacing the held stack ends the
            // trigger even if the item type is the same.
            return p.isAlive() && !p.isSpectator()
                    && (tank != null ? p.getVehicle() == tank : mount != null ? MountedGuns.gun(p) == mount
                    : p.getMainHandItem() == stack && GunActions.handles(p));
        }
    }

    private static final Map<UUID, Trigger> TRIGGERS = new HashMap<>();

    public static void input(ServerPlayer p, boolean down) {
        Trigger old = TRIGGERS.get(p.getUUID());
        if (!down) {
            if (old != null) {
                old.down = false;
                if (!old.pending) TRIGGERS.remove(p.getUUID());
            }
            return;
        }
        // A repeated press while the trigger is already down and still valid is ignored, so it
        // cannot add an extra shot.
        if (old != null && old.down && old.valid(p)) return;
        if (!GunActions.handles(p)) return;
        Trigger t = new Trigger(p);
        TRIGGERS.put(p.getUUID(), t);
        boolean wasCooling = Ballistics.coolingDown(p);
        boolean fired = GunActions.attack(p);
        // A press that came during cooldown and did not fire is queued and fired once the cooldown
        // ends. Grenades are never queued.
        t.pending = wasCooling && !fired && !t.stack.is(AstraRifle.GRENADE);
    }

    public static void tick(net.minecraft.server.MinecraftServer s) {
        // Iterating over a copy lets entries be removed while looping.
        for (Map.Entry<UUID, Trigger> e : List.copyOf(TRIGGERS.entrySet())) {
            ServerPlayer p = s.getPlayerList().getPlayer(e.getKey());
            Trigger t = e.getValue();
            if (p == null || !t.valid(p)) { TRIGGERS.remove(e.getKey()); continue; }
            if ((t.pending || t.down && t.automatic) && !Ballistics.coolingDown(p)) {
                GunActions.attack(p);
                t.pending = false;
            }
            // After release, the entry stays only until its pending shot has fired.
            if (!t.down && !t.pending) TRIGGERS.remove(e.getKey());
        }
    }

    public static void clear(ServerPlayer p) { TRIGGERS.remove(p.getUUID()); }
    public static void clear() { TRIGGERS.clear(); }
}
