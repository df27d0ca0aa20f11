/*
 * Runs the gun enchantment checks once in a client session and then shuts the game down. When the
 * title screen appears, it creates a fresh creative world with a fixed seed. Forty ticks after a
 * player and level exist, it runs GunEnchantmentChecks.run on the integrated server thread. When
 * that finishes, it writes the report to gun-enchantment-checks.txt in the game directory and
 * stops the client.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.GunEnchantmentChecks;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class GunEnchantmentClientChecks implements ClientModInitializer {
    boolean opened;
    boolean done;
    int ticks;
    CompletableFuture<Void> work;
    /**
     * A tick-driven state machine in which opened, ticks, work and done mark each stage. ticks
     * grows only once a player and level exist, because of the short-circuit. join rethrows a
     * server-side failure, so that failure reaches the catch and is recorded by finish. The time
     * in the world name makes each run create a new world.
     */
    @Override public void onInitializeClient(){GunEnchantmentChecks.listen();ClientTickEvents.END_CLIENT_TICK.register(c->{if(done)return;try{if(!opened&&c.gui.screen() instanceof TitleScreen){opened=true;String name="GunEnchantment_"+System.currentTimeMillis();LevelSettings s=new LevelSettings(name,GameType.CREATIVE,new LevelSettings.DifficultySettings(Difficulty.NORMAL,false,false),true,WorldDataConfiguration.DEFAULT);c.createWorldOpenFlows().createFreshLevel(name,s,new WorldOptions(20261017L,false,false),WorldPresets::createTestWorldDimensions,c.gui.screen());return;}if(c.player==null||c.level==null||++ticks<40)return;if(work==null){work=new CompletableFuture<>();IntegratedServer server=c.getSingleplayerServer();server.execute(()->{try{GunEnchantmentChecks.run(server,server.getPlayerList().getPlayer(c.player.getUUID()));work.complete(null);}catch(Throwable t){work.completeExceptionally(t);}});return;}if(!work.isDone())return;work.join();finish(c,null);}catch(Throwable t){finish(c,t);}});}
    /**
     * Sets done first so later ticks do nothing. A failure adds a FAIL line to the shared report
     * before the whole report is written.
     */
    private void finish(Minecraft c,Throwable t){done=true;if(t!=null){GunEnchantmentChecks.REPORT.add("RESULT: FAIL "+t);t.printStackTrace();}try{Files.write(c.gameDirectory.toPath().resolve("gun-enchantment-checks.txt"),GunEnchantmentChecks.REPORT);} catch(Exception e){throw new RuntimeException(e);}c.stop();}
}
