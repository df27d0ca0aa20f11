/*
 * Runs an opt-in audio check in the real client, reporting PASS or FAIL rows to
 * gun-sound-client-checks.txt in the game directory and then stopping the client. A client tick
 * listener waits for the title screen, then checks each listed sound event in one pass: every
 * selected sound must have "_public_" in its location, the count of distinct variants must match,
 * and decoding of each distinct file starts. Later ticks wait for all decoding to finish, play the
 * events one by one, and write the report.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

/** Optional real-client proof for the built-in Vorbis assets and OpenAL startup. Enabled only with -Dyueyue.gunsoundtest=true. */
public final class GunSoundClientChecks implements ClientModInitializer {
    boolean started;
    boolean done;
    int ticks;
    int playIndex;
    /**
     * Starting at -15 lets the first event play on the first tick after decoding, since ticks is
     * then at least 1 and 1 - (-15) = 16 meets the 15-tick gap.
     */
    int lastPlayed = -15;
    SoundBufferLibrary buffers;
    final List<String> rows = new ArrayList<>();
    /**
     * Holds one future per distinct sound path, all joined before any playback.
     */
    final List<CompletableFuture<?>> decoded = new ArrayList<>();
    final List<SoundEvent> events = List.of(AstraRifle.SHOT, AstraRifle.PISTOL_SHOT, AstraRifle.MACHINE_GUN_SHOT,
        AstraRifle.SNIPER_SHOT, AstraRifle.ROCKET_SHOT, AstraRifle.RELOAD_OUT, AstraRifle.RELOAD_IN, AstraRifle.EMPTY, AstraRifle.SCOPE);

    @Override public void onInitializeClient() {
        // Unless this system property is true, no listener is registered and nothing runs.
        if (!Boolean.getBoolean("yueyue.gunsoundtest")) return;

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (done) return;
            try {
                if (!started) {
                    if (!(client.gui.screen() instanceof TitleScreen)) return;
                    started = true;
                    buffers = new SoundBufferLibrary(client.getResourceManager());
                    for (SoundEvent event : events) {
                        var entries = client.getSoundManager().getSoundEvent(event.location());
                        if (entries == null) throw new AssertionError("missing event " + event.location());
                        var found = new HashSet<Identifier>();
                        // Seeds 0 to 99 give a repeatable sample of the event's choices, so a
                        // variant that none of these seeds picks is not counted.
                        for (int i = 0; i < 100; i++) {
                            var sound = entries.getSound(RandomSource.create(i));
                            if (!sound.getLocation().toString().contains("_public_")) {
                                throw new AssertionError("old/synth sound still selected " + sound.getLocation());
                            }
                            if (found.add(sound.getPath())) decoded.add(buffers.getCompleteBuffer(sound.getPath()));
                        }
                        // The four shot events must resolve to exactly 3 distinct files, and every
                        // other event to 1.
                        int expected = event == AstraRifle.SHOT || event == AstraRifle.PISTOL_SHOT
                            || event == AstraRifle.MACHINE_GUN_SHOT || event == AstraRifle.SNIPER_SHOT ? 3 : 1;
                        if (found.size() != expected) throw new AssertionError("variant count " + event.location() + " " + found.size());
                        rows.add("PASS actual sound registry " + event.location() + " variants=" + found.size());
                    }
                    return;
                }

                // The 400-tick limit covers both decoding and playback; nine events 15 ticks apart
                // plus the final 30-tick wait need 150 ticks once decoding is done.
                if (++ticks > 400) throw new AssertionError("audio decoder timeout");
                if (decoded.stream().anyMatch(f -> !f.isDone())) return;
                // join rethrows a decoding failure, sending it to the FAIL path.
                for (var future : decoded) future.join();
                if (playIndex < events.size() && ticks - lastPlayed >= 15) {
                    var event = events.get(playIndex++);
                    lastPlayed = ticks;
                    // Start real OpenAL sources at a very low volume.
                    var result = client.getSoundManager().play(SimpleSoundInstance.forUI(event, 1f, 0.015f));
                    if (result != SoundEngine.PlayResult.STARTED) throw new AssertionError("OpenAL did not start " + event.location() + " " + result);
                    rows.add("PASS native OpenAL starts " + event.location());
                }
                // The run ends only once every event has started and 30 more ticks have passed.
                if (playIndex < events.size() || ticks - lastPlayed < 30) return;
                rows.add("PASS native Vorbis buffers decoded=" + decoded.size());
                rows.add("RESULT: PASS");
                done = true;
                buffers.clear();
                Files.write(client.gameDirectory.toPath().resolve("gun-sound-client-checks.txt"), rows);
                client.stop();
            } catch (Throwable error) {
                done = true;
                rows.add("ERROR " + error);
                rows.add("RESULT: FAIL");
                try { Files.write(client.gameDirectory.toPath().resolve("gun-sound-client-checks.txt"), rows); } catch (Exception ignored) {}
                AstraRifle.LOG.error("gun sound client checks", error);
                client.stop();
            }
        });
    }
}
