/*
 * Registers sound events for each marine species and plays them through a Voice owned by each
 * animal, which enforces per-cue cooldowns. initialize() fills EVENTS once, and event() looks up
 * the names it built, throwing if an entry is missing. For that reason initialize() has to run
 * before any Voice plays. Each Voice also keeps a quiet window, so an emphatic cue holds back
 * ambient sounds for a while.
 */
package dev.astra.rifle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;

/** Shared marine voice-cue system for cetaceans, white shark, and giant squid. */
public final class MarineSounds {
	public enum Cue {
		/**
		 * Cooldown is in ticks and volume is a multiplier. HURT and DEATH have a cooldown of 0, so
		 * they can play on consecutive calls.
		 */
		AMBIENT("ambient", 160, 0.70F), HUNT("hunt", 120, 0.95F), EAT("eat", 18, 0.75F), HURT("hurt", 0, 0.95F), DEATH("death", 0, 1.05F), HAPPY_FEED("happy_feed", 32, 0.80F), HAPPY_BREED("happy_breed", 160, 0.90F), BREATH("breath", 60, 0.95F);
		final String path; final int cooldown; final float volume;
		Cue(String path, int cooldown, float volume) { this.path = path; this.cooldown = cooldown; this.volume = volume; }
	}

	/**
	 * Keys are the full sound names, such as the species followed by the cue path.
	 */
	private static final Map<String, SoundEvent> EVENTS = new LinkedHashMap<>();

	private MarineSounds() {}

	public static void initialize() {
		// Repeat calls return at once, because the map is already filled.
		if (!EVENTS.isEmpty()) return;
		for (String species : new String[]{"blue_whale", "orca", "sperm_whale", "humpback_whale", "white_shark", "giant_squid"}) {
			for (Cue cue : Cue.values()) {
				// The happy cues exist only for orcas, and BREATH is skipped for the shark and the
				// squid. That gives 8 events for orcas, 6 for each other whale and 5 each for the
				// shark and squid, 36 in total.
				if (cue == Cue.HAPPY_FEED || cue == Cue.HAPPY_BREED) {
					if (!species.equals("orca")) continue;
				}
				if (cue == Cue.BREATH && (species.equals("white_shark") || species.equals("giant_squid"))) continue;
				String name = "marine." + species + "." + cue.path;
				// Cetacean sounds carry a fixed range of 32 blocks, and shark and squid sounds 16.
				EVENTS.put(name, Registry.register(BuiltInRegistries.SOUND_EVENT, AstraRifle.id(name), SoundEvent.createFixedRangeEvent(AstraRifle.id(name), range(species))));
			}
		}
	}

	private static float range(String species) { return species.equals("white_shark") || species.equals("giant_squid") ? 16.0F : 32.0F; }

	public static String species(Mob animal) {
		if (animal instanceof WhaleEntity whale) return switch (whale.getKind()) { case BLUE -> "blue_whale"; case ORCA -> "orca"; case SPERM -> "sperm_whale"; case HUMPBACK -> "humpback_whale"; };
		if (animal instanceof WhiteSharkEntity) return "white_shark";
		if (animal instanceof GiantSquidEntity) return "giant_squid";
		// Any mob other than these three entity classes is rejected, and event() fails for it in
		// the same way.
		throw new IllegalArgumentException("Not a marine voice species: " + animal.getType());
	}

	public static SoundEvent event(Mob animal, Cue cue) {
		SoundEvent event = EVENTS.get("marine." + species(animal) + "." + cue.path);
		// This throws for a combination that initialize() skips, for example HAPPY_FEED on a blue
		// whale.
		if (event == null) throw new IllegalStateException("Unregistered marine sound " + species(animal) + "." + cue.path);
		return event;
	}

	/** Each animal instance independently owns cadence, cooldown, and emphatic-cue suppression. */
	public static final class Voice {
		/**
		 * Each slot is indexed by cue ordinal and starts at 0, so every cue can play the first
		 * time it is asked for.
		 */
		private final int[] readyAt = new int[Cue.values().length];
		private int quietUntil;

		/**
		 * Math.max lets a call only extend the quiet window, never shorten it.
		 */
		void quiet(Mob animal, int ticks) { quietUntil = Math.max(quietUntil, animal.tickCount + ticks); }

		/**
		 * The checks run in order: server side, not silent and alive; then the cue's cooldown;
		 * then, for AMBIENT only, ambientAllowed and the quiet window. For example, EAT at tick
		 * 200 sets its ready tick to 218 and blocks AMBIENT until at least tick 260. Babies play
		 * at 72% of the cue's volume.
		 */
		boolean play(Mob animal, Cue cue) {
			if (!(animal.level() instanceof ServerLevel) || animal.isSilent() || !animal.isAlive()) return false;
			if (animal.tickCount < readyAt[cue.ordinal()]) return false;
			if (cue == Cue.AMBIENT && (!ambientAllowed(animal) || animal.tickCount < quietUntil)) return false;
			readyAt[cue.ordinal()] = animal.tickCount + cue.cooldown;
			if (cue != Cue.AMBIENT) quiet(animal, cue == Cue.HAPPY_BREED ? 100 : 60);
			animal.playSound(event(animal, cue), cue.volume * (animal.isBaby() ? 0.72F : 1.0F), animal.getVoicePitch());
			return true;
		}
	}

	static Voice voice(Mob animal) {
		if (animal instanceof WhaleEntity whale) return whale.marineVoice();
		if (animal instanceof WhiteSharkEntity shark) return shark.marineVoice();
		// Any mob that is neither a whale nor a shark is cast to GiantSquidEntity, so other mobs
		// fail with a ClassCastException.
		return ((GiantSquidEntity) animal).marineVoice();
	}

	static boolean ambientAllowed(Mob animal) {
		// Ambient sounds need the animal to be alive, in water, without a target, and, for whales
		// and sharks, not stranded.
		return animal.isAlive() && animal.isInWater() && animal.getTarget() == null && !(animal instanceof WhaleEntity whale && whale.isStranded()) && !(animal instanceof WhiteSharkEntity shark && shark.isStranded());
	}
}
