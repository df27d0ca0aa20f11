// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.item.v1;

import java.util.Collection;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;

public final class DefaultItemComponentEvents {
    public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class,
            listeners -> context -> { for (ModifyCallback l : listeners) l.modify(context); });

    private DefaultItemComponentEvents() {
    }

    @FunctionalInterface
    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    public interface ModifyContext {
        void modify(Collection<Item> items, ItemModifier modifier);
    }

    @FunctionalInterface
    public interface ItemModifier {
        void modify(DataComponentMap.Builder builder, HolderLookup.Provider registries, Item item);
    }
}
