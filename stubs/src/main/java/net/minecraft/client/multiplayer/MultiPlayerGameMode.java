// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public class MultiPlayerGameMode {
    /**
     * Sends nothing; Minecraft sends the click to the server.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
    }

    public InteractionResult interact(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
