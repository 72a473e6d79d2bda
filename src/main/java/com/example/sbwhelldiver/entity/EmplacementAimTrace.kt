/*
 * Aim ray for mounted weapons: from a point along a direction (any length) it finds the first
 * block collider or entity, skipping the shooter and everything riding with it, and returns that
 * hit point, or exactly start + unit direction × maxDistance when nothing is in the way.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.Entity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

object EmplacementAimTrace {
    /** Reach of the three-argument form: the aim point of pods and the FRV zeroing range. */
    const val RANGE = 256.0

    fun trace(shooter: Entity, start: Vec3, direction: Vec3, maxDistance: Double = RANGE): Vec3 {
        val length = direction.length()
        if (length < 1.0e-9 || maxDistance <= 0.0) return start
        val end = start.add(direction.scale(maxDistance / length))
        val level = shooter.level()
        val block = level.clip(ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter))
        val reach = if (block.type == HitResult.Type.MISS) end else block.location
        val root = shooter.rootVehicle
        // The nearest entity box the segment up to the block crosses wins over the block.
        return level.getEntities(shooter, AABB(start, reach).inflate(1.0)) {
            it.isPickable && !it.isSpectator && it.rootVehicle !== root
        }.mapNotNull { it.boundingBox.inflate(it.pickRadius.toDouble()).clip(start, reach).orElse(null) }
            .minByOrNull { it.distanceToSqr(start) } ?: reach
    }
}
