/*
 * Launch and dock timing and the flight points of guard dog drones. A drone rests on its owner's
 * backpack until liftTick of its LAUNCH phase, climbs to its patrol point, and on DOCK flies back
 * and touches the pack at contactTick. Energy drones (laser, stun) are lighter and quicker.
 */
package com.example.sbwhelldiver.entity

import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.util.Mth
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

object GuardDogMotion {
    /** Ticks the climb from the pack to the patrol point takes after lift-off. */
    const val CLIMB_TICKS = 15
    /** Fastest the drone moves, blocks per tick. */
    const val MAX_SPEED = 0.6

    fun liftTick(energy: Boolean): Int = if (energy) 14 else 20

    fun contactTick(energy: Boolean): Int = if (energy) 16 else 22

    /** The backpack mount: 0.3 blocks behind the owner's body at shoulder height. */
    fun packPoint(owner: Entity): Vec3 =
        owner.position().add(Vec3(0.0, owner.bbHeight * 0.75, -0.3).yRot(-owner.yRot * Mth.DEG_TO_RAD))

    /** Patrol point: 2.2 blocks over the owner, circling slowly with a radius of 1.5 blocks. */
    fun hoverPoint(owner: Entity, time: Double): Vec3 {
        val angle = time * 0.05
        return owner.position().add(cos(angle) * 1.5, owner.bbHeight + 2.2, sin(angle) * 1.5)
    }

    /** One tick of flight from [from] toward [to], at most MAX_SPEED. */
    fun step(from: Vec3, to: Vec3): Vec3 {
        val delta = to.subtract(from)
        val length = delta.length()
        return if (length <= MAX_SPEED) to else from.add(delta.scale(MAX_SPEED / length))
    }
}
