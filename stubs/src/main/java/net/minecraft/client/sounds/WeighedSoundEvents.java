// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public Sound getSound(RandomSource random) {
        return sounds.isEmpty() ? null : sounds.get(random.nextInt(sounds.size()));
    }
}
