/*
 * A client game test that drives a real player through both armored rover variants and reports
 * each outcome to the check callback as a pass flag and a message. In each pass, server state is
 * set or read through runOnServer and computeOnServer, while the client side uses simulated mouse
 * and key input with tick waits. Each pass resets the player and a stone lane and places the tank
 * by clicking. It then fuels and loads it, mounts it and tests speed, strafing, turret aim, cannon
 * fire, reload, parked fuel use and dismounting. Finally it respawns the tank in a lava pool to
 * test floating and driving.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.Oil;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class TankClientChecks {
    // Turns the player's view so the crosshair points at the target.
    private static void aim(ClientGameTestContext c, Vec3 target) {
        c.runOnClient(mc -> {
            Vec3 d = target.subtract(mc.player.getEyePosition());
            // Yaw uses the game's convention, where 0 faces +Z and 90 faces -X, so a target due
            // west gives atan2(1, 0) = 90. Pitch is negated because positive pitch looks down.
            mc.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
            mc.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
        });
        // Lets the new view take effect before the caller clicks.
        c.waitTicks(4);
    }

    /**
     * The first entry of the server's player list is taken as the test player in every server-side
     * step.
     */
    public static void run(ClientGameTestContext c, TestServerContext s, BiConsumer<Boolean, String> check) {
        s.runCommand("gamemode survival @p");
        // The gasoline tank runs first, then the nuclear one; only the gasoline pass includes
        // refuelling.
        for (boolean nuclear : new boolean[]{false, true}) {
            String name = nuclear ? "nuclear-tank" : "oil-tank";
            EntityType<RoverEntity> type = nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY;
            s.runOnServer(server -> {
                ServerLevel w = server.overworld();
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                p.stopRiding();
                p.removeAllEffects();
                p.getInventory().clearContent();
                p.setHealth(20);
                p.setNoGravity(false);
                p.setDeltaMovement(Vec3.ZERO);
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(nuclear ? Rovers.NUCLEAR_TANK : Rovers.OIL_TANK));
                // Tanks of both types are removed, so every later getFirst lookup finds the tank
                // placed in this pass.
                for (RoverEntity r : w.getEntities(Rovers.OIL_TANK_ENTITY, e -> true))
                    r.discard();
                for (RoverEntity r : w.getEntities(Rovers.NUCLEAR_TANK_ENTITY, e -> true))
                    r.discard();
                // Lays a stone floor at y 204 with air up to 208, spanning x 344 to 360 and z 123
                // to 1000, as a clear lane toward +Z.
                for (BlockPos at : BlockPos.betweenClosed(344, 204, 123, 360, 208, 1000))
                    w.setBlockAndUpdate(at, at.getY() == 204 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
            });
            // The player faces +Z and looks 40 degrees down, so the click below lands on the floor
            // ahead.
            s.runCommand("tp @p 350.5 205 128.5 0 40");
            c.runOnClient(mc -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                mc.player.setYRot(0);
                mc.player.setXRot(40);
            });
            c.waitTicks(10);
            // Button 1, the right mouse button, is held for two ticks to place the tank.
            c.getInput().holdMouseFor(1, 2);
            c.waitTicks(8);
            // Exactly one tank of this type must exist after placement.
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).size()) == 1, "real mouse places armored " + name);
            Vec3 position = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().position());
            if (!nuclear) {
                s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.GASOLINE)));
                c.waitTicks(6);
                // Aiming 0.9 above the tank's origin puts the crosshair on its hull.
                aim(c, position.add(0, .9, 0));
                c.getInput().holdMouseFor(1, 2);
                c.waitTicks(6);
                check.accept(s.computeOnServer(server -> {
                    ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                    // One gasoline item must be used up and leave the tank at 19200 fuel ticks.
                    return p.getMainHandItem().isEmpty() && server.overworld().getEntities(type, e -> true).getFirst().fuelTicks() == 19200;
                }), "one real gasoline unit fills tank");
            }
            s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Rovers.SHELL, 20)));
            c.waitTicks(6);
            aim(c, position.add(0, .9, 0));
            c.getInput().holdMouseFor(1, 2);
            c.waitTicks(6);
            check.accept(s.computeOnServer(server -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // From a stack of 20 shells, the tank must take 12 and leave 8 in hand.
                return server.overworld().getEntities(type, e -> true).getFirst().rounds() == 12 && p.getMainHandItem().getCount() == 8;
            }), "real mouse loads twelve shells with eight left over " + name);
            s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY));
            c.waitTicks(6);
            c.getInput().holdMouseFor(1, 2);
            // An empty-hand click mounts; waitFor holds until the client rides a rover whose tank
            // flag is set.
            c.waitFor(mc -> mc.player.getVehicle() instanceof RoverEntity r && r.tank());
            c.runOnClient(mc -> {
                // A level view facing +Z makes the forward key drive straight down the lane.
                mc.player.setYRot(0);
                mc.player.setXRot(0);
            });
            c.getInput().holdKey(o -> o.keyUp);
            c.waitTicks(20);
            // Horizontal distance per tick times 20 gives blocks per second; after one second of
            // throttle it must lie between 3 and 7.
            double early = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
            check.accept(early > 3 && early < 7, "tank accelerates gradually in first second speed=" + early);
            c.waitTicks(120);
            double speed = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
            // After six more seconds, cruise must be above 21 and at most 22.01 for gasoline, or
            // above 31 and at most 32.01 for nuclear.
            check.accept(speed > (nuclear ? 31 : 21) && speed <= (nuclear ? 32.01 : 22.01), "real " + name + " normal speed=" + speed);
            c.runOnClient(mc -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK));
            c.waitTicks(4);
            c.takeScreenshot(name + "-tracked-driving");
            c.getInput().holdKey(o -> o.keySprint);
            c.waitTicks(90);
            speed = c.computeOnClient(mc -> mc.player.getVehicle().getDeltaMovement().horizontalDistance() * 20);
            // Sprinting 90 more ticks must bring speed to 35–36.01 for gasoline or 46–48.01 for
            // nuclear.
            check.accept(speed > (nuclear ? 46 : 35) && speed <= (nuclear ? 48.01 : 36.01), "real " + name + " sprint speed=" + speed);
            c.getInput().releaseKey(o -> o.keySprint);
            c.getInput().releaseKey(o -> o.keyUp);
            // Coasts with all keys released before the strafe test.
            c.waitTicks(45);
            c.getInput().holdKey(o -> o.keyRight);
            c.waitTicks(12);
            c.getInput().releaseKey(o -> o.keyRight);
            // Holding right for 12 ticks must leave hull yaw within 2 degrees of 0.
            check.accept(c.computeOnClient(mc -> Math.abs(mc.player.getVehicle().getYRot())) < 2, "tank A/D lateral control matches rover without rotating hull " + name);
            c.runOnClient(mc -> {
                // Facing 90, toward -X, should swing hull and turret; the front camera only frames
                // the screenshot.
                mc.player.setYRot(90);
                mc.player.setXRot(0);
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            });
            c.waitTicks(6);
            c.takeScreenshot(name + "-independent-turret");
            check.accept(s.computeOnServer(server -> {
                RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
                return Math.abs(r.turretYaw() - 90) < 2 && Math.abs(r.getYRot() - 90) < 2;
            }), "mouse turns tank hull and turret together like rover " + name);
            s.runOnServer(server -> {
                ServerLevel w = server.overworld();
                RoverEntity r = w.getEntities(type, e -> true).getFirst();
                // The cow is spawned 16 blocks toward -X, where the turret now points, and held
                // still by no gravity and no AI. Its 1000 health means a hit leaves it alive and
                // measurable.
                Cow target = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
                target.teleportTo(r.getX() - 16, r.getY() + 1.2, r.getZ());
                target.setNoGravity(true);
                target.setNoAi(true);
                target.addTag("tank-client-target");
                target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
                target.setHealth(1000);
                w.addFreshEntity(target);
            });
            // Button 0, the left mouse button, fires the cannon.
            c.getInput().holdMouseFor(0, 2);
            c.waitTicks(8);
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().rounds()) == 11,
                    "real left mouse fires one shell " + name);
            // Health at or below 600 means the shell dealt at least 400 damage.
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(EntityTypes.COW, e -> e.entityTags().contains("tank-client-target")).stream()
                    .anyMatch(e -> e.getHealth() <= 600)), "real cannon projectile deals impact damage to target " + name);
            c.takeScreenshot(name + "-cannon-impact");
            c.getInput().holdMouseFor(0, 2);
            c.waitTicks(4);
            // A second click 4 ticks later must not fire, so rounds must stay at 11.
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().rounds()) == 11,
                    "real second click cannot skip cannon reload " + name);
            // Fuel is read before and after an idle wait; with no drive keys held, it must not
            // change.
            int oil = s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks());
            c.waitTicks(8);
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().fuelTicks()) == oil, "parked cannon does not spend driving fuel " + name);
            // Holding sneak for 8 ticks must leave the player off the tank.
            c.getInput().holdKey(o -> o.keyShift);
            c.waitTicks(8);
            c.getInput().releaseKey(o -> o.keyShift);
            check.accept(c.computeOnClient(mc -> !mc.player.isPassenger()), "real sneak dismounts tank " + name);
            s.runOnServer(server -> {
                ServerLevel w = server.overworld();
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                RoverEntity old = w.getEntities(type, e -> true).getFirst();
                old.discard();
                for (Cow target : w.getEntities(EntityTypes.COW, e -> e.entityTags().contains("tank-client-target")))
                    target.discard();
                // Builds a pool over z 305 to 380: stone at y 201, lava from 202 to 205, and air
                // at 206 and 207.
                for (BlockPos at : BlockPos.betweenClosed(344, 201, 305, 360, 207, 380))
                    w.setBlockAndUpdate(at, at.getY() == 201 ? Blocks.STONE.defaultBlockState()
                            : at.getY() <= 205 ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState());
                // A fresh tank is placed inside the lava at y 203, fuelled and facing +Z, with the
                // player seated directly on it.
                RoverEntity r = new RoverEntity(type, w);
                r.setPos(350.5, 203, 320.5);
                r.setFuelTicks(19200);
                r.setYRot(0);
                w.addFreshEntity(r);
                p.setHealth(20);
                p.startRiding(r);
            });
            c.waitTicks(55);
            check.accept(s.computeOnServer(server -> {
                RoverEntity r = server.overworld().getEntities(type, e -> true).getFirst();
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // After 55 ticks the tank must sit between 205.4 and 206.2, near the lava top at
                // 206. Its health must still be 6000, the player must be at 20 health and still
                // seated.
                return r.getY() > 205.4 && r.getY() < 206.2 && r.getHealth() == 6000.0F
                        && p.getHealth() == 20 && p.getVehicle() == r;
            }), "real mounted tank and occupant survive lava and automatically float " + name);
            c.runOnClient(mc -> {
                mc.player.setYRot(0);
                mc.player.setXRot(8);
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            });
            c.getInput().holdKey(o -> o.keyUp);
            c.waitTicks(65);
            c.getInput().releaseKey(o -> o.keyUp);
            // 65 ticks of throttle must carry it more than 7.5 blocks past its spawn z of 320.5.
            check.accept(s.computeOnServer(server -> server.overworld().getEntities(type, e -> true).getFirst().getZ()) > 328,
                    "real driving on lava surface " + name);
            c.takeScreenshot(name + "-lava-floating");
            // Dismounts before the next pass discards tanks and rebuilds the lane.
            s.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().stopRiding());
            c.waitTicks(5);
        }
        // Restores the first-person camera that the passes changed.
        c.runOnClient(mc -> mc.options.setCameraType(CameraType.FIRST_PERSON));
    }
}
