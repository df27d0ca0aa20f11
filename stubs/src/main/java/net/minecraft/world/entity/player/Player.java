// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience, takeXpDelay;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    public abstract GameType gameMode();
    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
    /**
     * Tied to creative mode in this stub, while Minecraft checks the instabuild ability, so
     * changing that ability has no effect here.
     */
    public boolean hasInfiniteMaterials() { return isCreative(); }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public void onUpdateAbilities() { }
    public boolean isModelPartShown(PlayerModelPart part) { return true; }
    /**
     * Fixed at 4.5 in this stub, while Minecraft reads the player's block interaction range
     * attribute.
     */
    public double blockInteractionRange() { return 4.5D; }
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    /**
     * Empty in this stub, while Minecraft's Player deals melee damage and knockback.
     */
    public void attack(Entity target) { }
    protected boolean wantsToStopRiding() { return false; }
    /**
     * Always full strength in this stub, while Minecraft scales it by the time since the last
     * attack.
     */
    public float getAttackStrengthScale(float partialTick) { return 1.0F; }
    public void awardStat(Stat<?> stat) { }
    public void awardStat(Identifier stat) { }
    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public void sendOverlayMessage(Component message) { }
    public void sendSystemMessage(Component message) { }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelectedItem();
        if (slot == EquipmentSlot.OFFHAND) return inventory.getItem(40);
        return super.getItemBySlot(slot);
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.setItem(40, stack);
        else super.setItemSlot(slot, stack);
    }
}
