/*
 * Takes over left clicks on `BetterAdvancementsScreen`'s tabs using shadowed screen state: the tab
 * map, client advancements, internal size and the static page index. It rebuilds the content frame
 * from screen and internal sizes, slices out the tabs on the current page, and hit-tests each one.
 * A hit selects that tab's root advancement through `ClientAdvancements`.
 */
package dev.astra.rifle.mixin.client;

import betteradvancements.common.gui.BetterAdvancementTab;
import betteradvancements.common.gui.BetterAdvancementTabType;

import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientAdvancements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "betteradvancements.common.gui.BetterAdvancementsScreen", remap = false)
public abstract class BetterAdvancementClickMixin {
    @Shadow
    private Map<AdvancementHolder, BetterAdvancementTab> tabs;

    @Shadow
    private ClientAdvancements clientAdvancements;

    @Shadow
    private int internalWidth;

    @Shadow
    private int internalHeight;

    @Shadow
    private static int tabPage;

    /**
     * Handles only button 0. A hit on a visible tab selects it and skips the original handler;
     * misses and other buttons fall through.
     */
    @SuppressWarnings("ConstantValue")
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void correctClick(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> result) {
        if (event.button() != 0) return;
        Screen self = (Screen) (Object) this;
        // The content frame is centred and inset 30 px sideways and 40 px down; width 400 with
        // internalWidth 252 gives startX 104 and visibleWidth 192.
        int startX = 30 + (self.width - internalWidth) / 2;
        int startY = 40 + (self.height - internalHeight) / 2;
        int visibleWidth = internalWidth - 60;
        int visibleHeight = internalHeight - 80;
        int shown = BetterAdvancementTabType.getMaxTabs(visibleWidth, visibleHeight);
        // Page slicing follows the map's iteration order: with 8 tabs per page, page 2 skips 16
        // and takes tabs 16 to 23. The long cast keeps the product from overflowing int.
        List<BetterAdvancementTab> visible = tabs.values().stream().skip((long) tabPage * shown).limit(shown).toList();
        for (BetterAdvancementTab tab : visible) {
            if (tab.isMouseOver(startX, startY, visibleWidth, visibleHeight, event.x(), event.y())) {
                clientAdvancements.setSelectedTab(tab.getRootNode().holder(), true);
                // Returning true reports the click as handled.
                result.setReturnValue(true);
                return;
            }
        }
    }
}
