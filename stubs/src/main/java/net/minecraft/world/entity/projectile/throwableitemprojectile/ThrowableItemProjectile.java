// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    protected abstract Item getDefaultItem();
    public ItemStack getItem() { if (item == null) item = new ItemStack(getDefaultItem()); return item; }
    /**
     * Keeps the given stack itself, where the game stores a one-item copy.
     */
    public void setItem(ItemStack stack) { item = stack; }
}
