/*
 * Tests the ocean foods registered at start and the feast reserve, a capped amount of stored
 * nutrition held on a player as an attachment. Eating a feast tops up the food bar and keeps the
 * rest in the reserve; feedFromReserve, which the end-of-server-tick event also reaches, moves
 * reserve points into the hunger gap, and the after-death event clears the reserve. Each test
 * makes its own server, and player() builds players with a chosen food level, while effects()
 * reads the status effects an item applies when eaten.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OceanFoodTest {
    @BeforeAll static void start() { Launch.start(); }

    @Test void startRegistersOceanFoodAndFeedsPlayersFromTheirReserveEachTick() {
        assertSame(OceanContent.AMBERGRIS, BuiltInRegistries.ITEM.getValue(AstraRifle.id("ambergris")));
        assertSame(OceanContent.WHALE_BLUBBER, ((BlockItem) BuiltInRegistries.ITEM.getValue(AstraRifle.id("whale_blubber"))).getBlock());
        assertSame(OceanFeasts.ENCHANTED_OCEAN_FEAST, BuiltInRegistries.ITEM.getValue(AstraRifle.id("enchanted_ocean_feast")));
        List<MobEffectInstance> ambergris = effects(OceanContent.AMBERGRIS);
        assertEquals(List.of(MobEffects.LUCK, MobEffects.WATER_BREATHING), ambergris.stream().map(MobEffectInstance::getEffect).toList());
        // At 20 ticks per second, luck lasts 6,000 ticks (5 minutes) and water breathing 36,000
        // (30 minutes).
        assertEquals(List.of(6_000, 36_000), ambergris.stream().map(MobEffectInstance::getDuration).toList());
        ItemStack meat = new ItemStack(OceanContent.COOKED_WHALE_MEAT);
        assertTrue(meat.has(DataComponents.CONSUMABLE));
        assertEquals(8, meat.get(DataComponents.FOOD).nutrition());
        // 12.8 is the stored saturation, equal to 8 nutrition x 0.8 modifier x 2.
        assertEquals(12.8F, meat.get(DataComponents.FOOD).saturation(), 1e-5);

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = player(server, 14);
        server.getPlayerList().getPlayers().add(player);
        OceanFeasts.setReserve(player, 50);
        // The end-tick event is fired by hand on its invoker rather than by running the server.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertEquals(20, player.getFoodData().getFoodLevel());
        // Food 14 leaves a gap of 6, so one tick moves 6 points: food reaches 20 and the reserve
        // falls from 50 to 44.
        assertEquals(44, OceanFeasts.reserve(player));
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, null);
        // Death both reads as an empty reserve and removes the attachment outright.
        assertEquals(0, OceanFeasts.reserve(player));
        assertFalse(player.hasAttached(OceanFeasts.RESERVE));
    }

    @Test void reserveFillsOnlyTheHungerGapAndNeverFeedsTheDeadOrCreative() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer full = player(server, 20);
        OceanFeasts.setReserve(full, 30);
        // A full food bar leaves the reserve untouched.
        OceanFeasts.feedFromReserve(full);
        assertEquals(30, OceanFeasts.reserve(full));

        ServerPlayer hungry = player(server, 2);
        OceanFeasts.setReserve(hungry, 5);
        // Food 2 with a reserve of 5 only reaches 7; the spent reserve is detached rather than
        // kept at 0.
        OceanFeasts.feedFromReserve(hungry);
        assertEquals(7, hungry.getFoodData().getFoodLevel());
        assertFalse(hungry.hasAttached(OceanFeasts.RESERVE));

        ServerPlayer creative = player(server, 4);
        creative.setGameMode(GameType.CREATIVE);
        OceanFeasts.setReserve(creative, 30);
        OceanFeasts.feedFromReserve(creative);
        // Creative players are neither fed nor drained.
        assertEquals(4, creative.getFoodData().getFoodLevel());
        assertEquals(30, OceanFeasts.reserve(creative));

        ServerPlayer dead = player(server, 4);
        OceanFeasts.setReserve(dead, 30);
        dead.setHealth(0);
        OceanFeasts.feedFromReserve(dead);
        assertEquals(4, dead.getFoodData().getFoodLevel());
        // A dead player is not fed, yet its reserve reads 0 afterwards.
        assertEquals(0, OceanFeasts.reserve(dead));
    }

    @Test void eatingAFeastStoresItsNutritionUpToTheCapAfterDrainingTheOldReserve() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer eater = player(server, 10);
        ItemStack golden = new ItemStack(OceanFeasts.GOLDEN_OCEAN_FEAST, 2);
        // One of the two feasts is eaten; from food 10 it fills the bar to 20 and stores 290 in
        // the reserve.
        golden.finishUsingItem(server.overworld(), eater);
        assertEquals(1, golden.getCount());
        assertEquals(20, eater.getFoodData().getFoodLevel());
        assertEquals(290, OceanFeasts.reserve(eater));

        ServerPlayer nearlyFull = player(server, 10);
        OceanFeasts.setReserve(nearlyFull, 1_990);
        new ItemStack(OceanFeasts.ENCHANTED_OCEAN_FEAST).finishUsingItem(server.overworld(), nearlyFull);
        // Whatever the enchanted feast adds on top of 1,990, the reserve ends at MAX_RESERVE.
        assertEquals(OceanFeasts.MAX_RESERVE, OceanFeasts.reserve(nearlyFull));

        ServerPlayer creative = player(server, 10);
        creative.setGameMode(GameType.CREATIVE);
        new ItemStack(OceanFeasts.OCEAN_FEAST).finishUsingItem(server.overworld(), creative);
        // Creative eating stores nothing.
        assertEquals(0, OceanFeasts.reserve(creative));
    }

    @Test void feastTiersAddEffectsAndTheTooltipListsTheSameOnes() {
        List<MobEffectInstance> plain = effects(OceanFeasts.OCEAN_FEAST);
        List<MobEffectInstance> enchanted = effects(OceanFeasts.ENCHANTED_OCEAN_FEAST);
        assertEquals(3, plain.size());
        assertEquals(5, effects(OceanFeasts.GOLDEN_OCEAN_FEAST).size());
        assertEquals(7, enchanted.size());
        // 20 minutes in ticks (20 x 60 x 20 = 24,000); amplifier 2 is level III, which the tooltip
        // check below expects as enchantment.level.3.
        assertEquals(20 * 60 * 20, enchanted.getFirst().getDuration());
        assertEquals(2, enchanted.getFirst().getAmplifier());
        MobEffectInstance absorption = enchanted.stream().filter(e -> e.getEffect() == MobEffects.ABSORPTION).findFirst().orElseThrow();
        assertEquals(3, absorption.getAmplifier());
        assertEquals(15 * 60 * 20, absorption.getDuration());

        List<Component> lines = new ArrayList<>();
        ItemStack stack = new ItemStack(OceanFeasts.ENCHANTED_OCEAN_FEAST);
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, null, lines::add, TooltipFlag.NORMAL);
        assertEquals(2 + enchanted.size(), lines.size());
        assertEquals(Component.translatable("tooltip.yueyue.ocean_feast_nutrition", 200).withStyle(ChatFormatting.GOLD), lines.get(0));
        assertTrue(lines.get(2).toString().contains("enchantment.level.3"), lines.get(2).toString());
        assertTrue(lines.get(2).toString().contains("20:00"), lines.get(2).toString());
    }

    private static List<MobEffectInstance> effects(Item item) {
        // Takes the first on-consume effect and casts it to ApplyStatusEffectsConsumeEffect; an
        // item whose first effect is another kind fails the cast.
        return ((ApplyStatusEffectsConsumeEffect) new ItemStack(item).get(DataComponents.CONSUMABLE).onConsumeEffects().getFirst()).effects();
    }

    private static ServerPlayer player(MinecraftServer server, int food) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "diver"), ClientInformation.createDefault());
        player.getFoodData().setFoodLevel(food);
        return player;
    }
}
