/*
 * Registers four single-stack bottle items, maps fluid states to them and fills glass bottles,
 * including milking adult cows through the entity-use event. Only the heavy water and milk bottles
 * get a consumable component with a glass-bottle remainder; the oil and rubber bottles cannot be
 * drunk. The items are registered when the class loads.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

public final class BottledLiquids {
    public static final Item HEAVY_WATER_BOTTLE = register("heavy_water_bottle", Consumables.DEFAULT_DRINK);
    public static final Item MILK_BOTTLE = register("milk_bottle", Consumables.MILK_BUCKET);
    public static final Item OIL_BOTTLE = register("oil_bottle", null);
    public static final Item RUBBER_BOTTLE = register("liquid_rubber_bottle", null);
    /**
     * A null consumable registers a decorative bottle with neither the consumable nor the
     * remainder component.
     */
    private static Item register(String name, Consumable consumable) {
        Identifier id=AstraRifle.id(name);
        var settings=new Item.Properties().setId(ResourceKey.create(Registries.ITEM,id)).stacksTo(1);
        if (consumable != null) { settings.component(DataComponents.CONSUMABLE, consumable).component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(Items.GLASS_BOTTLE))); }
        return Registry.register(BuiltInRegistries.ITEM,id,new Item(settings));
    }
    /**
     * Still and flowing forms give the same bottle; any other fluid, vanilla water included,
     * returns null so the caller can fall back.
     */
    public static Item bottleFor(FluidState fluid) { if (fluid.is(ThermonuclearTechnology.HEAVY_WATER) || fluid.is(ThermonuclearTechnology.FLOWING_HEAVY_WATER)) return HEAVY_WATER_BOTTLE; if (fluid.is(PourableLiquids.MILK) || fluid.is(PourableLiquids.FLOWING_MILK)) return MILK_BOTTLE; if (fluid.is(PourableLiquids.RUBBER) || fluid.is(PourableLiquids.FLOWING_RUBBER)) return RUBBER_BOTTLE; if (fluid.is(Oil.STILL) || fluid.is(Oil.FLOWING)) return OIL_BOTTLE; return null; }
    /**
     * ItemUtils.createFilledResult turns the held bottle into the filled one in survival, and
     * keeps the glass bottle while adding the filled one in creative.
     */
    public static InteractionResult fill(Player player, InteractionHand hand, Item item) { player.awardStat(Stats.ITEM_USED.get(Items.GLASS_BOTTLE)); return InteractionResult.SUCCESS.heldItemTransformedTo(ItemUtils.createFilledResult(player.getItemInHand(hand), player, new ItemStack(item))); }
    /**
     * PASS lets other handlers and vanilla behaviour run, for example for baby cows or a hand that
     * holds no glass bottle.
     */
    public static InteractionResult milkCow(Player player, Level level, InteractionHand hand, Entity entity) { if (player.isSpectator() || !player.getItemInHand(hand).is(Items.GLASS_BOTTLE) || !(entity instanceof Cow cow) || cow.isBaby()) return InteractionResult.PASS; player.playSound(SoundEvents.COW_MILK, 1,1); return fill(player, hand, MILK_BOTTLE); }
    public static void initialize() { UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> milkCow(player, level, hand, entity)); }
}
