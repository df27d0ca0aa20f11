/*
 * Shows a standalone preview that draws the mod's ingot, nugget and raw item for each listed metal
 * in a grid, with vanilla ingots and raw ores beneath for comparison. It saves one screenshot and
 * then stops the client. Drawing runs every frame in extractRenderState, while tick counts the
 * ticks that time the screenshot and the shutdown.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MaterialVisualScreen extends Screen {
    /**
     * This counts tick calls since the screen opened.
     */
    int ticks;

    public MaterialVisualScreen() {
        super(Component.literal("原版风格材料预览"));
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0xFF20242D);
        g.text(font, "晨星现代科技mod · 原版风格材料", 16, 16, -1);

        String[] metals = {"aluminum", "lead", "tungsten", "chromium", "uranium"};
        int y = 0;
        for (String metal : metals) {
            int x = 0;
            for (String type : new String[]{"ingot", "nugget", "raw"}) {
                // Raw items use raw_ followed by the metal name, and the others use the metal
                // name, an underscore and the type: aluminum with ingot gives aluminum_ingot, and
                // raw gives raw_aluminum.
                Identifier id = AstraRifle.id(type.equals("raw") ? "raw_" + metal : metal + "_" + type);
                Item item = BuiltInRegistries.ITEM.getValue(id);
                // An unregistered id comes back as air and is skipped without advancing x, so the
                // next item takes its slot.
                if (item == Items.AIR) {
                    continue;
                }
                ItemStack stack = new ItemStack(item);
                // Columns sit 180 pixels apart from x 20 and rows 75 apart from y 50, so the
                // second item of the third metal lands at (200, 200).
                int sx = 20 + x++ * 180;
                int sy = 50 + y * 75;
                g.pose().pushMatrix();
                g.pose().translate(sx, sy);
                // A 3x scale turns the 16-pixel icon into 48 pixels, and the label at sx + 55
                // clears it.
                g.pose().scale(3.0F, 3.0F);
                g.item(stack, 0, 0);
                g.pose().popMatrix();
                g.text(font, stack.getHoverName(), sx + 55, sy + 17, 0xFFFFFFFF);
            }
            y++;
        }
        int x = 0;
        // The vanilla items are drawn unscaled in one row at y 460, 95 pixels apart.
        for (Item item : new Item[]{Items.IRON_INGOT, Items.GOLD_INGOT, Items.COPPER_INGOT, Items.RAW_IRON, Items.RAW_GOLD, Items.RAW_COPPER}) {
            int sx = 20 + x++ * 95;
            g.item(new ItemStack(item), sx, 460);
            g.text(font, new ItemStack(item).getHoverName(), sx, 485, 0xFFC9D0DB);
        }
    }

    @Override
    public void tick() {
        ticks++;
        // The screenshot is taken once, at tick 24. The client stops on tick 33 or any tick after
        // it.
        if (ticks == 24) {
            Screenshot.grab(minecraft, false);
        }
        if (ticks > 32) {
            minecraft.stop();
        }
    }
}
