/*
 * An entity that carves a sphere of blocks out of the world over many server ticks, working one
 * chunk column at a time, nearest chunks first. Each tick it keeps the current chunk loaded with a
 * ticket and damages that chunk's entities once. It then clears blocks column by column until a
 * time, examined-cell or changed-block budget runs out. Its cursor is saved, so a reloaded blast
 * resumes where it stopped. A static per-level registry, filled by entity load and unload events
 * once installFluidGuard has registered them, lets fluid code ask whether a position lies inside
 * an unfinished blast.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NuclearBlast extends Entity {
	/**
	 * Live blasts per level, held in concurrent sets. A level's entry is dropped when its set
	 * empties or its server stops.
	 */
	private static final Map<ServerLevel, Set<NuclearBlast>> ACTIVE = new ConcurrentHashMap<>();

	public static final int RADIUS = 128;
	public static final int MAX_EXAMINED = 65536;
	public static final int MAX_CHANGED = 2048;
	/**
	 * Six milliseconds of block work per tick.
	 */
	private static final long WORK_NANOS = 6 * 1_000_000L;

	public static void installFluidGuard() {
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof NuclearBlast blast) {
				ACTIVE.computeIfAbsent(world, w -> ConcurrentHashMap.newKeySet()).add(blast);
			}
		});
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
			if (entity instanceof NuclearBlast blast) {
				Set<NuclearBlast> jobs = ACTIVE.get(world);
				if (jobs != null) {
					jobs.remove(blast);
					if (jobs.isEmpty()) {
						ACTIVE.remove(world);
					}
				}
			}
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server ->
				ACTIVE.keySet().removeIf(w -> w.getServer() == server));
	}

	/**
	 * A blast whose chunk list is not built yet still counts, because complete() is false until
	 * initialize runs. The test is a 3D sphere around the blast's position.
	 */
	public static boolean suspendsFluid(ServerLevel world, BlockPos pos) {
		Set<NuclearBlast> jobs = ACTIVE.get(world);
		if (jobs == null) {
			return false;
		}
		for (NuclearBlast job : jobs) {
			if (!job.isRemoved() && !job.complete()
					&& Vec3.atCenterOf(pos).distanceToSqr(job.position()) <= job.blastRadius * job.blastRadius) {
				return true;
			}
		}
		return false;
	}

	public static boolean protectedBlock(BlockState state) {
		return state.is(Blocks.BEDROCK);
	}

	public static final TicketType TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE,
			AstraRifle.id("nuclear_blast"), new TicketType(40, 15));

	/**
	 * UUIDs already damaged. It is saved with the entity, so each entity is hurt at most once
	 * across chunks and reloads.
	 */
	private final Set<UUID> hitEntities = new HashSet<>();
	/**
	 * Chunk columns in processing order; chunkIndex points into this list and cellIndex into the
	 * current column's cells.
	 */
	private List<ChunkPos> chunks;
	private int chunkIndex;
	private int cellIndex;
	/**
	 * These per-tick counters are reset at the start of every tick.
	 */
	private int lastExamined;
	private int lastChanged;
	private long processed;
	private long broken;
	private boolean prepared;
	private int blastRadius = RADIUS;

	private Explosion explosion;

	public NuclearBlast(EntityType<? extends NuclearBlast> type, Level world) {
		super(type, world);
		setNoGravity(true);
	}

	public int radius() {
		return blastRadius;
	}

	/**
	 * Only allowed before the first server tick builds the chunk list. Values are clamped to
	 * 128..256, so 50 becomes 128 and 300 becomes 256.
	 */
	public void setRadius(int radius) {
		if (chunks != null) {
			throw new IllegalStateException("Blast already started");
		}
		blastRadius = Mth.clamp(radius, RADIUS, 256);
	}

	public long processed() {
		return processed;
	}

	public long broken() {
		return broken;
	}

	public int lastExamined() {
		return lastExamined;
	}

	public int lastChanged() {
		return lastChanged;
	}

	public boolean complete() {
		return chunks != null && chunkIndex >= chunks.size();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
		return false;
	}

	/**
	 * For each chunk in the bounding square, the centre is clamped into the chunk's block-centre
	 * range to get its nearest point. Example: centre (0,0), radius 128, chunk (8,0) gives nearest
	 * point (128.5, 0.5), which lies beyond 128, so that chunk is excluded.
	 */
	private void initialize(ServerLevel w) {
		if (chunks != null) {
			return;
		}
		chunks = new ArrayList<>();
		double cx = getX();
		double cz = getZ();
		for (int x = Mth.floor(cx - blastRadius) >> 4; x <= Mth.floor(cx + blastRadius) >> 4; x++) {
			for (int z = Mth.floor(cz - blastRadius) >> 4; z <= Mth.floor(cz + blastRadius) >> 4; z++) {
				double nearX = Mth.clamp(cx, x * 16 + 0.5, x * 16 + 15.5);
				double nearZ = Mth.clamp(cz, z * 16 + 0.5, z * 16 + 15.5);
				if (Mth.square(nearX - cx) + Mth.square(nearZ - cz) <= blastRadius * blastRadius) {
					chunks.add(new ChunkPos(x, z));
				}
			}
		}
		// The tie-breaks on x and z make the order fixed for a given position and radius, so a
		// saved chunkIndex names the same chunk after a reload.
		chunks.sort(Comparator.<ChunkPos>comparingDouble(p -> Mth.square(p.getMiddleBlockX() - cx)
				+ Mth.square(p.getMiddleBlockZ() - cz))
				.thenComparingInt(ChunkPos::x)
				.thenComparingInt(ChunkPos::z));
		// Pulls a loaded index back into range if the list came out shorter.
		chunkIndex = Mth.clamp(chunkIndex, 0, chunks.size());
		// Only used as the explosion argument when a TNT block inside the blast is removed.
		explosion = new ServerExplosion(w, this, null, null, position(), blastRadius, false,
				Explosion.BlockInteraction.DESTROY);
	}

	@Override
	public void tick() {
		super.tick();
		lastChanged = 0;
		lastExamined = 0;
		if (!(level() instanceof ServerLevel w)) {
			return;
		}
		if (!w.getGameRules().get(GameRules.TNT_EXPLODES)) {
			discard();
			return;
		}
		initialize(w);
		if (complete()) {
			discard();
			return;
		}

		w.getChunkSource().addTicketWithRadius(TICKET, ChunkPos.unpack(ChunkPos.pack(blockPosition())), 2);
		ChunkPos current = chunks.get(chunkIndex);
		w.getChunkSource().addTicketWithRadius(TICKET, current, 2);
		// The first tick on a chunk only requests it and returns; block work starts on a later
		// tick.
		if (!prepared) {
			w.getChunk(current.x(), current.z());
			prepared = true;
			return;
		}
		// Waits while the chunk is not yet entity-ticking.
		if (!w.isPositionEntityTicking(new BlockPos(current.getMiddleBlockX(), Mth.floor(getY()), current.getMiddleBlockZ()))) {
			return;
		}

		int bottom = Math.max(w.getMinY(), Mth.floor(getY() - blastRadius));
		int top = Math.min(w.getMaxY(), Mth.floor(getY() + blastRadius));
		int height = top - bottom + 1;
		// Cells are numbered column-major: index / height gives the column (x = column & 15, z =
		// column >> 4) and index % height the offset from bottom, so each column is walked upward.
		int total = 16 * 16 * height;
		// Entities are hit only when a chunk starts, not again on resumed ticks.
		if (cellIndex == 0) {
			damageChunk(w, current);
		}
		long start = System.nanoTime();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		LevelChunk chunk = w.getChunk(current.x(), current.z());
		// An all-air chunk is skipped whole and its remaining cells are still counted as
		// processed.
		if (Arrays.stream(chunk.getSections()).allMatch(section -> section.hasOnlyAir())) {
			processed += total - cellIndex;
			chunkIndex++;
			cellIndex = 0;
			prepared = false;
			if (complete()) {
				discard();
			}
			return;
		}
		while (cellIndex < total && lastExamined < MAX_EXAMINED && lastChanged < MAX_CHANGED) {
			int index = cellIndex;
			int column = index / height;
			int y = bottom + index % height;
			if (chunk.getSection(w.getSectionIndex(y)).hasOnlyAir()) {
				// Jump over the rest of an empty section within this column.
				int skipped = Math.min(height - index % height, 16 - (y & 15));
				cellIndex += skipped;
				processed += skipped;
				// Skipped cells do not count toward MAX_EXAMINED, so only the time limit can stop
				// a run of skips.
				if (System.nanoTime() - start < WORK_NANOS) {
					continue;
				}
				break;
			}
			cellIndex++;
			int x = current.getMinBlockX() + (column & 15);
			int z = current.getMinBlockZ() + (column >> 4);
			lastExamined++;
			processed++;
			double dist = Mth.square(x + 0.5 - getX()) + Mth.square(y + 0.5 - getY())
					+ Mth.square(z + 0.5 - getZ());
			if (dist <= blastRadius * blastRadius) {
				pos.set(x, y, z);
				BlockState state = chunk.getBlockState(pos);
				if (!state.isAir() && !protectedBlock(state)) {
					BlockEntity removedEntity = w.getBlockEntity(pos);
					// The loot table is cleared and the contents emptied before removal, so the
					// container has nothing to spill.
					if (removedEntity instanceof RandomizableContainerBlockEntity loot) {
						loot.setLootTable(null);
					}
					if (removedEntity instanceof Container container) {
						container.clearContent();
					}
					// A block counts only when setBlock reports a change.
					if (w.setBlock(pos, Blocks.AIR.defaultBlockState(), 50)) {
						lastChanged++;
						broken++;
						// TNT caught in the blast gets its explosion callback instead of just
						// vanishing.
						if (state.getBlock() instanceof TntBlock) {
							state.getBlock().wasExploded(w, pos.immutable(), explosion);
						}
					}
				}
			}
			// The clock is read only once every 64 examined cells.
			if ((lastExamined & 63) == 0 && System.nanoTime() - start >= WORK_NANOS) {
				break;
			}
		}
		// When the column is done, the cursor moves to the next chunk and prepared is reset, so
		// the next tick loads it first.
		if (cellIndex >= total) {
			chunkIndex++;
			cellIndex = 0;
			prepared = false;
		}
		if (complete()) {
			discard();
		}
	}

	/**
	 * The box spans the chunk's full height, but entities are then filtered by the chunk of their
	 * block position, since the box can catch entities on its edges. Damage is 20 + 380 × impact²:
	 * at distance 64 of radius 128, impact is 0.5, giving 115 damage and a push of 1.5.
	 */
	private void damageChunk(ServerLevel w, ChunkPos p) {
		AABB region = new AABB(p.getMinBlockX(),
				w.getMinY(), p.getMinBlockZ(), p.getMinBlockX() + 16, w.getMaxY() + 1, p.getMinBlockZ() + 16);
		var source = Explosion.getDefaultDamageSource(w, this);
		for (Entity e : w.getEntities(this, region, Entity::isAlive)) {
			if (e.getBlockX() >> 4 == p.x() && e.getBlockZ() >> 4 == p.z() && !(e instanceof NuclearBlast)
					&& !(e instanceof RadiationCloud) && !(e instanceof PrimedTnt)) {
				double distance = e.position().distanceTo(position());
				if (distance > blastRadius || e instanceof Player player && (player.isCreative() || player.isSpectator())
						|| !hitEntities.add(e.getUUID())) {
					continue;
				}
				float impact = (float) (1 - distance / blastRadius);
				e.hurtServer(w, source, 20 + 380 * impact * impact);
				Vec3 direction = e.position().subtract(position()).normalize();
				e.push(direction.scale(impact * 3));
			}
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput view) {
		view.putInt("BlastRadius", blastRadius);
		view.putInt("ChunkIndex", chunkIndex);
		view.putInt("CellIndex", cellIndex);
		view.putLong("Processed", processed);
		view.putLong("Broken", broken);
		view.store("HitEntities", Codec.STRING.listOf(), hitEntities.stream().map(UUID::toString).toList());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput view) {
		blastRadius = Mth.clamp(view.getIntOr("BlastRadius", RADIUS), RADIUS, 256);
		chunkIndex = Math.max(0, view.getIntOr("ChunkIndex", 0));
		// The cap of 256 × (2 × radius + 1) is the largest possible cell count for one chunk.
		cellIndex = Mth.clamp(view.getIntOr("CellIndex", 0), 0, 256 * (2 * blastRadius + 1));
		processed = Math.max(0, view.getLongOr("Processed", 0));
		broken = Math.max(0, view.getLongOr("Broken", 0));
		// Clearing these makes the next tick rebuild the list and load the current chunk again
		// before working.
		prepared = false;
		chunks = null;
		hitEntities.clear();
		// Malformed UUID strings are dropped silently.
		for (String id : view.read("HitEntities", Codec.STRING.listOf()).orElse(List.of())) {
			try {
				hitEntities.add(UUID.fromString(id));
			} catch (IllegalArgumentException ignored) {
			}
		}
	}
}
