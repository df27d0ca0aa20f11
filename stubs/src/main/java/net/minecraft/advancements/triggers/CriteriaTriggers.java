// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements.triggers;

public class CriteriaTriggers {
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
    public static final FilledBucketTrigger FILLED_BUCKET = new FilledBucketTrigger();
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();
}
