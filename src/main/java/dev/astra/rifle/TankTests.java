/*
 * Runs server-side checks of the armored tank rovers and cannon shells, reporting each result to
 * the check callback as a pass flag and a description. start force-loads chunks and builds cleared
 * stone test areas. It then runs immediate checks for the oil and nuclear variants: damage
 * immunity, occupant protection, shell loading, refuelling, firing cooldown, item and NBT
 * persistence, and step-up collision. Finally it leaves lava floaters and a live shell aimed at a
 * cow in the world. tick must then be called with a rising tick counter: at 12 it checks the shell
 * impact, and at 120 it checks the floaters, releases the chunks and sets completed.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class TankTests {
    /**
     * Reset to false by start and set to true only at the end of the tick-120 branch.
     */
    public static boolean completed;

    /**
     * Floater ids are kept across ticks because the entities are looked up again only at tick 120.
     */
    private static final List<UUID> floating = new ArrayList<>();
    /**
     * A single fixture player is reused for every mount, damage and firing check, so its health
     * and damage cooldown are reset between checks.
     */
    private static Player driver;
    private static UUID targetId;
    private static UUID shellId;

    public static void start(MinecraftServer server, BiConsumer<Boolean, String> check) {
        completed = false;
        ServerLevel world = server.overworld();
        // The anonymous subclass pins the game mode to survival and reports the player as not
        // client authoritative.
        driver = new Player(world, new GameProfile(UUID.randomUUID(), "TankFixture")) {
            @Override
            public GameType gameMode() {
                return GameType.SURVIVAL;
            }

            @Override
            public boolean isClientAuthoritative() {
                return false;
            }
        };
        // Chunks 64 to 67 by 64 to 66 span blocks x 1024 to 1087 and z 1024 to 1071, which covers
        // every test area used below, up to x 1080 and z 1060.
        for (int cx = 64; cx <= 67; cx++) {
            for (int cz = 64; cz <= 66; cz++) {
                world.setChunkForced(cx, cz, true);
            }
        }
        // Lays a stone floor at y 229 with air up to y 241, so the tanks and pools start on clean
        // flat ground.
        for (BlockPos at : BlockPos.betweenClosed(1024, 229, 1024, 1060, 241, 1045)) {
            world.setBlockAndUpdate(at, at.getY() == 229 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }

        // Each pass runs the same checks, first for the oil tank and then for the nuclear tank.
        for (boolean nuclear : new boolean[]{false, true}) {
            RoverEntity tank = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, world);
            tank.setPos(1028, 230, 1028);
            tank.setYRot(0);
            // The tank is never added to the world; the checks call its methods directly.
            check.accept(tank.tank() && tank.nuclear() == nuclear && tank.getMaxHealth() == 6000.0f,
                    "independent armored tank type health and power mode " + nuclear);
            check.accept(tank.fireImmune() && !tank.hurtServer(world, world.damageSources().lava(), 100.0f)
                            && !tank.hurtServer(world, world.damageSources().onFire(), 100.0f),
                    "tank rejects native lava/fire damage " + nuclear);
            // getOrThrow stops start entirely if the bullet damage type is not registered.
            DamageSource bullet = new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                    .getOrThrow(AstraRifle.BULLET_DAMAGE));
            check.accept(!tank.hurtServer(world, bullet, 200.0f) && tank.getHealth() == 6000.0f,
                    "tank rejects heavy machine gun bullets " + nuclear);
            // Real melee through attack, including an empty hand (AIR), must leave health at 6000
            // and the tank present.
            for (Item weapon : List.of(Items.AIR, Items.NETHERITE_SWORD, Items.NETHERITE_AXE, Items.MACE)) {
                driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
                driver.attack(tank);
                check.accept(tank.getHealth() == 6000.0f && !tank.isRemoved(),
                        "tank armor rejects real player melee with " + weapon + " nuclear=" + nuclear);
            }
            check.accept(!tank.hurtServer(world, world.damageSources().mace(driver), 500.0f)
                            && tank.getHealth() == 6000.0f,
                    "tank rejects heavy mace smash " + nuclear);
            // A separate creative-mode player checks that creative attacks get no bypass either.
            Player creative = new Player(world, new GameProfile(UUID.randomUUID(), "CreativeArmorFixture")) {
                @Override
                public GameType gameMode() {
                    return GameType.CREATIVE;
                }
            };
            check.accept(!tank.hurtServer(world, world.damageSources().playerAttack(creative), 500.0f)
                            && !tank.isRemoved(),
                    "creative melee also leaves armored tank intact " + nuclear);
            // The arrow is never added to the world; it only serves as the direct source of the
            // damage and is discarded below.
            Arrow arrow = EntityTypes.ARROW.create(world, EntitySpawnReason.COMMAND);
            DamageSource arrowDamage = world.damageSources().arrow(arrow, driver);
            check.accept(!tank.hurtServer(world, arrowDamage, 200.0f) && tank.getHealth() == 6000.0f,
                    "tank armor rejects arrow damage " + nuclear);
            // Arrow protection applies while mounted and ends as soon as the occupant dismounts.
            driver.startRiding(tank);
            driver.setHealth(20.0f);
            // Clearing the damage cooldown before each hurt keeps invulnerability frames from an
            // earlier hit from making hurtServer return false, which would falsely pass the
            // rejection checks and falsely fail the positive ones.
            driver.damageCooldownTime = 0;
            check.accept(!driver.hurtServer(world, arrowDamage, 100.0f) && driver.getHealth() == 20.0f,
                    "mounted tank armor protects occupant from arrows " + nuclear);
            driver.stopRiding();
            driver.damageCooldownTime = 0;
            // A positive check with only 1 damage: after dismounting, the same arrow source must
            // hurt.
            check.accept(driver.hurtServer(world, arrowDamage, 1.0f),
                    "arrow protection ends immediately after dismount " + nuclear);
            driver.setHealth(20.0f);
            driver.damageCooldownTime = 0;
            arrow.discard();

            // Health is reset before remounting so the 20.0 comparison reflects only this check.
            driver.startRiding(tank);
            driver.setHealth(20.0f);
            check.accept(!driver.hurtServer(world, bullet, 200.0f) && driver.getHealth() == 20.0f,
                    "tank armor protects mounted occupant from bullets " + nuclear);
            driver.damageCooldownTime = 0;
            check.accept(!driver.hurtServer(world, world.damageSources().lava(), 10.0f) && driver.getHealth() == 20.0f,
                    "mounted tank occupant rejects lava damage without potion " + nuclear);
            driver.stopRiding();

            // Like the arrow, this shell is never added to the world and only supplies the
            // explosion and thrown damage sources.
            TankShellEntity blastShell = new TankShellEntity(Rovers.SHELL_ENTITY, world);
            blastShell.setOwner(driver);
            DamageSource blast = world.damageSources().explosion(blastShell, driver);
            driver.startRiding(tank);
            driver.damageCooldownTime = 0;
            check.accept(!driver.hurtServer(world, blast, 100.0f) && driver.getHealth() == 20.0f,
                    "tank occupant rejects close cannon explosion " + nuclear);
            check.accept(!driver.hurtServer(world, world.damageSources().thrown(blastShell, driver), 400.0f),
                    "tank occupant rejects direct cannon hit " + nuclear);
            // Unlike the other sources, explosions must still lower the tank's health below 6000.
            check.accept(tank.hurtServer(world, blast, 100.0f) && tank.getHealth() < 6000.0f,
                    "cannon blast still damages tank armor " + nuclear);
            driver.stopRiding();
            driver.damageCooldownTime = 0;
            check.accept(driver.hurtServer(world, blast, 1.0f),
                    "cannon protection ends immediately after dismount " + nuclear);
            driver.setHealth(20.0f);
            driver.damageCooldownTime = 0;
            blastShell.discard();
            check.accept(driver.hurtServer(world, world.damageSources().lava(), 1.0f),
                    "unmounted occupant receives normal lava damage " + nuclear);
            driver.setHealth(20.0f);
            driver.damageCooldownTime = 0;

            // Twenty shells against a twelve-shell magazine: 12 are loaded and 8 must stay in
            // hand.
            driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Rovers.SHELL, 20));
            tank.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO);
            check.accept(tank.rounds() == 12 && driver.getMainHandItem().getCount() == 8,
                    "tank loads twelve shells and preserves overflow " + nuclear);
            // Interacting with a full magazine must return FAIL and leave the stack at 8.
            check.accept(tank.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO) == InteractionResult.FAIL
                            && driver.getMainHandItem().getCount() == 8,
                    "full magazine does not waste shells " + nuclear);
            // Refuelling applies only to the oil tank; fuel is emptied first so one diesel unit
            // must give exactly 172800 ticks and be consumed.
            if (!nuclear) {
                driver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PetroleumProducts.DIESEL_UNIT));
                tank.setFuelTicks(0);
                tank.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO);
                check.accept(tank.fuelTicks() == 172800 && driver.getMainHandItem().isEmpty(),
                        "one diesel unit fills an exhausted tank");
            }
            driver.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            driver.setYRot(0);
            driver.setXRot(0);
            driver.startRiding(tank);
            // Firing needs the driver mounted; the first shot drops rounds from 12 to 11 and sets
            // cooldown to 60, and an immediate second shot must fail with rounds unchanged.
            check.accept(tank.fire(driver) && tank.rounds() == 11 && tank.cooldown() == 60,
                    "authoritative tank cannon consumes one shell and starts cooldown " + nuclear);
            check.accept(!tank.fire(driver) && tank.rounds() == 11,
                    "rapid trigger cannot bypass cannon cooldown " + nuclear);

            // The item round trip goes into a fresh entity, so rounds, cooldown and fuel can only
            // come from the packed stack.
            ItemStack packed = tank.asItem();
            RoverEntity copy = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, world);
            copy.restoreItem(packed);
            check.accept(copy.rounds() == 11 && copy.cooldown() == 60 && copy.fuelTicks() == tank.fuelTicks(),
                    "repacking tank preserves ammo cooldown and power " + nuclear);
            // A second fresh entity reads the saved NBT, so the persisted rounds and cooldown
            // cannot come from the earlier restoreItem.
            TagValueOutput nbt = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            tank.addAdditionalSaveData(nbt);
            copy.discard();
            copy = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, world);
            copy.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING,
                    world.registryAccess(), nbt.buildResult()));
            check.accept(copy.rounds() == 11 && copy.cooldown() == 60,
                    "tank native NBT persists magazine and cooldown " + nuclear);
            driver.stopRiding();
            tank.discard();
            copy.discard();

            // Builds a 7 × 4 × 7 lava pool at x 1030 for oil and x 1040 for nuclear, so the two
            // pools do not overlap; the floater at its centre is added to the world and checked at
            // tick 120.
            int x = nuclear ? 1040 : 1030;
            for (BlockPos at : BlockPos.betweenClosed(x - 3, 230, 1034, x + 3, 233, 1040)) {
                world.setBlockAndUpdate(at, Blocks.LAVA.defaultBlockState());
            }
            RoverEntity floater = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, world);
            floater.setPos(x, 230.2, 1037.0);
            world.addFreshEntity(floater);
            floating.add(floater.getUUID());
        }
        // The step test rebuilds its area for each run and raises a stone wall from x 1060 whose
        // top is at y 232 for height 3 and y 233 for height 4.
        for (boolean nuclear : new boolean[]{false, true}) {
            for (int height : new int[]{3, 4}) {
                for (BlockPos at : BlockPos.betweenClosed(1050, 229, 1048, 1080, 240, 1060)) {
                    world.setBlockAndUpdate(at, at.getY() == 229 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
                for (BlockPos at : BlockPos.betweenClosed(1060, 230, 1048, 1080, 229 + height, 1060)) {
                    world.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
                }
                RoverEntity tank = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, world);
                tank.setPos(1055, 230, 1054);
                // The check below expects x to pass 1060, so this yaw points the tank at the wall.
                tank.setYRot(-90.0f);
                tank.setOnGround(true);
                // Fuel is set explicitly so that travel has power for the 60 direct calls that
                // follow.
                tank.setFuelTicks(4 * 4800);
                driver.startRiding(tank);
                // travel is called directly 60 times with forward input, without world ticks.
                for (int i = 0; i < 60; i++) {
                    tank.travel(new Vec3(0, 0, 1));
                }
                // With a 3-high wall the tank must climb onto its top surface at y 233 past x
                // 1060; with a 4-high wall it must stay before x 1059 and below y 231.
                check.accept(height == 3 ? tank.getX() > 1060 && tank.getY() > 232.99
                        : tank.getX() < 1059 && tank.getY() < 231,
                        "wide tank native " + height + " block collision step nuclear=" + nuclear
                        + " pos=" + tank.position());
                driver.stopRiding();
                tank.discard();
            }
        }

        // Clears the shells fired by the fire checks so the only live shell is the one aimed at
        // the cow.
        for (TankShellEntity shell : world.getEntities(Rovers.SHELL_ENTITY, entity -> true)) {
            shell.discard();
        }
        Cow cow = EntityTypes.COW.create(world, EntitySpawnReason.COMMAND);
        cow.setPos(1052, 230, 1028);
        // With 1000 health the cow survives 400 direct damage plus the blast, so tick 12 can still
        // read its health (≤ 600); disabling AI keeps it on the target spot.
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        cow.setHealth(1000.0f);
        cow.setNoAi(true);
        world.addFreshEntity(cow);
        targetId = cow.getUUID();
        TankShellEntity shot = new TankShellEntity(Rovers.SHELL_ENTITY, world);
        // Starts 6 blocks west of the cow at hitbox height, moving 6 blocks per tick east, so
        // swept collision must register the hit within one tick instead of passing through.
        shot.setPos(1046, 230.6, 1028);
        shot.setDeltaMovement(6, 0, 0);
        world.addFreshEntity(shot);
        shellId = shot.getUUID();
    }

    public static void tick(MinecraftServer server, int tick, BiConsumer<Boolean, String> check) {
        ServerLevel world = server.overworld();
        // By tick 12 the shell should have hit, exploded and been removed.
        if (tick == 12) {
            Entity target = world.getEntity(targetId);
            check.accept(target instanceof LivingEntity actor && actor.getHealth() <= 600.0f,
                    "natural swept cannon projectile impacts target with at least 400 direct damage");
            // This check relies on the TNT_EXPLODES rule being on; otherwise the shell does not
            // explode.
            check.accept(!world.getBlockState(new BlockPos(1052, 229, 1028)).is(Blocks.STONE),
                    "natural cannon impact explosion destroys target support block");
            check.accept(world.getEntity(shellId) == null,
                    "impact shell removed exactly once after detonation");
            // The cow may already be dead or gone, so it is discarded only if still present.
            if (target != null) {
                target.discard();
            }
        }
        // After 120 ticks in lava, each unpowered floater must sit between y 233.3 and 234.0 at
        // full health.
        if (tick == 120) {
            for (UUID id : floating) {
                Entity e = world.getEntity(id);
                check.accept(e instanceof RoverEntity r && r.getY() > 233.3 && r.getY() < 234.0
                                && r.getHealth() == 6000.0f,
                        "unpowered tank survives 120 natural lava ticks and rises afloat");
                if (e != null) {
                    e.discard();
                }
            }
            // Releases the same chunk range forced in start.
            for (int cx = 64; cx <= 67; cx++) {
                for (int cz = 64; cz <= 66; cz++) {
                    world.setChunkForced(cx, cz, false);
                }
            }
            // Clearing the list lets a later start run begin with no floaters left over.
            floating.clear();
            completed = true;
        }
    }
}
