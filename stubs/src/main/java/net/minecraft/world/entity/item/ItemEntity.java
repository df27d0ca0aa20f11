// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity implements dev.astra.rifle.mixin.MarineItemTargetAccessor {
    // In the game the mod's MarineItemTargetAccessor mixin adds this; the loader stand-in applies no mixins.
    @Override public UUID yueyue$getTarget() { return target; }

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        this(level, x, y, z, item);
        setDeltaMovement(dx, dy, dz);
    }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setTarget(UUID target) { this.target = target; }
    public int getAge() { return tickCount; }
    /**
     * Touching players picks nothing up in this stub, while Minecraft's ItemEntity moves the stack
     * into the player's inventory once the pickup delay has run out.
     */
    @Override public void playerTouch(Player player) { super.playerTouch(player); }
}
