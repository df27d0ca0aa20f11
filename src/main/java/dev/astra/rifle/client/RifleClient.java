/*
 * Client-side weapon handling for the mod: it registers screens, renderers, key bindings and three
 * packet receivers, then runs a per-tick loop that turns local input into aim, trigger, reload and
 * unload packets. Server packets write reload progress, mount position and per-entity shot and
 * reload tick stamps into static fields. The tick loop and RifleHud read those fields back through
 * the static accessors. Aim is smoothed through aimBlend and previousAimBlend each tick. The
 * camera type is saved when aiming starts and restored when it stops or when the player leaves the
 * world, and leaving the world also resets every field.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GiantSquidNursery;
import dev.astra.rifle.GunActions;
import dev.astra.rifle.GunPackets;
import dev.astra.rifle.MachineGunBlockEntity;
import dev.astra.rifle.MarineLife;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.Sawmill;
import dev.astra.rifle.Speedboats;
import dev.astra.rifle.Submarines;
import dev.astra.rifle.WeaponSpec;
import dev.astra.rifle.WhaleEntity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class RifleClient implements ClientModInitializer {
    /**
     * Magnification for scoped guns other than the sniper rifle; scroll keeps it between 1 and 8.
     */
    private static int zoom = 2;
    /**
     * Last aim state sent to the server; tick sends an Aim packet only when the freshly computed
     * state differs from this.
     */
    private static boolean sentAim;
    /**
     * Set by Mount packets; while true, activeGun reads the weapon from the machine gun block
     * entity at mountPos instead of the main hand.
     */
    public static boolean mounted;
    public static BlockPos mountPos = BlockPos.ZERO;
    public static KeyMapping RELOAD_KEY;
    public static KeyMapping UNLOAD_KEY;
    /**
     * Reload counters copied from ReloadState packets; a remaining count above zero is what
     * reloading() reports.
     */
    private static int reloadRemaining;
    private static int reloadTotal;
    private static boolean unloading;
    /**
     * Aim animation progress from 0 to 1, moved by 0.22 per tick, so it reaches 1 on the fifth
     * tick of aiming; previousAimBlend holds the prior tick's value for partial-tick
     * interpolation.
     */
    private static float aimBlend;
    private static float previousAimBlend;
    /**
     * Sniper-only magnification; scroll keeps it between 4 and 16.
     */
    private static int sniperZoom = 8;
    /**
     * Starts at -1, which matches no real slot, so the first tick in a world takes the slot-change
     * branch.
     */
    private static int selectedSlot = -1;
    private static Item previousItem;
    /**
     * Trigger state last sent; Trigger packets go out only when the attack state flips.
     */
    private static boolean wasAttack;
    /**
     * Entity id mapped to that entity's tickCount when a kind 0 effect arrived; recoil measures
     * elapsed ticks from it.
     */
    private static final Map<Integer, Float> SHOT_TIMES = new HashMap<>();
    /**
     * Entity id mapped to {start tickCount, duration in ticks}, written by kind 3 effects and
     * removed by kind 4.
     */
    private static final Map<Integer, float[]> RELOAD_TIMES = new HashMap<>();
    /**
     * Player tickCount of the last kind 5 effect; -1000 keeps the hit marker hidden until one
     * arrives.
     */
    private static float lastHit = -1000;
    /**
     * Camera type saved when aiming starts; null means there is nothing to restore.
     */
    private static CameraType previousPerspective;
    /**
     * Fractional wheel movement carried between calls so small deltas add up to whole zoom steps.
     */
    private static double scrollRemainder;

    public static boolean unloading() {
        // A leftover unloading flag reads false once the countdown has reached zero.
        return unloading && reloading();
    }

    public static float aimBlend(float delta) {
        // Interpolates last and current tick's blend by the partial-tick delta, then passes the
        // result through HandRig.smooth.
        return HandRig.smooth(Mth.lerp(delta, previousAimBlend, aimBlend));
    }

    public static boolean reloading() {
        return reloadRemaining > 0;
    }

    public static float reloadProgress() {
        // Fraction done from 0 to 1; for example, 30 of 70 ticks left gives 1 - 30/70 ≈ 0.57. A
        // total of 0 returns 0 instead of dividing by zero.
        return reloadTotal > 0 ? 1 - (float) reloadRemaining / reloadTotal : 0;
    }

    public static ItemStack activeGun() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return ItemStack.EMPTY;
        }
        // Falls back to the main hand when the block at mountPos is no longer a
        // MachineGunBlockEntity, even while mounted is still set.
        if (mounted && client.level.getBlockEntity(mountPos) instanceof MachineGunBlockEntity be) {
            return be.weapon();
        }
        return client.player.getMainHandItem();
    }

    public static float reloadTimeline(int id, float age) {
        // Progress is (age - start) / duration, for example start 100, duration 70, age 135 gives
        // 0.5. It returns -1 when there is no entry or the duration has fully passed.
        float[] times = RELOAD_TIMES.get(id);
        if (times == null || age - times[0] >= times[1]) {
            return -1;
        }
        return Mth.clamp((age - times[0]) / times[1], 0, 1);
    }

    public static float reloadPose(int id, float age) {
        float p = reloadTimeline(id, age);
        // No running reload maps to a pose of 0.
        return p < 0 ? 0 : HandRig.reloadLower(p);
    }

    public static float recoil(int id, float age) {
        // A missing entry defaults to -1000, so elapsed is huge and no recoil is produced.
        float elapsed = age - SHOT_TIMES.getOrDefault(id, -1000F);
        if (elapsed < 0 || elapsed >= 5) {
            return 0;
        }
        // The kick eases out over five ticks: sin(π/2) = 1 at the shot, about 0.31 at elapsed 4,
        // then 0 from elapsed 5 on.
        return (float) Math.sin((1 - elapsed / 5) * Math.PI / 2);
    }

    public static boolean tankMounted() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getVehicle() instanceof RoverEntity r && r.tank();
    }

    public static boolean holdingWeapon() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && (mounted || GunActions.handles(client.player));
    }

    public static boolean scoped() {
        Minecraft client = Minecraft.getInstance();
        // Only unmounted aiming with a RifleItem whose spec has scope set counts as scoped.
        return !mounted && isAiming() && client.player.getMainHandItem().getItem() instanceof RifleItem gun && gun.spec().scope;
    }

    public static boolean holdingRifle() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && client.player.getMainHandItem().getItem() instanceof RifleItem;
    }

    public static boolean isAiming() {
        Minecraft client = Minecraft.getInstance();
        // The player null check inside holdingWeapon runs before the later player calls, so none
        // of them is reached without a player. Reloading, an open screen, an unfocused window,
        // death or spectator mode all cancel aiming.
        return !reloading() && holdingWeapon() && client.gui.screen() == null && client.isWindowActive() && !client.player.isSpectator()
            && client.player.isAlive() && client.options.keyUse.isDown();
    }

    public static int zoom() {
        // The sniper rifle keeps its own zoom level separate from other scoped guns.
        return sniper() ? sniperZoom : zoom;
    }

    static boolean sniper() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && client.player.getMainHandItem().is(AstraRifle.SNIPER_RIFLE);
    }

    public static double aimMagnification() {
        // Order of cases: scoped uses the zoom level, mounted gives 1.5, otherwise rocket launcher
        // 1.8, pistol 1.35, anything else 1.
        if (scoped()) {
            return zoom();
        }
        if (mounted) {
            return 1.5;
        }
        Minecraft client = Minecraft.getInstance();
        return client.player.getMainHandItem().is(AstraRifle.ROCKET_LAUNCHER) ? 1.8
            : client.player.getMainHandItem().is(AstraRifle.PISTOL) ? 1.35
            : 1;
    }

    public static void scroll(double delta) {
        scrollRemainder += delta;
        // The cast truncates toward zero in both directions. For example, 0.6 then 0.6 gives 1.2,
        // so one step is applied and 0.2 is kept; -1.2 applies -1 and keeps -0.2.
        int steps = (int) scrollRemainder;
        if (steps == 0) {
            return;
        }
        scrollRemainder -= steps;
        if (sniper()) {
            sniperZoom = Mth.clamp(sniperZoom + steps, 4, 16);
        } else {
            zoom = Mth.clamp(zoom + steps, 1, 8);
        }
    }

    @Override
    public void onInitializeClient() {
        MenuScreens.register(Sawmill.TYPE, SawmillScreen::new);
        MenuScreens.register(AdvancedFurnaces.DIAMOND_MENU,
            (menu, inventory, title) -> new AdvancedFurnaceScreen((FurnaceMenu) menu, inventory, title));
        MenuScreens.register(AdvancedFurnaces.NETHERITE_MENU,
            (menu, inventory, title) -> new AdvancedFurnaceScreen((FurnaceMenu) menu, inventory, title));
        OilClient.initialize();
        PourableLiquidsClient.initialize();
        EntityRendererRegistry.register(NuclearTechnology.BLAST, NoopRenderer::new);
        EntityRendererRegistry.register(NuclearTechnology.CLOUD, MushroomCloudRenderer::new);
        // Reload defaults to R and creates the key category; unload defaults to C and reuses that
        // same category.
        RELOAD_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.astrarifle.reload", GLFW.GLFW_KEY_R,
            KeyMapping.Category.register(AstraRifle.id("technology"))
        ));
        UNLOAD_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.yueyue.unload", GLFW.GLFW_KEY_C, RELOAD_KEY.getCategory()
        ));
        EntityRendererRegistry.register(AstraRifle.BICYCLE_ENTITY, BicycleRenderer::new);
        EntityRendererRegistry.register(Rovers.OFFROAD_ENTITY, RoverRenderer::new);
        EntityRendererRegistry.register(Rovers.NUCLEAR_OFFROAD_ENTITY, RoverRenderer::new);
        EntityRendererRegistry.register(Rovers.OIL_TANK_ENTITY, TankRenderer::new);
        EntityRendererRegistry.register(Rovers.NUCLEAR_TANK_ENTITY, TankRenderer::new);
        EntityRendererRegistry.register(Rovers.SHELL_ENTITY, TankShellRenderer::new);
        EntityRendererRegistry.register(Speedboats.OIL_ENTITY, SpeedboatRenderer::new);
        EntityRendererRegistry.register(Speedboats.NUCLEAR_ENTITY, SpeedboatRenderer::new);
        EntityRendererRegistry.register(Submarines.SMALL, SubmarineRenderer::new);
        EntityRendererRegistry.register(Submarines.NUCLEAR, SubmarineRenderer::new);
        EntityRendererRegistry.register(MarineLife.BLUE_WHALE, context -> new WhaleRenderer(context, WhaleEntity.Kind.BLUE));
        EntityRendererRegistry.register(MarineLife.ORCA, context -> new WhaleRenderer(context, WhaleEntity.Kind.ORCA));
        EntityRendererRegistry.register(MarineLife.SPERM_WHALE, context -> new WhaleRenderer(context, WhaleEntity.Kind.SPERM));
        EntityRendererRegistry.register(MarineLife.HUMPBACK_WHALE, context -> new WhaleRenderer(context, WhaleEntity.Kind.HUMPBACK));
        EntityRendererRegistry.register(MarineLife.WHITE_SHARK, WhiteSharkRenderer::new);
        EntityRendererRegistry.register(MarineLife.GIANT_SQUID, GiantSquidRenderer::new);
        EntityRendererRegistry.register(GiantSquidNursery.FRY, GiantSquidFryRenderer::new);
        SubmarineClient.initialize();
        FusionFlightEffects.initialize();
        VehicleCargoClient.initialize();
        // Applied on the client thread. When a running reload hits zero, wasAttack is cleared so
        // an attack key still held sends Trigger(true) on the next tick.
        ClientPlayNetworking.registerGlobalReceiver(GunPackets.ReloadState.ID, (packet, ctx) -> ctx.client().execute(() -> {
            if (reloadRemaining > 0 && packet.remaining() == 0) {
                wasAttack = false;
            }
            reloadRemaining = packet.remaining();
            reloadTotal = packet.total();
            unloading = packet.unloading();
        }));
        EntityRendererRegistry.register(AstraRifle.ROCKET_ENTITY, RocketRenderer::new);
        EntityRendererRegistry.register(AstraRifle.GRENADE_ENTITY, GrenadeRenderer::new);
        // Effects for entities not loaded in the client level are dropped. Each kind is checked
        // independently, and several blocks can act on kind 0.
        ClientPlayNetworking.registerGlobalReceiver(GunPackets.Effect.ID, (payload, context) -> context.client().execute(() -> {
            Minecraft client = context.client();
            if (client.level == null) {
                return;
            }
            Entity entity = client.level.getEntity(payload.entityId());
            if (entity == null) {
                return;
            }
            if (payload.kind() == 3 && entity instanceof LivingEntity actor) {
                WeaponSpec spec = Magazines.spec(actor.getMainHandItem());
                // Duration comes from the actor's held weapon spec at the moment the effect
                // arrives, or 70 ticks when Magazines finds no spec.
                RELOAD_TIMES.put(entity.getId(), new float[]{entity.tickCount, spec != null ? spec.reloadTicks : 70});
            }
            if (payload.kind() == 4) {
                RELOAD_TIMES.remove(entity.getId());
            }
            if (payload.kind() == 5 && entity == client.player) {
                lastHit = entity.tickCount;
            }
            if (payload.kind() == 0) {
                SHOT_TIMES.put(entity.getId(), (float) entity.tickCount);
            }
            // For the local player holding a grenade, kind 2 ends the current use and restarts it
            // if still aiming. This resets the use tick count that the HUD charge bar reads.
            if (entity == client.player && payload.kind() == 2 && client.player.getMainHandItem().is(AstraRifle.GRENADE)) {
                client.player.stopUsingItem();
                if (isAiming()) {
                    client.player.startUsingItem(InteractionHand.MAIN_HAND);
                }
            }
            if (entity == client.player && payload.kind() == 0 && (holdingRifle() || mounted)) {
                WeaponSpec spec = mounted
                    ? WeaponSpec.MACHINE_GUN
                    : ((RifleItem) client.player.getMainHandItem().getItem()).spec();
                float kick = spec == WeaponSpec.ROCKET_LAUNCHER ? 2 : spec == WeaponSpec.MACHINE_GUN ? .25F : .65F;
                // The kick is divided by √magnification while aiming, and pitch is clamped to ±90.
                // For example, a rifle scoped at zoom 4 kicks 0.65 / 2 = 0.325 degrees.
                client.player.setXRot(Mth.clamp(client.player.getXRot() - kick / (isAiming() ? (float) Math.sqrt(aimMagnification()) : 1), -90, 90));
            }
        }));
        BlockEntityRenderers.register(AstraRifle.MACHINE_GUN_BE, MachineGunRenderer::new);
        ClientPlayNetworking.registerGlobalReceiver(GunPackets.Mount.ID, (payload, context) -> context.client().execute(() -> {
            // The flag and the position are both replaced on every Mount packet.
            mounted = payload.active();
            mountPos = new BlockPos(payload.x(), payload.y(), payload.z());
        }));
        ClientTickEvents.END_CLIENT_TICK.register(RifleClient::tick);
        // The HUD element is added last and receives lastHit and unloading from this class's
        // fields.
        HudElementRegistry.addLast(AstraRifle.id("scope"), (ctx, counter) -> RifleHud.render(ctx, lastHit, unloading));
    }

    private static void tick(Minecraft client) {
        // Driving a tank always counts as not aiming, so aim packets, the camera switch and item
        // use are all suppressed there.
        boolean aiming = !tankMounted() && isAiming();
        if (client.player == null || client.getConnection() == null) {
            // Not in a world: reset all client-side weapon state.
            while (UNLOAD_KEY.consumeClick()) {
            }
            previousAimBlend = aimBlend = 0;
            sentAim = mounted = false;
            wasAttack = unloading = false;
            selectedSlot = -1;
            previousItem = null;
            reloadTotal = reloadRemaining = 0;
            SHOT_TIMES.clear();
            RELOAD_TIMES.clear();
            lastHit = -1000;
            // Restores the camera if the world was left mid-aim.
            if (previousPerspective != null) {
                client.options.setCameraType(previousPerspective);
                previousPerspective = null;
            }
            return;
        }
        previousAimBlend = aimBlend;
        aimBlend = Mth.clamp(aimBlend + (aiming ? .22F : -.22F), 0, 1);
        // Keeps an entry 4 ticks past its end, after which reloadTimeline has already been
        // returning -1, and drops entries whose entity is gone.
        RELOAD_TIMES.entrySet().removeIf(entry -> {
            Entity entity = client.level.getEntity(entry.getKey().intValue());
            return entity == null || entity.tickCount - entry.getValue()[0] > entry.getValue()[1] + 4;
        });
        // Each queued press sends at most one Reload, and only with no screen open and a magazine
        // weapon active.
        while (RELOAD_KEY.consumeClick()) {
            if (client.gui.screen() == null && Magazines.spec(activeGun()) != null && ClientPlayNetworking.canSend(GunPackets.Reload.ID)) {
                ClientPlayNetworking.send(GunPackets.Reload.INSTANCE);
            }
        }
        while (UNLOAD_KEY.consumeClick()) {
            if (client.gui.screen() == null && client.isWindowActive() && client.player.isAlive() && !client.player.isSpectator()
                && Magazines.spec(activeGun()) != null && ClientPlayNetworking.canSend(GunPackets.Unload.ID)) {
                ClientPlayNetworking.send(GunPackets.Unload.INSTANCE);
            }
        }
        if (aiming != sentAim) {
            if (ClientPlayNetworking.canSend(GunPackets.Aim.ID)) {
                ClientPlayNetworking.send(new GunPackets.Aim(aiming));
            }
            // Starting to aim begins item use when not mounted, saves the camera type and forces
            // first person. Stopping releases rifle or grenade use and restores the saved type.
            if (aiming) {
                if (!mounted) {
                    client.player.startUsingItem(InteractionHand.MAIN_HAND);
                }
                previousPerspective = client.options.getCameraType();
                client.options.setCameraType(CameraType.FIRST_PERSON);
                client.player.playSound(AstraRifle.SCOPE, .35F, 1);
            } else {
                if (client.player.getUseItem().getItem() instanceof RifleItem || client.player.getUseItem().is(AstraRifle.GRENADE)) {
                    client.player.releaseUsingItem();
                }
                if (previousPerspective != null) {
                    client.options.setCameraType(previousPerspective);
                    previousPerspective = null;
                }
            }
            sentAim = aiming;
        }
        Item held = client.player.getMainHandItem().getItem();
        // On a slot or item change, a held trigger is released on the server first. Aim is then
        // re-sent and item use restarted so the new item is aimed as well.
        if (selectedSlot != client.player.getInventory().getSelectedSlot() || previousItem != held) {
            if (wasAttack && ClientPlayNetworking.canSend(GunPackets.Trigger.ID)) {
                ClientPlayNetworking.send(new GunPackets.Trigger(false));
            }
            wasAttack = false;
            selectedSlot = client.player.getInventory().getSelectedSlot();
            previousItem = held;
            if (aiming && ClientPlayNetworking.canSend(GunPackets.Aim.ID)) {
                ClientPlayNetworking.send(new GunPackets.Aim(true));
                client.player.startUsingItem(InteractionHand.MAIN_HAND);
            }
        }
        if (aiming) {
            // Re-applied every tick while aiming, so any perspective change made during aim is
            // undone.
            client.options.setCameraType(CameraType.FIRST_PERSON);
        }
        // Uses the same gating as isAiming, but with the attack key; the result is sent only when
        // it differs from wasAttack.
        boolean attack = !reloading() && holdingWeapon() && client.gui.screen() == null && client.isWindowActive()
            && client.player.isAlive() && !client.player.isSpectator() && client.options.keyAttack.isDown();
        if (attack != wasAttack && ClientPlayNetworking.canSend(GunPackets.Trigger.ID)) {
            ClientPlayNetworking.send(new GunPackets.Trigger(attack));
        }
        wasAttack = attack;
        // Shot stamps live until their entity leaves the client level.
        SHOT_TIMES.entrySet().removeIf(e -> client.level.getEntity(e.getKey().intValue()) == null);
    }
}
