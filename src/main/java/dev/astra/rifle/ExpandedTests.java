/*
 * Runs a scripted, tick-by-tick test of the weapons on a live server. The caller invokes tick once
 * per server tick with a counter and a check callback that receives a pass flag and a label. Each
 * switch case runs at one scheduled tick. Early cases arrange the fake player, weapon, ammunition,
 * target cow and blocks; later cases assert on effects that needed server ticks to play out. The
 * static fields carry the bot, target, grenade, health snapshot and schedule offset from one call
 * to the next. Case 318 calls ModernTests.begin, and from step 319 every tick is handed to
 * ModernTests.tick.
 */
package dev.astra.rifle;

import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExpandedTests {
    private static ServerPlayer bot;
    private static Cow target;
    /**
     * Grenade thrown at step 120, inspected again at steps 165 and 181, and replaced by the
     * charged throw at step 228.
     */
    private static ExplosiveProjectile grenade;
    /**
     * Target health recorded just before the bayonet strike, so the strike's effect can be
     * measured.
     */
    private static float health;
    /**
     * -1 means the schedule is not aligned yet. It is set once, to the number of ticks waited for
     * the bot. For example, if the bot first appears at raw tick 34, the offset is 4, so raw 34
     * runs step 30 and raw 47 runs step 43.
     */
    private static int offset = -1;
    /**
     * Set only when ModernTests.tick reports true, and never cleared in this class.
     */
    public static boolean completed;

    /**
     * Runs the command with the server's own command source. The result is ignored, so a command
     * that fails shows up only through later checks.
     */
    private static void command(MinecraftServer s, String command) {
        s.getCommands().performCommand(s.getCommands().getDispatcher().parse(command, s.createCommandSourceStack()), command);
    }

    /**
     * Spawns a cow as a target, with z shifted by .5 to centre it on the bot's firing line at z
     * 4.5. With no gravity and no AI it stays put. Full knockback resistance keeps hits from
     * pushing it off the line. Max health is raised before setHealth because setHealth clamps to
     * max health, so a cow's default maximum would cap it far below 1000. Each hit then appears as
     * a drop from 1000 that later checks compare with thresholds such as 930.
     */
    private static Cow target(ServerLevel w, double x, double y, double z) {
        Cow c = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
        c.setPos(x, y, z + .5);
        c.setNoGravity(true);
        c.setNoAi(true);
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        c.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        c.setHealth(1000);
        w.addFreshEntity(c);
        return c;
    }

    /**
     * Puts the bot into a known state before each scenario: stops any continuous attack, leaves a
     * mounted gun, clears magazine and trigger state, empties the inventory and restores health.
     * It also places the bot at x 4 facing yaw -90, which looks toward +x, where every target is
     * spawned.
     */
    private static void equip(Item gun, Item ammo, int count) {
        command(bot.level().getServer(), "player ArmsBot stop");
        MountedGuns.release(bot);
        Magazines.clear(bot);
        ServerTriggers.clear(bot);
        bot.releaseUsingItem();
        Ballistics.clear();
        bot.getInventory().clearContent();
        bot.setPos(4, 201, 4.5);
        bot.setDeltaMovement(Vec3.ZERO);
        bot.setYRot(-90);
        bot.setXRot(0);
        bot.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        bot.setHealth(1000);
        bot.clearFire();
        bot.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(gun));
        WeaponSpec spec = Magazines.spec(bot.getMainHandItem());
        // Loads min(capacity, count) rounds only if the held weapon has a spec that accepts the
        // ammo; otherwise none are loaded. The remainder goes to slot 9. For example, the rocket
        // launcher given 16 bullets at step 110 loads 0, so slot 9 holds all 16, and that check
        // reads exactly this.
        int loaded = spec == null || !Magazines.accepts(spec, ammo) ? 0 : Math.min(spec.capacity, count);
        if (loaded > 0) bot.getMainHandItem().set(AstraRifle.MAGAZINE, new Magazine(loaded, BuiltInRegistries.ITEM.getKey(ammo)));
        bot.getInventory().setItem(9, new ItemStack(ammo, count - loaded));
        // The previous target is discarded here, so any step that calls equip has no target until
        // it spawns a new one.
        if (target != null) target.discard();
    }

    /**
     * Looks up this mod's crafting recipe by id; orElseThrow fails the tick if the recipe is
     * absent. The ingredients fill the 3x3 grid row by row, and the unused slots are empty. The
     * check passes only if the recipe matches the grid and yields the item with the same id in the
     * expected count. For example, rocket fills slots 0 to 4 and must produce 2.
     */
    private static void recipe(
            MinecraftServer s,
            BiConsumer<Boolean, String> check,
            String id,
            int count,
            Item... ingredients
    ) {
        CraftingRecipe r = (CraftingRecipe) ((RecipeHolder) s.getRecipeManager().byKey(
                        ResourceKey.create(Registries.RECIPE, AstraRifle.id(id)))
                .orElseThrow())
                .value();
        CraftingInput input = CraftingInput.of(3, 3, IntStream.range(0, 9).mapToObj(
                i -> i < ingredients.length ? new ItemStack(ingredients[i]) : ItemStack.EMPTY).toList());
        ItemStack result = r.assemble(input);
        check.accept(r.matches(input, s.overworld())
                        && BuiltInRegistries.ITEM.getKey(result.getItem()).equals(AstraRifle.id(id))
                        && result.getCount() == count,
                "native recipe " + id + " -> " + count);
    }

    public static void tick(MinecraftServer s, int t, BiConsumer<Boolean, String> check) {
        ServerLevel w = s.overworld();
        // Shift the schedule so that step 30 runs once the fake player actually exists
        if (t >= 30 && offset < 0) {
            // Until the bot is found, the whole tick is skipped, so no step at or after 30 runs
            // early.
            ServerPlayer spawned = s.getPlayerList().getPlayerByName("ArmsBot");
            if (spawned == null) return;
            offset = t - 30;
        }
        // Ticks before 30 are not shifted, so step 22 runs at raw tick 22 whatever the offset.
        if (t >= 30) t -= offset;
        // 319 is one past the last scheduled case, so once case 318 has run, ModernTests takes
        // over.
        if (t >= 319) {
            if (ModernTests.tick(s, t, check)) completed = true;
            return;
        }
        // Each case matches a single step value, and the step rises by one per tick, so each case
        // runs at most once.
        switch (t) {
            case 22 -> {
                recipe(s, check, "pistol", 1, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT,
                        Items.COPPER_INGOT, Items.LEVER);
                recipe(s, check, "machine_gun", 1, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT,
                        Items.IRON_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT, Items.REDSTONE, Items.LEVER);
                recipe(s, check, "rocket_launcher", 1, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT,
                        Items.IRON_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT, Items.REDSTONE,
                        Items.GLASS_PANE);
                recipe(s, check, "rocket", 2, Items.IRON_INGOT, Items.PAPER, Items.GUNPOWDER, Items.GUNPOWDER,
                        Items.GUNPOWDER);
                recipe(s, check, "grenade", 2, Items.IRON_INGOT, Items.FLINT, Items.GUNPOWDER, Items.GUNPOWDER);
                // The bot spawn may not complete within this tick, which is why step 30 waits on
                // the offset logic above.
                command(s, "carpet allowSpawningOfflinePlayers true");
                command(s, "player ArmsBot spawn at 4 201 4");
            }
            case 30 -> {
                bot = s.getPlayerList().getPlayerByName("ArmsBot");
                check.accept(bot != null && bot.getClass().getName().contains("EntityPlayerMPFake"),
                        "real Carpet fake player spawned");
                // Throwing stops the run here rather than letting every later step fail on a null
                // bot.
                if (bot == null) throw new IllegalStateException("Carpet bot missing");
                bot.setNoGravity(true);
                bot.setGameMode(GameType.SURVIVAL);
                equip(AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, 64);
                target = target(w, 14, 201.5, 4);
                // A machine gun held in the hand is expected to refuse to fire; it is then mounted
                // on a block standing on stone.
                check.accept(!GunActions.attack(bot), "machine gun cannot fire while held");
                w.setBlockAndUpdate(new BlockPos(4, 200, 4), Blocks.STONE.defaultBlockState());
                w.setBlockAndUpdate(new BlockPos(4, 201, 4), AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
                ((MachineGunBlockEntity) w.getBlockEntity(new BlockPos(4, 201, 4)))
                        .setWeapon(bot.getMainHandItem().copy());
                check.accept(MountedGuns.mount(bot, new BlockPos(4, 201, 4)),
                        "Carpet fake player mounts ground machine gun");
                command(s, "player ArmsBot attack continuous");
            }
            case 43 -> {
                command(s, "player ArmsBot stop");
                // 13 ticks of continuous attack at 20 ticks per second is 0.65 s. At 10 shots per
                // second that is 6 or 7 shots, leaving 57 or 58 of the 64 rounds.
                check.accept(Ballistics.ammoCount(bot) >= 57 && Ballistics.ammoCount(bot) <= 58,
                        "Carpet continuous attack fires machine gun at 10/s: ammo=" + Ballistics.ammoCount(bot));
                check.accept(target.getHealth() < 930f, "machine gun scores more than two hits in thirteen ticks (spread retained): health=" + target.getHealth());
                // The block is destroyed with drops, and the operator must be released as a
                // result.
                w.destroyBlock(new BlockPos(4, 201, 4), true);
                check.accept(MountedGuns.gun(bot) == null, "breaking gun releases operator");
                equip(AstraRifle.RIFLE, AstraRifle.BULLET, 16);
                target = target(w, 5.5, 201.5, 4);
                check.accept(GunActions.attack(bot) && Ballistics.ammoCount(bot) == 15,
                        "bare rifle near entity still shoots without aiming");
                // Advancing ballistics by hand lets the bullet's hit be checked within the same
                // tick.
                Ballistics.tick(w);
                check.accept(target.getHealth() < 905f, "bare rifle bullet actually damages nearby entity");
            }
            case 48 -> {
                equip(
                        AstraRifle.BAYONETS.get(Items.IRON_SWORD),
                        AstraRifle.BULLET,
                        16
                );
                // Target at x 6 is 2 blocks ahead of the bot at x 4, inside the three-metre
                // bayonet range the next step checks.
                target = target(w, 6, 201.5, 4);
            }
            case 66 -> {
                health = target.getHealth();
                check.accept(GunActions.nearbyTarget(bot) == target, "bayonet ray detects target within three metres");
                // The message reports the attack strength scale, so a failure shows whether
                // cooldown was the cause.
                bot.attack(target);
                check.accept(Ballistics.ammoCount(bot) == 16 && target.getHealth() < health,
                        "server Player.attack dispatches real bayonet without ammunition; health=" + target.getHealth()
                                + " ammo=" + Ballistics.ammoCount(bot)
                                + " attackCooldown=" + bot.getAttackStrengthScale(0f));
            }
            case 69 -> {
                target.discard();
                // At x 10 the target is 6 blocks away, beyond bayonet range, so the same weapon
                // must fire a bullet instead.
                target = target(w, 10, 201.5, 4);
                check.accept(GunActions.attack(bot) && Ballistics.ammoCount(bot) == 15,
                        "bayonet rifle fires at distant target");
                Ballistics.tick(w);
                check.accept(target.getHealth() < 910f, "distant bayonet shot hits with real ballistics");
            }
            case 75 -> {
                equip(AstraRifle.PISTOL, AstraRifle.PISTOL_BULLET, 16);
                // A stone block at y 202 sits at the bot's eye height, between the bot at x 4 and
                // the target at x 10, to block the shot.
                w.setBlockAndUpdate(new BlockPos(7, 202, 4), Blocks.STONE.defaultBlockState());
                target = target(w, 10, 201.5, 4);
                command(s, "player ArmsBot attack continuous");
            }
            case 85 -> {
                command(s, "player ArmsBot stop");
                // 10 ticks leave 13 or 14 of 16 rounds, meaning two or three shots under the
                // server cooldown.
                check.accept(Ballistics.ammoCount(bot) >= 13 && Ballistics.ammoCount(bot) <= 14,
                        "Carpet attack on block fires pistol with server cooldown");
                // The health check reads the cow spawned at step 75; the wall must still be stone
                // after continuous attacking.
                check.accept(target.getHealth() == 1000
                                && w.getBlockState(new BlockPos(7, 202, 4)).is(Blocks.STONE),
                        "pistol bullet blocked by wall and Carpet does not mine it; health="
                                + target.getHealth() + " wall=" + w.getBlockState(new BlockPos(7, 202, 4)));
                w.setBlockAndUpdate(new BlockPos(7, 202, 4), Blocks.AIR.defaultBlockState());
                // equip discards the target, so this burst fires into open air.
                equip(AstraRifle.RIFLE, AstraRifle.BULLET, 16);
                command(s, "player ArmsBot attack continuous");
            }
            case 96 -> {
                command(s, "player ArmsBot stop");
                check.accept(Ballistics.ammoCount(bot) >= 13 && Ballistics.ammoCount(bot) <= 14,
                        "Carpet attacks into air fire rifle without client packets");
                equip(AstraRifle.ROCKET_LAUNCHER, AstraRifle.ROCKET, 4);
                w.setBlockAndUpdate(new BlockPos(12, 202, 4), Blocks.STONE.defaultBlockState());
                // target() adds .5 to z, so the cow stands at z 5.5, beside the stone and off the
                // firing line; only the explosion can reach it.
                target = target(w, 12, 201, 5);
                check.accept(GunActions.attack(bot) && Ballistics.ammoCount(bot) == 3,
                        "rocket launcher consumes one rocket");
                // A second attack in the same tick must be refused and cost no rocket.
                check.accept(!GunActions.attack(bot) && Ballistics.ammoCount(bot) == 3,
                        "rocket launcher rejects duplicate trigger");
            }
            case 110 -> {
                // 14 ticks after launch, the rocket must have removed the stone and hurt the cow.
                check.accept(target.getHealth() < 1000
                                && !w.getBlockState(new BlockPos(12, 202, 4)).is(Blocks.STONE),
                        "actual rocket collides, explodes, damages entity and terrain");
                equip(AstraRifle.ROCKET_LAUNCHER, AstraRifle.BULLET, 16);
                check.accept(
                        !GunActions.attack(bot) && bot.getInventory().getItem(9).getCount() == 16,
                        "rocket launcher cannot consume ordinary bullets");
            }
            case 120 -> {
                equip(AstraRifle.GRENADE, AstraRifle.BULLET, 16);
                // Whatever equip loaded, the hand stack is set to four grenades so that counts can
                // be checked.
                bot.getMainHandItem().setCount(4);
                check.accept(GrenadeItem.throwGrenade(bot) && bot.getMainHandItem().getCount() == 3,
                        "fake player grenade throw consumes exactly one");
                check.accept(!GrenadeItem.throwGrenade(bot) && bot.getMainHandItem().getCount() == 3,
                        "grenade cooldown prevents duplicate throw");
                // getFirst throws if no grenade entity exists, which ends this step.
                grenade = w.getEntities(AstraRifle.GRENADE_ENTITY, e -> true).getFirst();
                check.accept(grenade.fuse() == 60 && grenade.getOwner() == bot,
                        "real grenade entity starts with 60-tick fuse and player owner");
            }
            case 165 -> {
                // 45 ticks after the throw, 60 - 45 = 15 fuse ticks must remain, meaning the fuse
                // drops by one per tick.
                check.accept(grenade.isAlive() && grenade.fuse() == 15,
                        "grenade does not detonate early");
                TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
                grenade.addAdditionalSaveData(saved);
                // The save data is read into a fresh entity that is never added to the level, so
                // only the saved fields are compared.
                ExplosiveProjectile loaded = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, w);
                loaded.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), saved.buildResult()));
                check.accept(loaded.fuse() == 15 && loaded.getOwner() == bot,
                        "native grenade custom NBT roundtrip preserves remaining fuse and owner");
            }
            case 181 ->
                    check.accept(grenade.isRemoved(), "grenade detonates after sixty real server ticks");
            case 190 -> {
                equip(AstraRifle.RIFLE, AstraRifle.BULLET, 16);
                // Emptying the hand after equip tests the firing path with no weapon at all.
                bot.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                check.accept(!Ballistics.tryFire(bot), "server rejects empty hand");
                recipe(s, check, "sniper_rifle", 1, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT,
                        Items.IRON_INGOT, Items.IRON_INGOT, Items.GLASS_PANE, Items.GLASS_PANE,
                        Items.DIAMOND, Items.REDSTONE);
                equip(AstraRifle.SNIPER_RIFLE, AstraRifle.SNIPER_BULLET, 16);
                target = target(w, 14, 201.5, 4);
                check.accept(GunActions.attack(bot), "sniper native fire");
                Ballistics.tick(w);
                // 1000 - 845 = 155, so a single sniper hit must deal more than 155 damage.
                check.accept(target.getHealth() < 845f, "sniper hits with 160 base damage");
            }
            case 205 -> {
                equip(AstraRifle.GRENADE, AstraRifle.BULLET, 1);
                bot.getMainHandItem().setCount(4);
                // Begins holding use with four grenades; the charge builds until step 228, 23
                // ticks later.
                bot.startUsingItem(InteractionHand.MAIN_HAND);
            }
            case 228 -> {
                check.accept(bot.getMainHandItem().getCount() == 4,
                        "right use charge never consumes grenade");
                check.accept(GrenadeItem.throwGrenade(bot), "charged grenade left action throws");
                grenade = w.getEntities(AstraRifle.GRENADE_ENTITY,
                        e -> e.getOwner() == bot && e.fuse() == 60).getFirst();
                check.accept(grenade.getDeltaMovement().length() > 1.9,
                        "full charge grenade real velocity");
                bot.releaseUsingItem();
            }
            case 249 -> {
                bot.startUsingItem(InteractionHand.MAIN_HAND);
                // Releasing at once gives no charge; the count stays at 3 from the step 228 throw.
                bot.releaseUsingItem();
                check.accept(bot.getMainHandItem().getCount() == 3,
                        "release right use never throws");
                check.accept(GrenadeItem.throwGrenade(bot), "uncharged left throws");
                ExplosiveProjectile weak = w.getEntities(AstraRifle.GRENADE_ENTITY,
                        e -> e.getOwner() == bot && e.fuse() == 60).getFirst();
                check.accept(weak.getDeltaMovement().length() < .5,
                        "uncharged grenade real velocity is weak");
                equip(AstraRifle.SNIPER_RIFLE, AstraRifle.SNIPER_BULLET, 8);
                // The tick rate is slowed so the sniper's cooldown spans fewer real ticks; a press
                // and release then fires at once, leaving 7 of 8.
                command(s, "tick rate 10");
                ServerTriggers.input(bot, true);
                ServerTriggers.input(bot, false);
                check.accept(Ballistics.ammoCount(bot) == 7,
                        "10TPS first 30gt sniper trigger fires");
            }
            case 250 -> {
                // One tick later the weapon is still cooling down, so this click must be held
                // rather than spending a round.
                ServerTriggers.input(bot, true);
                ServerTriggers.input(bot, false);
                check.accept(Ballistics.ammoCount(bot) == 7,
                        "10TPS cooldown buffers click without extra ammo");
            }
            case 281 -> {
                // 31 ticks later the held click has fired, taking the count from 7 to 6.
                check.accept(Ballistics.ammoCount(bot) == 6,
                        "10TPS buffered released trigger eventually fires");
                equip(AstraRifle.SNIPER_RIFLE, AstraRifle.SNIPER_BULLET, 8);
                // At 5 ticks per second, the clicks at steps 281 and 282 must both fire within the
                // next 31 ticks.
                command(s, "tick rate 5");
                ServerTriggers.input(bot, true);
                ServerTriggers.input(bot, false);
            }
            case 282 -> {
                ServerTriggers.input(bot, true);
                ServerTriggers.input(bot, false);
            }
            case 313 -> {
                // 8 - 2 = 6 confirms both clicks fired; the tick rate is then restored to 20 for
                // later steps.
                check.accept(Ballistics.ammoCount(bot) == 6,
                        "5TPS first and buffered sniper both fire");
                command(s, "tick rate 20");
                equip(AstraRifle.MACHINE_GUN, AstraRifle.MACHINE_GUN_BULLET, 16);
                w.setBlockAndUpdate(new BlockPos(4, 200, 4), Blocks.STONE.defaultBlockState());
                w.setBlockAndUpdate(new BlockPos(4,201,4), AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
                MachineGunBlockEntity mg = (MachineGunBlockEntity) w.getBlockEntity(new BlockPos(4,201,4));
                // The damage value 123 is a marker that lets the save round trip and the later
                // dropped item be matched to this gun.
                mg.weapon().setDamageValue(123);
                CompoundTag nbt = mg.saveWithoutMetadata(w.registryAccess());
                // The block entity loaded here is built without being placed, so only the saved
                // data is compared.
                MachineGunBlockEntity saved = new MachineGunBlockEntity(mg.getBlockPos(), mg.getBlockState());
                saved.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), nbt));
                check.accept(saved.weapon().getDamageValue()==123,
                        "mounted gun NBT preserves weapon durability");
                MountedGuns.mount(bot, mg.getBlockPos());
                // Moving the bot to x 12, 8 blocks from the gun, must leave it unmounted when
                // queried straight away.
                bot.setPos(12,201,4.5);
                check.accept(MountedGuns.gun(bot)==null,
                        "walking away releases mounted gun");
                bot.setPos(4,201,4.5);
                MountedGuns.mount(bot, mg.getBlockPos());
                // Only the stone support is removed, without drops, so the gun block must break on
                // its own when it loses support.
                w.destroyBlock(mg.getBlockPos().below(), false);
            }
            case 318 -> {
                check.accept(w.getBlockState(new BlockPos(4,201,4)).isAir()
                                && MountedGuns.gun(bot)==null,
                        "removing ground drops gun and releases operator");
                // The item search covers a box around the gun block and requires damage 123, so
                // only the dropped mounted gun qualifies.
                check.accept(w.getEntitiesOfClass(ItemEntity.class,
                                new AABB(2,199,2,7,204,7),
                                e -> e.getItem().is(AstraRifle.MACHINE_GUN)
                                        && e.getItem().getDamageValue()==123).size()>0,
                        "support loss drops original gun durability");
                // Prepares the next phase one step before tick hands control to ModernTests.
                ModernTests.begin(bot);
            }
            // Unlisted steps do nothing, leaving time for bullets, rockets, fuses and cooldowns to
            // run.
            default -> {
            }
         }
    }
}
