/*
 * Registers the nuclear content in static initializers that run when the class is first loaded: a
 * chunk ticket type, a battery charge component, the battery block, item and block entity, the
 * bomb block and item, and the cloud and blast entity types. prepare and fallout act on PrimedTnt
 * whose block state is one of the two bombs. prepare gives such TNT its state, a 200-tick fuse, an
 * explosion power and a chunk ticket. fallout, on a server with TNT explosions enabled, spawns the
 * radiation cloud and the NuclearBlast entity.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;

import dev.astra.rifle.mixin.NuclearTntAccessor;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

public final class NuclearTechnology {
	public static final int BATTERY_CAPACITY = 24_000;
	/**
	 * The 240 given first is the ticket timeout in ticks, which is longer than the 200-tick fuse
	 * that prepare sets.
	 */
	public static final TicketType PRIME_TICKET = Registry.register(
		BuiltInRegistries.TICKET_TYPE, AstraRifle.id("nuclear_fuse"), new TicketType(240L, 15));

	/**
	 * Battery charge stored on items; the saved codec accepts only 0 to BATTERY_CAPACITY, and the
	 * network form is a VarInt.
	 */
	public static final DataComponentType<Integer> CHARGE = Registry.register(
		BuiltInRegistries.DATA_COMPONENT_TYPE, AstraRifle.id("battery_charge"),
		DataComponentType.<Integer>builder()
			.persistent(Codec.intRange(0, BATTERY_CAPACITY))
			.networkSynchronized(ByteBufCodecs.VAR_INT)
			.build()
	);

	/**
	 * Uses iron-block properties with light level 4 in every state.
	 */
	public static final NuclearBatteryBlock BATTERY = Registry.register(
		BuiltInRegistries.BLOCK, AstraRifle.id("nuclear_battery"),
		new NuclearBatteryBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
			.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("nuclear_battery")))
			.lightLevel(state -> 4))
	);

	/**
	 * New battery items start fully charged and never stack, so each stack carries one charge
	 * value.
	 */
	public static final Item BATTERY_ITEM = Registry.register(
		BuiltInRegistries.ITEM, AstraRifle.id("nuclear_battery"),
		new BlockItem(
			BATTERY,
			new Item.Properties()
				.setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("nuclear_battery")))
				.useBlockDescriptionPrefix()
				.component(CHARGE, BATTERY_CAPACITY)
				.stacksTo(1)
		)
	);

	public static final BlockEntityType<NuclearBatteryBlockEntity> BATTERY_BE = Registry.register(
		BuiltInRegistries.BLOCK_ENTITY_TYPE, AstraRifle.id("nuclear_battery"),
		FabricBlockEntityTypeBuilder.create(NuclearBatteryBlockEntity::new, BATTERY).build()
	);

	/**
	 * A plain TntBlock; its nuclear behaviour comes only from the isBomb checks in prepare and
	 * fallout.
	 */
	public static final TntBlock BOMB = Registry.register(
		BuiltInRegistries.BLOCK, AstraRifle.id("nuclear_bomb"),
		new TntBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT)
			.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id("nuclear_bomb"))))
	);
	public static final Item BOMB_ITEM = Registry.register(
		BuiltInRegistries.ITEM, AstraRifle.id("nuclear_bomb"),
		new BlockItem(BOMB, new Item.Properties()
			.setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("nuclear_bomb")))
			.useBlockDescriptionPrefix()
			.stacksTo(1))
	);

	public static final EntityType<RadiationCloud> CLOUD = Registry.register(
		BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("radiation_cloud"),
		EntityType.Builder.of(RadiationCloud::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(32)
			.updateInterval(20)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("radiation_cloud")))
	);

	public static final EntityType<NuclearBlast> BLAST = Registry.register(
		BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("nuclear_blast"),
		EntityType.Builder.of(NuclearBlast::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(1)
			.updateInterval(20)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("nuclear_blast")))
	);

	/**
	 * Calling this loads the class, which runs every registration above, then installs
	 * NuclearBlast's fluid guard.
	 */
	public static void initialize() {
		// Reading the ticket forces NuclearBlast to be initialized.
		var ticket = NuclearBlast.TICKET;
		NuclearBlast.installFluidGuard();
	}

	public static void entries(CreativeModeTab.Output entries) {
		entries.accept(BATTERY_ITEM);
		entries.accept(BOMB_ITEM);
	}

	/**
	 * True for either bomb; this is the gate for both prepare and fallout.
	 */
	public static boolean isBomb(BlockState state) {
		return state.is(BOMB) || state.is(ThermonuclearTechnology.BOMB);
	}

	public static void prepare(PrimedTnt tnt, BlockState source) {
		// TNT from any other source is left untouched.
		if (isBomb(source)) {
			// The stored bomb state lets fallout later tell the two bomb kinds apart.
			tnt.setBlockState(source);
			tnt.setFuse(200);
			((NuclearTntAccessor) tnt).astraExplosionPower(source.is(ThermonuclearTechnology.BOMB) ? 256f : 128f);
			// On the server, keeps chunks within radius 2 of the TNT's chunk loaded under
			// PRIME_TICKET, so the fuse keeps running with no player nearby.
			if (tnt.level() instanceof ServerLevel world) {
				world.getChunkSource().addTicketWithRadius(PRIME_TICKET,
					ChunkPos.unpack(ChunkPos.pack(tnt.blockPosition())), 2);
			}
		}
	}

	public static void fallout(PrimedTnt tnt) {
		// Returns without effect unless the TNT carries a bomb state, is on a server, and the
		// TNT_EXPLODES game rule is on.
		if (!isBomb(tnt.getBlockState())
			|| !(tnt.level() instanceof ServerLevel world)
			|| !world.getGameRules().get(GameRules.TNT_EXPLODES)) return;
		boolean thermonuclear = tnt.getBlockState().is(ThermonuclearTechnology.BOMB);
		var cloud = new RadiationCloud(CLOUD, world);
		// Thermonuclear clouds get a 6,000-tick life with 48f and 2.2f; the checks expect 1,800
		// radiation ticks here against 1,200 for a default cloud.
		if (thermonuclear) cloud.configure(6_000, 48f, 2.2f);
		cloud.setPos(tnt.position());
		world.addFreshEntity(cloud);
		// Keeps chunks within radius 2 of the detonation chunk loaded under the blast's own
		// ticket.
		world.getChunkSource().addTicketWithRadius(NuclearBlast.TICKET,
			ChunkPos.unpack(ChunkPos.pack(tnt.blockPosition())), 2);
		var blast = new NuclearBlast(BLAST, world);
		// Only thermonuclear blasts are set to 256; the ordinary radius is NuclearBlast's default,
		// which the checks expect to be 128.
		if (thermonuclear) blast.setRadius(256);
		blast.setPos(tnt.position());
		world.addFreshEntity(blast);
		Vec3 position = tnt.position();
		world.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
			position.x, position.y, position.z, 1, 0d, 0d, 0d, 0d);
		// Volume 16 with pitch 0.55 gives a loud, deepened explosion sound.
		world.playSound(null, tnt.blockPosition(), AstraRifle.EXPLOSION,
			SoundSource.BLOCKS, 16f, 0.55f);
	}
}
