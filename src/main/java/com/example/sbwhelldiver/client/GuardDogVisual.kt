/*
 * World-space points on a guard dog drone for its client effects. The drone turns its whole body
 * to its aim (yaw and pitch, as laserOrigin does), so a model-space marker is carried into the
 * world by that rotation about the drone's pivot, 0.05 above its position. The model faces -z and
 * the entity faces +z at yaw 0, so markers are turned half a turn first. The model is taken to hang
 * so that its laser emitter marker sits at the pivot's height; the gas and flame markers keep their
 * height above that marker.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.GuardDogEntity
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3

/** Muzzle points of guard dog drones. */
object GuardDogVisual {
    /** Model-space height of the laser emitter marker. */
    const val LASER_MARKER_Y = -0.28766742

    /**
     * World position of the gas sprayer or the flame nozzle at [partialTick]. Other variants have
     * no such nozzle and get laserOrigin.
     */
    fun firingMuzzle(entity: GuardDogEntity, partialTick: Float): Vec3 {
        val marker = when {
            entity.isGas -> GuardDogEntity.GAS_MUZZLE
            entity.isFlame -> GuardDogEntity.FLAME_MUZZLE
            else -> return entity.laserOrigin()
        }
        val local = Vec3(-marker.x, marker.y - LASER_MARKER_Y, -marker.z)
        val turned = local
            .xRot(-entity.getViewXRot(partialTick) * Mth.DEG_TO_RAD)
            .yRot(-entity.getViewYRot(partialTick) * Mth.DEG_TO_RAD)
        return entity.getPosition(partialTick).add(0.0, 0.05, 0.0).add(turned)
    }
}
