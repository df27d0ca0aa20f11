/*
 * Draws the advanced furnace menu. A panel built from plain fills is painted over the vanilla
 * background, then the vanilla flame and arrow sprites are drawn, sized by the menu's progress
 * values. Empty special slots show tooltips describing what they hold.
 */
package dev.astra.rifle.client;

import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceMenu;

public final class AdvancedFurnaceScreen extends FurnaceScreen {
    private static final Identifier FLAME = Identifier.withDefaultNamespace("container/furnace/lit_progress");
    private static final Identifier ARROW = Identifier.withDefaultNamespace("container/furnace/burn_progress");

    public AdvancedFurnaceScreen(FurnaceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Inventory label sits at y 104 within the panel.
        inventoryLabelY = 104;
    }

    @Override
    public void init() {
        super.init();
        // Set after super.init() so it replaces whatever value the superclass assigns during init.
        this.titleLabelX = 8;
    }

    @Override
    protected net.minecraft.client.gui.navigation.ScreenPosition getRecipeBookButtonPosition() {
        return new net.minecraft.client.gui.navigation.ScreenPosition(
                this.leftPos + 20, this.topPos + 34);
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractBackground(g, mouseX, mouseY, delta);
        // Panel frame: dark outline, white highlight, grey body
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFFFFFFF);
        g.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xFFC6C6C6);
        // Each slot gets an 18-pixel dark square, then a white 17-pixel square, then a grey
        // 16-pixel square. This leaves a dark top-left edge and a white bottom-right edge.
        for (net.minecraft.world.inventory.Slot slot : menu.slots) {
            int x = leftPos + slot.x, y = topPos + slot.y;
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
        if (menu.isLit()) {
            // Flame height runs from 1 to 14 pixels and is cut from the sprite's bottom, with its
            // bottom edge fixed at topPos+50. Progress 0.5 gives ceil(6.5)+1 = 8.
            int h = Math.min(14, (int) Math.ceil(menu.getLitProgress() * 13F) + 1);
            g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, FLAME,
                    14, 14, 0, 14 - h, leftPos + 56, topPos + 50 - h, 14, h);
        }
        // Arrow width is burn progress times 24, rounded up, so 0.5 draws 12 pixels; a width of
        // zero draws nothing.
        int w = Math.min(24, (int) Math.ceil(menu.getBurnProgress() * 24F));
        if (w > 0) {
            g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, ARROW,
                    24, 16, 0, 0, leftPos + 79, topPos + 34, w, 16);
        }
    }

    @Override
    protected void extractTooltip(net.minecraft.client.gui.GuiGraphicsExtractor g, int x, int y) {
        super.extractTooltip(g, x, y);
        // Empty slot 7 shows a translated hint. Empty slots 2 to 6 show the names of
        // OilFractionation.output(0) through output(4).
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index == 7) {
            g.setTooltipForNextFrame(font,
                    net.minecraft.network.chat.Component.translatable("tooltip.yueyue.processing_container_slot"), x, y);
        }
        if (hoveredSlot != null && !hoveredSlot.hasItem()
                && hoveredSlot.index >= 2 && hoveredSlot.index < 7) {
            g.setTooltipForNextFrame(font,
                    dev.astra.rifle.OilFractionation.output(hoveredSlot.index - 2).getHoverName(), x, y);
        }
    }
}
