/*
 * Runs a client game test that checks vehicle item placement, tank cannon firing, shell sync,
 * rendering, save/load and impact damage, handing each outcome to the caller's check callback as a
 * boolean with a message. run switches between server lambdas that build world state and client
 * waits or client lambdas that observe what reached the client. A client sound listener feeds
 * sound identifiers into a queue that the placement checks read. Server ticking is frozen while
 * each cannon shell is examined and unfrozen afterwards and again in the finally block, which also
 * removes the listener. verifyBakedModel runs on the client to inspect the shell renderer's state
 * and submitted geometry.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;
import dev.astra.rifle.TankShellEntity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class CannonVisibilityClientChecks {
    private CannonVisibilityClientChecks() {
    }

    /**
     * Every server lambda takes the first entry of the player list, so the test relies on exactly
     * one connected player.
     */
    public static void run(ClientGameTestContext c, TestServerContext s, BiConsumer<Boolean, String> check) {
        s.runCommand("gamemode survival @p");
        s.runCommand("time set noon");
        s.runCommand("weather clear");
        s.runCommand("tp @p 0.5 220 0.5 0 0");
        // The listener adds to this queue from client sound callbacks while the test thread
        // streams over it, so a concurrent collection is used.
        ConcurrentLinkedQueue<String> sounds = new ConcurrentLinkedQueue<>();
        SoundEventListener listener = (sound, event, range) -> sounds.add(sound.getIdentifier().toString());
        c.runOnClient(client -> client.getSoundManager().addListener(listener));
        try {
            for (Item item : List.of(
                    AstraRifle.BICYCLE,
                    Rovers.OFFROAD,
                    Rovers.NUCLEAR_OFFROAD,
                    Rovers.OIL_TANK,
                    Rovers.NUCLEAR_TANK
            )) {
                // Cleared per item so the sound count below covers only this item's placement.
                sounds.clear();
                boolean placed = s.computeOnServer(server -> {
                    ServerLevel w = server.overworld();
                    ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                    // Dismounting and disabling gravity keep the player still at y 220, above the
                    // platform built below.
                    p.stopRiding();
                    p.setNoGravity(true);
                    p.setDeltaMovement(Vec3.ZERO);
                    // Vehicles left from the previous item are discarded so the target spot is
                    // free again.
                    for (Entity e : w.getAllEntities()) {
                        if (e instanceof BicycleEntity || e instanceof RoverEntity) {
                            e.discard();
                        }
                    }
                    // Rebuilds a 9x9 column: layer 218 becomes stone and layers 219 to 224 become
                    // air, which also clears the stone block-out from the previous iteration; for
                    // example (0,218,0) is stone and (0,219,0) is air.
                    for (BlockPos at : BlockPos.betweenClosed(-4, 218, -4, 4, 224, 4)) {
                        w.setBlockAndUpdate(
                                at,
                                at.getY() == 218 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState()
                        );
                    }
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 1));
                    // Simulates clicking the top face of the floor block (0,218,0), with the hit
                    // point on that face at y 219.
                    BlockHitResult hit = new BlockHitResult(
                            new Vec3(0.5, 219, 0.5),
                            Direction.UP,
                            new BlockPos(0, 218, 0),
                            false
                    );
                    item.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
                    // Success is judged by the one-item stack having been used up.
                    return p.getMainHandItem().isEmpty();
                });
                // Gives the sound event time to reach the client listener before the count is
                // taken.
                c.waitTicks(6);
                check.accept(placed, "server useOn successfully places and consumes " + item);
                // Sounds are compared by identifier string, so exactly one iron trapdoor open
                // sound must arrive.
                check.accept(sounds.stream().filter(id -> id.equals(SoundEvents.IRON_TRAPDOOR_OPEN.location().toString())).count() == 1L,
                        "successful placement broadcasts exactly one native sound " + item);
                sounds.clear();
                s.runOnServer(server -> {
                    ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                    // Fills a 5x5 area four blocks high (y 219 to 222) with stone, burying the
                    // same click target so placement must be refused.
                    for (BlockPos at : BlockPos.betweenClosed(-2, 219, -2, 2, 222, 2)) {
                        server.overworld().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
                    }
                    // A fresh one-item stack; the check below expects its count to still be 1
                    // after the refused use.
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                    BlockHitResult hit = new BlockHitResult(
                            new Vec3(0.5, 219, 0.5),
                            Direction.UP,
                            new BlockPos(0, 218, 0),
                            false
                    );
                    item.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
                });
                c.waitTicks(5);
                check.accept(sounds.stream().noneMatch(id -> id.equals(SoundEvents.IRON_TRAPDOOR_OPEN.location().toString())),
                        "solid-obstructed rejected placement is silent " + item);
                check.accept(s.computeOnServer(server -> server.getPlayerList().getPlayers().getFirst().getMainHandItem().getCount()) == 1,
                        "rejected placement preserves held item " + item);
            }
            // Repeats the cannon checks for the oil tank first, then the nuclear tank.
            for (boolean nuclear : new boolean[]{false, true}) {
                int id = s.computeOnServer(server -> {
                    ServerLevel w = server.overworld();
                    ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                    p.stopRiding();
                    for (Entity e : w.getAllEntities()) {
                        if (e instanceof RoverEntity || e instanceof TankShellEntity) {
                            e.discard();
                        }
                    }
                    // The tank hovers at y 240 without gravity and starts with two rounds so one
                    // shot leaves exactly one.
                    RoverEntity tank = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, w);
                    tank.setPos(.5, 240, .5);
                    tank.setNoGravity(true);
                    tank.setRounds(2);
                    w.addFreshEntity(tank);
                    p.startRiding(tank);
                    // Yaw -90 faces the positive X direction, with level pitch.
                    p.setYRot(-90);
                    p.setXRot(0);
                    // Freezing server ticks keeps the new shell from moving or expiring while the
                    // client inspects it; the shell is advanced by hand further down.
                    server.tickRateManager().setFrozen(true);
                    // The first shot must succeed, drop rounds from 2 to 1 and set the cooldown to
                    // 60.
                    check.accept(tank.fire(p)
                                    && tank.rounds() == 1
                                    && tank.cooldown() == 60,
                            "cannon creates exactly one shell and retains ammo/cooldown rules nuclear=" + nuclear);
                    // An immediate second shot must fail because the cooldown is running, leaving
                    // rounds at 1.
                    check.accept(!tank.fire(p) && tank.rounds() == 1,
                            "repeat trigger rejected during cooldown nuclear=" + nuclear);
                    List<? extends TankShellEntity> shells = w.getEntities(Rovers.SHELL_ENTITY, e -> true);
                    check.accept(shells.size() == 1, "one real shell entity per cannon shot nuclear=" + nuclear);
                    // The entity id is passed back so client-side code can look up the synced
                    // copy.
                    return shells.getFirst().getId();
                });
                c.waitFor(client -> client.level.getEntity(id) instanceof TankShellEntity);
                check.accept(c.computeOnClient(client -> {
                            TankShellEntity shell = (TankShellEntity) client.level.getEntity(id);
                            // Speed above 5.99 confirms about six blocks per tick; the shell must
                            // render at squared distance 4096 (64 blocks) but not at 1024 squared
                            // (1024 blocks).
                            return shell.getDeltaMovement().length() > 5.99
                                    && shell.shouldRenderAtSqrDistance(4096)
                                    && !shell.shouldRenderAtSqrDistance(1024 * 1024);
                        }),
                        "client receives shell with full six-block/tick movement and extended finite draw range nuclear=" + nuclear);
                c.runOnClient(client -> verifyBakedModel(client, id, check));
                // Moves the player off the tank to a viewpoint beside the shell for the
                // screenshot.
                s.runCommand("tp @p 3.15 240.2 4.5 180 0");
                s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().stopRiding());
                c.waitTicks(6);
                c.runOnClient(client -> {
                    // The dismount and position are also set on the client so the camera is placed
                    // without waiting for the server changes to sync.
                    client.player.stopRiding();
                    client.player.setPos(3.15, 240.2, 4.5);
                    Entity shell = client.level.getEntity(id);
                    Vec3 d = shell.position().subtract(client.player.getEyePosition());
                    // Yaw is atan2(-dx, dz) and pitch is the negated elevation angle; for a shell
                    // straight along +X (dx 1, dz 0) the yaw is atan2(-1, 0) = -90 degrees.
                    client.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                    client.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
                });
                c.waitTicks(4);
                c.takeScreenshot("cannon-visible-shell-" + (nuclear ? "nuclear" : "oil"));
                s.runOnServer(server -> {
                    var shell = (TankShellEntity) server.overworld().getEntity(id);
                    // Ticked by hand because server ticking is frozen; three ticks make the saved
                    // shell partly flown.
                    for (int tick = 0; tick < 3; tick++) {
                        shell.tick();
                    }
                    var output = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                            net.minecraft.util.ProblemReporter.DISCARDING,
                            server.registryAccess()
                    );
                    // The shell is saved without its type id and loaded into a fresh shell to test
                    // its own fields.
                    shell.saveWithoutId(output);
                    var copy = new TankShellEntity(Rovers.SHELL_ENTITY, server.overworld());
                    copy.load(net.minecraft.world.level.storage.TagValueInput.create(
                            net.minecraft.util.ProblemReporter.DISCARDING,
                            server.registryAccess(),
                            output.buildResult()
                    ));
                    // Position and velocity must match within 1e-6, and the owner must be the same
                    // object.
                    check.accept(copy.position().distanceTo(shell.position()) < 1.0e-6
                                    && copy.getDeltaMovement().distanceTo(shell.getDeltaMovement()) < 1.0e-6
                                    && copy.getOwner() == shell.getOwner(),
                            "full native save/load preserves shell position velocity and owner nuclear=" + nuclear);
                    // The copy is parked motionless in open air at y 260 so only its lifetime can
                    // remove it.
                    copy.setPos(0, 260, 0);
                    copy.setNoGravity(true);
                    copy.setDeltaMovement(Vec3.ZERO);
                    // Three ticks on the original plus 116 here make 119, one short of the
                    // 120-tick total, so the copy must still exist; the single tick after makes
                    // 120 and must remove it.
                    for (int t = 0; t < 116; t++) {
                        copy.tick();
                    }
                    check.accept(!copy.isRemoved(),
                            "partially flown saved shell retains remaining life before original 120-tick total nuclear=" + nuclear);
                    copy.tick();
                    check.accept(copy.isRemoved(),
                            "partially flown saved shell expires at original 120-tick total nuclear=" + nuclear);
                    // The original is discarded and ticking resumed before the next cannon pass.
                    shell.discard();
                    server.tickRateManager().setFrozen(false);
                });
                c.waitTicks(4);
            }
            // Lifts the player to y 260, clear of the shell's path at y 250.
            s.runCommand("tp @p 0.5 260 0.5 0 0");
            int[] collision = s.computeOnServer(server -> {
                ServerLevel w = server.overworld();
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // A cow with gravity and AI disabled stays at x 18, in line with the shell fired
                // along +X.
                var target = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
                target.setPos(18, 250, 0);
                target.setNoGravity(true);
                target.setNoAi(true);
                // 1000 health keeps the cow alive so damage can be measured: remaining health of
                // 600 or less means at least 400 damage.
                target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
                target.setHealth(1000);
                w.addFreshEntity(target);
                var shell = new TankShellEntity(Rovers.SHELL_ENTITY, w);
                shell.setOwner(p);
                shell.setPos(0, 250.5, 0);
                // At six blocks per tick the shell covers the 18-block gap in three ticks.
                shell.setDeltaMovement(6, 0, 0);
                w.addFreshEntity(shell);
                return new int[]{target.getId(), shell.getId()};
            });
            c.waitTicks(10);
            float health = s.computeOnServer(server -> ((net.minecraft.world.entity.LivingEntity) server.overworld()
                    .getEntity(collision[0])).getHealth());
            // Health above 0 keeps the cow alive for the repeat check; 600 or less means the hit
            // dealt at least 400.
            check.accept(health > 0 && health <= 600,
                    "native six-block/tick swept impact deals at least original 400 damage");
            check.accept(s.computeOnServer(server -> server.overworld().getEntity(collision[1]) == null),
                    "impact removes authoritative shell");
            // After ten more ticks the health must equal the earlier value exactly, so any second
            // hit fails the check.
            c.waitTicks(10);
            check.accept(s.computeOnServer(server -> ((net.minecraft.world.entity.LivingEntity) server.overworld()
                            .getEntity(collision[0])).getHealth()) == health,
                    "removed shell causes no later repeated impact damage");
        } finally {
            // Runs whether or not a step above throws, so the listener and the tick freeze never
            // outlast the test.
            c.runOnClient(client -> client.getSoundManager().removeListener(listener));
            s.runOnServer(server -> server.tickRateManager().setFrozen(false));
        }
    }

    /**
     * Builds the shell's render state at partial tick 0, checks that its item model is nonempty
     * and that its particle sprite is not the missing texture, then renders into a recording proxy
     * and expects at least one submitItem call.
     */
    private static void verifyBakedModel(Minecraft mc, int id, BiConsumer<Boolean, String> check) {
        var entity = (TankShellEntity) mc.level.getEntity(id);
        var renderer = (TankShellRenderer) mc.getEntityRenderDispatcher().getRenderer(entity);
        var state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 0);
        check.accept(!state.item.isEmpty(), "actual shell item model resolves nonempty");
        // A fixed seed makes the particle material pick repeatable.
        var material = state.item.pickParticleMaterial(net.minecraft.util.RandomSource.create(0L));
        check.accept(material != null && !material.sprite().contents().name().toString().contains("missingno"),
                "actual shell atlas material resolves without missing texture");
        ArrayList<String> calls = new ArrayList<>();
        // Records submitItem calls; order() hands back the proxy so chained submissions are seen too.
        SubmitNodeCollector collector = (SubmitNodeCollector) Proxy.newProxyInstance(
                CannonVisibilityClientChecks.class.getClassLoader(),
                new Class<?>[]{SubmitNodeCollector.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("order")) {
                        return proxy;
                    }
                    if (method.getName().equals("submitItem")) {
                        calls.add(method.getName());
                    }
                    return null;
                }
        );
        renderer.submit(state, new com.mojang.blaze3d.vertex.PoseStack(), collector, new CameraRenderState());
        check.accept(!calls.isEmpty(), "vanilla renderer submits enlarged solid cannon shell geometry");
    }
}
