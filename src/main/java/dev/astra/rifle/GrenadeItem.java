package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hand-thrown high-explosive grenade, flown as an {@link ExplosiveProjectile}. Holding right-click
 * charges the toss, a brief tap throws softly; each throw arms a 20-tick cooldown.
 */
public final class GrenadeItem extends Item {
    public GrenadeItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // Only the main hand charges a grenade. PASS lets the off-hand item act instead.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // A grenade on cooldown, or a spectator, fails outright and never starts a charge.
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
            return InteractionResult.FAIL;
        }
        // Nothing is thrown here. Starting the use only begins the tick count that throwGrenade
        // reads as charge.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * Effectively endless, so the hold never runs out by itself. Charge stops growing after 20
     * ticks anyway.
     */
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 72000;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        return false; // the throw happens in throwGrenade, not on release
    }

    /**
     * Underhand-toss charge, 0..1, eased over the first second of holding so a tap throws softly and
     * a full hold throws far.
     */
    public static float charge(int usedTicks) {
        // The hold is clamped to 0..20 ticks and eased as (t²+2t)/3. For example, 0 ticks gives 0,
        // 10 ticks gives (0.25+1)/3 ≈ 0.42, and 20 or more ticks gives 1.
        float t = Math.min(20, Math.max(0, usedTicks)) / 20.0f;
        return Math.min(1.0f, (t * t + 2.0f * t) / 3.0f);
    }

    /** Launch velocity for a {@code usedTicks}-long hold: aim, plus a charge-scaled speed and a little lift. */
    public static Vec3 velocity(Player player, int usedTicks) {
        // Speed runs from 0.35 on a tap to 2.0 at full charge. The thrower's own motion is added
        // so the grenade keeps pace with a moving player.
        return player.getViewVector(1.0f)
                .scale(0.35 + (1.65 * charge(usedTicks)))
                .add(0.0, 0.15, 0.0)
                .add(player.getDeltaMovement());
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag type) {
        lines.accept(Component.translatable("tooltip.yueyue.grenade").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Throws one grenade from the main hand, server-side. The current use time sets the charge
     * (not using = tap). Returns whether a grenade actually left the hand.
     */
    public static boolean throwGrenade(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(AstraRifle.GRENADE) || player.isSpectator() || !player.isAlive()
                || player.getCooldowns().isOnCooldown(stack)) {
            return false;
        }
        // Use ticks count only if the item being used is this very stack instance. Anything else
        // is treated as a tap.
        boolean using = player.isUsingItem() && player.getUseItem() == stack;
        int usedTicks = using ? player.getTicksUsingItem() : 0;
        ServerLevel level = player.level();

        ExplosiveProjectile grenade = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, level);
        grenade.setFiringWeapon(stack);
        grenade.setOwner(player);
        grenade.setPos(player.getEyePosition().add(player.getViewVector(1.0f).scale(0.3)));
        grenade.setDeltaMovement(velocity(player, usedTicks));
        // If the level refuses the entity, no stat, cooldown or item is spent.
        if (!level.addFreshEntity(grenade)) {
            return false;
        }

        player.awardStat(Stats.ITEM_USED.get(AstraRifle.GRENADE));
        // 20 ticks of cooldown, one second, which matches the full-charge window.
        player.getCooldowns().addCooldown(stack, 20);
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        // Release the use so the next throw starts a fresh charge.
        player.releaseUsingItem();
        // The charge restarts only if the player was holding and grenades remain. A tap, or the
        // last grenade, ends the use.
        if (using && !stack.isEmpty()) {
            player.startUsingItem(InteractionHand.MAIN_HAND); // chain-throw keeps charging the stack
        }
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
        GunEffects.feedback(player, 2);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        return true;
    }
}
