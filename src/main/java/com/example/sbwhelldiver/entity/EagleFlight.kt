/*
 * Flight profile of an Eagle run. The jet flies a straight line along its heading at SPEED and is
 * over the target at PASS_TICK. Its height above the target is the cruise height, less a smooth
 * cos² dip of attack.dive × height centred DIVE_LEAD ticks before the pass and DIVE_HALF_WIDTH
 * ticks wide on each side. pitch is the climb angle of that curve (positive = nose up).
 */
package com.example.sbwhelldiver.entity

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object EagleFlight {
    const val SPEED = 3.0
    const val PASS_TICK = 60
    const val DIVE_LEAD = 10
    const val DIVE_HALF_WIDTH = 30.0

    /** Tick at which the jet has left: as long after the pass as it took to arrive. */
    fun end(attack: EagleAttack): Int = PASS_TICK * 2 + if (attack.dive > 0.0) 20 else 0

    /** Signed distance along the heading from the target (negative before the pass). */
    fun along(t: Double): Double = SPEED * (t - PASS_TICK)

    fun height(t: Double, attack: EagleAttack, flightHeight: Double): Double {
        val u = (t - (PASS_TICK - DIVE_LEAD)) / DIVE_HALF_WIDTH
        if (abs(u) >= 1.0) return flightHeight
        val c = cos(u * PI / 2)
        return flightHeight * (1.0 - attack.dive * c * c)
    }

    fun pitch(t: Double, attack: EagleAttack, flightHeight: Double): Float {
        val u = (t - (PASS_TICK - DIVE_LEAD)) / DIVE_HALF_WIDTH
        if (abs(u) >= 1.0) return 0f
        // d/dt of -dive·h·cos²(uπ/2) = dive·h·sin(uπ)·π/2 / DIVE_HALF_WIDTH.
        val climb = attack.dive * flightHeight * sin(u * PI) * (PI / 2) / DIVE_HALF_WIDTH
        return Math.toDegrees(atan2(climb, SPEED)).toFloat()
    }
}
