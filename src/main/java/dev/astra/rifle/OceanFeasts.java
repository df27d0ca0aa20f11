/*
 * Provides feast items whose hunger value goes into a saved per-player reserve instead of the food
 * bar, and drains that reserve into the bar on every server tick. Eating a feast on the server
 * pushes its nutrition into the RESERVE attachment through FeastItem.finishUsingItem, capped at
 * MAX_RESERVE. The tick handler registered by initialize() runs feedFromReserve for each online
 * player, and death clears the reserve. Reads go through reserve() and writes through
 * setReserve(), and both clamp to 0..MAX_RESERVE. The two jerky items are plain food and never
 * touch the reserve.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.Level;

public final class OceanFeasts {
	/**
	 * The cap is in hunger points; tooltips show half of it, 1,000.
	 */
	public static final int MAX_RESERVE = 2_000;
	/**
	 * Being persistent, the attachment is saved with the player, and its codec accepts only
	 * 0..MAX_RESERVE.
	 */
	public static final AttachmentType<Integer> RESERVE = AttachmentRegistry.createPersistent(
			AstraRifle.id("ocean_food_reserve"), Codec.intRange(0, MAX_RESERVE));
	/**
	 * The tier chooses effects and glint; the nutrition argument is what enters the reserve, not
	 * the food component.
	 */
	public static final Item OCEAN_FEAST = feast("ocean_feast", 0, 200, Rarity.UNCOMMON);
	public static final Item GOLDEN_OCEAN_FEAST = feast("golden_ocean_feast", 1, 300, Rarity.UNCOMMON);
	public static final Item ENCHANTED_OCEAN_FEAST = feast("enchanted_ocean_feast", 2, 400, Rarity.EPIC);
	public static final Item BEEF_JERKY = jerky("beef_jerky", 16, 1.2F);
	public static final Item PORK_JERKY = jerky("pork_jerky", 12, 1.0F);

	private OceanFeasts() {
	}

	/**
	 * The food component has nutrition 0 and alwaysEdible, so the item can be eaten at full hunger
	 * without the bar being changed directly. The glint override is true for tier 2 and explicitly
	 * false for the lower tiers.
	 */
	private static Item feast(String name, int tier, int nutrition, Rarity rarity) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new FeastItem(new Item.Properties()
				.setId(key)
				.rarity(rarity)
				.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, tier == 2)
				.food(new FoodProperties.Builder().nutrition(0).saturationModifier(0).alwaysEdible().build())
				.component(DataComponents.CONSUMABLE, Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(
						effects(tier))).build()), tier, nutrition));
	}

	private static Item jerky(String name, int nutrition, float saturation) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()
				.setId(key)
				.rarity(Rarity.UNCOMMON)
				.food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build())));
	}

	/**
	 * Durations are in ticks at 20 per second, and amplifiers are zero-based. Tier 2 traced: Luck
	 * III for (10+10)×1,200 = 24,000; Conduit Power and Water Breathing for 72,000; Regeneration
	 * II for 1,200; Absorption IV for 18,000; Resistance and Fire Resistance for 18,000.
	 */
	private static List<MobEffectInstance> effects(int tier) {
		ArrayList<MobEffectInstance> result = new ArrayList<>();
		result.add(new MobEffectInstance(MobEffects.LUCK, (10 + tier * 5) * 60 * 20, tier));
		int seaDuration = (30 + tier * 15) * 60 * 20;
		result.add(new MobEffectInstance(MobEffects.CONDUIT_POWER, seaDuration, 0));
		result.add(new MobEffectInstance(MobEffects.WATER_BREATHING, seaDuration, 0));
		if (tier > 0) {
			result.add(new MobEffectInstance(MobEffects.REGENERATION, tier * 30 * 20, 1));
			result.add(new MobEffectInstance(MobEffects.ABSORPTION, (5 + tier * 5) * 60 * 20, tier == 1 ? 1 : 3));
		}
		if (tier == 2) {
			result.add(new MobEffectInstance(MobEffects.RESISTANCE, 15 * 60 * 20, 0));
			result.add(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 15 * 60 * 20, 0));
		}
		// A new immutable list is built on every call, once at registration and again for each
		// tooltip.
		return List.copyOf(result);
	}

	/**
	 * A missing attachment reads as 0, and the clamp keeps any stored value inside range.
	 */
	public static int reserve(Player player) {
		int value = ((AttachmentTarget)player).getAttachedOrElse(RESERVE, 0);
		return Math.clamp(value, 0, MAX_RESERVE);
	}

	/**
	 * Writing 0 removes the attachment instead of storing zero; reserve() then reads the absence
	 * as 0.
	 */
	static void setReserve(Player player, int value) {
		AttachmentTarget target = player;
		int bounded = Math.clamp(value, 0, MAX_RESERVE);
		if (bounded == 0) {
			target.removeAttached(RESERVE);
		} else {
			target.setAttached(RESERVE, bounded);
		}
	}

	/**
	 * A dead player's reserve is cleared. Creative and spectator players are skipped but keep
	 * their reserve.
	 */
	public static void feedFromReserve(Player player) {
		if (!player.isAlive()) {
			setReserve(player, 0);
			return;
		}
		if (player.isCreative() || player.isSpectator()) {
			return;
		}

		int stored = reserve(player);
		// Fills only the gap up to food level 20. For example, food 14 with reserve 200 restores
		// 6, giving food 20 and reserve 194. At food 20 nothing is written. Saturation is left
		// untouched.
		int restored = Math.min(stored, Math.max(0, 20 - player.getFoodData().getFoodLevel()));
		if (restored == 0) {
			return;
		}

		player.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel() + restored);
		setReserve(player, stored - restored);
	}

	/**
	 * Each call registers both handlers again.
	 */
	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server ->
				server.getPlayerList().getPlayers().forEach(OceanFeasts::feedFromReserve));
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof Player player) {
				setReserve(player, 0);
			}
		});
	}

	/**
	 * Keeps its tier and reserve nutrition per item, since the food component deliberately carries
	 * zero nutrition.
	 */
	private static final class FeastItem extends Item {
		private final int tier;
		private final int nutrition;

		private FeastItem(Item.Properties properties, int tier, int nutrition) {
			super(properties);
			this.tier = tier;
			this.nutrition = nutrition;
		}

		@Override
		public ItemStack finishUsingItem(
				ItemStack stack,
				Level level,
				LivingEntity entity
		) {
			// Checked before super because super may shrink the stack to empty. Only server-side,
			// living, non-creative, non-spectator players qualify.
			boolean grant = !level.isClientSide()
					&& !stack.isEmpty()
					&& entity instanceof Player player
					&& !player.isCreative()
					&& !player.isSpectator()
					&& player.isAlive();

			int before = stack.getCount();
			ItemStack result = super.finishUsingItem(stack, level, entity);
			// The count drop confirms an item was actually consumed.
			if (grant && result.getCount() < before && entity instanceof Player eatingPlayer) {
				// Draining the old reserve first makes room before the cap. With reserve 1,900,
				// food 10 and nutrition 200, this call restores 10, leaving 1,890; adding 200 then
				// caps at 2,000. Without it, 2,100 would cap at 2,000 and then feed 10, leaving
				// 1,990.
				OceanFeasts.feedFromReserve(eatingPlayer);
				// The sum is taken in long and then limited to MAX_RESERVE.
				setReserve(eatingPlayer, (int)Math.min((long)MAX_RESERVE, (long)reserve(eatingPlayer) + nutrition));
				feedFromReserve(eatingPlayer);
				if (eatingPlayer instanceof ServerPlayer serverPlayer) {
					// The reserve is shown halved, so 395 displays as 197.5.
					serverPlayer.sendOverlayMessage(Component.translatable(
							"message.yueyue.ocean_feast_reserve", reserve(eatingPlayer) / 2.0));
				}
			}
			return result;
		}

		@Override
		public void appendHoverText(
				ItemStack stack,
				Item.TooltipContext context,
				TooltipDisplay display,
				Consumer<Component> lines,
				TooltipFlag flag
		) {
			// Integer halving: 200 shows as 100, 300 as 150, and the cap as 1,000.
			lines.accept(Component.translatable("tooltip.yueyue.ocean_feast_nutrition", nutrition / 2)
					.withStyle(ChatFormatting.GOLD));
			lines.accept(Component.translatable("tooltip.yueyue.ocean_feast_reserve", MAX_RESERVE / 2)
					.withStyle(ChatFormatting.GRAY));
			for (MobEffectInstance effect : effects(tier)) {
				Component name = Component.translatable(effect.getDescriptionId());
				// Amplifier 0 shows no level; amplifier 3 uses the key enchantment.level.4.
				if (effect.getAmplifier() > 0) {
					name = Component.translatable("potion.withAmplifier", name,
							Component.translatable("enchantment.level." + (effect.getAmplifier() + 1)));
				}
				// The duration is formatted at scale 1 with the tooltip context's tick rate.
				lines.accept(Component.translatable("potion.withDuration", name,
						MobEffectUtil.formatDuration(effect, 1.0F, context.tickRate()))
						.withStyle(ChatFormatting.BLUE));
			}
		}
	}

	/**
	 * Items appear in the tab in the order of these calls.
	 */
	public static void entries(CreativeModeTab.Output output) {
		output.accept(OCEAN_FEAST);
		output.accept(GOLDEN_OCEAN_FEAST);
		output.accept(ENCHANTED_OCEAN_FEAST);
		output.accept(BEEF_JERKY);
		output.accept(PORK_JERKY);
	}
}
