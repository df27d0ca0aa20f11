// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) {
}
