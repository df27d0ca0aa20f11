// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class FilledBucketTrigger {
    public void trigger(ServerPlayer player, ItemStack stack) {}
}
