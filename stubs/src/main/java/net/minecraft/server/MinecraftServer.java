// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Runs submitted tasks at once on the calling thread, never advances the tick count and saves
 * nothing, unlike the real server, which queues tasks from other threads and saves its levels and
 * players.
 */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {});
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final RecipeManager recipeManager = new RecipeManager();
    private int tickCount;
    private boolean running = true;

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public int getTickCount() { return tickCount; }
    public void halt(boolean waitForShutdown) { running = false; }
    public void execute(Runnable task) { task.run(); }
    public Path getFile(String name) { return Path.of(name); }
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) { return true; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld, Vec3.ZERO, null); }
}
