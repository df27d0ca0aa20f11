/*
 * Registers a rebindable exit key (default left Alt) and sends the submarine control packet once
 * per client tick. The packet is sent only while the player rides a SubmarineEntity and the
 * control channel can be sent. Each tick turns held movement keys into forward, yaw and vertical
 * axes plus an exit flag. Static counters record what was sent, and diagnostics() joins them with
 * live input state. initialize() must run first, because the tick handler reads EXIT.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.SubmarineEntity;
import dev.astra.rifle.Submarines;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

public final class SubmarineClient {
    /**
     * Stays null until initialize() assigns it.
     */
    public static KeyMapping EXIT;
    private static int sentControls;
    /**
     * Counts only packets whose vertical axis was nonzero.
     */
    private static int sentVerticalControls;
    /**
     * Starts as "none" so diagnostics() has a value before the first packet.
     */
    private static String lastControl = "none";

    private SubmarineClient() {}

    public static void initialize() {
        EXIT = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.yueyue.submarine_exit",
                GLFW.GLFW_KEY_LEFT_ALT, KeyMapping.Category.MOVEMENT));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Queued clicks are drained every tick, even when not riding, so an earlier press
            // cannot trigger a later exit.
            boolean poll = false;
            while (EXIT.consumeClick()) poll = true;
            // Returns without sending when there is no player or the vehicle is not a submarine,
            // so clicks drained this tick are discarded.
            if (client.player == null || !(client.player.getVehicle() instanceof SubmarineEntity submarine))
                return;
            // Clicks drained this tick are also discarded when the channel cannot be sent.
            if (!ClientPlayNetworking.canSend(Submarines.Control.ID)) return;
            // With a screen open, every axis is 0 and exit is suppressed. A packet is still sent
            // each tick.
            boolean controlling = client.gui.screen() == null;
            // Each axis is -1, 0 or 1. Opposite keys held together cancel to 0.
            int forward = controlling
                    ? (client.options.keyUp.isDown() ? 1 : 0) - (client.options.keyDown.isDown() ? 1 : 0) : 0;
            // Left is positive: left alone gives 1, right alone gives -1.
            int yaw = controlling
                    ? (client.options.keyLeft.isDown() ? 1 : 0) - (client.options.keyRight.isDown() ? 1 : 0) : 0;
            // Jump raises and shift lowers: jump alone gives 1.
            int vertical = controlling
                    ? (client.options.keyJump.isDown() ? 1 : 0) - (client.options.keyShift.isDown() ? 1 : 0) : 0;
            // The exit flag is true only when a click was queued this tick and no screen is open.
            ClientPlayNetworking.send(new Submarines.Control(submarine.getId(), forward, yaw, vertical,
                    controlling && poll));
            // These counters and lastControl feed only diagnostics().
            ++sentControls;
            if (vertical != 0) ++sentVerticalControls;
            // Example: id 42 with forward and jump held and no click gives "42:1,0,1,exit=false".
            lastControl = submarine.getId() + ":" + forward + "," + yaw + "," + vertical + ",exit=" + (controlling && poll);
        });
    }

    /**
     * Reads the current key, screen and window state, so results can differ from what the last
     * packet carried.
     */
    public static String diagnostics(Minecraft client) {
        return "jump=" + client.options.keyJump.isDown() + ",shift=" + client.options.keyShift.isDown()
                + ",forward=" + client.options.keyUp.isDown()
                + ",screen=" + (client.gui.screen() == null ? "none" : client.gui.screen().getClass().getSimpleName())
                + ",windowActive=" + client.isWindowActive()
                + ",canSend=" + (client.player != null && ClientPlayNetworking.canSend(Submarines.Control.ID))
                + ",sent=" + sentControls + ",sentVertical=" + sentVerticalControls + ",last=" + lastControl
                + ",vanilla=" + (client.player == null ? "none" : client.player.input.keyPresses);
    }
}
