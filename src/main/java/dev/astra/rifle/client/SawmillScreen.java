/*
 * Reuses the stonecutter screen unchanged for this menu, passing the menu, player inventory and
 * title straight to the parent constructor.
 */
package dev.astra.rifle.client;

import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.StonecutterMenu;

public final class SawmillScreen extends StonecutterScreen {
    public SawmillScreen(StonecutterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
