/*
 * Tracks which machine gun block each player is mounted on, keyed by UUID in one static map shared
 * across every server level. mount checks distance, block entity and occupancy before adding an
 * entry. gun re-checks on every call and releases the mount when the player has died, crouches,
 * changed level or moved more than 2.5 blocks away, or the block is gone. tick drops entries for
 * offline players and, every other tick, turns each gun toward the point found by the stepwise
 * view-ray walk in direction.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MountedGuns {
	/**
	 * Levels are compared by identity, so the same position in another level counts as a separate
	 * mount.
	 */
	private record Mount(ServerLevel world, BlockPos pos) {
	}

	private static final Map<UUID, Mount> MOUNTS = new HashMap<>();

	private MountedGuns() {
	}

	public static boolean mount(ServerPlayer p, BlockPos pos) {
		ServerLevel w = p.level();
		// 6.25 is 2.5 squared, compared against the squared distance to the block center.
		if (!p.isAlive() || p.isSpectator() || p.distanceToSqr(Vec3.atCenterOf(pos)) > 6.25 || !(w.getBlockEntity(pos) instanceof MachineGunBlockEntity)) {
			return false;
		}
		// Only another player's entry at the same level and position counts as occupied; the
		// player's own entry is replaced by the put below.
		if (MOUNTS.entrySet().stream().anyMatch(e -> !e.getKey().equals(p.getUUID()) && e.getValue().world == w && e.getValue().pos.equals(pos))) {
			p.sendSystemMessage(Component.translatable("message.yueyue.occupied"), true);
			return false;
		}
		MOUNTS.put(p.getUUID(), new Mount(w, pos.immutable()));
		// Ends any item use in progress when mounting.
		p.releaseUsingItem();
		notify(p, true, pos);
		p.sendSystemMessage(Component.translatable("message.yueyue.mounted"), true);
		return true;
	}

	public static MachineGunBlockEntity gun(ServerPlayer p) {
		Mount m = MOUNTS.get(p.getUUID());
		if (m == null) {
			return null;
		}
		if (m.world != p.level() || !p.isAlive() || p.isSpectator() || p.isShiftKeyDown() || p.distanceToSqr(Vec3.atCenterOf(m.pos)) > 6.25 || !m.world.hasChunkAt(m.pos)) {
			release(p);
			return null;
		}
		if (m.world.getBlockEntity(m.pos) instanceof MachineGunBlockEntity gun) {
			return gun;
		}
		release(p);
		return null;
	}

	public static void release(ServerPlayer p) {
		if (MOUNTS.remove(p.getUUID()) != null) {
			// The client is notified only when a mount existed; the release packet carries a zero
			// position.
			notify(p, false, BlockPos.ZERO);
		}
	}

	private static void notify(ServerPlayer p, boolean active, BlockPos pos) {
		// Sends nothing when the player has no connection or the client cannot receive the mount
		// packet.
		if (p.connection != null && ServerPlayNetworking.canSend(p, GunPackets.Mount.ID)) {
			ServerPlayNetworking.send(p, new GunPackets.Mount(active, pos.getX(), pos.getY(), pos.getZ()));
		}
	}

	public static void removeAt(ServerLevel w, BlockPos pos) {
		// Iterates a copy because release and remove modify the map during the loop.
		for (Map.Entry<UUID, Mount> e : List.copyOf(MOUNTS.entrySet())) {
			if (e.getValue().world == w && e.getValue().pos.equals(pos)) {
				ServerPlayer p = w.getServer().getPlayerList().getPlayer(e.getKey());
				if (p != null) {
					release(p);
				} else {
					MOUNTS.remove(e.getKey());
				}
			}
		}
	}

	public static void tick(MinecraftServer s) {
		for (UUID id : List.copyOf(MOUNTS.keySet())) {
			ServerPlayer p = s.getPlayerList().getPlayer(id);
			if (p == null) {
				MOUNTS.remove(id);
				continue;
			}
			MachineGunBlockEntity g = gun(p);
			// Aims only on even server ticks.
			if (g != null && s.getTickCount() % 2 == 0) {
				g.aim(direction(p, g.origin()));
			}
		}
	}

	// Walks the view ray one block per step up to 128 blocks and aims at the first block or entity hit.
	public static Vec3 direction(ServerPlayer p, Vec3 origin) {
		Vec3 start = p.getEyePosition();
		Vec3 forward = p.getViewVector(1);
		Vec3 target = start.add(forward.scale(128));
		ServerLevel w = p.level();
		// The view vector is unit length, so each step covers one block, for at most 128 steps.
		for (int i = 1; i <= 128; i++) {
			Vec3 end = start.add(forward);
			if (!w.hasChunkAt(BlockPos.containing(end))) {
				// An unloaded chunk stops the walk, and the gun aims at the current step point.
				target = start;
				break;
			}
			BlockHitResult wall = w.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
			// A one-block step spans at most 1 in squared distance, so 1.0001 lets any entity hit
			// in the segment win when no block was hit; otherwise an entity must be closer than
			// the block.
			double best = wall.getType() == HitResult.Type.MISS ? 1.0001 : start.distanceToSqr(wall.getLocation());
			Vec3 hit = wall.getType() == HitResult.Type.MISS ? null : wall.getLocation();
			for (Entity e : w.getEntities(p, new AABB(start, end).inflate(.1), e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
				Optional<Vec3> intercept = e.getBoundingBox().clip(start, end);
				if (intercept.isPresent() && start.distanceToSqr(intercept.get()) < best) {
					best = start.distanceToSqr(intercept.get());
					hit = intercept.get();
				}
			}
			if (hit != null) {
				target = hit;
				break;
			}
			start = end;
		}
		// Falls back to the view direction when the target lies within 0.1 of the origin, which
		// avoids normalizing a near-zero vector.
		return target.subtract(origin).lengthSqr() < .01 ? forward : target.subtract(origin).normalize();
	}

	public static void clear() {
		MOUNTS.clear();
	}
}
