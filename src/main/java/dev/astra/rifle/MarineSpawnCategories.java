package dev.astra.rifle;

import net.minecraft.world.entity.MobCategory;

/**
 * valueOf throws IllegalArgumentException unless these constants already exist in MobCategory when
 * this class loads.
 */
public final class MarineSpawnCategories {
	/** Spawn category for whales and giant squid. */
	public static final MobCategory LARGE_OCEAN = MobCategory.valueOf("YUEYUE_LARGE_OCEAN");
	/** Separate spawn category for white sharks. */
	public static final MobCategory WHITE_SHARK = MobCategory.valueOf("YUEYUE_WHITE_SHARK");

	private MarineSpawnCategories() {}
}
