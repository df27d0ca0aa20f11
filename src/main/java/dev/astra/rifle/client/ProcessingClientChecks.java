/*
 * Runs an automated client-side acceptance pass from the end-of-tick callback. It dismisses the
 * onboarding screen and creates a fresh creative, peaceful world. It then steps a phase counter
 * through item-model and REI checks, four furnace samples set up on the integrated server, and a
 * backup-name dialog. Each check either records a PASS row or throws, and any throwable ends the
 * run through finish, which writes the rows plus a RESULT line and stops the client. The work
 * future hands control from the server-thread setup back to the client tick.
 */
package dev.astra.rifle.client;

import com.google.gson.JsonArray;

import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.FractionationReiDisplay;
import dev.astra.rifle.Oil;
import dev.astra.rifle.ProcessingContainers;
import dev.astra.rifle.ThermonuclearTechnology;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.plugin.common.displays.cooking.CookingDisplay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import org.lwjgl.glfw.GLFW;

public final class ProcessingClientChecks implements ClientModInitializer {
	/**
	 * Report lines in the order they were recorded; finish writes them out as the report file.
	 */
	private final List<String> rows = new ArrayList<>();
	private int phase;
	private int ticks;
	/**
	 * Sample index 0 to 3: open uses it to pick the block and input, and phase 1 uses it to pick
	 * the packaging slot.
	 */
	private int sample;
	/**
	 * Guards world creation so it starts only once, even if the title screen stays up for several
	 * more ticks.
	 */
	private boolean opened;
	/**
	 * Set first thing in finish, so later ticks return at once even if writing the report fails.
	 */
	private boolean done;
	private CompletableFuture<Void> work;

	/**
	 * A failed check throws with its label, which the tick callback turns into a FAIL result; a
	 * passing check only records a row.
	 */
	private void check(boolean ok, String label) {
		if (!ok) throw new AssertionError(label);
		rows.add("PASS " + label);
	}

