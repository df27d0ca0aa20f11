// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", "MON", 70, false, false, 128),
    CREATURE("creature", "CRE", 10, true, true, 128),
    MISC("misc", "MIS", -1, true, true, 128),
    // Added at class load by the mod's MarineMobCategoryMixin in the game; the loader stand-in
    // applies no mixins, so they stand here with the mixin's values.
    YUEYUE_LARGE_OCEAN("yueyue_large_ocean", "YLO", 5, true, false, 128),
    YUEYUE_WHITE_SHARK("yueyue_white_shark", "YWS", 5, true, false, 128);

    private final String name, serializedName;
    private final int max, despawnDistance;
    private final boolean friendly, persistent;

    MobCategory(String name, String serializedName, int max, boolean friendly, boolean persistent, int despawnDistance) {
        this.name = name; this.serializedName = serializedName; this.max = max;
        this.friendly = friendly; this.persistent = persistent; this.despawnDistance = despawnDistance;
    }
}
