/*
 * Drives a real client through survival interactions with both tank variants and an enriched
 * uranium block, reporting each outcome to the check callback as a boolean plus a message. Each
 * step pairs a server-side action, such as spawning, clearing terrain or setting the held item,
 * with a client wait until the change is visible, because input, aiming and screenshots happen on
 * the client. For each tank it tests melee clicks and arrow hits, takes two screenshots and
 * removes the tank. Afterwards it places, photographs and mines a uranium block.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.NuclearMaterials;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;

import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class TankModelClientChecks {
    /**
     * Turns the player toward the target using Minecraft's convention, where yaw 0 looks along +z.
     * A target straight ahead along +x (dx 3, dz 0) gives atan2(-3, 0) = -90, matching the -90
     * used in the teleports, and a target above the eye gives a negative pitch.
     */
    private static void aim(ClientGameTestContext clientContext, Vec3 target) {
        clientContext.runOnClient(mc -> { var d = target.subtract(mc.player.getEyePosition());
            mc.player.setYRot((float)Math.toDegrees(Math.atan2(-d.x, d.z)));
            mc.player.setXRot((float)-Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x,d.z)))); });
        clientContext.waitTicks(4);
    }

    public static void run(ClientGameTestContext clientContext, net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext serverContext, BiConsumer<Boolean,String> check) {
        serverContext.runCommand("gamemode survival @p");
        // Every step runs once for the oil tank (false) and once for the nuclear tank (true).
        for (boolean nuclear : new boolean[]{false, true}) {
            int id = serverContext.computeOnServer(server -> {
                ServerLevel w = server.overworld(); ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                p.stopRiding(); p.removeAllEffects(); p.getInventory().clearContent(); p.setHealth(20);
                // Rebuilds a 20 by 20 arena on each pass, with a stone floor at y 204 and air from
                // 205 to 213, so nothing left from the previous pass blocks the view or the hits.
                for (BlockPos at : BlockPos.betweenClosed(841,204,841,860,213,860)) w.setBlockAndUpdate(at, at.getY()==204? net.minecraft.world.level.block.Blocks.STONE.defaultBlockState() : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                // The entity id returned here is how the client waits and the later server lambdas
                // find the same tank.
                var r = new RoverEntity(nuclear? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY,w); r.setPos(850.5,205,850.5); w.addFreshEntity(r); return r.getId(); });
            // Places the player three blocks west of the tank centre, facing +x, at the spot the
            // arrows later start from.
            serverContext.runCommand("tp @p 847.5 205 850.5 -90 10");
            // Waits for the tank to reach the client and for the teleport to apply. The crosshair
            // must then land on the tank before any click is made.
            clientContext.waitFor(mc -> mc.level.getEntity(id) != null && Math.abs(mc.player.getX()-847.5)<.1);
            clientContext.waitTicks(6); aim(clientContext,new Vec3(850.5,206,850.5));
            clientContext.waitFor(mc -> mc.hitResult instanceof EntityHitResult h && h.getEntity().getId()==id);
            // Items.AIR stands for the empty hand, which is why the wait below also accepts an
            // empty main hand.
            for (Item weapon : List.of(Items.AIR,Items.NETHERITE_SWORD,Items.NETHERITE_AXE,Items.MACE)) {
                serverContext.runOnServer(server->server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(weapon)));
                clientContext.waitFor(mc -> mc.player.getMainHandItem().is(weapon) || (weapon==Items.AIR && mc.player.getMainHandItem().isEmpty()));
                // After 22 idle ticks, mouse button 0 (left) is held for two ticks. A tank that
                // still exists with exactly 6000 health counts as undamaged.
                clientContext.waitTicks(22); clientContext.getInput().holdMouseFor(0,2); clientContext.waitTicks(4);
                check.accept(serverContext.computeOnServer(server -> { var r=(RoverEntity)server.overworld().getEntity(id); return r != null && r.isAlive() && r.getHealth()==6000; }), "real survival left click cannot damage tank with " + weapon + " nuclear=" + nuclear); }
            for (boolean spectral : new boolean[]{false,true}) {
                // Spawns an owned, gravity-free arrow with 200 base damage at the player's x,
                // flying +x at 1.8 blocks per tick. It reaches the tank centre, three blocks away,
                // within two of the six ticks waited.
                int arrowId = serverContext.computeOnServer(server -> { var w=server.overworld(); var p=server.getPlayerList().getPlayers().getFirst(); EntityType<? extends net.minecraft.world.entity.projectile.arrow.AbstractArrow> t = spectral ? EntityTypes.SPECTRAL_ARROW : EntityTypes.ARROW; var a=t.create(w, net.minecraft.world.entity.EntitySpawnReason.COMMAND); a.setOwner(p); a.setPos(847.5,206,850.5); a.setNoGravity(true); a.setDeltaMovement(1.8,0,0); a.setBaseDamage(200); w.addFreshEntity(a); return a.getId(); });
                clientContext.waitTicks(6);
                // The arrow check passes when the tank's health is untouched and the arrow has
                // either vanished or reversed its x velocity.
                check.accept(serverContext.computeOnServer(server -> { var w=server.overworld(); var r=(RoverEntity)w.getEntity(id); var a=w.getEntity(arrowId); return r != null && r.getHealth()==6000 && (a == null || a.getDeltaMovement().x < 0); }), "natural arrow collision bounces off tank without damage spectral=" + spectral + " nuclear=" + nuclear);
                // Discarding the arrow keeps it out of the next spectral pass and later checks.
                serverContext.runOnServer(server -> { var a=server.overworld().getEntity(arrowId); if(a!=null)a.discard(); }); }
            serverContext.runOnServer(server -> server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND,ItemStack.EMPTY));
            // Clears the hand and photographs the turret from the side, then from the front,
            // before removing the tank so that the next variant is alone.
            serverContext.runCommand("tp @p 845.5 205 850.5 -90 -6"); aim(clientContext,new Vec3(850.5,206.25,850.5)); clientContext.takeScreenshot("tank-turret-bearing-side-"+nuclear);
            serverContext.runCommand("tp @p 848 205 855 150 -6"); aim(clientContext,new Vec3(850.5,206.25,850.5)); clientContext.takeScreenshot("tank-turret-bearing-front-"+nuclear); serverContext.runOnServer(server->server.overworld().getEntity(id).discard()); clientContext.waitTicks(3); }
        // A second arena, 12 by 12 with three air layers above stone, holds the uranium block
        // placement and mining.
        serverContext.runOnServer(server -> { var w=server.overworld(); var p=server.getPlayerList().getPlayers().getFirst(); p.getInventory().clearContent(); p.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM)); for(BlockPos at:BlockPos.betweenClosed(876,204,876,887,207,887)) w.setBlockAndUpdate(at,at.getY()==204? net.minecraft.world.level.block.Blocks.STONE.defaultBlockState() : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()); });
        // Yaw 0 and pitch 40 look down along +z, so the right click (button 1) is expected to
        // place the block two blocks ahead, at 880,205,882.
        serverContext.runCommand("tp @p 880.5 205 880.5 0 40"); clientContext.waitFor(mc -> mc.player.getMainHandItem().is(NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM)); clientContext.waitTicks(6); clientContext.getInput().holdMouseFor(1,2); clientContext.waitTicks(6); var placed=new BlockPos(880,205,882);
        check.accept(serverContext.computeOnServer(server->server.overworld().getBlockState(placed).is(NuclearMaterials.ENRICHED_URANIUM_BLOCK)),"real survival right click places uranium-235 storage block");
        // A particle sprite named missingno means the block texture failed to resolve. After that
        // check, the block is mined by holding the left button for 45 ticks with an iron pickaxe.
        check.accept(clientContext.computeOnClient(mc -> !mc.getModelManager().getBlockStateModelSet().getParticleMaterial(NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState()).sprite().contents().name().getPath().equals("missingno")),"uranium-235 block texture loads in production client"); aim(clientContext,Vec3.atCenterOf(placed)); clientContext.takeScreenshot("enriched-uranium-235-block"); serverContext.runOnServer(server->server.getPlayerList().getPlayers().getFirst().setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(Items.IRON_PICKAXE))); clientContext.waitFor(mc->mc.player.getMainHandItem().is(Items.IRON_PICKAXE)); clientContext.waitTicks(5); clientContext.getInput().holdMouseFor(0,45); clientContext.waitTicks(4);
        // Counts the block item both in the inventory and as dropped entities within five blocks.
        // A total of exactly one means mining neither lost nor duplicated the block.
        check.accept(serverContext.computeOnServer(server -> { var w=server.overworld(); var p=server.getPlayerList().getPlayers().getFirst(); int count=p.getInventory().countItem(NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM); count += w.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,new net.minecraft.world.phys.AABB(placed).inflate(5),e->e.getItem().is(NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM)).stream().mapToInt(e->e.getItem().getCount()).sum(); return !w.getBlockState(placed).is(NuclearMaterials.ENRICHED_URANIUM_BLOCK) && count==1; }),"real iron pickaxe mines uranium-235 block with one conserved drop");
    }
}
