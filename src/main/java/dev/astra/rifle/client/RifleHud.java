/*
 * Draws the mod's HUD layer. Rider readouts for bicycles and rovers come first. Then, when a
 * weapon is handled outside a tank, it draws a hit marker, a reload bar, and either ammo text with
 * crosshair and grenade charge bar, or a scope overlay. Weapon state comes from RifleClient's
 * static accessors, while lastHit and unloading arrive as arguments from the registered callback.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.GrenadeItem;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.WeaponSpec;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

final class RifleHud {
    private RifleHud() {
    }

    /**
     * Counts reserve ammo across every inventory slot. It adds items the active weapon's magazine
     * accepts, or grenades when the active item has no magazine spec. Returns 0 without a player.
     */
    private static int ammoCount() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        WeaponSpec spec = Magazines.spec(RifleClient.activeGun());
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (spec != null ? Magazines.accepts(spec, stack.getItem()) : stack.is(AstraRifle.GRENADE)) {
                n += stack.getCount();
            }
        }
        return n;
    }

    private static Component ammunitionText() {
        WeaponSpec spec = Magazines.spec(RifleClient.activeGun());
        // Without a magazine spec only the reserve count is shown; otherwise rounds loaded,
        // capacity and reserve.
        return spec == null
            ? Component.translatable("hud.yueyue.ammo", ammoCount())
            : Component.translatable("hud.yueyue.magazine", Magazines.get(RifleClient.activeGun()).rounds(), spec.capacity, ammoCount());
    }

    static void render(GuiGraphicsExtractor ctx, float lastHit, boolean unloading) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getVehicle() instanceof BicycleEntity bike) {
            // Horizontal distance since last tick times 20 ticks per second; 0.25 blocks per tick
            // shows 5.0.
            double speed = Math.hypot(bike.getX() - bike.xo, bike.getZ() - bike.zo) * 20;
            ctx.text(client.font, Component.translatable("hud.yueyue.bicycle", String.format(Locale.ROOT, "%.1f", speed)), 8, 8, 0xFF88DBEE);
        }
        if (client.player != null && client.player.getVehicle() instanceof RoverEntity rover) {
            double speed = rover.getDeltaMovement().horizontalDistance() * 20;
            // Fuel is a rounded percentage of capacity; for example, 450 of 1200 gives 37.5, shown
            // as 38. The cooldown is shown in seconds.
            ctx.text(client.font, Component.translatable(rover.nuclear() ? "hud.yueyue.nuclear_rover" : "hud.yueyue.rover", String.format(Locale.ROOT, "%.1f", speed), Math.round(rover.fuelTicks() * 100F / rover.fuelCapacity())), 8, 8, 0xFF88DBEE);
            if (rover.tank()) {
                ctx.text(client.font, Component.translatable("hud.yueyue.tank", rover.rounds(), rover.cooldown() / 20F), 8, 22, 0xFFF3D484);
                // A 17-pixel cross at screen center for the tank gun.
                int x = ctx.guiWidth() / 2;
                int y = ctx.guiHeight() / 2;
                ctx.fill(x - 8, y, x + 9, y + 1, 0xFFE7D987);
                ctx.fill(x, y - 8, x + 1, y + 9, 0xFFE7D987);
            }
        }
        // In a tank, or without a weapon, only the vehicle readouts are drawn.
        if (RifleClient.tankMounted()) {
            return;
        }
        if (!RifleClient.holdingWeapon()) {
            return;
        }
        // The marker shows for 6 ticks after lastHit as four diagonal lines of single pixels, 3 to
        // 7 pixels off center.
        if (client.player != null && client.player.tickCount - lastHit < 6) {
            int x = ctx.guiWidth() / 2;
            int y = ctx.guiHeight() / 2;
            for (int i = 3; i < 8; i++) {
                ctx.fill(x - i, y - i, x - i + 1, y - i + 1, 0xFFFFCE76);
                ctx.fill(x + i, y - i, x + i + 1, y - i + 1, 0xFFFFCE76);
                ctx.fill(x - i, y + i, x - i + 1, y + i + 1, 0xFFFFCE76);
                ctx.fill(x + i, y + i, x + i + 1, y + i + 1, 0xFFFFCE76);
            }
        }
        if (RifleClient.reloading()) {
            int x = ctx.guiWidth() / 2;
            int y = ctx.guiHeight() / 2 + 42;
            ctx.fill(x - 45, y, x + 45, y + 4, 0xAA101C27);
            // Filled width is 90 pixels times progress, truncated.
            ctx.fill(x - 45, y, x - 45 + (int) (90 * RifleClient.reloadProgress()), y + 4, 0xFF6ECCE0);
            ctx.centeredText(client.font, Component.translatable(unloading ? "hud.yueyue.unloading" : "hud.yueyue.reloading"), x, y + 9, 0xFFB5E8F1);
        }
        // Unscoped view returns after drawing the ammo text, the crosshair when aiming or mounted,
        // and the grenade charge bar.
        if (!RifleClient.scoped()) {
            Minecraft minecraft = Minecraft.getInstance();
            ctx.text(minecraft.font, ammunitionText(), 8, ctx.guiHeight() - 28, 0xFFF1E5BA);
            int x = ctx.guiWidth() / 2;
            int y = ctx.guiHeight() / 2;
            if (RifleClient.isAiming() || RifleClient.mounted) {
                ctx.fill(x - 6, y, x - 2, y + 1, 0xFFFFFFFF);
                ctx.fill(x + 3, y, x + 7, y + 1, 0xFFFFFFFF);
                ctx.fill(x, y - 6, x + 1, y - 2, 0xFFFFFFFF);
                ctx.fill(x, y + 3, x + 1, y + 7, 0xFFFFFFFF);
            }
            if (minecraft.player.getMainHandItem().is(AstraRifle.GRENADE)) {
                // Charge is read only while the item is in use, otherwise 0; the bar is 80 pixels
                // wide and the label shows a whole percent.
                float pull = minecraft.player.isUsingItem() ? GrenadeItem.charge(minecraft.player.getTicksUsingItem()) : 0;
                ctx.fill(x - 40, y + 25, x + 40, y + 29, 0xAA000000);
                ctx.fill(x - 40, y + 25, x - 40 + (int) (80 * pull), y + 29, 0xFFEBBD58);
                ctx.centeredText(minecraft.font, Component.translatable("hud.yueyue.charge", (int) (pull * 100)), x, y + 34, 0xFFFFFFFF);
            }
            return;
        }
        // Scope view: a centered square with the shorter screen side as its edge, for example
        // 1920×1080 gives size 1080, left 420, top 0. The four bands around it are filled solid so
        // only the square shows the texture.
        Minecraft minecraft = Minecraft.getInstance();
        int w = ctx.guiWidth();
        int h = ctx.guiHeight();
        int size = Math.min(w, h);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        ctx.fill(0, 0, left, h, 0xFF080B10);
        ctx.fill(left + size, 0, w, h, 0xFF080B10);
        ctx.fill(left, 0, left + size, top, 0xFF080B10);
        ctx.fill(left, top + size, left + size, h, 0xFF080B10);
        // The whole 512×512 texture is stretched over the square.
        ctx.blit(RenderPipelines.GUI_TEXTURED, AstraRifle.id("textures/gui/scope.png"), left, top, 0F, 0F, size, size, 512, 512, 512, 512);
        int tx = left + size / 2;
        // Zoom readout followed by a fixed velocity label chosen by whether the sniper rifle is
        // held.
        ctx.centeredText(minecraft.font, Component.literal(RifleClient.zoom() + (RifleClient.sniper() ? "x  |  900 m/s" : "x  |  600 m/s")), tx, top + size - 34, 0xFFB1D3C6);
        ctx.centeredText(minecraft.font, ammunitionText(), tx, top + size - 22, 0xFFF1E5BA);
        ctx.text(minecraft.font, Component.translatable("hud.yueyue.zoom"), 8, h - 15, 0xFFB0B5BA);
    }
}
