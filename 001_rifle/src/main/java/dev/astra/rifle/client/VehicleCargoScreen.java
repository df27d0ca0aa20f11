/*
 * Draws a vehicle's cargo menu as flat filled rectangles. For menus whose row count isn't 3, it
 * adds a refuel button and a shell-loading button that send button ids 0 and 1 to the server-side
 * handler. init lowers the window GUI scale until the panel fits, and records the first scale it
 * sees so removed() can put it back. Each frame, extractContents enables the buttons from the
 * handler's fuel, rounds and slot contents before the base class draws items.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.VehicleCargoHandler;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class VehicleCargoScreen extends AbstractContainerScreen<VehicleCargoHandler> {
	private Button refuel, reload;
	/**
	 * -1 means no scale has been saved yet; it is set only on the first init, so re-running init
	 * on resize keeps the player's own scale.
	 */
	private int previousScale = -1;

	public VehicleCargoScreen(VehicleCargoHandler handler, Inventory inventory, Component title) {
		super(handler, inventory, title, 176, handler.screenHeight());
		// The inventory label sits 12 pixels above the first row of player slots.
		this.inventoryLabelY = menu.playerY() - 12;
	}

	@Override
	protected void init() {
		if (previousScale < 0)
			previousScale = minecraft.getWindow().getGuiScale();
		// Lower the GUI scale until the whole panel fits on screen; restored in removed().
		int scale = minecraft.getWindow().getGuiScale();
		// The panel needs its height plus a 12-pixel margin: a 240-high panel needs a scaled
		// height of at least 252. The loop stops at scale 1 even if the panel still doesn't fit.
		while (scale > 1 && minecraft.getWindow().getGuiScaledHeight() < imageHeight + 12)
			minecraft.getWindow().setGuiScale(--scale);
		// Changing the scale changes the scaled size, so width and height are re-read before
		// super.init centres leftPos and topPos from them.
		this.width = minecraft.getWindow().getGuiScaledWidth();
		this.height = minecraft.getWindow().getGuiScaledHeight();
		super.init();
		if (menu.rows != 3) {
			// Both buttons are placed relative to serviceY; the lambda sends button id 0 (refuel)
			// or 1 (shells) with this menu's container id.
			refuel = addRenderableWidget(Button.builder(Component.translatable("button.yueyue.refuel"),
					b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0)).bounds(leftPos + 30, topPos + menu.serviceY() - 2, 58, 20).build());
			reload = addRenderableWidget(Button.builder(Component.translatable("button.yueyue.load_shells"),
					b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1)).bounds(leftPos + 120, topPos + menu.serviceY() - 2, 48, 20).build());
		}
	}

	private void slot(GuiGraphicsExtractor c, int sx, int sy) {
		// Dark border offset by one pixel, then white, then a grey 16x16 square drawn over it,
		// leaving a one-pixel light edge at the bottom right.
		c.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xff373737);
		c.fill(sx, sy, sx + 17, sy + 17, 0xffffffff);
		c.fill(sx, sy, sx + 16, sy + 16, 0xff8b8b8b);
	}

	@Override
	public void extractContents(GuiGraphicsExtractor c, int mx, int my, float delta) {
		c.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xff555555);
		c.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xffffffff);
		c.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xffc6c6c6);
		for (Slot s : menu.slots) slot(c, leftPos + s.x, topPos + s.y);
		if (refuel != null) {
			// Slot capacity is the first slot after the cargo slots and holds the fuel item;
			// refuelling also needs oil and a tank that isn't full.
			refuel.active = menu.oil() && menu.fuel() < menu.fuelCapacity() && menu.getSlot(menu.capacity).hasItem();
			// Slot capacity + 1 holds shells; loading is offered only for tanks with fewer than 12
			// rounds.
			reload.active = menu.tank() && menu.rounds() < 12 && menu.getSlot(menu.capacity + 1).hasItem();
		}
		super.extractContents(c, mx, my, delta);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor c, int mx, int my) {
		super.extractLabels(c, mx, my);
		Component status = menu.rows == 3 ? Component.translatable("container.yueyue.capacity", menu.capacity)
				: menu.nuclear() ? Component.translatable("container.yueyue.nuclear_status", menu.capacity)
				: Component.translatable("container.yueyue.oil_status", menu.capacity, menu.fuelCapacity() == 0 ? 0 : menu.fuel() * 100 / menu.fuelCapacity());
		c.text(font, status, 8, 16, 0xff404040, false);
		if (menu.rows != 3 && menu.tank())
			c.text(font, Component.translatable("container.yueyue.shells", menu.rounds()), 8, menu.serviceY() + 21, 0xff404040, false);
	}

	@Override
	public void removed() {
		super.removed();
		if (previousScale > 0)
			minecraft.getWindow().setGuiScale(previousScale);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor c, int mx, int my, float delta) {
		super.extractRenderState(c, mx, my, delta);
		// Tooltips are extracted after everything else so they appear above slots and buttons.
		extractTooltip(c, mx, my);
	}
}
