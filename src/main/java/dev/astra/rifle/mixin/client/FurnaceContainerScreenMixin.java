/*
 * Adds a slot frame to the blast furnace screen after its background is drawn, at offset (80, 53)
 * from the GUI origin, and shows a tooltip while the pointer is over that frame and menu slot 3
 * holds nothing. Other furnace screens share this class and are skipped.
 */
package dev.astra.rifle.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BlastFurnaceMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceScreen.class)
public abstract class FurnaceContainerScreenMixin extends AbstractContainerScreen<AbstractFurnaceMenu> {
    protected FurnaceContainerScreenMixin(AbstractFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "extractBackground", at = @At("RETURN"))
    private void packaging(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!((Object) this.menu instanceof BlastFurnaceMenu)) return;
        int x = this.leftPos + 80, y = this.topPos + 53;
        // The three fills overlap so that a one-pixel edge of the first shows above and left of
        // the slot, and a one-pixel edge of the second shows below and right of it.
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        // The hover test uses half-open bounds over the 16x16 interior.
        if (!this.menu.getSlot(3).hasItem() && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16)
            g.setTooltipForNextFrame(this.font, Component.translatable("tooltip.yueyue.processing_container_slot"), mouseX, mouseY);
    }
}
