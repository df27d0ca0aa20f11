// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    /**
     * No join method fills this list, unlike the real one, which gains players as they log in.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public void remove(ServerPlayer player) { players.remove(player); }
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) { return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements()); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        return null;
    }
}
