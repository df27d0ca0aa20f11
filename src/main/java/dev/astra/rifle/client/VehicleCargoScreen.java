/*
 * Builds the client screen for a vehicle's storage menu, with room for fuel, ordnance and cargo.
 * init first lowers the GUI scale until the panel fits vertically, and removed restores the scale
 * that was in effect when the screen first opened. Every frame, extractContents re-reads the
 * menu's synced values to enable or hide the refuel and shell buttons. extractLabels turns the
 * same values into status text. Button presses are sent to the server as container button ids 0
 * and 1.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.VehicleCargoHandler;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Small vehicle menu containing fuel, ordnance, and cargo storage. */
public final class VehicleCargoScreen extends AbstractContainerScreen<VehicleCargoHandler> {
    /**
     * Both stay null when the menu has 3 rows, and reload also stays null for speedboats, so the
     * per-frame updates check for null first.
     */
    private Button refuel, reload;
    /**
     * -1 means no scale has been recorded yet, so only the first init call stores the player's own
     * scale, not one this screen already lowered.
     */
    private int previousScale = -1;

    /**
     * The submarine title takes precedence over the speedboat title, and the given title is used
     * only for other vehicles; the inventory label sits 12 pixels above the player slots.
     */
    public VehicleCargoScreen(VehicleCargoHandler handler, Inventory inventory, Component title) {super(handler,inventory,handler.submarine()?Component.translatable("container.yueyue.submarine"):handler.speedboat()?Component.translatable("container.yueyue.speedboat"):title,176,handler.screenHeight()); inventoryLabelY=menu.playerY()-12;}
    @Override protected void init() {
        if (previousScale < 0) previousScale = minecraft.getWindow().getGuiScale();
        int scale = minecraft.getWindow().getGuiScale();
        // Lowers the scale one step at a time until the scaled height is at least imageHeight +
        // 12, or the scale reaches 1; for an imageHeight of 222, the screen needs 234 scaled
        // pixels.
        while (scale > 1 && minecraft.getWindow().getGuiScaledHeight() < imageHeight + 12)
            minecraft.getWindow().setGuiScale(--scale);
        // width and height must be recomputed from the new scale before super.init, or leftPos and
        // topPos would be centred for the old scale.
        width = minecraft.getWindow().getGuiScaledWidth();
        height = minecraft.getWindow().getGuiScaledHeight();
        super.init();
        if(menu.rows!=3){refuel=addRenderableWidget(Button.builder(Component.translatable("button.yueyue.refuel"),b->minecraft.gameMode.handleInventoryButtonClick(menu.containerId,0)).bounds(leftPos+30,topPos+menu.serviceY()-2,58,20).tooltip(Tooltip.create(Component.translatable("tooltip.yueyue.vehicle_fuel_reserve"))).build());if(!menu.speedboat())reload=addRenderableWidget(Button.builder(Component.translatable("button.yueyue.load_shells"),b->minecraft.gameMode.handleInventoryButtonClick(menu.containerId,1)).bounds(leftPos+120,topPos+menu.serviceY()-2,48,20).build());}
    }
    /**
     * Draws a vanilla-style slot: a dark top-left edge, a white bottom-right edge and a grey
     * interior, starting one pixel outside the 16x16 item area.
     */
    private void slot(GuiGraphicsExtractor g,int x,int y){g.fill(x-1,y-1,x+17,y+17,0xff373737);g.fill(x,y,x+17,y+17,0xffffffff);g.fill(x,y,x+16,y+16,0xff8b8b8b);}
    /**
     * Button state is refreshed here every frame, so it follows synced menu data without
     * rebuilding the widgets; reload needs a tank, fewer than 12 rounds and an item in the slot at
     * capacity + 1.
     */
    @Override public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){g.fill(leftPos,topPos,leftPos+imageWidth,topPos+imageHeight,0xff555555);g.fill(leftPos+1,topPos+1,leftPos+imageWidth-1,topPos+imageHeight-1,0xffffffff);g.fill(leftPos+3,topPos+3,leftPos+imageWidth-3,topPos+imageHeight-3,0xffc6c6c6);for(Slot s:menu.slots)slot(g,leftPos+s.x,topPos+s.y);if(refuel!=null){refuel.active=menu.canRefuel();if(menu.speedboat())refuel.visible=menu.oil();if(reload!=null)reload.active=menu.tank()&&menu.rounds()<12&&menu.getSlot(menu.capacity+1).hasItem();}super.extractContents(g,mx,my,pt);}
    /**
     * The oil percentage uses integer division and is 0 when fuel capacity is 0; for example, 30
     * of 120 fuel gives 30*100/120 = 25.
     */
    @Override protected void extractLabels(GuiGraphicsExtractor g,int mx,int my){super.extractLabels(g,mx,my);Component fuel=menu.rows==3?Component.translatable("container.yueyue.capacity",menu.capacity):menu.nuclear()?Component.translatable("container.yueyue.nuclear_status",menu.capacity):Component.translatable("container.yueyue.oil_status",menu.capacity,menu.fuelCapacity()==0?0:menu.fuel()*100/menu.fuelCapacity());g.text(font,fuel,8,16,0xff404040,false);if(menu.rows!=3&&menu.tank())g.text(font,Component.translatable("container.yueyue.shells",menu.rounds()),8,menu.serviceY()+21,0xff404040,false);}
    @Override public void removed() {super.removed(); if (previousScale > 0) minecraft.getWindow().setGuiScale(previousScale);}
    /**
     * The tooltip is extracted after super, so it draws above the slots and widgets.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){super.extractRenderState(g,mx,my,pt);extractTooltip(g,mx,my);}
}
