/*
 * Runs a scripted gameplay test inside a real client: once the title screen appears it creates a
 * creative world, then steps through a list of samples, one at a time. Each sample goes through a
 * tick-driven phase sequence: set up inventory and magazine on the server, press R and/or C
 * through the keyboard handler, wait, then assert magazine rounds, reserve ammunition, dropped
 * items and client state. Server-side steps run on the integrated server thread through a future
 * that the tick loop waits on. The first failed check ends the run. PASS lines and a final RESULT
 * line are written to a text file before the client stops.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.platform.InputConstants;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GunActions;
import dev.astra.rifle.MachineGunBlockEntity;
import dev.astra.rifle.Magazine;
import dev.astra.rifle.Magazines;
import dev.astra.rifle.MountedGuns;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.WeaponSpec;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import org.lwjgl.glfw.GLFW;

/** Controlled isolated real-client gameplay test; inputs pass through Minecraft key dispatch. */
public final class UnloadInputChecks implements ClientModInitializer {
	/**
	 * One test case: the gun and ammunition used, the magazine or reserve size, and a mode string
	 * that selects the setup and the expected outcome.
	 */
	private record Sample(String name, Item gun, Item ammo, int rounds, String mode) {}

	private final List<Sample> samples = new ArrayList<>();
	private final List<String> report = new ArrayList<>();
	private CompletableFuture<Void> work;
	private boolean opened;
	private boolean done;
	/**
	 * index selects the current sample. phase is the step of the state machine (0 to 6). ticks
	 * counts the client ticks spent in the phase. initialReserve is the ammunition count expected
	 * outside the magazine.
	 */
	private int index, phase, ticks, initialReserve;
	/**
	 * The gun stack is kept here because mounted samples move it into the block entity, where the
	 * inventory lookup in phase 5 cannot see it.
	 */
	private ItemStack fixtureGun;
	private MachineGunBlockEntity fixtureMount;

	/**
	 * Modes starting with "mounted" put the gun on a machine gun block and mount the player on it.
	 */
	private static boolean mounted(Sample s) { return s.mode.startsWith("mounted"); }
	/**
	 * Reload modes start with an empty magazine, and R fills it before C is tested.
	 */
	private static boolean reload(Sample s) { return s.mode.equals("reload") || s.mode.equals("mountedReload"); }

	private void check(boolean ok, String text) {
		if (!ok) throw new AssertionError(text);
		report.add("PASS " + text);
	}

