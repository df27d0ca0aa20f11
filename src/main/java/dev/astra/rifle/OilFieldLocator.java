/*
 * Adds the /yueyue locateoil command, which reports the large oil field nearest the caller. It
 * works out candidate fields from the world seed alone, so it loads no chunk; nearest() does the
 * search and the command formats its result.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Command-only large-oil locator. */
public final class OilFieldLocator {
	/**
	 * Checks the 33×33 block of 2048-block cells centred on the one holding (x,z), about 32,768
	 * blocks each way. It keeps the field whose point 249.5 blocks in from its min corner is
	 * closest, and on a tie keeps the first one found.
	 */
	public static LargeOilFieldFeature.Field nearest(long seed, int x, int z) {
		int cx = Math.floorDiv(x, 2048);
		int cz = Math.floorDiv(z, 2048);
		LargeOilFieldFeature.Field best = null;
		double distance = Double.MAX_VALUE;
		for (int dx = -16; dx <= 16; dx++) {
			for (int dz = -16; dz <= 16; dz++) {
				LargeOilFieldFeature.Field f = LargeOilFieldFeature.field(seed, cx + dx, cz + dz);
				// Skips fields whose min corner lies more than 29,999,000 blocks out on either
				// axis; the long cast keeps Math.abs non-negative for every int.
				if (f == null || Math.abs((long) f.minX()) > 29_999_000
						|| Math.abs((long) f.minZ()) > 29_999_000) continue;
				double ax = f.minX() + 249.5 - x, az = f.minZ() + 249.5 - z;
				double d = ax * ax + az * az;
				if (d < distance) {
					distance = d;
					best = f;
				}
			}
		}
		return best;
	}

	public static void initialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
				dispatcher.register(Commands.literal("yueyue").then(Commands.literal("locateoil")
						.executes(context -> {
					var source = context.getSource();
					ServerLevel world = source.getLevel();
					if (world.dimension() != Level.OVERWORLD) {
						source.sendFailure(Component.literal("\u8bf7\u5728\u4e3b\u4e16\u754c\u5b9a\u4f4d\u5730\u4e0b\u6cb9\u7530\u3002"));
						return 0;
					}
					Vec3 p = source.getPosition();
					LargeOilFieldFeature.Field f = nearest(world.getSeed(),
							(int) Math.floor(p.x()), (int) Math.floor(p.z()));
					// Returning 0 tells the dispatcher the command failed; success returns 1.
					if (f == null) {
						source.sendFailure(Component.literal("\u9644\u8fd1\u672a\u627e\u5230\u5927\u578b\u6cb9\u7530\u5019\u9009\u533a\u57df\u3002"));
						return 0;
					}
					// Reports the point minX+249, -28, minZ+249 together with the field's x and z
					// bounds.
					source.sendSuccess(() -> Component.literal("\u5927\u578b\u5730\u4e0b\u6cb9\u7530\u5019\u9009\u4e2d\u5fc3\uff1a["
							+ (f.minX() + 249) + ", -28, " + (f.minZ() + 249)
							+ "]\uff1b\u8303\u56f4 X=" + f.minX() + ".." + f.maxX()
							+ "\uff0cZ=" + f.minZ() + ".." + f.maxZ()
							+ "\uff0cY=-52..-3\u3002\u4ec5\u65b0\u751f\u6210\u533a\u5757\u4ea7\u751f\uff1b\u7ed3\u6784\u533a\u5757\u907f\u8ba9\uff0c\u5176\u4f59\u5730\u4e0b\u533a\u57df\u66ff\u6362\u4e3a\u77f3\u6cb9\u6db2\u4f53\u3002\u51c6\u786e\u5b9a\u4f4d\u4f7f\u7528 /locate biome yueyue:oil_field\u3002"), false);
					return 1;
				}))));
	}
}
