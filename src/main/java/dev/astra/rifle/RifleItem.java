/*
 * The item for the mod's firearms. A main-hand right-click starts a long continuous use with the
 * crossbow pose. The tooltip lists controls, a spec-specific line, a power line unless the spec is
 * ROCKET_LAUNCHER, loaded rounds against spec capacity, and a bayonet note. Each instance holds a
 * fixed bayonet flag and WeaponSpec, and the two-argument constructor defaults to RIFLE.
 */
package dev.astra.rifle;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class RifleItem extends Item {
    private final boolean bayonet;
    private final WeaponSpec spec;

    public RifleItem(Properties settings, boolean bayonet) {
        this(settings, bayonet, WeaponSpec.RIFLE);
    }

    public RifleItem(Properties settings, boolean bayonet, WeaponSpec spec) {
        super(settings);
        this.bayonet = bayonet;
        this.spec = spec;
    }

    public WeaponSpec spec() { return spec; }
    public boolean hasBayonet() { return bayonet; }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // Off-hand use is passed on, so only the main hand starts the hold.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * 72,000 ticks is one hour, so use lasts until the player releases it.
     */
    public int getUseDuration(ItemStack stack, LivingEntity user) { return 72_000; }
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.CROSSBOW; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines,
                                TooltipFlag type) {
        lines.accept(Component.translatable("tooltip.yueyue.controls").withStyle(ChatFormatting.GRAY));
        // Locale.ROOT keeps the translation key independent of the system locale when lowercasing
        // the spec name.
        lines.accept(Component.translatable("tooltip.yueyue." + spec.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.DARK_AQUA));
        if (spec != WeaponSpec.ROCKET_LAUNCHER) {
            lines.accept(Component.translatable("tooltip.yueyue.power").withStyle(ChatFormatting.GRAY));
        }
        // Shows rounds read from the stack's magazine data against the spec's fixed capacity.
        lines.accept(Component.translatable("tooltip.yueyue.magazine",
                        Magazines.get(stack).rounds(), spec.capacity).withStyle(ChatFormatting.GRAY));
        if (bayonet) lines.accept(Component.translatable("tooltip.yueyue.bayonet").withStyle(ChatFormatting.GOLD));
    }
}
