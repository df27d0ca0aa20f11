// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ClientInformation clientInformation;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private Input lastClientInput = Input.EMPTY;
    private PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }
    @Override public GameType gameMode() { return gameMode.getGameModeForPlayer(); }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    /**
     * Never updated, so this stays empty, while the real player holds the last input sent by its
     * client.
     */
    public Input getLastClientInput() { return lastClientInput; }
    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = server.getPlayerList().getPlayerAdvancements(this);
        return advancements;
    }
    /**
     * Discards the message, where the real player sends it to its client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { }
}
