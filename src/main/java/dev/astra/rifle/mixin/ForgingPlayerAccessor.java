/*
 * Gives read access to ItemCombinerMenu's player field through astraPlayer.
 */
package dev.astra.rifle.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemCombinerMenu.class)
public interface ForgingPlayerAccessor {
    @Accessor("player")
    Player astraPlayer();
}
