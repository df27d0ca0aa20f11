/*
 * Runs a scripted in-game check sequence for guns, ammunition, mounted machine guns, rockets and a
 * bicycle, and reports each result through the supplied check callback. begin must store the test
 * player before tick runs. The static player, weapon and target fields carry state from one
 * scheduled tick to a later one. Most cases start a timed action such as a reload and leave its
 * result for the next case to check, so the cases must run in ascending tick order. tick returns
 * true only at tick 535, after the test player is removed.
 */
package dev.astra.rifle;

import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class ModernTests {
	/**
	 * Test player set by begin; every helper and case dereferences it, so calling tick before
	 * begin fails.
	 */
	private static ServerPlayer p;
	/**
	 * Stack placed in the main hand by equip. It is not refreshed when the hand item is replaced,
	 * so later checks can still inspect a stack that has left the hand.
	 */
	private static ItemStack weapon;
	/**
	 * Cow spawned at tick 529 and checked for fire at tick 535.
	 */
	private static Cow target;

	public static void begin(ServerPlayer player) {
		p = player;
	}

	/**
	 * Resets mount, magazine, trigger and ballistic state and empties the inventory. It then
	 * places the player at a fixed spot facing yaw -90, which is positive X in Minecraft's
	 * convention, with the gun in hand and the reserve ammunition in inventory slot 9, the slot
	 * every check reads.
	 */
	private static void equip(Item gun, Item ammo, int count) {
		MountedGuns.release(p);
		Magazines.clear(p);
		ServerTriggers.clear(p);
		Ballistics.clear();
		p.releaseUsingItem();
		p.getInventory().clearContent();
		p.setPos(4, 201, 4.5);
		p.setYRot(-90);
		p.setXRot(0);
		p.setDeltaMovement(Vec3.ZERO);
		p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(gun));
		p.getInventory().setItem(9, new ItemStack(ammo, count));
		weapon = p.getMainHandItem();
	}

	/**
	 * Fills a 3x3 crafting grid in row order and leaves the remaining slots empty, so three
	 * materials fill only the top row. The check passes when the recipe matches, yields count
	 * items, and its result item id equals the recipe id.
	 */
	private static void recipe(MinecraftServer s, BiConsumer<Boolean, String> check, String id, int count, Item... materials) {
		CraftingRecipe r = s.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(id))).orElseThrow().value();
		CraftingInput input = CraftingInput.of(3, 3, IntStream.range(0, 9).mapToObj(i -> i < materials.length ? new ItemStack(materials[i]) : ItemStack.EMPTY).toList());
		ItemStack result = r.assemble(input);
		check.accept(r.matches(input, s.overworld()) && result.getCount() == count && BuiltInRegistries.ITEM.getKey(result.getItem()).equals(AstraRifle.id(id)), "native modern recipe " + id);
	}

	// Runs the checks scheduled for test tick t; returns true once the sequence is finished.
	public static boolean tick(MinecraftServer s, int t, BiConsumer<Boolean, String> check) {
		ServerLevel w = s.overworld();
		switch (t) {
			case 320 -> {
				recipe(s, check, "pistol_bullet", 16, Items.COPPER_NUGGET, Items.COPPER_NUGGET, Items.GUNPOWDER);
				recipe(s, check, "machine_gun_bullet", 24, Items.COPPER_INGOT, Items.IRON_NUGGET, Items.GUNPOWDER, Items.GUNPOWDER);
				recipe(s, check, "sniper_bullet", 8, Items.COPPER_INGOT, Items.IRON_INGOT, Items.GUNPOWDER, Items.GUNPOWDER);
				recipe(s, check, "incendiary_rocket", 1, AstraRifle.ROCKET, Items.BLAZE_POWDER, Items.MAGMA_CREAM);
				recipe(s, check, "bicycle", 1, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT, Items.STICK, Items.STICK, Items.WOOL.pick(DyeColor.WHITE), Items.WOOL.pick(DyeColor.RED));
				check.accept(!BuiltInRegistries.ITEM.containsKey(AstraRifle.id("armor_piercing_bullet")) && !BuiltInRegistries.ITEM.containsKey(AstraRifle.id("tracer_bullet")), "removed special cartridges are not registered");
				// Checks each ordered pair, so n specs give n*(n-1) checks; a spec is never tested
				// against its own ammunition.
				for (WeaponSpec a : WeaponSpec.values()) {
					for (WeaponSpec b : WeaponSpec.values()) {
						if (a != b) {
							check.accept(!Magazines.accepts(a, b.ammunition()), "ammunition isolated " + a + " / " + b);
						}
					}
				}
				equip(AstraRifle.RIFLE, AstraRifle.BULLET, 48);
				// A fresh rifle has an empty magazine, so firing fails even with 48 cartridges in
				// slot 9.
				check.accept(!GunActions.attack(p), "new empty magazine cannot fire from reserve");
				// Reload is started through the server command dispatcher as the named player, so
				// the command path is exercised rather than Magazines directly.
				String cmd = "execute as ArmsBot run yueyue reload";
				s.getCommands().performCommand(s.getCommands().getDispatcher().parse(cmd, s.createCommandSourceStack()), cmd);
				// start returns false while a reload is already running.
				check.accept(Magazines.reloading(p) && !Magazines.start(p), "Carpet player reload command begins once; duplicate rejected");
				check.accept(!GunActions.attack(p) && p.getInventory().getItem(9).getCount() == 48, "reload blocks firing and reserves ammunition without consuming it");
			}
			// Runs 41 ticks after the reload began; the reserve of 48 minus a 30-round load leaves
			// 18.
			case 361 -> {
				check.accept(Magazines.get(weapon).rounds() == 30 && p.getInventory().getItem(9).getCount() == 18, "rifle reload loads 30 and consumes exactly 30");
				Ballistics.clear();
				check.accept(GunActions.attack(p) && Magazines.get(weapon).rounds() == 29 && p.getInventory().getItem(9).getCount() == 18, "shot consumes magazine only");
				// Serializes the weapon stack through the registry-aware codec and reads it back,
				// so the check sees only what survives NBT.
				TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
				saved.store("Weapon", ItemStack.CODEC, weapon);
				ItemStack round = TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), saved.buildResult()).read("Weapon", ItemStack.CODEC).orElseThrow();
				check.accept(Magazines.get(round).rounds() == 29, "native ItemStack NBT retains magazine");
				check.accept(Magazines.get(BayonetRecipe.attach(weapon, new ItemStack(Items.IRON_SWORD))).rounds() == 29, "bayonet crafting retains loaded rounds");
				check.accept(Magazines.start(p), "partial rifle magazine can reload");
				// Replaces the main hand mid-reload; weapon still points at the rifle stack, which
				// tick 366 inspects.
				p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.PISTOL));
			}
			case 366 -> {
				// The rifle stack still holds 29 and slot 9 still holds 18, so cancelling neither
				// refilled nor consumed anything.
				check.accept(!Magazines.reloading(p) && p.getInventory().getItem(9).getCount() == 18 && Magazines.get(weapon).rounds() == 29, "switching weapon cancels reload without loss or duplication");
				equip(AstraRifle.PISTOL, AstraRifle.BULLET, 30);
				// Slot 9 holds 30 rifle cartridges at this point, which the pistol must refuse.
				check.accept(!Magazines.start(p), "pistol rejects rifle cartridges");
				p.getInventory().setItem(9, new ItemStack(AstraRifle.PISTOL_BULLET, 7));
				check.accept(Magazines.start(p), "pistol accepts matching cartridges");
			}
			case 397 -> {
				check.accept(Magazines.get(weapon).rounds() == 7 && p.getInventory().getItem(9).isEmpty(), "partial reload with seven rounds is lossless");
				// Seven shots empty the seven-round load, so the eighth attack below must fail.
				for (int i = 0; i < 7; i++) {
					Ballistics.clear();
					check.accept(GunActions.attack(p), "pistol magazine shot " + i);
				}
				Ballistics.clear();
				check.accept(!GunActions.attack(p) && Magazines.get(weapon).rounds() == 0, "empty pistol needs another reload");
				equip(AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, 120);
				// Stone supports the gun block. The player at (4, 201, 4.5) is 0.5 squared
				// distance from the block center, well inside the 6.25 mount limit.
				w.setBlockAndUpdate(new BlockPos(4, 200, 4), Blocks.STONE.defaultBlockState());
				w.setBlockAndUpdate(new BlockPos(4, 201, 4), AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
				check.accept(MountedGuns.mount(p, new BlockPos(4, 201, 4)) && Magazines.start(p), "ground machine gun reload starts");
			}
			case 468 -> {
				// Runs 71 ticks after the belt reload started; 120 cartridges minus a 100-round
				// belt leaves 20.
				MachineGunBlockEntity mg = MountedGuns.gun(p);
				check.accept(mg != null && Magazines.get(mg.weapon()).rounds() == 100 && p.getInventory().getItem(9).getCount() == 20, "mounted belt reload loads 100 rounds");
				Cow damageTarget = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
				// Places the cow 8 blocks along positive X, in the player's line of fire. No AI
				// and no gravity keep it still, and 1000 health keeps it alive so the damage can
				// be measured.
				damageTarget.setPos(12, 201.5, 4.5);
				damageTarget.setNoAi(true);
				damageTarget.setNoGravity(true);
				damageTarget.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
				damageTarget.setHealth(1000);
				w.addFreshEntity(damageTarget);
				check.accept(GunActions.attack(p) && Magazines.get(mg.weapon()).rounds() == 99, "mounted gun consumes belt rounds");
				// Advances the ballistic simulation once so the bullet's damage lands within this
				// tick.
				Ballistics.tick(w);
				double loss = 1000 - damageTarget.getHealth();
				check.accept(loss > 195 && loss < 200, "actual mounted machine gun single bullet applies 200 base damage with near-distance falloff: loss=" + loss);
				damageTarget.discard();
				// Builds a fresh block entity from the mounted gun's saved data to confirm the
				// magazine round-trips.
				MachineGunBlockEntity copy = new MachineGunBlockEntity(mg.getBlockPos(), mg.getBlockState());
				copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), mg.saveWithoutMetadata(w.registryAccess())));
				check.accept(Magazines.get(copy.weapon()).rounds() == 99, "mounted magazine saved in block entity NBT");
				// Destroys the gun block with drops; the following equip releases the mount.
				w.destroyBlock(mg.getBlockPos(), true);
				equip(AstraRifle.ROCKET_LAUNCHER, AstraRifle.INCENDIARY_ROCKET, 2);
				check.accept(Magazines.start(p), "incendiary rocket reload starts");
			}
			case 529 -> {
				// A reload from 2 rockets loads 1 and leaves 1 in reserve.
				check.accept(Magazines.get(weapon).rounds() == 1 && Magazines.get(weapon).ammunition().equals(AstraRifle.id("incendiary_rocket")), "launcher loads incendiary rocket type");
				target = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
				target.setPos(12, 201.5, 4.5);
				target.setNoAi(true);
				target.setNoGravity(true);
				target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
				target.setHealth(1000);
				w.addFreshEntity(target);
				check.accept(GunActions.attack(p) && Magazines.get(weapon).rounds() == 0 && p.getInventory().getItem(9).getCount() == 1, "rocket fire consumes chamber only");
				// Takes the first incendiary rocket entity in the level and copies its extra save
				// data into a new entity.
				ExplosiveProjectile rocket = w.getEntities(AstraRifle.ROCKET_ENTITY, e -> e.isIncendiary()).getFirst();
				TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
				rocket.addAdditionalSaveData(saved);
				ExplosiveProjectile copy = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, w);
				copy.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), saved.buildResult()));
				check.accept(copy.isIncendiary() && copy.getItem().is(AstraRifle.INCENDIARY_ROCKET), "incendiary entity type and NBT persist");
			}
			case 535 -> {
				// Six ticks after firing, the rocket should have reached the cow 8 blocks away and
				// exploded.
				check.accept(target.isOnFire() && target.getHealth() < 1000, "native incendiary rocket explodes and ignites target");
				target.discard();
				// Stone floor at y 200 from x 30 to 54 and z 0 to 3 for the bicycle runs.
				for (int x = 30; x < 55; x++) {
					for (int z = 0; z < 4; z++) {
						w.setBlockAndUpdate(new BlockPos(x, 200, z), Blocks.STONE.defaultBlockState());
					}
				}
				BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, w);
				bike.setPos(31, 201, 1.5);
				bike.setYRot(-90);
				bike.setOnGround(true);
				w.addFreshEntity(bike);
				// Forty travel calls with forward input; the horizontal speed per tick times 20
				// ticks per second should settle at 6.
				for (int i = 0; i < 40; i++) {
					bike.travel(new Vec3(0, 0, 1));
				}
				check.accept(Math.abs(bike.getDeltaMovement().horizontalDistance() * 20 - 6) < 0.01, "native normal bicycle physics capped at 6m/s");
				// Two one-block steps at x 44 and 45 lie ahead of a start at x 43 with an initial
				// speed of 0.3 per tick.
				w.setBlockAndUpdate(new BlockPos(44, 201, 1), Blocks.STONE.defaultBlockState());
				w.setBlockAndUpdate(new BlockPos(45, 201, 1), Blocks.STONE.defaultBlockState());
				bike.setPos(43, 201, 1.5);
				bike.setOnGround(true);
				bike.setDeltaMovement(0.3, 0, 0);
				for (int i = 0; i < 10; i++) {
					bike.travel(new Vec3(0, 0, 1));
				}
				check.accept(bike.getY() > 201.9 && bike.getX() > 44, "native collision bicycle climbs a full block");
				// A two-block-high wall across the whole floor width at x 48, one block ahead of
				// the start.
				for (int z = 0; z < 4; z++) {
					w.setBlockAndUpdate(new BlockPos(48, 201, z), Blocks.STONE.defaultBlockState());
					w.setBlockAndUpdate(new BlockPos(48, 202, z), Blocks.STONE.defaultBlockState());
				}
				bike.setPos(47, 201, 1.5);
				bike.setOnGround(true);
				bike.setDeltaMovement(0.3, 0, 0);
				for (int i = 0; i < 20; i++) {
					bike.travel(new Vec3(0, 0, 1));
				}
				check.accept(bike.getX() < 48 && bike.getY() < 202, "bicycle cannot climb two-block wall");
				check.accept(bike.canSprint(), "bicycle opts into native sprint controls");
				bike.discard();
				// Removes the named player by command; the sequence ends here.
				s.getCommands().performCommand(s.getCommands().getDispatcher().parse("player ArmsBot kill", s.createCommandSourceStack()), "player ArmsBot kill");
				return true;
			}
			default -> {
			}
		}
		// Any tick without a case returns false, including the ticks between scheduled cases.
		return false;
	}
}
