/*
 * Builds a fixed combat and mobility scenario in the overworld and reports each expectation to the
 * supplied check callback as a pass flag plus a description. start runs the immediate checks on
 * both the oil and the nuclear tank: damage rejection, protection of a mounted occupant, shell and
 * fuel loading, cannon firing, item and NBT round trips, and step climbing. It then leaves a tank
 * in lava for each variant, a high-health cow and a live shell for the world to simulate. tick
 * must then be called with rising tick counts: at 12 it checks the shell impact, and at 120 the
 * floating tanks, then releases the forced chunks and sets completed. The static fields carry
 * entity ids and the driver from start into tick, so start has to run first.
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

/** Deterministic authoritative combat validation fixture. */
public final class TankTests {
    /**
     * UUIDs of the tanks left sitting in lava, one per variant, read and then cleared at tick 120.
     */
    private static final List<UUID> floating = new ArrayList<>();
    /**
     * Server-side player reused by start for every mount, melee, loading and firing check.
     */
    private static Player driver;
    /**
     * Cow and live shell ids that tick 12 looks up again, since the entities may be gone by then.
     */
    private static UUID targetId;
    private static UUID shellId;
    /**
     * Reset at the start of start and set only after tick 120 has finished its cleanup, so callers
     * can poll it to know the run is over.
     */
    public static boolean completed;
    public static void start(MinecraftServer server, BiConsumer<Boolean,String> check) {
        completed = false;
        ServerLevel w = server.overworld();
        // The anonymous subclass pins the game mode to survival and reports the player as not
        // client authoritative.
        driver = new Player(w, new GameProfile(UUID.randomUUID(), "TankFixture")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
            @Override public boolean isClientAuthoritative() { return false; }
        };
        // Keep the fixture chunks forced while the test runs.
        for (int cx = 64; cx <= 67; cx++) {
            // Chunks 64..67 by 64..66 span blocks x 1024..1087 and z 1024..1071 (64*16 = 1024,
            // 67*16+15 = 1087), which covers every area touched below, up to x 1080 and z 1060.
            for (int cz = 64; cz <= 66; cz++) w.setChunkForced(cx, cz, true);
        }
        // Lays a stone floor at y 229 and clears the air above it up to y 241, so earlier runs
        // cannot leave blocks behind.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1024,229,1024), new BlockPos(1060,241,1045)))
            w.setBlockAndUpdate(p,p.getY()==229?Blocks.STONE.defaultBlockState():Blocks.AIR.defaultBlockState());
        // The same sequence runs on a fresh tank twice, the oil variant first and then the nuclear
        // one.
        for (boolean nuclear : List.of(false,true)) {
            var tank = new RoverEntity(nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY,w);
            tank.setPos(1028,230,1028);
            tank.setYRot(0);
            check.accept(tank.tank() && tank.nuclear()==nuclear && tank.getMaxHealth()==6000,"independent armored tank type health and power mode "+nuclear);
            check.accept(tank.fireImmune()&&!tank.hurtServer(w,w.damageSources().lava(),100)&&!tank.hurtServer(w,w.damageSources().onFire(),100),"tank rejects native lava/fire damage "+nuclear);
            var bullet = new DamageSource(w.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(AstraRifle.BULLET_DAMAGE));
            check.accept(!tank.hurtServer(w,bullet,200)&&tank.getHealth()==6000,"tank rejects heavy machine gun bullets "+nuclear);
            // Items.AIR gives an empty hand, so bare-fist melee is tested alongside the heavy
            // weapons.
            for (Item weapon : List.of(Items.AIR,Items.NETHERITE_SWORD,Items.NETHERITE_AXE,Items.MACE)) {
                driver.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(weapon));
                driver.attack(tank);
                check.accept(tank.getHealth()==6000 && !tank.isRemoved(),"tank armor rejects real player melee with "+weapon+" nuclear="+nuclear);
            }
            check.accept(!tank.hurtServer(w,w.damageSources().mace(driver),500)&&tank.getHealth()==6000,"tank rejects heavy mace smash "+nuclear);
            // Creative-mode attacks are rejected by the armor as well.
            var creative = new Player(w,new GameProfile(UUID.randomUUID(),"CreativeArmorFixture")) {
                @Override public GameType gameMode(){ return GameType.CREATIVE; }
            };
            check.accept(!tank.hurtServer(w,w.damageSources().playerAttack(creative),500)&&!tank.isRemoved(),"creative melee also leaves armored tank intact "+nuclear);
            Arrow arrow = EntityTypes.ARROW.create(w,EntitySpawnReason.COMMAND);
            var projectile = w.damageSources().arrow(arrow,driver);
            check.accept(!tank.hurtServer(w,projectile,200)&&tank.getHealth()==6000,"tank armor rejects arrow damage "+nuclear);

            // Mounted players share the tank's armor protection; dismounting
            // immediately makes them vulnerable again.
            driver.startRiding(tank); driver.setHealth(20); driver.damageCooldownTime=0;
            // damageCooldownTime is zeroed before each hurt check so that one hit's cooldown does
            // not carry into the next result.
            check.accept(!driver.hurtServer(w,projectile,100)&&driver.getHealth()==20,"mounted tank armor protects occupant from arrows "+nuclear);
            driver.stopRiding(); driver.damageCooldownTime=0;
            // A damage of 1 is enough here, because only the return value of hurtServer is
            // checked.
            check.accept(driver.hurtServer(w,projectile,1),"arrow protection ends immediately after dismount "+nuclear);
            // Restores full health so the mounted checks that follow can compare against exactly
            // 20.
            driver.setHealth(20); driver.damageCooldownTime=0; arrow.discard();
            driver.startRiding(tank); driver.setHealth(20);
            check.accept(!driver.hurtServer(w,bullet,200)&&driver.getHealth()==20,"tank armor protects mounted occupant from bullets "+nuclear);
            driver.damageCooldownTime=0;
            check.accept(!driver.hurtServer(w,w.damageSources().lava(),10)&&driver.getHealth()==20,"mounted tank occupant rejects lava damage without potion "+nuclear);
            driver.stopRiding();

            // Splash and direct cannon hits spare the occupant but not an exposed player.
            var splash = new TankShellEntity(Rovers.SHELL_ENTITY,w); splash.setOwner(driver);
            var explosion = w.damageSources().explosion(splash,driver);
            driver.startRiding(tank); driver.damageCooldownTime=0;
            check.accept(!driver.hurtServer(w,explosion,100)&&driver.getHealth()==20,"tank occupant rejects close cannon explosion "+nuclear);
            check.accept(!driver.hurtServer(w,w.damageSources().thrown(splash,driver),400),"tank occupant rejects direct cannon hit "+nuclear);
            // The same explosion the occupant ignored must still lower the tank below 6000, so
            // tank damage is tested apart from occupant protection.
            check.accept(tank.hurtServer(w,explosion,100)&&tank.getHealth()<6000,"cannon blast still damages tank armor "+nuclear);
            driver.stopRiding(); driver.damageCooldownTime=0;
            check.accept(driver.hurtServer(w,explosion,1),"cannon protection ends immediately after dismount "+nuclear);
            driver.setHealth(20); driver.damageCooldownTime=0; splash.discard();

            // Vehicle protection is not a general shield for the pilot.
            check.accept(driver.hurtServer(w,w.damageSources().lava(),1),"unmounted occupant receives normal lava damage "+nuclear);
            driver.setHealth(20); driver.damageCooldownTime=0;
            // Twenty shells are offered, so a twelve-round magazine should leave 8 in the hand: 20
            // - 12 = 8.
            driver.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(Rovers.SHELL,20));
            tank.interact(driver,InteractionHand.MAIN_HAND,Vec3.ZERO);
            check.accept(tank.rounds()==12&&driver.getMainHandItem().getCount()==8,"tank loads twelve shells and preserves overflow "+nuclear);
            // With the magazine full, a second load must return FAIL and leave the stack at 8.
            check.accept(tank.interact(driver,InteractionHand.MAIN_HAND,Vec3.ZERO)==InteractionResult.FAIL&&driver.getMainHandItem().getCount()==8,"full magazine does not waste shells "+nuclear);
            if(!nuclear){
                driver.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(Oil.GASOLINE));
                // Starting from 37 fuel ticks, a single gasoline item is expected to raise fuel to
                // 19200 and be used up.
                tank.setFuelTicks(37); tank.interact(driver,InteractionHand.MAIN_HAND,Vec3.ZERO);
                check.accept(tank.fuelTicks()==19200&&driver.getMainHandItem().isEmpty(),"one gasoline unit refills partially filled tank to maximum");
            }
            driver.setItemInHand(InteractionHand.MAIN_HAND,ItemStack.EMPTY);
            driver.setYRot(0); driver.setXRot(0); driver.startRiding(tank);
            // The driver faces yaw 0 and pitch 0 while mounted; the shot must drop rounds from 12
            // to 11 and set a 60-tick cooldown.
            check.accept(tank.fire(driver)&&tank.rounds()==11&&tank.cooldown()==60,"authoritative tank cannon consumes one shell and starts cooldown "+nuclear);
            check.accept(!tank.fire(driver)&&tank.rounds()==11,"rapid trigger cannot bypass cannon cooldown "+nuclear);
            // Packs the tank into an item and restores it onto a new entity, so ammo, cooldown and
            // fuel must survive that round trip.
            var packed = tank.asItem();
            var copy = new RoverEntity(nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY,w);
            copy.restoreItem(packed);
            check.accept(copy.rounds()==11&&copy.cooldown()==60&&copy.fuelTicks()==tank.fuelTicks(),"repacking tank preserves ammo cooldown and power "+nuclear);
            // A second round trip goes through the entity's save data instead of the item form.
            var nbt = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,w.registryAccess());
            tank.addAdditionalSaveData(nbt);
            copy.discard(); copy = new RoverEntity(nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY,w);
            copy.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING,w.registryAccess(),nbt.buildResult()));
            check.accept(copy.rounds()==11&&copy.cooldown()==60,"tank native NBT persists magazine and cooldown "+nuclear);
            driver.stopRiding();
            tank.discard(); copy.discard();
            // Each variant gets its own lava pool, centred on x 1030 or 1040, so the two floating
            // tanks never meet.
            int x=nuclear?1040:1030;
            // The lava fills x-3..x+3, y 230..233 and z 1034..1040, which is 7 by 4 by 7 blocks.
            // The tank below sits in its centre at z 1037.
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x-3,230,1034), new BlockPos(x+3,233,1040)))
                w.setBlockAndUpdate(p,Blocks.LAVA.defaultBlockState());
            var t = new RoverEntity(nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY,w);
            // Added to the world so that it ticks naturally; tick 120 expects it at y 233.3..234
            // with full health.
            t.setPos(x,230.2,1037); w.addFreshEntity(t); floating.add(t.getUUID());
        }
        // Four runs cover both variants, each against a wall 3 and 4 blocks high.
        for (boolean nuclear : List.of(false,true)) for (int height : List.of(3,4)) {
            // Clears the course on every run so the taller wall from a previous run does not
            // remain.
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1050,229,1048), new BlockPos(1080,240,1060)))
                w.setBlockAndUpdate(p,p.getY()==229?Blocks.STONE.defaultBlockState():Blocks.AIR.defaultBlockState());
            // The wall spans x 1060..1080 and y 230..229+height. A 3-high wall therefore tops out
            // at y 232, and a tank standing on it has y 233.
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1060,230,1048),new BlockPos(1080,229+height,1060)))
                w.setBlockAndUpdate(p,Blocks.STONE.defaultBlockState());
            // Drive into a wall of the given height: the tank must climb a 3-block
            // step but be stopped by a 4-block one.
            var rover=new RoverEntity(nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY,w);
            // Yaw -90 faces +x, toward the wall 5 blocks ahead. Fuel is filled to the 19200 seen
            // earlier so the run cannot stall from lack of fuel.
            rover.setPos(1055,230,1054); rover.setYRot(-90); rover.setOnGround(true); rover.setFuelTicks(19200);
            // Sixty direct travel calls with forward input stand in for sixty ticks of driving.
            driver.startRiding(rover); for(int i=0;i<60;i++) rover.travel(new Vec3(0,0,1));
            // Height 3 must end past x 1060 and above y 232.99, on top of the wall. Height 4 must
            // end before x 1059 and below y 231, still on the floor.
            check.accept(height==3?rover.getX()>1060&&rover.getY()>232.99:rover.getX()<1059&&rover.getY()<231,"wide tank native "+height+" block collision step nuclear="+nuclear+" pos="+rover.position());
            driver.stopRiding(); rover.discard();
        }
        // Removes any shell entities already in the level, so only the live shot below can reach
        // the target.
        for (var old : w.getEntities(Rovers.SHELL_ENTITY, e -> true)) old.discard();
        // A stationary, high-health target for the live cannon shot.
        var cow = (Cow)EntityTypes.COW.create(w,EntitySpawnReason.COMMAND);
        // With 1000 health, the tick-12 check of health at most 600 means the hit did at least 400
        // damage. No AI keeps the cow from walking off the target spot.
        cow.setPos(1052,230,1028); cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000); cow.setHealth(1000); cow.setNoAi(true);
        w.addFreshEntity(cow); targetId = cow.getUUID();
        // The shell starts 6 blocks short of the cow at x 1052 and moves 6 blocks per tick along
        // x, so it reaches the cow on its first tick of flight.
        var shot = new TankShellEntity(Rovers.SHELL_ENTITY,w); shot.setPos(1046,230.6,1028); shot.setDeltaMovement(6,0,0);
        w.addFreshEntity(shot); shellId=shot.getUUID();
    }
    public static void tick(MinecraftServer server,int tick,BiConsumer<Boolean,String> check){
        var w=server.overworld();
        if(tick==12){
            // The shell has flown naturally by now; verify its impact damage,
            // explosion and removal.
            var target=w.getEntity(targetId);
            // 1000 - 400 = 600, so health at most 600 confirms the minimum direct damage.
            check.accept(target instanceof LivingEntity live&&live.getHealth()<=600,"natural swept cannon projectile impacts target with at least 400 direct damage");
            // The block under the cow at y 229 must no longer be stone, which shows the impact
            // exploded.
            check.accept(!w.getBlockState(new BlockPos(1052,229,1028)).is(Blocks.STONE),"natural cannon impact explosion destroys target support block");
            check.accept(w.getEntity(shellId)==null,"impact shell removed exactly once after detonation");
            if(target!=null) target.discard();
        }
        if(tick==120){
            // Each floating tank must be a RoverEntity above y 233.3 and below y 234 with
            // untouched health. It is then discarded so it does not linger.
            for(var id:floating){Entity e=w.getEntity(id); check.accept(e instanceof RoverEntity r&&(r.getY()>233.3&&r.getY()<234&&r.getHealth()==6000),"unpowered tank survives 120 natural lava ticks and rises afloat"); if(e!=null) e.discard();}
            // Releases exactly the chunks forced in start.
            for(int cx=64;cx<=67;cx++)for(int cz=64;cz<=66;cz++)w.setChunkForced(cx,cz,false);
            floating.clear(); completed=true;
        }
    }
}