	@Override
	public void onInitializeClient() {
		// Every throwable from a tick, including check failures and the timeout, goes to finish as
		// the run's error.
		ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
			if (done) return; try {
			tick(client); } catch (Throwable error) { finish(client, error); }
		});
	}

	private void tick(Minecraft c) throws Exception {
		// Swapping in the title screen lets the world-creation branch below run on a following
		// tick.
		if (c.gui.screen() instanceof AccessibilityOnboardingScreen) {
			c.gui.setScreen(new TitleScreen());
			return;
		}
		if (!opened && c.gui.screen() instanceof TitleScreen) {
			opened = true;
			LevelSettings settings = new LevelSettings(
					"ProcessingAcceptance", GameType.CREATIVE,
					new LevelSettings.DifficultySettings(
							Difficulty.PEACEFUL, false, false),
					true, WorldDataConfiguration.DEFAULT);
			c.createWorldOpenFlows().createFreshLevel(
					"ProcessingAcceptance", settings,
					new WorldOptions(20261021L, false, false),
					WorldPresets::createTestWorldDimensions,
					c.gui.screen());
			return;
		}
		// Nothing counts until the world and player exist, so ticks only measure time spent in the
		// loaded world.
		if (c.player == null || c.level == null) return;
		// The limit applies per phase because every phase change resets ticks to zero.
		if (++ticks > 1800) throw new AssertionError("timeout phase=" + phase);
		// Phases: 0 item models and REI, 1 furnace menu, 2 rescaled screenshot,
		// 3 next sample or backup dialog, 4 final screenshot
		if (phase == 0 && ticks > 65) {
			// A model whose particle sprite path contains missingno, or a name still starting with
			// item., means the resource was not loaded.
			for (Item item : List.of(ProcessingContainers.CONTAINER,
					ProcessingContainers.ALLOY_CONTAINER)) {
				ItemStackRenderState model = new ItemStackRenderState();
				c.getItemModelResolver().updateForLiving(model,
						new ItemStack(item), ItemDisplayContext.GUI, c.player);
				check(!model.isEmpty() && !model.pickParticleMaterial(
						RandomSource.create(0L)).sprite().contents().name()
						.getPath().contains("missingno"),
						"container item model baked " + item);
				check(!new ItemStack(item).getHoverName().getString()
						.startsWith("item."),
						"container name translated " + item);
			}
			// The lookup returns null when the category has no displays, which fails the count
			// check instead of throwing.
			List<Display> displays = DisplayRegistry.getInstance().getAll()
					.get(FractionationReiDisplay.CATEGORY);
			check(displays != null && displays.size() == 7,
					"seven REI oil and heavy-water processing displays");
			for (Display d : displays) {
				check(d.getInputEntries().size() == 3,
						"REI includes input, station and consumed packaging");
				// Each display is cast to CookingDisplay and laid out in a 160 by 116 area, which
				// must yield at least seven widgets.
				check(new FractionationReiCategory().setupDisplay(
						(CookingDisplay) d,
						new Rectangle(0, 0, 160, 116)).size() >= 7,
						"REI packaged process widgets build");
			}
			open(c);
			phase = 1;
			ticks = 0;
		} else if (phase == 1 && work.isDone() && ticks > 145) {
			// join rethrows any failure from the server-side setup before the menu is inspected.
			work.join();
			check(c.player.containerMenu instanceof AbstractFurnaceMenu,
					"native furnace menu opened " + sample);
			AbstractContainerMenu menu = c.player.containerMenu;
			// Vanilla blast furnace keeps packaging in slot 3, the advanced furnaces in slot 7
			int container = sample == 0 ? 3 : 7;
			// For example, sample 0 needs 3 + 37 = 40 slots, and the advanced furnaces need 7 + 37
			// = 44, with the packaging slot at 80,53 in both.
			check(menu.slots.size() == container + 37
					&& menu.getSlot(container).x == 80
					&& menu.getSlot(container).y == 53,
					"synchronized packaging index and position " + sample);
			check(menu.getSlot(container).getItem().is(
					ProcessingContainers.ALLOY_CONTAINER),
					"packaging stack synchronized " + sample);
			// Slot 2 only fills if the server smelted during the wait of more than 145 ticks.
			check(menu.getSlot(2).hasItem(),
					"natural server ticks produced visible result " + sample);
			// The first shot uses the current scale; switching to scale 3 lets phase 2 capture the
			// same menu rescaled.
			Screenshot.grab(c, false);
			c.options.guiScale().set(3);
			c.resizeGui();
			phase = 2;
			ticks = 0;
		} else if (phase == 2 && ticks > 15) {
			// Closes the container on the player and clears the screen, then restores scale 2
			// before the next sample.
			Screenshot.grab(c, false);
			c.player.closeContainer();
			c.gui.setScreen(null);
			c.options.guiScale().set(2);
			c.resizeGui();
			phase = 3;
			ticks = 0;
		} else if (phase == 3 && ticks > 12) {
			// Samples 0 to 3 each repeat phases 1 to 3; after the fourth, the run moves on to the
			// backup dialog.
			if (++sample < 4) {
				open(c);
				phase = 1;
				ticks = 0;
			} else {
				backupName(c);
				phase = 4;
				ticks = 0;
			}
		} else if (phase == 4 && ticks > 15) {
			// Captures the confirmation dialog opened by backupName, then ends the run as a pass.
			Screenshot.grab(c, false);
			finish(c, null);
		}
	}

	/**
	 * Sets up one sample on the server thread. work is replaced before scheduling so phase 1 waits
	 * on this sample's future.
	 */
	private void open(Minecraft c) {
		work = new CompletableFuture<>();
		// Copied so the server task uses the sample value from scheduling time.
		int index = sample;
		c.getSingleplayerServer().execute(() -> {
			try {
				IntegratedServer s = c.getSingleplayerServer();
				ServerLevel w = s.overworld();
				BlockPos at = new BlockPos(0, 200, 0);
				ServerPlayer player = s.getPlayerList()
					.getPlayer(c.player.getUUID());
				// Lays an 11 by 11 stone floor at y 199 under the furnace position and the
				// player's teleport point.
				for (BlockPos floor : BlockPos.betweenClosed(
						-5, 199, -5, 5, 199, 5))
					w.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
				player.teleportTo(0.5, 200.0, 3.5);
				// Clears whatever the previous sample left at the position before placing the new
				// block.
				w.removeBlock(at, false);
				// Index 0 is the blast furnace, 1 diamond, and 2 and 3 netherite; only index 3
				// uses the heavy water input.
				Block block = index == 0 ? Blocks.BLAST_FURNACE
						: index == 1 ? AdvancedFurnaces.DIAMOND
						: AdvancedFurnaces.NETHERITE;
				w.setBlockAndUpdate(at, block.defaultBlockState());
				AbstractFurnaceBlockEntity entity =
					(AbstractFurnaceBlockEntity) w.getBlockEntity(at);
				// Slot 0 gets the input and slot 1 gets eight coal. The packaging goes in slot 3
				// or 7, matching the slot phase 1 checks.
				entity.setItem(0, new ItemStack(index == 3
						? ThermonuclearTechnology.HEAVY_WATER_BUCKET : Oil.BUCKET));
				entity.setItem(1, new ItemStack(Items.COAL, 8));
				entity.setItem(index == 0 ? 3 : 7, new ItemStack(
						ProcessingContainers.ALLOY_CONTAINER, 4));
				player.openMenu(entity);
				work.complete(null);
			} catch (Throwable error) {
				work.completeExceptionally(error);
			}
		});
	}

	/**
	 * Looks up only fields declared on the given class itself, not inherited ones, and makes them
	 * accessible.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Loads the backup screens by name and builds a parent holding two snapshot entries. It opens
	 * the name dialog through its non-public constructor with a null snapshot and true, then
	 * presses its buttons and checks that the typed name survives.
	 */
	private void backupName(Minecraft c) throws Exception {
		Class<?> parentClass = Class.forName("lemon.backup.BackupScreen");
		Class<?> snapshotClass = Class.forName("lemon.backup.SnapshotStore$Snapshot");
		Class<?> dialogClass = Class.forName("lemon.backup.BackupNameScreen");
		Object parent = parentClass.getConstructor(Screen.class)
				.newInstance((Screen) null);
		Constructor<?> constructor = snapshotClass.getConstructors()[0];
		Object first = constructor.newInstance("old1", "isolated", "\u65e7\u540d\u79f0\u7532",
				"\u5168\u91cf", 1L, 0L, 0L, Map.of(), new JsonArray());
		Object second = constructor.newInstance("old2", "isolated", "\u65e7\u540d\u79f0\u4e59",
				"\u589e\u91cf", 2L, 0L, 0L, Map.of(), new JsonArray());
		field(parentClass, "entries").set(parent, List.of(first, second));
		Constructor<?> create = dialogClass.getDeclaredConstructor(
			parentClass, snapshotClass, boolean.class);
		create.setAccessible(true);
		Screen dialog = (Screen) create.newInstance(parent, null, true);
		c.gui.setScreen(dialog);
		EditBox name = (EditBox) field(dialogClass, "name").get(dialog);
		name.setValue("\u65b0\u540d\u79f0\u4e19");
		((Button) field(dialogClass, "mode").get(dialog)).onPress(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
		check(name.getValue().equals("\u65b0\u540d\u79f0\u4e19"),
			"replace mode preserves the new backup name");
		((Button) field(dialogClass, "next").get(dialog)).onPress(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
		check(name.getValue().equals("\u65b0\u540d\u79f0\u4e19"),
			"changing the replacement target preserves the new name");
		// Resizing rebuilds the screen, so the field is read again afterwards rather than reusing
		// the earlier EditBox.
		c.resizeGui();
		check(((EditBox) field(dialogClass, "name").get(dialog)).getValue()
			.equals("\u65b0\u540d\u79f0\u4e19"),
			"backup name survives resize and rebuild");
		((Button) field(dialogClass, "save").get(dialog)).onPress(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
		// Saving is expected to open a ConfirmScreen rather than finish at once.
		check(c.gui.screen() instanceof ConfirmScreen,
			"rename-aware replacement confirmation opens");
	}

	private void finish(Minecraft c, Throwable error) {
		done = true;
		if (error != null) error.printStackTrace();
		rows.add(error == null ? "RESULT: PASS" : "RESULT: FAIL " + error);
		// Files.write writes the rows as UTF-8 lines into the game directory; a write failure is
		// rethrown unchecked.
		try { Files.write(c.gameDirectory.toPath()
			.resolve("processing-client-checks.txt"), rows); } catch (Exception e) {
			throw new RuntimeException(e); }
		// Stops the client whether the run passed or failed.
		c.stop();
	}
}
