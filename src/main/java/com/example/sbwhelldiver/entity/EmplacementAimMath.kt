/*
 * Angle helpers shared by the emplacement pods and the FRV gun. Angles are Minecraft degrees:
 * Vec2.x is yaw (0 faces +Z, 90 faces -X) and Vec2.y is pitch, positive looking down, so
 * direction and angles are inverses of each other and match Entity.getViewVector.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

object EmplacementAimMath {
    /** Turn rate used when a caller gives none; half of it is the degrees turned per tick. */
    const val DEFAULT_ERGONOMICS = 24.0

    /** Unit vector for yaw and pitch, the same as Vec3.directionFromRotation(pitch, yaw). */
    fun direction(yaw: Float, pitch: Float): Vec3 {
        val y = Math.toRadians(yaw.toDouble())
        val p = Math.toRadians(pitch.toDouble())
        return Vec3(-sin(y) * cos(p), -sin(p), cos(y) * cos(p))
    }

    /** Yaw and pitch of any non-zero vector; the inverse of direction. */
    fun angles(direction: Vec3): Vec2 = Vec2(
        Math.toDegrees(atan2(-direction.x, direction.z)).toFloat(),
        Math.toDegrees(atan2(-direction.y, hypot(direction.x, direction.z))).toFloat(),
    )

    /**
     * One tick of slewing from current to target, at most ergonomics / 2 degrees: 30 turns 15
     * degrees a tick and lands exactly on the target once within reach. With wrap the angle turns
     * the short way round and the result stays within ±180.
     */
    fun follow(current: Float, target: Float, wrap: Boolean, ergonomics: Double = DEFAULT_ERGONOMICS): Float {
        val limit = (ergonomics * 0.5).toFloat().coerceAtLeast(0f)
        val delta = if (wrap) Mth.wrapDegrees(target - current) else target - current
        val next = current + delta.coerceIn(-limit, limit)
        return if (wrap) Mth.wrapDegrees(next) else next
    }
}
