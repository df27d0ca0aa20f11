/*
 * Ammo item whose hover tooltip is one grey line translated from its registry path.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class AmmoItem extends Item {
	public AmmoItem(Properties s) {
		super(s);
	}

	@Override
	public void appendHoverText(ItemStack s, TooltipContext c, TooltipDisplay d,
			Consumer<Component> lines, TooltipFlag type) {
		// The namespace is dropped, so an item registered as x:foo uses key
		// tooltip.yueyue.ammo.foo.
		lines.accept(Component.translatable("tooltip.yueyue.ammo." +
				BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).withStyle(ChatFormatting.GRAY));
	}
}
