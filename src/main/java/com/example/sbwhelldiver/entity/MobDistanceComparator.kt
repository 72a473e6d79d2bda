/*
 * Gives mob lists an ordering by distance.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.Vec3

// Orders mobs by squared distance to the origin, nearest first.
class MobDistanceComparator<T>(private val origin: Vec3) : Comparator<T> {
    /**
     * Casts each element to Mob, so a non-Mob element throws ClassCastException.
     */
    override fun compare(a: T, b: T) = compareValues((a as Mob).distanceToSqr(origin), (b as Mob).distanceToSqr(origin))
}
