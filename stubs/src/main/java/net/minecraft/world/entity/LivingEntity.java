// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health;
    private float speed;
    private boolean jumping;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemTicks;
    public float xxa, yya, zza;
    public float yBodyRot, yHeadRot, yHeadRotO;
    public int damageCooldownTime;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributeSupplier = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT);
    }

    /**
     * Any attribute gets an instance, built from the supplier or the attribute's default; in
     * Minecraft an attribute missing from the supplier gives no instance, and reading its value
     * throws.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, attributeSupplier::createInstance); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    /**
     * Subtracts the raw amount from health; unlike Minecraft, there is no invulnerability time,
     * armor or effect reduction, knockback or hurt sound.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * Empty here; in Minecraft it marks the entity dead and drops its loot.
     */
    public void die(DamageSource source) { }
    public boolean killedEntity(ServerLevel level, LivingEntity victim, DamageSource source) { return true; }
    public boolean canAttack(LivingEntity target) { return true; }
    protected boolean shouldDropLoot(ServerLevel level) { return true; }
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill) { }
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill, ResourceKey<LootTable> lootTable) { }
    protected void playHurtSound(DamageSource source) { }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return 1.0F; }
    public boolean canBreatheUnderwater() { return false; }
    public boolean dismountsUnderwater() { return true; }
    public boolean isBaby() { return false; }
    public float getAgeScale() { return isBaby() ? 0.5F : 1.0F; }
    /**
     * Minecraft reads this from the scale attribute and applies the age scale in
     * getDefaultDimensions; here it is the age scale alone.
     */
    public float getScale() { return getAgeScale(); }
    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }
    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public void startUsingItem(InteractionHand hand) { useItem = getItemInHand(hand); useItemTicks = 0; }
    public ItemStack getUseItem() { return useItem; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public int getTicksUsingItem() { return isUsingItem() ? useItemTicks : 0; }
    public void releaseUsingItem() { stopUsingItem(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemTicks = 0; }
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) { }

    /**
     * Appends even when the same effect is already active, where Minecraft merges or replaces it;
     * effects never tick down here.
     */
    public boolean addEffect(MobEffectInstance effect) { effects.add(effect); return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { for (MobEffectInstance e : effects) if (e.getEffect().equals(effect)) return true; return false; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects; }
    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float xxa) { this.xxa = xxa; }
    public void setYya(float yya) { this.yya = yya; }
    public void setZza(float zza) { this.zza = zza; }
    public boolean isJumping() { return jumping; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    /**
     * Only compares levels, where Minecraft traces a ray for blocks between the eyes.
     */
    public boolean hasLineOfSight(Entity entity) { return entity.level() == level(); }

    /**
     * Empty here, like aiStep, so nothing moves; in Minecraft they apply movement and gravity.
     */
    public void travel(Vec3 input) { }
    protected void travelInWater(Vec3 input, double gravity, boolean falling, double previousY) { }
    public void aiStep() { }
    protected void tickRidden(Player player, Vec3 input) { }
    protected Vec3 getRiddenInput(Player player, Vec3 input) { return input; }
    protected float getRiddenSpeed(Player player) { return getSpeed(); }
    @Override public void baseTick() { super.baseTick(); yHeadRotO = yHeadRot; if (damageCooldownTime > 0) damageCooldownTime--; }
    @Override public void tick() { super.tick(); if (isUsingItem()) useItemTicks++; aiStep(); }

    @Override public void saveWithoutId(ValueOutput output) { output.putFloat("Health", health); super.saveWithoutId(output); }
    @Override public void load(ValueInput input) { super.load(input); health = input.getFloatOr("Health", health); }
}
