/*
 * Runs an automated acceptance pass inside the client. Each end-of-client tick skips the
 * accessibility onboarding screen and creates a fresh creative, peaceful world from the title
 * screen. It then steps a phase counter through item, light, advancement and creative-tab checks.
 * Server-side work is handed to the integrated server through submit, and later phases poll
 * completed() before reading the results on the client. Passing checks add report rows. A failure,
 * or a phase that runs past 1200 ticks, goes to finish, which writes the report file and stops the
 * client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.EnchantedTnt;
import dev.astra.rifle.IndustrialResources;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.Oil;
import dev.astra.rifle.PetroleumProducts;
import dev.astra.rifle.ProcessingContainers;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.Sawmill;
import dev.astra.rifle.Speedboats;
import dev.astra.rifle.StoneBuildingBlocks;
import dev.astra.rifle.TechnologyCreativeTab;
import dev.astra.rifle.ThermonuclearTechnology;
import dev.astra.rifle.Uranium;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.creativetab.v1.FabricCreativeModeInventoryScreen;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class TechnologyPresentationChecks implements ClientModInitializer {
	/**
	 * The block goes one above the stone platform at y=199, and the light checks read the block
	 * just east of it.
	 */
	private static final BlockPos LIGHT = new BlockPos(0, 200, 0);
	/**
	 * Report lines, one per passed check plus a final result line, written out only by finish.
	 */
	private final List<String> rows = new ArrayList<>();
	/**
	 * Makes sure world creation is requested once, even if a TitleScreen is shown again while the
	 * world loads.
	 */
	private boolean opened;
	private boolean done;
	/**
	 * Client ticks since the last phase change, reset to 0 at each change, so every wait and the
	 * timeout count from that phase's start.
	 */
	private int ticks;
	private int phase;
	/**
	 * Future for the most recent server task; each phase that calls completed() comes after a
	 * phase that called submit, so it is set by then.
	 */
	private CompletableFuture<Void> work;

	@Override
	public void onInitializeClient() {
		// Catching Throwable lets AssertionError from check, and errors rethrown by completed(),
		// reach finish and end the run.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (done) return; // 检查已结束（通过或失败），不再处理后续 tick。
			try {
				tick(client);
			} catch (Throwable failure) {
				finish(client, failure);
			}
		});
	}

	private void tick(Minecraft client) throws Exception {
		// Replacing the onboarding screen with a TitleScreen lets the next tick take the
		// world-creation branch.
		if (client.gui.screen() instanceof AccessibilityOnboardingScreen) {
			client.gui.setScreen(new TitleScreen());
			return;
		}
		if (!opened && client.gui.screen() instanceof TitleScreen) {
			opened = true;
			LevelSettings settings = new LevelSettings("TechnologyPresentationAcceptance", GameType.CREATIVE,
					new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
			// A fixed seed and the test world dimensions give the same world on every run.
			client.createWorldOpenFlows().createFreshLevel("TechnologyPresentationAcceptance", settings,
					new WorldOptions(20261021L, false, false), WorldPresets::createTestWorldDimensions, client.gui.screen());
			return;
		}
		// Ticks spent before the world and player exist do not count toward the timeout.
		if (client.level == null || client.player == null) return;
		// Pre-increment means the error fires on the 1201st tick within a single phase.
		if (++ticks > 1_200) throw new AssertionError("timeout phase=" + phase);
		if (phase == 0 && ticks > 70) {
			verifyItems(client);
			// Runs on the server thread: builds a 13x13 stone floor, places the player facing the
			// light spot, places the uranium block and completes the technology root advancement.
			submit(client, () -> {
				IntegratedServer server = client.getSingleplayerServer();
				ServerLevel world = server.overworld();
				ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
				for (BlockPos pos : BlockPos.betweenClosed(-6, 199, -6, 6, 199, 6)) world.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
				player.connection.teleport(0.5, 200.0, 4.5, 180.0F, 12.0F);
				// Checked before placement, so the later reading of 11 can only come from the
				// uranium block.
				check(world.getBrightness(LightLayer.BLOCK, LIGHT.east()) == 0, "no block light before placement");
				world.setBlockAndUpdate(LIGHT, NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState());
				AdvancementHolder root = server.getAdvancements().get(AstraRifle.id("technology/root"));
				check(root.value().display().orElseThrow().icon().create().is(ThermonuclearTechnology.BOMB_ITEM),
						"server advancement root uses thermonuclear bomb");
				// Awarding every criterion completes the root advancement, so its progress syncs
				// to the client's advancement tree checked in phase 1.
				for (String criterion : root.value().criteria().keySet()) player.getAdvancements().award(root, criterion);
			});
			// The phase moves on right after submit; phase 1 does not act until completed()
			// reports that the server task finished.
			phase = 1;
			ticks = 0;
		} else if (phase == 1 && ticks > 65 && completed()) {
			// A block emitting 12 gives 11 one block away, so 11 shows that light propagated and
			// reached the client.
			check(client.level.getBrightness(LightLayer.BLOCK, LIGHT.east()) == 11, "client receives propagated level 11 beside level 12 uranium block");
			AdvancementNode root = client.player.connection.getAdvancements().tree().get(AstraRifle.id("technology/root"));
			check(root != null && root.holder().value().display().orElseThrow().icon().create().is(ThermonuclearTechnology.BOMB_ITEM),
					"network-synchronized advancement icon is thermonuclear bomb");
			Screenshot.grab(client, false);
			client.gui.setScreen(new CreativeModeInventoryScreen(client.player, client.player.connection.enabledFeatures(), true));
			CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AstraRifle.id("technology"));
			// The cast relies on Fabric's paged creative screen; switching to the tab's page first
			// lets it be selected even when it is not on page one.
			FabricCreativeModeInventoryScreen pager = (FabricCreativeModeInventoryScreen) client.gui.screen();
			pager.switchToPage(pager.getPage(tab));
			pager.setSelectedTab(tab);
			// The items the tab displays must match, in order, what TechnologyCreativeTab.entries
			// emits.
			List<Item> actual = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
			check(actual.equals(grouped()), "actual creative UI uses complete grouped order");
			phase = 2;
			ticks = 0;
		} else if (phase == 2 && ticks > 20) {
			Screenshot.grab(client, false);
			// The advancements screen shows the root tab selected on the next line; its screenshot
			// waits 25 ticks in phase 3.
			client.gui.setScreen(new AdvancementsScreen(client.player.connection.getAdvancements()));
			client.player.connection.getAdvancements().setSelectedTab(client.player.connection.getAdvancements().tree()
					.get(AstraRifle.id("technology/root")).holder(), true);
			phase = 3;
			ticks = 0;
		} else if (phase == 3 && ticks > 25) {
			Screenshot.grab(client, false);
			client.gui.setScreen(null);
			// The server must still report 11 before the block is removed, so the later zero
			// readings show light was cleared, not that it never existed.
			submit(client, () -> {
				ServerLevel world = client.getSingleplayerServer().overworld();
				check(world.getBrightness(LightLayer.BLOCK, LIGHT.east()) == 11, "server propagates emitted light");
				world.removeBlock(LIGHT, false);
			});
			phase = 4;
			ticks = 0;
		} else if (phase == 4 && ticks > 65 && completed()) {
			check(client.level.getBrightness(LightLayer.BLOCK, LIGHT.east()) == 0, "client light clears after uranium removal");
			// Phase 5 waits for this server check before finish is called with no failure.
			submit(client, () -> check(client.getSingleplayerServer().overworld().getBrightness(LightLayer.BLOCK, LIGHT.east()) == 0,
					"server light clears after uranium removal"));
			phase = 5;
			ticks = 0;
		} else if (phase == 5 && completed()) finish(client, null);
	}

	/**
	 * Gathers items in the tab's emission order, ignoring visibility, as the expected ordering for
	 * both item and UI checks.
	 */
	private List<Item> grouped() {
		ArrayList<Item> items = new ArrayList<>();
		TechnologyCreativeTab.entries((stack, visibility) -> items.add(stack.getItem()));
		return items;
	}

	private void verifyItems(Minecraft client) {
		// Expected set, built from named items, every bayonet and each content class's own
		// entries.
		ArrayList<Item> old = new ArrayList<>(List.of(Sawmill.ITEM, StoneBuildingBlocks.SMOOTH_STONE_STAIRS.asItem(),
				ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER, AdvancedFurnaces.DIAMOND_ITEM,
				AdvancedFurnaces.NETHERITE_ITEM, AstraRifle.RIFLE, AstraRifle.PISTOL, AstraRifle.SNIPER_RIFLE,
				AstraRifle.MACHINE_GUN, AstraRifle.ROCKET_LAUNCHER, AstraRifle.BULLET, AstraRifle.PISTOL_BULLET,
				AstraRifle.MACHINE_GUN_BULLET, AstraRifle.SNIPER_BULLET, AstraRifle.ROCKET, AstraRifle.INCENDIARY_ROCKET,
				AstraRifle.GRENADE, AstraRifle.BICYCLE));
		old.addAll(AstraRifle.BAYONETS.values());
		CreativeModeTab.Output collect = (stack, visibility) -> old.add(stack.getItem());
		Uranium.entries(collect);
		EnchantedTnt.entries(collect);
		IndustrialResources.entries(collect);
		Oil.entries(collect);
		PetroleumProducts.entries(collect);
		NuclearMaterials.entries(collect);
		NuclearTechnology.entries(collect);
		ThermonuclearTechnology.entries(collect);
		Rovers.entries(collect);
		Speedboats.entries(collect);
		List<Item> now = grouped();
		check(now.size() == new HashSet<>(now).size(), "no duplicated creative entries");
		// With the duplicate check, equal sizes and equal sets mean the grouped list is exactly a
		// reordering of the expected items.
		check(now.size() == old.size() && new HashSet<>(now).equals(new HashSet<>(old)),
				"all " + now.size() + " original creative items preserved");
		check(now.indexOf(ThermonuclearTechnology.BOMB_ITEM) == now.indexOf(NuclearTechnology.BOMB_ITEM) + 1,
				"nuclear bombs are adjacent");
		for (Item item : now) {
			ItemStack stack = new ItemStack(item);
			ItemStackRenderState model = new ItemStackRenderState();
			// Resolves each item's GUI model; a sprite named missingno shows a missing texture.
			client.getItemModelResolver().updateForLiving(model, stack, ItemDisplayContext.GUI, client.player);
			// A seeded random source makes the particle-material pick deterministic between runs.
			Material.Baked material = model.pickParticleMaterial(RandomSource.create(0L));
			check(!model.isEmpty() && material != null && !material.sprite().contents().name().getPath().contains("missingno"),
					"GUI model baked " + BuiltInRegistries.ITEM.getKey(item));
			// An untranslated name shows its raw key, which starts with item. or block.
			check(!stack.getHoverName().getString().startsWith("item.") && !stack.getHoverName().getString().startsWith("block."),
					"translated name " + BuiltInRegistries.ITEM.getKey(item));
		}
		check(new ItemStack(ProcessingContainers.ALLOY_CONTAINER).getHoverName().getString().equals("耐热容器"),
				"new Chinese heat-resistant container name");
		for (Item item : List.of(NuclearTechnology.BOMB_ITEM, ThermonuclearTechnology.BOMB_ITEM)) {
			// Tooltip lines are joined with spaces; the nuclear bomb must mention 128 and the
			// thermonuclear bomb 256, and both the fuse and fluid text.
			String text = new ItemStack(item).getTooltipLines(Item.TooltipContext.of(client.level), client.player, TooltipFlag.NORMAL)
					.stream().map(Component::getString).collect(Collectors.joining(" "));
			check(text.contains(item == NuclearTechnology.BOMB_ITEM ? "128" : "256") && text.contains("10秒引信")
					&& text.contains("可清除液体"), "actual bomb tooltip contains correct fuse/radius/fluid behavior " + item);
		}
		// Emission 12 is the value behind the 11 expected one block away.
		check(NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState().getLightEmission() == 12,
				"uranium block emits level 12");
	}

	/**
	 * Each call replaces work, so only the latest server task is tracked; its failures go into the
	 * future instead of being thrown on the server thread.
	 */
	private void submit(Minecraft client, Runnable action) {
		work = new CompletableFuture<>();
		client.getSingleplayerServer().execute(() -> {
			try {
				action.run();
				work.complete(null);
			} catch (Throwable failure) {
				work.completeExceptionally(failure);
			}
		});
	}

	private boolean completed() {
		if (!work.isDone()) return false;
		// join rethrows a failure from the server task on the client thread, where the tick
		// handler sends it to finish.
		work.join();
		return true;
	}

	private void check(boolean condition, String label) {
		if (!condition) throw new AssertionError(label);
		rows.add("PASS " + label);
	}

	private void finish(Minecraft client, Throwable failure) {
		// Set first so later ticks stop even if writing the report fails.
		done = true;
		rows.add(failure == null ? "RESULT: PASS" : "RESULT: FAIL " + failure);
		try {
			// Overwrites the report in the game directory with one row per line.
			Files.write(client.gameDirectory.toPath().resolve("technology-presentation-checks.txt"), rows);
		} catch (Exception ioFailure) {
			throw new RuntimeException(ioFailure);
		}
		if (failure != null) failure.printStackTrace();
		client.stop();
	}
}
