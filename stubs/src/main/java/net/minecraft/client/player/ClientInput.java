// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
}
