/*
 * Holds fixed stats for each weapon type: fire interval, damage, projectile speed, spread,
 * durability, scope, magazine capacity and reload time. It also maps each type to the item it uses
 * as ammunition. The constructor takes its arguments in a different order from the field
 * declarations.
 */
package dev.astra.rifle;

import net.minecraft.world.item.Item;

public enum WeaponSpec {

    RIFLE(5, 100, 600, 0, 1024, true, 30, 40),

    /**
     * 7 / 2000d is evaluated in floating point and gives 0.0035, not integer zero.
     */
    ASSAULT_RIFLE(2, 100, 600, 7 / 2000d, 1536, false, 30, 40),

    SNIPER_RIFLE(30, 160, 900, 0, 1536, true, 5, 50),

    MACHINE_GUN(2, 200, 600, .012d, 4096, false, 100, 70),

    PISTOL(4, 32, 360, .006, 768, false, 12, 30),

    ROCKET_LAUNCHER(30, 0, 60, 0, 512, false, 1, 60);

    public final int capacity, reloadTicks, interval, durability;

    public final double damage, speed, spread;

    public final boolean scope;

    /**
     * Argument order: SNIPER_RIFLE reads as interval 30, damage 160, speed 900, spread 0,
     * durability 1536, scope, capacity 5, reload 50 ticks.
     */
    private WeaponSpec(int interval, double damage, double speed, double spread, int durability, boolean scope,
            int capacity, int reloadTicks) {
        this.capacity = capacity;
        this.reloadTicks = reloadTicks;
        this.interval = interval;
        this.damage = damage;
        this.speed = speed;
        this.spread = spread;
        this.durability = durability;
        this.scope = scope;
    }

    public Item ammunition() {
        return switch (this) {
            case SNIPER_RIFLE -> AstraRifle.SNIPER_BULLET;
            case MACHINE_GUN -> AstraRifle.MACHINE_GUN_BULLET;
            case PISTOL -> AstraRifle.PISTOL_BULLET;
            case ROCKET_LAUNCHER -> AstraRifle.ROCKET;
            // RIFLE and ASSAULT_RIFLE both fall through to the standard bullet.
            default -> AstraRifle.BULLET;
        };
    }
}
