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
  * 手雷 (Grenade): drawn like a bow; the longer the charge, up to 20
  * ticks, the faster the throw. Trajectory tuning is velocity()/charge().
  */
public final class GrenadeItem extends Item {
  public GrenadeItem(Item.Properties settings) {
    super(settings);
  }

  @Override
  public InteractionResult use(Level world, Player player, InteractionHand hand) {
    // throwGrenade reads only the main hand, so a draw from the off hand could never be thrown.
    if (hand != InteractionHand.MAIN_HAND) {
      // Main hand only.
      return InteractionResult.PASS;
    }
    // FAIL rather than PASS, so a cooling-down grenade does not fall through to other use
    // handlers.
    if (player.isSpectator() || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
      return InteractionResult.FAIL;
    }
    player.startUsingItem(hand);
    return InteractionResult.CONSUME;
  }

  @Override
  public int getUseDuration(ItemStack stack, LivingEntity user) {
    // Long enough that the draw never ends by itself. Charge stops rising at 20 ticks anyway.
    return 72000;
  }

  @Override
  public ItemUseAnimation getUseAnimation(ItemStack stack) {
    return ItemUseAnimation.BOW;
  }

  @Override
  public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remaining) {
    // Releasing does nothing here; the throw itself is throwGrenade.
    return false;
  }

  /** Eased charge fraction for the ticks held, full at 20 ticks. */
  public static float charge(int ticks) {
    // Ticks are clamped to 0..20. For example, 10 ticks gives t = 0.5 and charge (0.25 + 1) / 3 ≈
    // 0.417, while 20 ticks gives exactly 1.
    float t = Math.min(20, Math.max(0, ticks)) / 20.0F;
    return Math.min(1.0F, (t * t + 2.0F * t) / 3.0F);
  }

  /**
   * View direction scaled from 0.35 (no charge) to 2.0 (full charge),
   * with a small upward lift and the thrower's own motion added.
   */
  public static Vec3 velocity(Player player, int ticks) {
    // Speed is 0.35 at 0 ticks, about 1.04 at 10 ticks and 2.0 at 20 ticks. The 0.15 lift is added
    // after scaling, so it is the same at every charge.
    return player.getViewVector(1.0F)
        .scale(0.35 + 1.65 * charge(ticks))
        .add(0.0, 0.15, 0.0)
        .add(player.getDeltaMovement());
  }

  @Override
  public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
      Consumer<Component> lines, TooltipFlag type) {
    lines.accept(Component.translatable("tooltip.yueyue.grenade")
        .withStyle(ChatFormatting.GRAY));
  }

  /**
   * Throws the grenade held in the main hand, using the current charge if
   * the player is drawing it. Returns whether a grenade was thrown.
   */
  public static boolean throwGrenade(ServerPlayer player) {
    ItemStack stack = player.getMainHandItem();
    // Grenades are only thrown from the main hand, and a cooldown blocks the throw just as it
    // blocks use().
    if (!stack.is(AstraRifle.GRENADE) || player.isSpectator() || !player.isAlive()
        || player.getCooldowns().isOnCooldown(stack)) {
      return false;
    }
    // Without an active draw the throw goes at the minimum speed.
    boolean charging = player.isUsingItem() && player.getUseItem() == stack;
    int chargeTicks = charging ? player.getTicksUsingItem() : 0;
    ServerLevel world = player.level();
    var grenade = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, world);
    grenade.setFiringWeapon(stack);
    grenade.setOwner(player);
    // Spawn just in front of the eyes.
    grenade.setPos(player.getEyePosition().add(player.getViewVector(1.0F).scale(0.3)));
    grenade.setDeltaMovement(velocity(player, chargeTicks));
    // Cooldown, stat and stack are only touched after the entity is actually in the world.
    if (!world.addFreshEntity(grenade)) {
      // Spawning failed: nothing is spent.
      return false;
    }
    player.awardStat(Stats.ITEM_USED.get(AstraRifle.GRENADE));
    // Runs before shrink, because the last grenade leaves an empty stack that no longer identifies
    // the grenade item for the cooldown.
    player.getCooldowns().addCooldown(stack, 20);
    if (!player.isCreative()) {
      stack.shrink(1);
    }
    // End the draw; if grenades remain, start drawing the next one.
    player.releaseUsingItem();
    if (charging && !stack.isEmpty()) {
      // A fresh draw starts at zero ticks. A throw made without a draw does not begin one.
      player.startUsingItem(InteractionHand.MAIN_HAND);
    }
    player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    GunEffects.feedback(player, 2);
    // A null player means everyone nearby hears it, the thrower included.
    world.playSound(null, player.getX(), player.getY(), player.getZ(),
        SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.8F, 0.7F);
    return true;
  }
}
