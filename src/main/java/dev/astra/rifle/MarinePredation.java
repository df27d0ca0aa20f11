/*
 * Sorts vanilla fish and squid into small integer prey codes and decides when a kill counts as
 * eaten by an adult whale or shark.
 */
package dev.astra.rifle;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

public final class MarinePredation {
	private MarinePredation() {}

	/**
	 * Returns 1 to 6 for cod, salmon, tropical fish, pufferfish, squid and glow squid, and 0 for
	 * anything else, including those same paths under another namespace.
	 */
	public static int kind(LivingEntity entity) {
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		if (!id.getNamespace().equals("minecraft")) return 0;
		return switch (id.getPath()) {
			case "cod" -> 1;
			case "salmon" -> 2;
			case "tropical_fish" -> 3;
			case "pufferfish" -> 4;
			case "squid" -> 5;
			case "glow_squid" -> 6;
			default -> 0;
		};
	}

	/** True only when an adult whale or shark has killed vanilla prey with a mob attack. */
	public static boolean consumesVanillaPrey(LivingEntity prey, DamageSource source) {
		// The prey must already be dead, be one of the six coded types, and have taken mob-attack
		// damage before the attacker is checked.
		if (prey.isAlive() || kind(prey) == 0 || !source.is(DamageTypes.MOB_ATTACK)) return false;
		return source.getEntity() instanceof WhaleEntity whale && !whale.isBaby()
			|| source.getEntity() instanceof WhiteSharkEntity shark && !shark.isBaby();
	}
}