	/**
	 * Runs the action on the server thread against the server-side copy of the local player. Any
	 * exception, including a failed check, completes the future exceptionally, so the next tick
	 * rethrows it from join.
	 */
	private void server(Minecraft client, Consumer<ServerPlayer> action) {
		work = new CompletableFuture<>();
		client.getSingleplayerServer().execute(() -> {
			try {
				action.accept(client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID()));
				work.complete(null);
			} catch (Throwable e) { work.completeExceptionally(e); }
		});
	}

	/**
	 * Sends a press and then a release through the keyboard handler, so the input goes through
	 * normal key-mapping dispatch rather than calling the mod directly.
	 */
	private void key(Minecraft client, int code) {
		KeyEvent event = new KeyEvent(code, 0, 0);
		client.keyboardHandler.keyPress(client.getWindow().handle(), InputConstants.PRESS, event);
		client.keyboardHandler.keyPress(client.getWindow().handle(), InputConstants.RELEASE, event);
	}

	/**
	 * Sums matching stacks across every inventory slot, so the count covers the main inventory,
	 * the hotbar and the offhand slot.
	 */
	private static int ammo(ServerPlayer p, Item item) {
		int n = 0;
		for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
			ItemStack s = p.getInventory().getItem(i);
			if (s.is(item)) n += s.getCount();
		}
		return n;
	}

	/**
	 * Counts matching items lying in the world. Phase 0 discards every item entity, so this starts
	 * at zero for each sample.
	 */
	private static int dropped(ServerPlayer p, Item item) {
		return p.level().getEntities(EntityTypes.ITEM, e -> e.getItem().is(item))
			.stream().mapToInt(e -> e.getItem().getCount()).sum();
	}

	@Override public void onInitializeClient() {
		for (Item gun : List.of(AstraRifle.RIFLE, AstraRifle.PISTOL, AstraRifle.SNIPER_RIFLE,
			AstraRifle.MACHINE_GUN, AstraRifle.ROCKET_LAUNCHER)) {
			WeaponSpec spec = gun instanceof RifleItem rifle ? rifle.spec() : WeaponSpec.MACHINE_GUN;
			// For these samples, rounds is the weapon's full capacity. The magazine starts empty,
			// and the reserve is set to capacity plus 7.
			samples.add(new Sample(BuiltInRegistries.ITEM.getKey(gun).toString(), gun, spec.ammunition(), spec.capacity, "reload"));
		}
		samples.add(new Sample("incendiary", AstraRifle.ROCKET_LAUNCHER, AstraRifle.INCENDIARY_ROCKET, 1, "reload"));
		for (RifleItem gun : AstraRifle.BAYONETS.values()) samples.add(new Sample(BuiltInRegistries.ITEM.getKey(gun).toString(), gun, AstraRifle.BULLET, 9, "normal"));
		for (String mode : List.of("creative", "cancel", "switch", "empty", "spectator", "offhand", "screen", "duringReload")) samples.add(new Sample(mode, AstraRifle.RIFLE, AstraRifle.BULLET, mode.equals("empty") ? 0 : 13, mode));
		samples.add(new Sample("full inventory, split 100 rounds", AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, 100, "full"));
		samples.add(new Sample("partial stack and overflow", AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, 100, "partial"));
		// 37 rounds is the value that the destroy check later looks for on the dropped machine
		// gun. mountedEmpty uses 0 rounds, and the reload and full-inventory variants use 100.
		for (String mode : List.of("mountedReload", "mountedCancel", "mountedExit", "mountedFull", "mountedHand", "mountedEmpty", "mountedDestroy"))
			samples.add(new Sample(mode, AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, mode.equals("mountedEmpty") ? 0 : mode.equals("mountedReload") || mode.equals("mountedFull") ? 100 : 37, mode));
		ClientTickEvents.END_CLIENT_TICK.register(this::tick);
	}

	private void tick(Minecraft client) {
		if (done) return;
		try {
			// The world is created only once. Later ticks return at the null-level guard until the
			// world has loaded.
			if (!opened && client.gui.screen() instanceof TitleScreen) {
				opened = true;
				// When the game directory name starts with "mounted", the run keeps only the
				// mounted samples, the rifle reload and cancel samples, and the full-inventory
				// sample.
				if (client.gameDirectory.getName().startsWith("mounted")) samples.removeIf(candidate -> !mounted(candidate)
					&& (candidate.gun != AstraRifle.RIFLE || !List.of("reload", "cancel").contains(candidate.mode))
					&& !candidate.mode.equals("full"));
				check(!FabricLoader.getInstance().isModLoaded("wi_zoom"), "WI Zoom absent in full-pack test");
				check(FabricLoader.getInstance().isModLoaded("tweakeroo"), "Tweakeroo retained");
				check(RifleClient.UNLOAD_KEY.matches(new KeyEvent(GLFW.GLFW_KEY_C, 0, 0)), "unload defaults to C");
				String name = "UnloadInput_" + System.currentTimeMillis();
				LevelSettings settings = new LevelSettings(name, GameType.CREATIVE,
					new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
				client.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(20261017L, false, false),
					WorldPresets::createTestWorldDimensions, client.gui.screen());
				return;
			}
			if (client.level == null || client.player == null) return;
			// While a server task is pending, the tick does nothing. join rethrows a failure from
			// that task into the catch below.
			if (work != null) { if (!work.isDone()) return; work.join(); work = null; }
			Sample sample = samples.get(index);
			WeaponSpec spec = Magazines.spec(new ItemStack(sample.gun));
			// Phase 0 resets the player, game mode, position, inventory, dropped items and any
			// unload or mount state, so no state carries over from the previous sample.
			if (phase == 0) {
				server(client, player -> {
					Magazines.clear(player);
					MountedGuns.release(player);
					player.releaseUsingItem();
					player.setGameMode(sample.mode.equals("creative") ? GameType.CREATIVE : sample.mode.equals("spectator") ? GameType.SPECTATOR : GameType.SURVIVAL);
					player.setShiftKeyDown(false);
					player.setNoGravity(true);
					player.teleportTo(0.0D, 200.0D, 0.0D);
					player.getInventory().clearContent();
					player.getInventory().setSelectedSlot(0);
					// A 7x7 stone floor under the player at y 200 keeps dropped items close, so
					// the world-wide item counts can find them.
					for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
						player.level().setBlockAndUpdate(new BlockPos(x, 199, z), Blocks.STONE.defaultBlockState());
					player.level().getEntities(EntityTypes.ITEM, entity -> true).forEach(entity -> entity.discard());
					ItemStack gun = new ItemStack(sample.gun);
					fixtureGun = gun;
					fixtureMount = null;
					player.getInventory().setItem(0, gun);
					// The magazine is set after the stack is placed in slot 0. Reload samples
					// start empty, and all others start with rounds already loaded.
					gun.set(AstraRifle.MAGAZINE, new Magazine(reload(sample) ? 0 : sample.rounds, BuiltInRegistries.ITEM.getKey(sample.ammo)));
					if (mounted(sample)) {
						BlockPos pos = new BlockPos(0, 200, 1);
						player.level().setBlockAndUpdate(pos, AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
						fixtureMount = (MachineGunBlockEntity)player.level().getBlockEntity(pos);
						fixtureMount.setWeapon(gun);
						player.getInventory().setItem(0, ItemStack.EMPTY);
						// A loaded rifle held in hand lets the test confirm that a mounted unload
						// changes only the block's gun.
						if (sample.mode.equals("mountedHand")) {
							ItemStack held = new ItemStack(AstraRifle.RIFLE);
							held.set(AstraRifle.MAGAZINE, new Magazine(13, AstraRifle.id("bullet")));
							player.getInventory().setItem(0, held);
						}
						check(MountedGuns.mount(player, pos), sample.name + " operator mounted on actual machine gun block");
					}
					// Example: a reload sample with capacity 30 gets a reserve of 37. After R
					// takes 30, the 7 that remain are what phase 2 checks for. Partial starts with
					// 60, and all other modes start with 0.
					initialReserve = reload(sample) ? sample.rounds + 7 : sample.mode.equals("partial") ? 60 : 0;
					if (reload(sample)) {
						int remaining = initialReserve;
						int slot = 9;
						while (remaining > 0) {
							// Splits the reserve into stacks no larger than the ammunition's
							// default max stack size, starting at slot 9.
							int n = Math.min(remaining, sample.ammo.getDefaultMaxStackSize());
							player.getInventory().setItem(slot, new ItemStack(sample.ammo, n));
							remaining -= n;
							slot++;
						}
					}
					if (sample.mode.equals("full") || sample.mode.equals("partial") || sample.mode.equals("mountedFull")) {
						// Stone fills every slot other than the gun's, plus the offhand, so
						// unloaded rounds have nowhere to go except the ground or an existing
						// ammunition stack.
						for (int slot = sample.mode.equals("mountedFull") ? 0 : 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
						player.getInventory().setItem(40, new ItemStack(Items.STONE, 64));
						if (sample.mode.equals("partial")) player.getInventory().setItem(9, new ItemStack(sample.ammo, 60));
					}
					if (sample.mode.equals("offhand")) {
						player.getInventory().setItem(40, gun);
						player.getInventory().setItem(0, new ItemStack(Items.STICK));
					}
					if (sample.mode.equals("duringReload")) {
						player.getInventory().setItem(9, new ItemStack(sample.ammo, 30));
						initialReserve = 30;
						// The reload is started on the server before C is pressed, so the unload
						// key meets an action already in progress.
						check(Magazines.start(player), "reload starts before rejected unload");
					}
					player.inventoryMenu.broadcastChanges();
				});
				phase = 1; ticks = 0; return;
			}
			// Every phase after 0 waits at least 15 ticks. Phase 1 sets ticks to 15 when there is
			// no reload, so phase 3 runs in the same tick.
			if (++ticks < 15) return;
			if (phase == 1) {
				// Key events are dispatched only while the window has focus, so the test waits for
				// it.
				if (!client.isWindowActive()) return;
				client.gui.setScreen(null);
				check(client.isWindowActive(), sample.name + " isolated test window focused for keyboard input");
				if (mounted(sample)) check(RifleClient.mounted && RifleClient.activeGun().is(AstraRifle.MACHINE_GUN), sample.name + " client mount and block entity synchronized");
				if (reload(sample)) { key(client, GLFW.GLFW_KEY_R); phase = 2; ticks = 0; return; }
				phase = 3; ticks = 15;
			}
			if (phase == 2) {
				// Waits the weapon's full reload time plus a margin before checking the result on
				// the server.
				if (ticks < spec.reloadTicks + 20) return;
				server(client, player -> {
					check(Magazines.get(Magazines.weapon(player)).rounds() == sample.rounds, sample.name + " R reload completes");
					check(ammo(player, sample.ammo) == 7, sample.name + " R consumes exact ammunition");
				});
				initialReserve = 7;
				phase = 3; ticks = 0; return;
			}
			if (phase == 3) {
				if (sample.mode.equals("screen")) client.gui.setScreen(new InventoryScreen(client.player));
				key(client, GLFW.GLFW_KEY_C);
				phase = 4; ticks = 0; return;
			}
			if (phase == 4) {
				// In these modes the C press should be refused, so the in-progress checks are
				// skipped.
				boolean rejected = List.of("empty", "spectator", "offhand", "screen", "duringReload", "mountedEmpty").contains(sample.mode);
				if (!rejected) {
					check(RifleClient.unloading(), sample.name + " client receives unloading progress state");
					// Screenshots are taken only for the first sample and for the mounted reload
					// case.
					if (index == 0 || sample.mode.equals("mountedReload")) Screenshot.grab(client, false);
					server(client, player -> {
						check(Magazines.reloading(player), sample.name + " server timer active");
						// While the unload timer runs, the magazine and the reserve must both
						// still hold their starting counts.
						check(Magazines.get(Magazines.weapon(player)).rounds() == sample.rounds, sample.name + " no early magazine mutation");
						check(ammo(player, sample.ammo) == initialReserve, sample.name + " no early refund");
						check(!GunActions.attack(player), sample.name + " shooting blocked during unload");
						// Each of these modes interrupts the running unload in its own way:
						// switching the selected slot, sneaking off the mount, or breaking the
						// block.
						if (sample.mode.equals("switch")) { player.getInventory().setSelectedSlot(1); player.inventoryMenu.broadcastChanges(); }
						if (sample.mode.equals("mountedExit")) player.setShiftKeyDown(true);
						if (sample.mode.equals("mountedDestroy")) player.level().destroyBlock(fixtureMount.getBlockPos(), true);
					});
					// A second C press while unloading is expected to cancel the unload.
					if (sample.mode.equals("cancel") || sample.mode.equals("mountedCancel")) key(client, GLFW.GLFW_KEY_C);
				}
				if (sample.mode.equals("screen")) client.gui.setScreen(null);
				phase = 5; ticks = 0; return;
			}
			if (phase == 5) {
				if (ticks < spec.reloadTicks + 20) return;
				server(client, player -> {
					// In these modes the unload was cancelled, interrupted or refused, so rounds
					// and reserve must match their starting values.
					boolean unchanged = List.of("cancel", "switch", "spectator", "offhand", "screen", "mountedCancel", "mountedExit", "mountedDestroy").contains(sample.mode);
					ItemStack gun = mounted(sample) ? fixtureGun : player.getInventory().getItem(sample.mode.equals("offhand") ? 40 : 0);
					if (sample.mode.equals("duringReload")) {
						check(Magazines.get(gun).rounds() == spec.capacity, "C cannot interrupt reload or create a parallel action");
						check(ammo(player, sample.ammo) == 13, "reload consumption unchanged after rejected C");
					} else if (unchanged) {
						check(Magazines.get(gun).rounds() == sample.rounds, sample.name + " cancellation/rejection retains rounds");
						check(ammo(player, sample.ammo) == initialReserve && dropped(player, sample.ammo) == 0, sample.name + " no refund after cancellation/rejection");
					} else {
						check(Magazines.get(gun).rounds() == 0, sample.name + " magazine emptied only on completion");
						// Every round must end up in the inventory or on the ground. Example:
						// partial starts with 60 in reserve and 100 in the magazine, giving 160 in
						// total, which is 64 kept plus 96 dropped.
						check(ammo(player, sample.ammo) + dropped(player, sample.ammo) == initialReserve + sample.rounds, sample.name + " exact item conservation");
						if (sample.mode.equals("full")) check(dropped(player, sample.ammo) == 100, "full inventory drops all 100 rounds");
						if (sample.mode.equals("partial")) check(ammo(player, sample.ammo) == 64 && dropped(player, sample.ammo) == 96, "partial stack fills 4 and drops 96");
					}
					check(!Magazines.reloading(player), sample.name + " timer cleared");
					if (sample.mode.equals("mountedFull")) check(dropped(player, sample.ammo) == 100, "mounted full inventory drops all 100 rounds");
					if (sample.mode.equals("mountedHand")) check(Magazines.get(player.getMainHandItem()).rounds() == 13 && ammo(player, AstraRifle.BULLET) == 0, "mounted unload leaves held rifle magazine untouched");
					if (sample.mode.equals("mountedDestroy")) {
						// Counts machine guns that still hold 37 rounds, both as dropped entities
						// and in inventory slots, so that a gun already picked up is counted too.
						int guns = player.level().getEntities(EntityTypes.ITEM, entity -> entity.getItem().is(AstraRifle.MACHINE_GUN) && Magazines.get(entity.getItem()).rounds() == 37).size();
						for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
							ItemStack item = player.getInventory().getItem(slot);
							if (item.is(AstraRifle.MACHINE_GUN) && Magazines.get(item).rounds() == 37) guns += item.getCount();
						}
						check(guns == 1, "breaking machine gun retains its original magazine exactly once, including natural pickup");
					}
					// After a completed unload the magazine is empty, so a second unload has to
					// return false.
					if (!unchanged && !sample.mode.equals("duringReload")) check(!Magazines.unload(player), sample.name + " repeated unload cannot duplicate rounds");
				});
				phase = 6; ticks = 0; return;
			}
			if (phase == 6) {
				check(!RifleClient.unloading(), sample.name + " client progress ends");
				if (mounted(sample) && !List.of("mountedExit", "mountedDestroy").contains(sample.mode))
					check(Magazines.get(RifleClient.activeGun()).rounds() == (sample.mode.equals("mountedCancel") ? sample.rounds : 0), sample.name + " block entity magazine sync reaches client HUD");
				// Moves to the next sample and restarts at phase 0. After the last sample it
				// reports PASS and finishes.
				if (++index != samples.size()) { phase = 0; ticks = 0; return; }
				report.add("RESULT: PASS; samples=" + samples.size());
				finish(client);
			}
		} catch (Throwable e) {
			// Records which sample and phase failed, then stops the run.
			report.add("RESULT: FAIL sample=" + index + " phase=" + phase + " " + e);
			finish(client);
		}
	}

	private void finish(Minecraft client) {
		done = true;
		// The report is written to the game directory before the client shuts down.
		try { Files.write(client.gameDirectory.toPath().resolve("unload-input-checks.txt"), report); } catch (Exception e) { throw new RuntimeException(e); }
		client.stop();
	}
}
