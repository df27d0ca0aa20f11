package dev.astra.rifle;

/** Stage-based baby-to-adult scale schedules. */
public final class MarineGrowth {
	public static final int STAGE_TICKS = 24_000;
	public static final float ADULT_SCALE = 1.25F;

	/**
	 * Each value is a stage's share of ADULT_SCALE, the last being adult. Four values give three
	 * growth stages (72,000 ticks), three give two.
	 */
	public enum Species {
		BLUE(0.25F, 0.45F, 0.72F, 1.0F),
		SPERM(0.30F, 0.50F, 0.75F, 1.0F),
		HUMPBACK(0.32F, 0.52F, 0.76F, 1.0F),
		ORCA(0.40F, 0.70F, 1.0F),
		WHITE_SHARK(0.35F, 0.65F, 1.0F),
		GIANT_SQUID(0.30F, 0.60F, 1.0F);
		private final float[] proportions;
		Species(float... proportions) { this.proportions = proportions; }
	}

	private MarineGrowth() {}

	public static Species forWhale(WhaleEntity.Kind kind) {
		return switch (kind) {
			case BLUE -> Species.BLUE;
			case ORCA -> Species.ORCA;
			case SPERM -> Species.SPERM;
			case HUMPBACK -> Species.HUMPBACK;
		};
	}

	public static int adultStage(Species species) { return species.proportions.length - 1; }

	public static int duration(Species species) { return adultStage(species) * STAGE_TICKS; }

	/** The stored age at which a newborn should start. */
	public static int birthAge(Species species) { return -duration(species); }

	/** The integer stage selected by this age; adults stay at the last stage. */
	public static int stage(Species species, int age) {
		// Age runs from birthAge up to 0. A blue whale at -72,000 is stage 0, at -1 stage 2, and
		// at 0 or above adult.
		return Math.max(0, Math.min(adultStage(species),
			adultStage(species) + Math.floorDiv(age, STAGE_TICKS)));
	}

	/** Scale for a synchronised stage; a negative stage means adult. */
	public static float scale(Species species, int syncedStage) {
		int stage = syncedStage < 0 ? adultStage(species) : Math.min(adultStage(species), syncedStage);
		// Orca stage 1 gives 1.25 * 0.70 = 0.875.
		return ADULT_SCALE * species.proportions[stage];
	}
}
