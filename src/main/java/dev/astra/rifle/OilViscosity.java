/*
 * Checks whether a living entity's body overlaps oil or liquid rubber and applies the slowdown for
 * each. tick calls touching once per fluid. It then adds or removes a transient movement-speed
 * modifier for each fluid, keyed by its own id, so that repeated ticks never stack them. Finally
 * it damps horizontal velocity, and rubber's stronger factor wins when both fluids are present.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.material.Fluid;

/** Native viscosity for oil and liquid rubber in living-entity movement. */
public final class OilViscosity {
	public static final Identifier SPEED_ID = AstraRifle.id("oil_viscosity");
	public static final Identifier RUBBER_SPEED_ID = AstraRifle.id("rubber_viscosity");

	/**
	 * ADD_MULTIPLIED_TOTAL scales the final speed by 1 + amount, so rubber leaves 30 percent of
	 * speed.
	 */
	private static final AttributeModifier RUBBER_SPEED = new AttributeModifier(RUBBER_SPEED_ID, -0.70,
			AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

	/**
	 * Oil leaves 1 - 0.65 = 0.35 of speed, which is the figure the runtime tests expect.
	 */
	private static final AttributeModifier SPEED = new AttributeModifier(SPEED_ID, -0.65,
			AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

	private OilViscosity() {
	}

	public static boolean touching(LivingEntity entity) {
		return touching(entity, Oil.STILL);
	}

	public static boolean touching(LivingEntity entity, Fluid material) {
		if (entity.isSpectator()) {
			return false;
		}
		// Shrinking the box keeps a body that only rests on a block face from scanning that block,
		// e.g. minY 231.0 becomes 231.001 and floors to 231.
		var box = entity.getBoundingBox().deflate(0.001D);
		var world = entity.level();
		for (var pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
				Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
			var fluid = world.getFluidState(pos);
			if (material.isSame(fluid.getType())
					&& pos.getY() + fluid.getHeight(world, pos) > box.minY) {
				return true;
			}
		}
		return false;
	}

	public static void tick(LivingEntity entity) {
		boolean inOil = touching(entity);
		boolean inRubber = touching(entity, PourableLiquids.RUBBER);
		AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// Adding only when absent and removing only when present keeps at most one modifier
			// per id, however many ticks run.
			if (inOil && !speed.hasModifier(SPEED_ID)) {
				speed.addTransientModifier(SPEED);
			} else if (!inOil && speed.hasModifier(SPEED_ID)) {
				speed.removeModifier(SPEED_ID);
			}
			if (inRubber && !speed.hasModifier(RUBBER_SPEED_ID)) {
				speed.addTransientModifier(RUBBER_SPEED);
			} else if (!inRubber && speed.hasModifier(RUBBER_SPEED_ID)) {
				speed.removeModifier(RUBBER_SPEED_ID);
			}
		}
		// Only horizontal velocity is scaled, 0.60 in rubber and 0.75 in oil, so falling and
		// rising are left alone.
		if (inRubber || inOil) {
			entity.setDeltaMovement(entity.getDeltaMovement()
					.multiply(inRubber ? 0.60D : 0.75D, 1.0D, inRubber ? 0.60D : 0.75D));
		}
	}
}
