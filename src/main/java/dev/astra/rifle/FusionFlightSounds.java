/*
 * Registers the start, thrust and stop sound events when the class loads; the empty initialize
 * only forces that loading to happen at a chosen time.
 */
package dev.astra.rifle;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

public final class FusionFlightSounds {
    public static final SoundEvent START = register("fusion_start");
    public static final SoundEvent THRUST = register("fusion_thrust");
    public static final SoundEvent STOP = register("fusion_stop");

    private FusionFlightSounds() {
    }

    /**
     * A variable-range event means hearing distance follows the volume the sound is played at.
     */
    private static SoundEvent register(String path) {
        var id = AstraRifle.id(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public static void initialize() {
    }
}
