// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    public abstract void tick();

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Unlike the game's, this leaves looping set and only marks the sound stopped.
     */
    protected final void stop() {
        stopped = true;
    }
}
