// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.gun;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ShootParameters {
    private final Entity source;
    private final Entity shooter;
    private final ServerLevel level;
    private final Vec3 shootPosition;
    private final Vec3 shootDirection;
    private final GunData data;
    private final double spread;
    private final boolean zoom;
    private final UUID targetUUID;
    private final Vec3 targetPos;

    public ShootParameters(Entity source, Entity shooter, ServerLevel level, Vec3 shootPosition, Vec3 shootDirection,
                           GunData data, double spread, boolean zoom, UUID targetUUID, Vec3 targetPos) {
        this.source = source;
        this.shooter = shooter;
        this.level = level;
        this.shootPosition = shootPosition;
        this.shootDirection = shootDirection;
        this.data = data;
        this.spread = spread;
        this.zoom = zoom;
        this.targetUUID = targetUUID;
        this.targetPos = targetPos;
    }

    public Entity getSource() { return source; }
    public Entity getShooter() { return shooter; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getShootPosition() { return shootPosition; }
    public Vec3 getShootDirection() { return shootDirection; }
    public GunData getData() { return data; }
    public double getSpread() { return spread; }
    public boolean isZoom() { return zoom; }
    public UUID getTargetUUID() { return targetUUID; }
    public Vec3 getTargetPos() { return targetPos; }
}
