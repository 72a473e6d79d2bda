/*
 * The Pelican's chin cannon. Each server tick it picks the nearest hostile mob (as CombatHostility
 * judges it against the deployer) within RANGE and in line of sight, slews its angles toward it,
 * relative to the aircraft's heading, at most TURN_RATE degrees per tick, and fires a bullet every
 * FIRE_INTERVAL ticks once aligned. Without a target it returns to rest. The muzzle is taken where
 * the aircraft will be after this tick's step, so shots leave from the moving gun.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import kotlin.math.abs
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

class PelicanCannon(private val owner: PelicanDeliveryEntity) {
    private var yaw = 0f
    private var pitch = 0f
    private var target: Mob? = null
    private var lastShot = 0L

    fun tick(level: ServerLevel, now: Long, step: Vec3) {
        val muzzle = owner.position().add(step).add(Vec3(0.0, -1.6, 4.2).yRot(-owner.yRot * Mth.DEG_TO_RAD))
        val deployer = owner.deployer?.let { level.getPlayerByUUID(it) }
        if (target?.let { !usable(level, it, muzzle, deployer) } != false) {
            target = level.getEntitiesOfClass(Mob::class.java, owner.boundingBox.inflate(RANGE)) {
                usable(level, it, muzzle, deployer)
            }.sortedWith(MobDistanceComparator(muzzle)).firstOrNull()
        }
        val aim = target?.boundingBox?.center?.subtract(muzzle)
        // Angles are relative to the aircraft: yaw around its heading, pitch positive downward.
        val wantYaw = aim?.let { Mth.wrapDegrees((Mth.atan2(-it.x, it.z) * Mth.RAD_TO_DEG).toFloat() - owner.yRot) } ?: 0f
        val wantPitch = aim?.let { (-Mth.atan2(it.y, it.horizontalDistance()) * Mth.RAD_TO_DEG).toFloat() } ?: 0f
        yaw = Mth.wrapDegrees(yaw + Mth.wrapDegrees(wantYaw - yaw).coerceIn(-TURN_RATE, TURN_RATE))
        pitch = Mth.approach(pitch, wantPitch.coerceIn(MIN_PITCH, MAX_PITCH), TURN_RATE)
        owner.setCannonAngles(yaw, pitch)
        if (aim == null || abs(Mth.wrapDegrees(wantYaw - yaw)) > 2f || abs(wantPitch - pitch) > 2f) return
        if (now - lastShot < FIRE_INTERVAL) return
        val bullet = ModEntities.SENTRY_BULLET.get().create(level) ?: return
        val dir = Vec3.directionFromRotation(pitch, yaw + owner.yRot)
        bullet.owner = deployer ?: owner
        bullet.setEmitterId(owner.id)
        bullet.setPos(muzzle)
        bullet.setDamage(DAMAGE)
        bullet.setCustomGravity(0f)
        bullet.shoot(dir.x, dir.y, dir.z, 8f, 0.5f)
        if (level.addFreshEntity(bullet)) lastShot = now
    }

    private fun usable(level: ServerLevel, mob: Mob, muzzle: Vec3, deployer: LivingEntity?) =
        mob.isAlive && mob.level() === level && mob.distanceToSqr(muzzle) <= RANGE * RANGE &&
            CombatHostility.isHostileTo(mob, deployer) &&
            level.clip(ClipContext(muzzle, mob.boundingBox.center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
                .type == HitResult.Type.MISS

    companion object {
        const val RANGE = 48.0
        const val TURN_RATE = 9f
        const val MIN_PITCH = -10f
        const val MAX_PITCH = 80f
        const val FIRE_INTERVAL = 4L
        const val DAMAGE = 14f
    }
}
