/*
 * Runs in-game checks for the pourable fluids and oil, driving the real client with mouse and key
 * input and reporting each result through check as a pass flag plus a description. run first
 * confirms that each fluid's still and flowing sprites loaded. It then tests drinking milk,
 * pouring and picking up milk and liquid rubber, and walking through oil. prepare resets the
 * player and a small arena before each fluid scenario, and aimAt turns the camera toward a block.
 * Server and client steps alternate, with tick waits between them so that the state on both sides
 * can settle.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.IndustrialResources;
import dev.astra.rifle.MountedGuns;
import dev.astra.rifle.Oil;
import dev.astra.rifle.OilViscosity;
import dev.astra.rifle.PourableLiquids;

import java.util.Arrays;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class FluidClientChecks {
    private FluidClientChecks() {}

    /**
     * Puts the one player in survival with no mount, no gravity, no motion, no effects and only
     * the given item in the main hand. It then rebuilds a box of x 2..9, z 2..12 as a stone floor
     * at y 204 with air up to y 210.
     */
    private static void prepare(ClientGameTestContext context, TestServerContext server, Item item) {
        server.runCommand("gamemode survival @p");
        server.runOnServer(s -> {
            var w = s.overworld();
            var p = s.getPlayerList().getPlayers().getFirst();
            p.stopRiding(); MountedGuns.release(p); p.setNoGravity(true); p.setDeltaMovement(Vec3.ZERO); p.getInventory().clearContent(); p.removeAllEffects(); p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item)); p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            for (var at : BlockPos.betweenClosed(2,204,2,9,210,12)) w.setBlockAndUpdate(at, at.getY()==204 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        });
        // Yaw 0 and pitch 40 make the camera look down at the floor in front of the player. The
        // client rotation is set again because the teleport reaches the client later.
        server.runCommand("tp @p 4.5 205 4.5 0 40");
        context.runOnClient(c -> { c.options.setCameraType(CameraType.FIRST_PERSON); c.player.setYRot(0); c.player.setXRot(40); });
        // Waits until the client sees the new item, so the following clicks use it and not the
        // previous stack.
        context.waitFor(c -> c.player.getMainHandItem().is(item));
        context.waitTicks(8);
    }
    /**
     * Sets yaw and pitch from the eye toward the block centre: yaw = atan2(-dx, dz) and pitch =
     * -atan2(dy, horizontal distance). A target straight ahead along +z at eye height gives (0,
     * 0), and a target below gives a positive pitch, which looks down.
     */
    private static void aimAt(ClientGameTestContext context, BlockPos pos){context.runOnClient(c->{var d=Vec3.atCenterOf(pos).subtract(c.player.getEyePosition());c.player.setYRot((float)Math.toDegrees(Math.atan2(-d.x,d.z)));c.player.setXRot((float)-Math.toDegrees(Math.atan2(d.y,Math.sqrt(d.x*d.x+d.z*d.z))));});context.waitTicks(4);}

    public static void run(ClientGameTestContext context, TestServerContext server, BiConsumer<Boolean,String> check) {
        for (var fluid : new FlowingFluid[]{PourableLiquids.MILK, PourableLiquids.RUBBER, Oil.STILL}) {
            check.accept(context.computeOnClient(c -> {
                var h = c.getModelManager().getFluidStateModelSet().get(fluid.defaultFluidState());
                // Passes only if a model exists and neither of its two sprites is null or the
                // placeholder missing texture.
                return h != null && Arrays.stream(new TextureAtlasSprite[]{h.stillMaterial().sprite(), h.flowingMaterial().sprite()}).allMatch(sprite -> sprite != null && !sprite.contents().name().getPath().equals("missingno"));
            }), "production fluid atlas contains still and flowing sprites for " + BuiltInRegistries.FLUID.getKey(fluid));
        }
        // 手持牛奶桶、带中毒效果,用真实鼠标右键饮用。
        prepare(context, server, Items.MILK_BUCKET);
        // Poison lasts 200 ticks, so it would still be active when checked unless the milk cleared
        // it.
        server.runOnServer(s -> s.getPlayerList().getPlayers().getFirst().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0)));
        // 按住鼠标右键 40 tick,让饮用完成。
        context.getInput().holdMouseFor(1, 40); context.waitTicks(6);
        check.accept(server.computeOnServer(s -> { var p=s.getPlayerList().getPlayers().getFirst(); return p.getMainHandItem().is(Items.BUCKET)&&!p.hasEffect(MobEffects.POISON); }), "real ordinary right click drinks vanilla milk, clears Poison and returns bucket");
        // Scans the y 205 layer, the air just above the floor, for any milk source left by the
        // drinking click.
        check.accept(server.computeOnServer(s -> { for(var p:BlockPos.betweenClosed(2,205,2,9,205,12)) if(s.overworld().getFluidState(p).is(PourableLiquids.MILK)) return false; return true; }), "real drinking input does not place any milk source");

        for (int i=0; i<2; i++) {
            // Pass 0 uses milk and pass 1 uses liquid rubber. Only the milk pass holds sneak
            // through the click, and the checks below expect a pour and no drinking.
            boolean milk=i==0; Item item=milk?Items.MILK_BUCKET:IndustrialResources.RUBBER_BUCKET; var fluid=milk?PourableLiquids.MILK:PourableLiquids.RUBBER; String name=milk?"milk":"liquid-rubber";
            prepare(context, server, item); if(milk){context.getInput().holdKey(o -> o.keyShift); context.waitTicks(6);}
            // Assumes the prepared view hits a block. The cell above the hit block must be at y
            // 205, which shows the hit was the stone floor.
            BlockPos target = context.computeOnClient(c -> ((BlockHitResult)c.hitResult).getBlockPos().above()); check.accept(target.getY()==205,"real "+name+" bucket aims at prepared floor");
            // The lava source east of the target is the neighbour that the poured fluid is
            // expected to turn into obsidian.
            server.runOnServer(s -> s.overworld().setBlockAndUpdate(target.east(), Blocks.LAVA.defaultBlockState()));
            context.getInput().holdMouseFor(1, 2); context.waitTicks(8);
            if(milk){context.getInput().releaseKey(o -> o.keyShift); context.waitTicks(5);}
            check.accept(server.computeOnServer(s -> s.overworld().getFluidState(target).is(fluid)), "real mouse input pours "+name+" source");
            check.accept(server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getMainHandItem().is(Items.BUCKET)), "real survival "+name+" pour consumes full bucket and returns empty bucket");
            check.accept(server.computeOnServer(s -> !s.getPlayerList().getPlayers().getFirst().isUsingItem()), "real "+name+" pour does not start drinking");
            check.accept(server.computeOnServer(s -> s.overworld().getBlockState(target.east()).is(Blocks.OBSIDIAN)), "real poured "+name+" cools neighboring lava source into obsidian");
            // The 22-tick wait lets the server fluid scheduler run. Any flowing state on the floor
            // layer counts as a pass.
            context.waitTicks(22); check.accept(server.computeOnServer(s -> { for(var p:BlockPos.betweenClosed(2,205,2,9,205,12)) if(s.overworld().getFluidState(p).is(fluid.getFlowing())) return true; return false; }), "placed "+name+" flows under natural server fluid scheduler ticks");
            context.takeScreenshot(name+"-native-poured-and-flowing");
            // 空桶对准倒出的源方块再次右键,收回原桶。
            aimAt(context,target); context.getInput().holdMouseFor(1,2); context.waitTicks(8);
            check.accept(server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getMainHandItem().is(item)), "real empty bucket recovers original "+name+" bucket");
            check.accept(server.computeOnServer(s -> !s.overworld().getFluidState(target).is(fluid)), "real "+name+" pickup removes source without duplication");
            context.takeScreenshot(name+"-native-bucket-recovered");
        }

        // Turns gravity back on and builds a separate stone-floored lane at x 35..48, z 1..18, so
        // walking happens on real ground.
        server.runOnServer(s -> { var w=s.overworld(); var p=s.getPlayerList().getPlayers().getFirst(); p.removeAllEffects(); p.getInventory().clearContent(); p.setNoGravity(false); p.setDeltaMovement(Vec3.ZERO); for(var at:BlockPos.betweenClosed(35,204,1,48,208,18)) w.setBlockAndUpdate(at,at.getY()==204?Blocks.STONE.defaultBlockState():Blocks.AIR.defaultBlockState()); });
        server.runCommand("tp @p 44.5 205 4.5 0 0"); context.waitTicks(8);
        // At yaw 0, forward movement goes toward +z, so the z change over 20 ticks of held forward
        // key measures the dry walking distance.
        double dryStart=server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getZ()); context.getInput().holdKey(o -> o.keyUp); context.waitTicks(20); context.getInput().releaseKey(o -> o.keyUp); double dryDistance=server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getZ())-dryStart; context.waitTicks(8);
        // Fills x 43..46 of the lane with oil blocks. The same teleport then puts the player
        // inside oil for the second walk.
        server.runOnServer(s -> { var w=s.overworld(); var p=s.getPlayerList().getPlayers().getFirst(); p.setDeltaMovement(Vec3.ZERO); for(var at:BlockPos.betweenClosed(43,205,2,46,205,17)) w.setBlockAndUpdate(at,Oil.BLOCK.defaultBlockState()); });
        server.runCommand("tp @p 44.5 205 4.5 0 0"); context.waitTicks(8);
        check.accept(server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(OilViscosity.SPEED_ID)), "server detects real player body entering oil");
        check.accept(context.computeOnClient(c -> c.player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(OilViscosity.SPEED_ID)), "production client predicts the same oil movement penalty");
        double oilStart=server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getZ()); context.getInput().holdKey(o -> o.keyUp); context.waitTicks(20); context.getInput().releaseKey(o -> o.keyUp); double oilDistance=server.computeOnServer(s -> s.getPlayerList().getPlayers().getFirst().getZ())-oilStart;
        // Oil walking must cover less than 60% of the dry distance. For example, a dry distance of
        // 4.0 allows oil distances only between 0 and 2.4. The dry distance must also exceed 1.0,
        // so a player who barely moved cannot pass.
        check.accept(dryDistance>1.0&&oilDistance>0.0&&oilDistance<dryDistance*0.6,"real forward input is slower in oil: dry20ticks="+dryDistance+" oil20ticks="+oilDistance);
        context.takeScreenshot("oil-player-contact-slowdown");
        // x 37.5 lies outside the oil strip at x 43..46, so the speed modifier should already be
        // gone after 8 ticks.
        server.runCommand("tp @p 37.5 205 4.5 0 0"); context.waitTicks(8);
        check.accept(server.computeOnServer(s -> !s.getPlayerList().getPlayers().getFirst().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(OilViscosity.SPEED_ID)), "real player exiting oil immediately recovers normal movement attribute");
        // Gravity is turned off again, which matches the state prepare sets up for the next
        // scenarios.
        server.runOnServer(s -> s.getPlayerList().getPlayers().getFirst().setNoGravity(true));
    }
}
