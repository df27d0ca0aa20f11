// Stand-in for Carpet (not available here): only what this mod's @Pseudo mixin names.
package carpet.helpers;

import net.minecraft.server.level.ServerPlayer;

public class EntityPlayerActionPack {
    public enum ActionType {
        USE {
            @Override
            boolean execute(ServerPlayer player, Action action) {
                return false;
            }
        },
        ATTACK {
            @Override
            boolean execute(ServerPlayer player, Action action) {
                return false;
            }
        };

        abstract boolean execute(ServerPlayer player, Action action);
    }

    public static class Action {
    }
}
