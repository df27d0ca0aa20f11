/*
 * Builds a one-block oil pool in a forced chunk and drives a cow through direct aiStep calls. It
 * checks speed modifiers, momentum drag, non-stacking, restoration on exit and shallow-flow
 * contact. It then spawns the cow and, through tick, checks at tick 100 that natural ticks keep it
 * slowed. At tick 110 it checks that they remove the slowdown after the cow is moved out, then
 * tears the fixture down. start must run first, because tick reads the cow id and dry speed that
 * start stores.
 */
package dev.astra.rifle;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Runtime proof that the native oil-fluid hook affects naturally-ticked entities. */
public final class OilViscosityTests {
	/**
	 * Becomes true only after the tick-110 checks and cleanup have run.
	 */
	public static boolean completed;
	private static UUID cowId;
	private static double drySpeed;
	/**
	 * The pool block, with stone under it and air around it, is the fixture every position below
	 * is measured from.
	 */
	private static final BlockPos POOL = new BlockPos(400, 230, -208);

	private OilViscosityTests() {
	}

	public static void start(MinecraftServer server, BiConsumer<Boolean, String> check) {
		var level = server.overworld();
		// Shifting by 4 turns block coordinates into chunk coordinates, e.g. 400 >> 4 = 25 and
		// -208 >> 4 = -13, so the pool stays loaded for the natural-tick checks.
		level.setChunkForced(POOL.getX() >> 4, POOL.getZ() >> 4, true);
		// Stone floor beneath a cleared volume around the pool.
		for (var pos : BlockPos.betweenClosed(POOL.offset(-2, -1, -2), POOL.offset(2, 3, 2))) {
			// A 5x5 area from one block below the pool to three above is cleared, and only its
			// bottom layer becomes stone.
			level.setBlockAndUpdate(pos, pos.getY() == POOL.getY() - 1
					? Blocks.STONE.defaultBlockState()
					: Blocks.AIR.defaultBlockState());
		}
		level.setBlockAndUpdate(POOL, Oil.BLOCK.defaultBlockState());
		var cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
		// With AI and gravity off, the cow stays exactly where each setPos puts it between steps.
		cow.setNoAi(true);
		cow.setNoGravity(true);
		// Standing at the block's top, the deflated box starts at y + 1.001 and scans no block of
		// the pool, so no oil is touched.
		cow.setPos(POOL.getX() + 0.5D, POOL.getY() + 1.0D, POOL.getZ() + 0.5D);
		drySpeed = cow.getAttributeValue(Attributes.MOVEMENT_SPEED);
		cow.aiStep();
		check.accept(cow.getAttributeValue(Attributes.MOVEMENT_SPEED) == drySpeed,
				"cow standing above oil surface retains normal movement speed");
		// At 0.1 above the block's bottom, the lower part of the body sits inside the oil source.
		cow.setPos(POOL.getX() + 0.5D, POOL.getY() + 0.1D, POOL.getZ() + 0.5D);
		cow.setDeltaMovement(0.2D, 0.3D, 0.1D);
		cow.aiStep();
		check.accept(Math.abs(cow.getAttributeValue(Attributes.MOVEMENT_SPEED) - drySpeed * 0.35D) < 1.0E-6,
				"native living movement hook slows oil-submerged cow to 35 percent speed");
		// Only the horizontal part of the starting velocity is compared, since viscosity scales x
		// and z only.
		check.accept(cow.getDeltaMovement().horizontalDistance() < new Vec3(0.2D, 0.0D, 0.1D).horizontalDistance(),
				"oil applies drag to carried horizontal momentum");
		cow.setDeltaMovement(Vec3.ZERO);
		// Eight more steps in oil must leave exactly one oil modifier, so the speed stays at 0.35
		// of dry speed.
		for (int i = 0; i < 8; i++) {
			cow.aiStep();
		}
		check.accept(Math.abs(cow.getAttributeValue(Attributes.MOVEMENT_SPEED) - drySpeed * 0.35D) < 1.0E-6,
				"repeated oil movement ticks do not stack viscosity penalties");
		// The Speed effect adds its own modifier, which must survive removal of the oil one.
		cow.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0));
		cow.aiStep();
		var speedInOil = cow.getAttributeValue(Attributes.MOVEMENT_SPEED);
		cow.setPos(POOL.getX() + 5.5D, POOL.getY() + 0.1D, POOL.getZ() + 0.5D);
		cow.aiStep();
		// The speed in oil divided by the speed out of it is 0.35 only if just the oil modifier
		// was removed and the effect's modifier stayed.
		check.accept(cow.hasEffect(MobEffects.SPEED)
						&& Math.abs(speedInOil / cow.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.35D) < 1.0E-6,
				"leaving oil restores speed while preserving unrelated Speed effect");
		cow.removeAllEffects();
		// Shallow flowing oil fills only the lower part of this block.
		var shallow = POOL.offset(0, 0, 1);
		// A level-2 flow has a surface near 2/9 of the block height, about 0.22, so a body at 0.7
		// is above it and a body at 0.01 is in it.
		level.setBlockAndUpdate(shallow, Oil.FLOWING.getFlowing(2, false).createLegacyBlock());
		cow.setPos(shallow.getX() + 0.5D, shallow.getY() + 0.7D, shallow.getZ() + 0.5D);
		cow.aiStep();
		check.accept(!cow.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(OilViscosity.SPEED_ID),
				"cow above shallow oil flow is not slowed by an empty part of the block");
		cow.setPos(shallow.getX() + 0.5D, shallow.getY() + 0.01D, shallow.getZ() + 0.5D);
		cow.aiStep();
		check.accept(cow.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(OilViscosity.SPEED_ID),
				"contact with shallow flowing oil also slows living entities");
		// The cow is put back in the pool and spawned, so the later checks rely on the world's own
		// entity ticks and not on direct aiStep calls.
		cow.setPos(POOL.getX() + 0.5D, POOL.getY() + 0.1D, POOL.getZ() + 0.5D);
		cow.setDeltaMovement(Vec3.ZERO);
		cowId = cow.getUUID();
		check.accept(level.addFreshEntity(cow), "native oil cow fixture spawned for natural tick entry and exit");
	}

	/**
	 * ticks is the caller's count since start, and only counts 100 and 110 do anything.
	 */
	public static void tick(MinecraftServer server, int ticks, BiConsumer<Boolean, String> check) {
		var level = server.overworld();
		if (ticks == 100) {
			var entity = level.getEntity(cowId);
			check.accept(entity instanceof Cow cow
					&& Math.abs(cow.getAttributeValue(Attributes.MOVEMENT_SPEED) - drySpeed * 0.35D) < 1.0E-6,
					"naturally ticking cow stays slowed while its body remains in oil");
			if (entity != null) {
				// Moved five blocks off the pool, beyond the cleared area, so the next natural
				// ticks should remove the oil modifier.
				entity.setPos(POOL.getX() + 5.5D, POOL.getY() + 0.1D, POOL.getZ() + 0.5D);
				entity.setDeltaMovement(Vec3.ZERO);
			}
		}
		if (ticks == 110) {
			var entity = level.getEntity(cowId);
			check.accept(entity instanceof Cow cow
					&& Math.abs(cow.getAttributeValue(Attributes.MOVEMENT_SPEED) - drySpeed) < 1.0E-6,
					"natural cow ticks remove viscosity after exiting oil");
			if (entity != null) {
				entity.discard();
			}
			// Releasing the forced chunk and setting completed finish the run, and the cow is
			// discarded first.
			level.setChunkForced(POOL.getX() >> 4, POOL.getZ() >> 4, false);
			completed = true;
		}
	}
}
