// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final RegistryAccess registryAccess;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true);
        this.connection = connection;
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public RecipeManager recipeAccess() {
        // Always null in this stub; Minecraft returns the client's recipe access.
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.remove(reason);
            entities.remove(entity);
        }
    }

    /**
     * Spawns nothing; Minecraft adds the particle to the client's particle engine.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
