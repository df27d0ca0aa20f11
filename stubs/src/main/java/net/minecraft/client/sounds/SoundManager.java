// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    private final List<SoundEventListener> listeners = new ArrayList<>();

    /**
     * Only tells listeners about the sound, with a null accumulator and a fixed range of 16, then
     * reports NOT_STARTED; Minecraft's sound manager actually plays it.
     */
    public SoundEngine.PlayResult play(SoundInstance sound) {
        for (SoundEventListener listener : List.copyOf(listeners)) listener.onPlaySound(sound, null, 16.0F);
        return SoundEngine.PlayResult.NOT_STARTED;
    }

    public boolean isActive(SoundInstance sound) {
        return false;
    }

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SoundEventListener listener) {
        listeners.remove(listener);
    }

    public WeighedSoundEvents getSoundEvent(Identifier id) {
        return null;
    }
}
