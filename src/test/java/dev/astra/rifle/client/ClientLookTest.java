/*
 * Drives the mod's client side against a client world that enterWorld builds on Minecraft's
 * singleton: the HUD element, recoil from the effect packet, the whale renderer's state, the
 * ellipsoid mesh's texture coordinates, the arm-reach rig, first-person arms and scope zoom from
 * the mouse wheel. What the client registered is found by reading the private static maps of
 * Fabric's registries through reflection, so the tests go through the same entries the game would
 * use. The zoom level in RifleClient is static and outlives a test, so every zoom test clamps it
 * first and scrolls it back to 2 at the end.
 */
package dev.astra.rifle.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.GunPackets;
import dev.astra.rifle.Magazine;
import dev.astra.rifle.MarineLife;
import dev.astra.rifle.WhaleEntity;
import dev.astra.rifle.WeaponSpec;
import dev.astra.rifle.mixin.client.ScopeZoomWheelMixin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientLookTest {
    /**
     * Starts the loader once for the whole class, before any test reads a registry or builds a
     * world.
     */
    @BeforeAll static void start() { Launch.start(); }

    /**
     * enterWorld puts a fresh player and level on the shared client; clearing both here keeps one
     * test's world from reaching the next.
     */
    @AfterEach void leaveTheWorld() {
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
    }

    /** A GUI target that keeps the text lines the HUD draws. */
    static final class RecordingGui extends GuiGraphicsExtractor {
        /**
         * Kept in draw order, so a test compares the whole list and an extra or absent line fails
         * just as a wrong one does.
         */
        final List<Component> lines = new ArrayList<>();
        RecordingGui() { super(640, 360); }
        /**
         * Only the component is recorded; position and colour are ignored, so the test doesn't
         * depend on layout.
         */
        @Override public void text(Font font, Component text, int x, int y, int color) { lines.add(text); }
    }

    @Test void theRegisteredHudShowsBicycleSpeedAndTheMagazineWithItsReserve() {
        LocalPlayer player = enterWorld();
        // The pattern match gives null when the entry is absent or of another type, so the failure
        // comes from assertNotNull with a message rather than a ClassCastException.
        HudElement hud = registered(HudElementRegistry.class, "ELEMENTS").get(AstraRifle.id("scope")) instanceof HudElement h ? h : null;
        assertNotNull(hud, "RifleClient registers the scope HUD element");

        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, player.level());
        bike.setPos(0, 64, 0);
        // With the bike at (0, 64, 0), the step is sqrt(0.15² + 0.2²) = 0.25 blocks, and the
        // expected "5.0" below matches 0.25 blocks per tick times 20 ticks per second.
        bike.xo = 0.15; bike.zo = -0.2;   // 0.25 blocks since the last tick
        assertTrue(player.startRiding(bike));
        RecordingGui riding = new RecordingGui();
        hud.extractRenderState(riding, null);
        assertEquals(List.of(Component.translatable("hud.yueyue.bicycle", "5.0")), riding.lines);
        // Off the bike, the HUD switches to the magazine line checked next.
        player.stopRiding();

        ItemStack rifle = new ItemStack(AstraRifle.RIFLE);
        rifle.set(AstraRifle.MAGAZINE, new Magazine(7, BuiltInRegistries.ITEM.getKey(AstraRifle.BULLET)));
        player.setItemInHand(InteractionHand.MAIN_HAND, rifle);
        // The reserve of 15 is the 10 + 5 loose bullets of the ammo the magazine holds; the 9
        // sniper bullets are another ammo and add nothing.
        player.getInventory().setItem(3, new ItemStack(AstraRifle.BULLET, 10));
        player.getInventory().setItem(4, new ItemStack(AstraRifle.BULLET, 5));
        player.getInventory().setItem(5, new ItemStack(AstraRifle.SNIPER_BULLET, 9));
        RecordingGui armed = new RecordingGui();
        hud.extractRenderState(armed, null);
        assertEquals(List.of(Component.translatable("hud.yueyue.magazine", 7, WeaponSpec.RIFLE.capacity, 15)), armed.lines);
    }

    @Test void shotsFromTheEffectPacketKickTheWeaponAndEaseBackOverFiveTicks() {
        LocalPlayer player = enterWorld();
        // The shot is stamped with the player's tick, so 100 becomes time zero for the recoil
        // curve checked below.
        player.tickCount = 100;
        @SuppressWarnings("unchecked")
        var effect = (ClientPlayNetworking.PlayPayloadHandler<GunPackets.Effect>) registered(ClientPlayNetworking.class, "RECEIVERS").get(GunPackets.Effect.ID);
        // Minecraft::getInstance serves as the packet context, which is a functional interface
        // here.
        effect.receive(new GunPackets.Effect(player.getId(), 0), Minecraft::getInstance);
        assertEquals(1.0F, RifleClient.recoil(player.getId(), 100), 1e-6);
        // Halfway through the five ticks the kick is sqrt(0.5), not 0.5; at 105 it is spent, and
        // at 99 the shot hasn't happened yet, so both give 0.
        assertEquals(Math.sqrt(0.5), RifleClient.recoil(player.getId(), 102.5F), 1e-4);
        assertEquals(0.0F, RifleClient.recoil(player.getId(), 105));
        assertEquals(0.0F, RifleClient.recoil(player.getId(), 99));
    }

    @Test void theWhaleRendererReadsSwimAndTurnAcrossTheYawSeam() {
        LocalPlayer player = enterWorld();
        @SuppressWarnings("unchecked")
        var provider = (EntityRendererProvider<WhaleEntity>) registered(EntityRendererRegistry.class, "PROVIDERS").get(MarineLife.ORCA);
        Minecraft client = Minecraft.getInstance();
        // The renderer is made by the registered provider with the live client's dispatcher and
        // item model resolver, as the game would make it.
        WhaleRenderer renderer = (WhaleRenderer) provider.create(new EntityRendererProvider.Context(client.getEntityRenderDispatcher(), client.getItemModelResolver()));
        WhaleEntity orca = new WhaleEntity(MarineLife.ORCA, player.level());
        orca.setPos(0.1, 64, 0);
        orca.xo = 0; orca.yo = 64; orca.zo = 0;
        // Yaw goes from 358 to 2 across the 360/0 seam; the expected turn of 4/6 holds only if the
        // renderer takes the 4-degree step rather than the 356-degree one.
        orca.yRotO = 358;
        orca.setYRot(2);
        WhaleRenderer.State state = renderer.createRenderState();
        renderer.extractRenderState(orca, state, 1.0F);
        assertEquals(WhaleEntity.Kind.ORCA, state.kind);
        assertEquals(0.6F, state.swim, 1e-4);
        assertEquals(4F / 6F, state.turn, 1e-4);
        // A newly made orca isn't a calf.
        assertFalse(state.calf);
    }

    @Test void anEllipsoidsTextureRunsOnAcrossNeighbouringQuads() {
        MarineMesh.Node node = new MarineMesh.Node();
        MarineMesh.ellipsoid(node, 0, 0, 0, 2, 1, 1, new MarineMesh.Paint(0, 0, 1, 1));
        // Maps each vertex position to the first texture point seen there, so every later quad
        // corner at that position must match it.
        Map<List<Integer>, List<Float>> uvAt = new HashMap<>();
        for (ModelPart.Polygon face : node.faces) for (ModelPart.Vertex vertex : face.vertices()) {
            // The poles and the seam at z = 0, x > 0 rightly take several texture points.
            if (Math.abs(Math.abs(vertex.y()) - 1) < 1e-4f || Math.abs(vertex.z()) < 1e-4f && vertex.x() > 0) continue;
            // Rounded to thousandths so float noise between neighbouring quads doesn't split one
            // corner into two keys.
            List<Integer> at = List.of(Math.round(vertex.x() * 1000), Math.round(vertex.y() * 1000), Math.round(vertex.z() * 1000));
            // putIfAbsent returns the earlier point, or null the first time a position is seen.
            List<Float> uv = uvAt.putIfAbsent(at, List.of(vertex.u(), vertex.v()));
            if (uv != null) assertEquals(uv, List.of(vertex.u(), vertex.v()), "corner " + at);
        }
    }

    @Test void reachStretchesTheArmSoTheHandMeetsTheTarget() {
        for (HumanoidArm side : HumanoidArm.values()) {
            ModelPart arm = new ModelPart(List.of(), Map.of());
            // The right shoulder sits at x = -5 and the left at x = 5, so both sides of the
            // mirrored rig are checked.
            arm.x = side == HumanoidArm.RIGHT ? -5 : 5; arm.y = 2;
            // The target is (3, 7, -9) from the shoulder, about 11.8 blocks away, so the arm must
            // both turn and stretch.
            Vector3f target = new Vector3f(arm.x + 3, arm.y + 7, arm.z - 9);
            HandRig.reach(arm, side, target);
            assertTrue(arm.yScale > 1.0F && arm.yScale < 1.35F, "stretch " + arm.yScale);
            Vector3f hand = HandRig.hand(arm, side);
            // The hand must land within 1e-3 of the target on both sides.
            assertEquals(0, hand.distance(target), 1e-3, side + " hand " + hand + " target " + target);
        }
        // A target at the shoulder leaves the arm as it was.
        ModelPart still = new ModelPart(List.of(), Map.of());
        // A zero offset gives no direction to reach in; yScale must stay at 1.
        HandRig.reach(still, HumanoidArm.RIGHT, new Vector3f(still.x, still.y, still.z));
        assertEquals(1.0F, still.yScale);
    }

    @Test void firstPersonArmsAreDrawnByThePlayersRendererAndLeaveThePoseAsItWas() {
        LocalPlayer player = enterWorld();
        PoseStack pose = new PoseStack();
        for (HumanoidArm side : HumanoidArm.values())
            FirstPersonArms.render(player, side, new Vector3f(0.3F, -0.4F, -0.7F), pose, null, 15728880);
        // Identity after both arms means every push in FirstPersonArms.render was popped, so later
        // rendering sees the pose it had before.
        assertEquals(new Matrix4f(), pose.last().pose());
    }

    @Test void scopeZoomAddsWholeWheelStepsAndStaysBetweenOneAndEight() {
        // Clamps to the floor of 1 whatever zoom an earlier test left.
        RifleClient.scroll(-100);
        assertEquals(1, RifleClient.zoom());
        // Fractions add up: 0.4 and 0.8 make no whole step, so the zoom stays at 1 until the third
        // 0.4 passes 1.0 and gives one step up to 2.
        RifleClient.scroll(0.4);
        RifleClient.scroll(0.4);
        assertEquals(1, RifleClient.zoom());
        RifleClient.scroll(0.4);
        assertEquals(2, RifleClient.zoom());
        // 100 steps clamp at the ceiling of 8.
        RifleClient.scroll(100);
        assertEquals(8, RifleClient.zoom());
        // Five whole steps down from 8 give 3.
        RifleClient.scroll(-5.8);
        assertEquals(3, RifleClient.zoom());
        RifleClient.scroll(-1.0);   // back to the starting zoom of 2 with nothing carried over
    }

    @Test void theWheelZoomsAnAimedScopeInsteadOfSwitchingTheHotbarSlot() throws Exception {
        enterWorld().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.RIFLE));
        // The handler is private to the mixin class and is found by name and signature; a changed
        // signature fails here.
        Method wheel = ScopeZoomWheelMixin.class.getDeclaredMethod("astra$scopeZoom", long.class, double.class, double.class, CallbackInfo.class);
        wheel.setAccessible(true);
        // Both callbacks are cancellable, so isCancelled shows whether the handler took the wheel
        // event.
        CallbackInfo idle = new CallbackInfo("onScroll", true), aimed = new CallbackInfo("onScroll", true);
        // An empty anonymous subclass gives the handler an instance to run on.
        wheel.invoke(new ScopeZoomWheelMixin() {}, 0L, 0.0, 3.0, idle);
        assertFalse(idle.isCancelled(), "without aiming the wheel stays with the hotbar");
        Minecraft.getInstance().keyboardHandler.keyPress(0L, InputConstants.PRESS, new KeyEvent(1, 0, 0));   // hold use
        try {
            // 20 steps up from 2 clamp at 8.
            wheel.invoke(new ScopeZoomWheelMixin() {}, 0L, 0.0, 20.0, aimed);
            assertTrue(aimed.isCancelled());
            assertEquals(8, RifleClient.zoom());
            RifleClient.scroll(-6);   // back to the starting zoom of 2
        } finally {
            Minecraft.getInstance().keyboardHandler.keyPress(0L, InputConstants.RELEASE, new KeyEvent(1, 0, 0));
        }
    }

    /**
     * Builds a level and a local player on Minecraft's singleton and adds the player to the level;
     * leaveTheWorld clears both after the test.
     */
    private static LocalPlayer enterWorld() {
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = new ClientPacketListener(FeatureFlagSet.of());
        client.level = new ClientLevel(connection, Level.OVERWORLD, null);
        client.player = new LocalPlayer(client.level, connection, new GameProfile(UUID.randomUUID(), "viewer"));
        client.level.addEntity(client.player);
        return client.player;
    }

    /**
     * Reads a private static map from a registry class; an unknown field name becomes an
     * AssertionError so the test fails instead of erroring.
     */
    private static Map<?, ?> registered(Class<?> registry, String field) {
        try {
            Field f = registry.getDeclaredField(field);
            f.setAccessible(true);
            return (Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
