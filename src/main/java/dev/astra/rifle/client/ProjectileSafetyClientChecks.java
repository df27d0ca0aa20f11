/*
 * Drives a client game test of projectile safety and grenade rendering in two phases. For the oil
 * tank and then the nuclear tank, it builds a floored arena on the server, seats the player in a
 * fuelled tank with two rounds, and fires by holding the left mouse button. It fires first against
 * a wall a few blocks ahead and then against a wall right at the muzzle, reporting each result
 * through the check callback. It then spawns grenades over a separate floor and compares the
 * client GrenadeRenderer render state with the grenade's flight direction and stored rotation
 * while the player's view turns. Server and client steps alternate, and each wait gives entity and
 * block changes time to reach the other side before the next read.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.ExplosiveProjectile;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

public final class ProjectileSafetyClientChecks {
    public static void run(ClientGameTestContext c, TestServerContext s, BiConsumer<Boolean, String> check) {
        // Survival mode lets blast damage to the driver register, so the twenty-health check has
        // meaning.
        s.runCommand("gamemode survival @p");

        // false runs the oil tank and true the nuclear tank; both get the same arena and checks.
        for (boolean nuclear : new boolean[]{false, true}) {
            s.runOnServer(server -> {
                ServerLevel w = server.overworld();
                // Assumes one connected player, taken as the first in the list.
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // Resets whatever the previous iteration left on the player: dismounted, no
                // effects, twenty health, empty inventory.
                p.stopRiding();
                p.removeAllEffects();
                p.setHealth(20);
                p.getInventory().clearContent();
                // Fills an x 795–810, z 795–812 box with air above a stone floor at y=204. This
                // also clears both walls left by the previous iteration.
                for (BlockPos at : BlockPos.betweenClosed(795, 204, 795, 810, 212, 812))
                    w.setBlockAndUpdate(at, at.getY() == 204 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
                // A stone wall close in front of the tank: the driver must stay unharmed while the blast
                // still damages the tank and breaks the wall.
                for (BlockPos at : BlockPos.betweenClosed(797, 205, 805, 804, 210, 805))
                    w.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
                RoverEntity r = new RoverEntity(nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY, w);
                // With the view yaw set to 0 (facing +Z), the wall at z=805 sits about 4.5 blocks
                // ahead of this position.
                r.setPos(800.5, 205, 800.5);
                r.setFuelTicks(19_200);
                // Two rounds means one shot leaves exactly one, which is how the later checks tell
                // a fired shot from a refused one.
                r.setRounds(2);
                w.addFreshEntity(r);
                p.startRiding(r);
            });
            // Blocks until the client sees the mount, so the view rotation below applies to a
            // seated player.
            c.waitFor(mc -> mc.player.getVehicle() instanceof RoverEntity);
            // Fixed view angles make the shot geometry deterministic.
            c.runOnClient(mc -> { mc.player.setYRot(0); mc.player.setXRot(0); });
            c.waitTicks(10);
            // Button 0 is the left mouse button in GLFW; the 12-tick wait gives the shell time to
            // reach the wall and explode.
            c.getInput().holdMouseFor(0, 2);
            c.waitTicks(12);
            check.accept((boolean) s.computeOnServer(server -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // rounds() == 1 proves a shot really left the cannon, so an unhurt driver does not
                // just mean nothing fired.
                return p.isAlive() && p.getHealth() == 20.0F
                        && p.getVehicle() instanceof RoverEntity r && r.rounds() == 1;
            }), "close wall cannon impact leaves survival tank driver at twenty health nuclear=" + nuclear);
            check.accept((boolean) s.computeOnServer(server -> {
                RoverEntity r = (RoverEntity) server.getPlayerList().getPlayers().getFirst().getVehicle();
                // Health must fall but stay positive, so the blast reached the tank and the
                // vehicle still exists for the muzzle test.
                return r.getHealth() > 0 && r.getHealth() < 6000.0F;
            }), "close cannon blast still damages the tank nuclear=" + nuclear);
            // Block 800,206,805 is in the wall straight ahead of the tank's centre line.
            check.accept((boolean) s.computeOnServer(server ->
                    !server.overworld().getBlockState(new BlockPos(800, 206, 805)).is(Blocks.STONE)
            ), "close cannon impact still explodes and breaks wall nuclear=" + nuclear);
            c.takeScreenshot("close-cannon-safe-driver-" + nuclear);

            // A wall right at the muzzle must make the cannon refuse to fire, leaving the driver
            // unharmed and the round unspent.
            c.waitTicks(65);
            s.runOnServer(server -> {
                ServerLevel w = server.overworld();
                // This wall at z=802 is about 1.5 blocks in front of the tank's centre.
                for (BlockPos at : BlockPos.betweenClosed(798, 205, 802, 803, 209, 802))
                    w.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
            });
            c.getInput().holdMouseFor(0, 2);
            // Six ticks is long enough for a shell fired at a wall this close to land, so a spent
            // round or lost health would show.
            c.waitTicks(6);
            check.accept((boolean) s.computeOnServer(server -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                // The count must still be 1 from the first shot, so no round was used by the
                // refused trigger.
                return p.getHealth() == 20.0F && ((RoverEntity) p.getVehicle()).rounds() == 1;
            }), "blocked muzzle refuses shot without wasting ammunition nuclear=" + nuclear);

            // Removes the tank so the next iteration spawns the other type fresh; the 4-tick wait
            // lets the client see the removal.
            s.runOnServer(server -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                Entity r = p.getVehicle();
                p.stopRiding();
                r.discard();
            });
            c.waitTicks(4);
        }

        // Second stone floor at y=204, x and z 815–826, away from the tank arena.
        s.runOnServer(server -> {
            for (BlockPos at : BlockPos.betweenClosed(815, 204, 815, 826, 204, 826))
                server.overworld().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        });
        // Places the player four blocks south of the grenade spawn, facing north (yaw 180) and
        // tilted up (pitch -15) so the grenade is in view for screenshots.
        s.runCommand("tp @p 820.5 205 824.5 180 -15");
        int flightId = s.computeOnServer(server -> {
            ServerLevel w = server.overworld();
            ExplosiveProjectile e = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, w);
            e.setPos(820.5, 207, 820.5);
            // No gravity plus velocity 0.08 along +Z keeps the flight straight and level, so the
            // expected trajectory yaw and pitch are both 0.
            e.setNoGravity(true);
            e.setDeltaMovement(0, 0, 0.08D);
            w.addFreshEntity(e);
            return e.getId();
        });
        // The client can resolve the entity only after it has synced, so later lookups by flightId
        // depend on this wait.
        c.waitFor(mc -> mc.level.getEntity(flightId) != null);
        c.waitTicks(5);
        // Turns the view well away from the flight direction, so a renderer that followed the
        // camera would fail.
        c.runOnClient(mc -> { mc.player.setYRot(60); mc.player.setXRot(30); });
        c.waitTicks(5);
        // The lengthSqr bound confirms the grenade is still moving (0.08 squared is 0.0064).
        // wrapDegrees folds the yaw into -180..180 before it is compared with 0.
        check.accept((boolean) c.computeOnClient(mc -> {
            ExplosiveProjectile e = (ExplosiveProjectile) mc.level.getEntity(flightId);
            GrenadeRenderer renderer = (GrenadeRenderer) mc.getEntityRenderDispatcher().getRenderer(e);
            GrenadeRenderer.State state = renderer.createRenderState();
            // Partial tick 1.0 extracts the state at the end of the current tick.
            renderer.extractRenderState(e, state, 1.0F);
            // A moving projectile's attitude follows its trajectory, not the player's view.
            return e.getDeltaMovement().lengthSqr() > 1.0E-8
                    && Math.abs(Mth.wrapDegrees(state.yaw)) < 0.01
                    && Math.abs(state.pitch) < 0.01;
        }), "moving grenade follows its own flight orientation while player turns view");

        // Removes the moving grenade and restores the earlier view before the resting-grenade
        // checks.
        s.runOnServer(server -> server.overworld().getEntity(flightId).discard());
        c.runOnClient(mc -> { mc.player.setYRot(180); mc.player.setXRot(-15); });
        int id = s.computeOnServer(server -> {
            ServerLevel w = server.overworld();
            ExplosiveProjectile e = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, w);
            e.setPos(820.5, 207, 820.5);
            e.setNoGravity(true);
            // Explicit yaw 47 and pitch -17 with no velocity set; later checks expect these exact
            // values after rendering and server ticks.
            e.setYRot(47);
            e.setXRot(-17);
            w.addFreshEntity(e);
            return e.getId();
        });
        c.waitFor(mc -> mc.level.getEntity(id) != null);
        c.waitTicks(6);
        check.accept((boolean) c.computeOnClient(mc ->
                mc.getEntityRenderDispatcher().getRenderer((ExplosiveProjectile) mc.level.getEntity(id)) instanceof GrenadeRenderer
        ), "thrown grenade uses world-space renderer instead of camera-facing item renderer");
        // Baseline render yaw and pitch for the resting grenade, taken before the view turns.
        float[] before = c.computeOnClient(mc -> {
            ExplosiveProjectile e = (ExplosiveProjectile) mc.level.getEntity(id);
            GrenadeRenderer renderer = (GrenadeRenderer) mc.getEntityRenderDispatcher().getRenderer(e);
            GrenadeRenderer.State state = renderer.createRenderState();
            renderer.extractRenderState(e, state, 1.0F);
            return new float[]{state.yaw, state.pitch};
        });
        c.takeScreenshot("grenade-world-orientation-front");
        // A second view differing in both yaw and pitch from the baseline view.
        c.runOnClient(mc -> {
            mc.player.setYRot(75);
            mc.player.setXRot(35);
        });
        c.waitTicks(5);
        check.accept((boolean) c.computeOnClient(mc -> {
            ExplosiveProjectile e = (ExplosiveProjectile) mc.level.getEntity(id);
            GrenadeRenderer renderer = (GrenadeRenderer) mc.getEntityRenderDispatcher().getRenderer(e);
            GrenadeRenderer.State state = renderer.createRenderState();
            renderer.extractRenderState(e, state, 1.0F);
            // Wrapping the yaw difference makes angles that differ by a full turn count as equal.
            return Math.abs(Mth.wrapDegrees(state.yaw - before[0])) < 0.01
                    && Math.abs(state.pitch - before[1]) < 0.01;
        }), "turning player view does not rotate resting grenade render state");
        // The pitch test adds 17 because the expected pitch is -17.
        check.accept((boolean) s.computeOnServer(server -> {
            Entity e = server.overworld().getEntity(id);
            return e != null && Math.abs(Mth.wrapDegrees(e.getYRot() - 47)) < 0.01
                    && Math.abs(e.getXRot() + 17) < 0.01;
        }), "resting grenade retains yaw and pitch across natural ticks");
        // Removes the resting grenade so nothing from this test stays in the world.
        s.runOnServer(server -> server.overworld().getEntity(id).discard());
    }
}
