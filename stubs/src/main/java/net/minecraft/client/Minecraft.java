// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * player, level, gameMode, hitResult, connection and the singleplayer server are never
     * assigned here, so they stay null, unlike Minecraft, which fills them when a world is joined.
     */
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final File gameDirectory = new File(".");
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final ModelManager modelManager = new ModelManager();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager() { };
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private boolean running = true;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * The task runs at once on the calling thread, whereas Minecraft queues tasks that come from
     * other threads for its main thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public boolean isWindowActive() {
        return window.isFocused();
    }

    /**
     * The raw option is passed straight to the window, whereas Minecraft first works out a scale
     * and treats 0 as automatic.
     */
    public void resizeGui() {
        window.setGuiScale(options.guiScale().get());
    }

    public void stop() {
        running = false;
    }
}
