// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double spread = 0.0172275 * inaccuracy;
        double mx = x / length + spread * (random.nextDouble() - random.nextDouble());
        double my = y / length + spread * (random.nextDouble() - random.nextDouble());
        double mz = z / length + spread * (random.nextDouble() - random.nextDouble());
        Vec3 movement = new Vec3(mx * velocity, my * velocity, mz * velocity);
        setDeltaMovement(movement);
        hasImpulse = true;
        double horizontal = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        setYRot((float) Math.toDegrees(Math.atan2(movement.x, movement.z)));
        setXRot((float) Math.toDegrees(Math.atan2(movement.y, horizontal)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /**
     * This stub never lets a projectile hit its owner, or anything on the owner's root vehicle,
     * unlike Minecraft, which allows it once the projectile has left the owner.
     */
    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target.isSpectator()) return false;
        Entity owner = getOwner();
        return owner == null || (target != owner && target.getRootVehicle() != owner.getRootVehicle());
    }

    /**
     * Empty here; Minecraft's Projectile dispatches to onHitEntity or onHitBlock by the hit type.
     */
    protected void onHit(HitResult result) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }
}
