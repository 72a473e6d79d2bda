// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    public static boolean isBlockFloorValid(double height) {
        return !Double.isInfinite(height) && height < 1.0;
    }

    public static boolean canDismountTo(Level level, Vec3 pos, LivingEntity passenger, Pose pose) {
        AABB bounds = passenger.getLocalBoundsForPose(pose).move(pos);
        return level.noBlockCollision(passenger, bounds);
    }
}
