package dev.astra.rifle;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A server level of stand-ins with a stone floor (top at y 64) and players, for the vehicle tests. */
final class VehicleTestWorld {
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();

    static {
        // The game's tag loader would hand these tags to the holders; the stand-ins load no data.
        addTag(BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getKey(Items.IRON_PICKAXE)).orElseThrow(), ItemTags.PICKAXES);
        for (var water : List.of(net.minecraft.world.level.material.Fluids.WATER, net.minecraft.world.level.material.Fluids.FLOWING_WATER))
            addTag(BuiltInRegistries.FLUID.get(BuiltInRegistries.FLUID.getKey(water)).orElseThrow(), net.minecraft.tags.FluidTags.WATER);
    }

    /** Adds a tag to a holder, keeping the tags other tests gave it. */
    @SuppressWarnings("unchecked")
    private static <T> void addTag(net.minecraft.core.Holder.Reference<T> holder, net.minecraft.tags.TagKey<T> tag) {
        try {
            var field = net.minecraft.core.Holder.Reference.class.getDeclaredField("tags");
            field.setAccessible(true);
            var tags = new java.util.HashSet<>((java.util.Set<net.minecraft.tags.TagKey<T>>) field.get(holder));
            tags.add(tag);
            holder.bindTags(tags);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    VehicleTestWorld floor() {
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        return this;
    }

    /** A square of still water, radius r around x 0 z 0, in the layer at y. */
    VehicleTestWorld water(int y, int r) {
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
        return this;
    }

    ServerPlayer player(double x, double y, double z, ItemStack held) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        player.setPos(x, y, z);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        level.addFreshEntity(player);
        return player;
    }

    /** The player clicks the top face of the block at pos with the main-hand item. */
    static UseOnContext clickTop(ServerPlayer player, BlockPos pos) {
        return new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        for (Entity e : level.getAllEntities()) if (type.isInstance(e) && !e.isRemoved()) out.add(type.cast(e));
        return out;
    }

    /** The renderer that the client part registered for an entity type, made as the game makes it. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> net.minecraft.client.renderer.entity.EntityRenderer<T, net.minecraft.client.renderer.entity.state.EntityRenderState> renderer(net.minecraft.world.entity.EntityType<T> type) throws Exception {
        var field = net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.class.getDeclaredField("PROVIDERS");
        field.setAccessible(true);
        var provider = (net.minecraft.client.renderer.entity.EntityRendererProvider<T>) ((java.util.Map<?, ?>) field.get(null)).get(type);
        return (net.minecraft.client.renderer.entity.EntityRenderer<T, net.minecraft.client.renderer.entity.state.EntityRenderState>) (Object) provider.create(
                new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(new net.minecraft.client.renderer.entity.EntityRenderDispatcher(), new net.minecraft.client.renderer.item.ItemModelResolver()));
    }

    /** A value the renderer put into its (package-private) render state. */
    static Object stateValue(Object state, String name) throws Exception {
        var field = state.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(state);
    }

    List<ItemStack> drops() { return all(ItemEntity.class).stream().map(ItemEntity::getItem).toList(); }
}
