/*
 * Registers client-only presentation for pourable liquids and related items. A tooltip callback
 * appends one gray translated hint line for each item it recognises, among them the milk and
 * rubber buckets, oil, heavy water, two bomb items and a nuclear drive. Fluid renderers are then
 * registered for milk, liquid rubber and heavy water, each pairing its still and flowing fluid
 * with one model. `initialize` must run once on the client, because each call adds another tooltip
 * listener and registers the fluids again.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.IndustrialResources;
import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.Oil;
import dev.astra.rifle.PourableLiquids;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.ThermonuclearTechnology;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public final class PourableLiquidsClient {
    public static void initialize() {
        // The tests are separate `if`s rather than `else if`, so a stack matching more than one
        // item gets one line for each match; non-matching stacks are left unchanged.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (stack.is(Items.MILK_BUCKET)) {
                lines.add(Component.translatable("tooltip.yueyue.milk_pour").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(IndustrialResources.RUBBER_BUCKET)) {
                lines.add(Component.translatable("tooltip.yueyue.rubber_pour").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(IndustrialResources.RAW_RUBBER)) {
                lines.add(Component.translatable("tooltip.yueyue.raw_rubber").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(Oil.BUCKET)) {
                lines.add(Component.translatable("tooltip.yueyue.oil_viscosity").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)) {
                lines.add(Component.translatable("tooltip.yueyue.heavy_water").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(NuclearTechnology.BOMB_ITEM)) {
                lines.add(Component.translatable("tooltip.yueyue.nuclear_bomb").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(ThermonuclearTechnology.BOMB_ITEM)) {
                lines.add(Component.translatable("tooltip.yueyue.thermonuclear_bomb").withStyle(ChatFormatting.GRAY));
            }
            if (stack.is(Rovers.NUCLEAR_DRIVE)) {
                lines.add(Component.translatable("tooltip.yueyue.nuclear_upgrade").withStyle(ChatFormatting.GRAY));
            }
        });

        // Milk uses the mod's own still and flow textures with no overlay texture, and the tint
        // function returns opaque white for every state.
        FluidRenderingRegistry.register(
                PourableLiquids.MILK,
                PourableLiquids.FLOWING_MILK,
                new FluidModel.Unbaked(
                        new Material(AstraRifle.id("block/milk_still")),
                        new Material(AstraRifle.id("block/milk_flow")),
                        null,
                        state -> 0xFFFFFFFF
                )
        );
        // Liquid rubber is set up like milk: its own still and flow textures, no overlay and a
        // constant opaque white tint.
        FluidRenderingRegistry.register(
                PourableLiquids.RUBBER,
                PourableLiquids.FLOWING_RUBBER,
                new FluidModel.Unbaked(
                        new Material(AstraRifle.id("block/liquid_rubber_still")),
                        new Material(AstraRifle.id("block/liquid_rubber_flow")),
                        null,
                        state -> 0xFFFFFFFF
                )
        );
        // Heavy water reuses the vanilla water still, flow and overlay textures and takes its tint
        // from the water tint source.
        FluidRenderingRegistry.register(
                ThermonuclearTechnology.HEAVY_WATER,
                ThermonuclearTechnology.FLOWING_HEAVY_WATER,
                new FluidModel.Unbaked(
                        new Material(Identifier.fromNamespaceAndPath("minecraft", "block/water_still"), true),
                        new Material(Identifier.fromNamespaceAndPath("minecraft", "block/water_flow"), true),
                        new Material(Identifier.fromNamespaceAndPath("minecraft", "block/water_overlay"), true),
                        BlockTintSources.water()
                )
        );
    }
}
