// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    /**
     * These constants are plain objects here, not registered under an id as the game's menu types
     * are.
     */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inv) -> ChestMenu.threeRows(id, inv, new SimpleContainer(27)), FeatureFlags.VANILLA_SET);
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>(AnvilMenu::new, FeatureFlags.VANILLA_SET);
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<>((id, inv) -> new FurnaceMenu(id, inv, new SimpleContainer(3), new SimpleContainerData(4)), FeatureFlags.VANILLA_SET);
    public static final MenuType<BlastFurnaceMenu> BLAST_FURNACE = new MenuType<>((id, inv) -> new BlastFurnaceMenu(id, inv, new SimpleContainer(3), new SimpleContainerData(4)), FeatureFlags.VANILLA_SET);
    public static final MenuType<StonecutterMenu> STONECUTTER = new MenuType<>(StonecutterMenu::new, FeatureFlags.VANILLA_SET);
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
