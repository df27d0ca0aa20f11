// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface CauldronInteraction {
    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    // In the game the mod's CauldronDispatcherInvoker mixin adds this interface; the loader
    // stand-in applies no mixins, so the stand-in implements it.
    class Dispatcher implements dev.astra.rifle.mixin.CauldronDispatcherInvoker {
        private final Map<Item, CauldronInteraction> interactions = new HashMap<>();

        public void put(Item item, CauldronInteraction interaction) { interactions.put(item, interaction); }
        public CauldronInteraction get(Item item) { return interactions.get(item); }
        @Override public void yueyue$put(Item item, CauldronInteraction interaction) { put(item, interaction); }
    }
}
