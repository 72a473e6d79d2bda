/*
 * Shield cover against blasts. A target is covered when it holds a ballistic or directional shield
 * (or blocks with any shield) facing the blast within COVER_ANGLE, and the blast's damage at its
 * distance does not exceed what a shield can stop (SHIELD_CAPACITY). Covered targets are taken out
 * of the damage list.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.item.BallisticShieldItem
import com.example.sbwhelldiver.item.DirectionalShieldItem
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

object ShieldInterception {
    const val SHIELD_CAPACITY = 500f
    /** Cosine of the half angle a shield covers (about 60 degrees). */
    private const val COVER_COS = 0.5

    fun excludeCoveredBlastTargets(level: ServerLevel, origin: Vec3, targets: MutableList<Entity>, damageAt: (Double) -> Float) {
        targets.removeIf { target ->
            target is LivingEntity && shielded(target) && facing(target, origin) &&
                damageAt(SentryExplosion.distanceToBody(origin, target.boundingBox)) <= SHIELD_CAPACITY
        }
    }

    private fun shielded(target: LivingEntity) = target.isBlocking ||
        listOf(target.mainHandItem, target.offhandItem).any { it.item is BallisticShieldItem || it.item is DirectionalShieldItem }

    private fun facing(target: LivingEntity, origin: Vec3): Boolean {
        val toBlast = origin.subtract(target.eyePosition).normalize()
        return target.getViewVector(1f).dot(toBlast) >= COVER_COS
    }
}
