/*
 * Fast bullet of the sentries, the FRV guns, guard dogs, the Pelican cannon and strafing runs.
 * Each tick it moves by its velocity (pulled down by its custom gravity), stops at the first block
 * collider, and hurts the first entity its path crosses. The emitter (the vehicle or drone that
 * fired it) and whatever rides it are never hit. It expires after LIFETIME ticks.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

class SentryBulletEntity(type: EntityType<SentryBulletEntity>, level: Level) : Projectile(type, level) {
    private var emitterId = -1
    private var damage = 0f
    private var customGravity = 0.05f

    fun setEmitterId(id: Int) { emitterId = id }
    fun setDamage(amount: Float) { damage = amount }
    fun setCustomGravity(gravity: Float) { customGravity = gravity }

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {}

    override fun canHitEntity(target: Entity): Boolean =
        super.canHitEntity(target) && target.id != emitterId && target.vehicle?.id != emitterId

    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        if (tickCount > LIFETIME) return discard()
        val from = position()
        val motion = deltaMovement
        var to = from.add(motion)
        val block = level().clip(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
        if (block.type != HitResult.Type.MISS) to = block.location
        val victim = level().getEntities(this, boundingBox.expandTowards(motion).inflate(1.0)) { canHitEntity(it) }
            .mapNotNull { e -> e.boundingBox.inflate(0.3).clip(from, to).orElse(null)?.let { e to it } }
            .minByOrNull { it.second.distanceToSqr(from) }
        if (victim != null) {
            val (target, at) = victim
            target.invulnerableTime = 0
            target.hurt(damageSources().mobProjectile(this, owner as? LivingEntity), damage)
            setPos(at)
            return discard()
        }
        if (block.type != HitResult.Type.MISS) return discard()
        setPos(to)
        deltaMovement = Vec3(motion.x, motion.y - customGravity, motion.z)
    }

    companion object {
        const val LIFETIME = 100
    }
}
