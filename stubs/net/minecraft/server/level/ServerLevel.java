// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Entity getEntity(UUID uuid) {
        AABB everywhere = new AABB(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
            Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        List<Entity> found = getEntities(null, everywhere, entity -> entity.getUUID().equals(uuid));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Unlike Minecraft, this sends nothing: it only counts the server players within 32 blocks of
     * the point.
     */
    public int sendParticles(ParticleType<?> type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        AABB near = new AABB(x - 32.0, y - 32.0, z - 32.0, x + 32.0, y + 32.0, z + 32.0);
        return getEntitiesOfClass(ServerPlayer.class, near, player -> player.distanceToSqr(x, y, z) <= 32.0 * 32.0).size();
    }
}
