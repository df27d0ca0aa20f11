// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> tracking(ServerPlayer player) {
        return List.of();
    }
}
