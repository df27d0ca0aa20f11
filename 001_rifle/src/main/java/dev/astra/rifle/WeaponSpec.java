/*
 * Fixed tuning values for each weapon: firing interval, damage, projectile speed, spread,
 * durability, a scope flag, magazine capacity and reload time, plus the ammunition item each one
 * consumes.
 */
package dev.astra.rifle;

import net.minecraft.world.item.Item;

public enum WeaponSpec {
    /**
     * Arguments follow the constructor order, not the field order, so RIFLE means interval 5,
     * damage 100, speed 600, spread 0, durability 1024, scope on, capacity 30, reloadTicks 40.
     */
    RIFLE(5, 100, 600, 0, 1024, true, 30, 40),
    SNIPER_RIFLE(30, 160, 900, 0, 1536, true, 5, 50),
    MACHINE_GUN(2, 200, 600, 0.012, 4096, false, 100, 70),
    PISTOL(4, 32, 360, 0.006, 768, false, 12, 30),
    ROCKET_LAUNCHER(30, 0, 60, 0, 512, false, 1, 60);

    public final int capacity, reloadTicks;
    public final int interval;
    public final double damage, speed, spread;
    public final int durability;
    public final boolean scope;

    WeaponSpec(int interval, double damage, double speed, double spread, int durability, boolean scope, int capacity, int reloadTicks) {
        this.capacity = capacity; this.reloadTicks = reloadTicks;
        this.interval = interval; this.damage = damage; this.speed = speed; this.spread = spread;
        this.durability = durability; this.scope = scope;
    }
    public Item ammunition() {
        return switch (this) {
            case SNIPER_RIFLE -> AstraRifle.SNIPER_BULLET;
            case MACHINE_GUN -> AstraRifle.MACHINE_GUN_BULLET;
            case PISTOL -> AstraRifle.PISTOL_BULLET;
            case ROCKET_LAUNCHER -> AstraRifle.ROCKET;
            // Only RIFLE reaches this branch, so it uses the plain bullet.
            default -> AstraRifle.BULLET;
        };
    }
}
