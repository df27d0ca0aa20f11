// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings, boolean allowCommands, WorldDataConfiguration dataConfiguration) {
    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }
}
