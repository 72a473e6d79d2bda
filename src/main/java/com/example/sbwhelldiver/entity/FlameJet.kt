/*
 * Server side of a flame jet: every living target inside a cone along the jet, out to
 * FlameClock.RANGE and not behind a block, takes the jet's direct damage and is set alight through
 * FlameDamage.hit. The emitter, its riders and the owner are never hit.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.effect.FlameDamage
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

object FlameJet {
    /** Cosine of the cone's half angle (about 12 degrees). */
    private const val CONE_COS = 0.978

    /**
     * Blocks stop the jet: where the first collider cuts the jet from [muzzle] along the unit
     * [dir] within [range], or null when its whole reach is clear.
     */
    fun wall(level: Level, emitter: Entity, muzzle: Vec3, dir: Vec3, range: Double): Vec3? {
        val hit = level.clip(ClipContext(muzzle, muzzle.add(dir.scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, emitter))
        return hit.location.takeIf { hit.type == HitResult.Type.BLOCK }
    }

    fun spray(
        level: ServerLevel,
        emitter: Entity,
        muzzle: Vec3,
        direction: Vec3,
        damage: Float = FlameClock.DIRECT_DAMAGE_PER_JET,
        owner: Entity = emitter,
        range: Double = FlameClock.RANGE,
    ) {
        val dir = direction.normalize()
        val end = muzzle.add(dir.scale(range))
        val reach = wall(level, emitter, muzzle, dir, range)?.distanceTo(muzzle) ?: range
        level.getEntitiesOfClass(LivingEntity::class.java, AABB(muzzle, end).inflate(2.0)) {
            it.isAlive && it !== owner && it !== emitter && !emitter.hasPassenger(it)
        }.forEach { target ->
            val to = target.boundingBox.center.subtract(muzzle)
            val distance = to.length()
            if (distance > reach + target.bbWidth || distance > 1.0E-4 && to.scale(1.0 / distance).dot(dir) < CONE_COS) return@forEach
            FlameDamage.hit(target, owner, damage)
        }
    }
}
