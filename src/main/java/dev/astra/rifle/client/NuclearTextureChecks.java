/*
 * Runs an automated client check that the mod's block and item textures resolve, then shuts the
 * game down. Ticks go through three phases kept apart by the shared started and done flags. First,
 * on the title screen, it creates a fresh creative, peaceful world with a fixed seed and short
 * render distances. Next, it waits until a level and player exist. Then it checks the yellowcake
 * block's particle sprite and four items' GUI models, writes PASS or FAIL lines to
 * nuclear-texture-checks.txt in the game directory, and stops the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.Uranium;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class NuclearTextureChecks implements ClientModInitializer {
    boolean started;
    boolean done;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // After the report is written, every later tick returns here at once.
            if (done) return;
            var rows = new ArrayList<String>();
            try {
                // started makes sure only one world is created, even if the title screen shows
                // again.
                if (!started && client.gui.screen() instanceof TitleScreen) {
                    started = true;
                    client.options.renderDistance().set(2);
                    client.options.simulationDistance().set(2);
                    String name = "NuclearTextures_" + System.currentTimeMillis();
                    LevelSettings settings = new LevelSettings(name, GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                            true, WorldDataConfiguration.DEFAULT);
                    client.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(20261009L, false, false),
                            WorldPresets::createNormalWorldDimensions, client.gui.screen());
                    // The world loads over later ticks; the rows list from this tick is thrown
                    // away.
                    return;
                }
                // Ticks keep returning here until both level and player are set, while the world
                // is still loading.
                if (client.level == null || client.player == null) return;
                var particle = client.getModelManager().getBlockStateModelSet()
                        .getParticleMaterial(NuclearMaterials.YELLOWCAKE_BLOCK.defaultBlockState());
                // The block passes only if its particle sprite is exactly the mod's
                // block/yellowcake texture.
                if (!particle.sprite().contents().name().equals(AstraRifle.id("block/yellowcake"))) {
                    throw new AssertionError("yellowcake block texture");
                }
                rows.add("PASS native yellowcake block model and atlas");
                for (var item : List.of(NuclearMaterials.YELLOWCAKE, NuclearMaterials.NUCLEAR_FUEL,
                        Uranium.INGOT, Uranium.BLOCK_ITEM)) {
                    var state = new ItemStackRenderState();
                    client.getItemModelResolver().updateForLiving(state, new ItemStack(item),
                            ItemDisplayContext.GUI, client.player);
                    // A random seeded with 0 makes the sprite pick repeatable from run to run.
                    var material = state.pickParticleMaterial(RandomSource.create(0));
                    // An empty render state, a null material or a sprite named like the missing
                    // texture each count as a missing model.
                    if (state.isEmpty() || material == null || material.sprite().contents().name().toString().contains("missingno")) {
                        throw new AssertionError("missing item model " + item);
                    }
                    rows.add("PASS native GUI item model " + item + " -> " + material.sprite().contents().name());
                }
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
            }
            // done is set before writing, so a failed write cannot run the checks again on the
            // next tick.
            done = true;
            try {
                Files.write(client.gameDirectory.toPath().resolve("nuclear-texture-checks.txt"), rows);
            } catch (Exception e) {
                // If the report cannot be written, the exception leaves the callback and
                // client.stop below is skipped.
                throw new RuntimeException(e);
            }
            client.stop();
        });
    }
}
