/*
 * Look control that never resets or sets the mob's pitch, so only the inherited head-yaw turning
 * runs.
 */
package dev.astra.rifle;

import java.util.Optional;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;

final class OceanLookControl extends LookControl {
	OceanLookControl(Mob mob) {
		super(mob);
	}

	@Override
	protected boolean resetXRotOnTick() {
		return false;
	}

	@Override
	protected Optional<Float> getXRotD() {
		return Optional.empty();
	}
}
