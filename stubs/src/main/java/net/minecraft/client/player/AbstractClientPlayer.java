// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Fixed for every player; Minecraft resolves each player's skin.
     */
    private final PlayerSkin skin = new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")));

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    @Override
    public GameType gameMode() {
        return GameType.SURVIVAL;
    }
}
