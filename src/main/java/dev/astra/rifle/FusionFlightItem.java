/*
 * Item class for the fusion core and chestplate whose only custom behaviour is its tooltip.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class FusionFlightItem extends Item {
  private final boolean armor;

  public FusionFlightItem(Properties properties, boolean armor) {
    super(properties);
    this.armor = armor;
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
    // The armor flag picks the tooltip: the chestplate shows an aqua controls line followed by a
    // gray power line, the core a single aqua line.
    lines.accept(Component.translatable(armor ? "tooltip.yueyue.fusion_flight.controls"
        : "tooltip.yueyue.fusion_core").withStyle(ChatFormatting.AQUA));
    if (armor)
      lines.accept(Component.translatable("tooltip.yueyue.fusion_flight.power").withStyle(ChatFormatting.GRAY));
  }
}
