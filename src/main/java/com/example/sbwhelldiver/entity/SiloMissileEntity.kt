/*
 * Missile of the mini missile silo. It climbs straight up for CLIMB_TICKS, then flies at SPEED
 * toward its target point and blows up through SentryExplosion.soloSilo on reaching it or on the
 * first block in its way.
 */
package com.example.sbwhelldiver.entity

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

class SiloMissileEntity(type: EntityType<SiloMissileEntity>, level: Level) : Entity(type, level) {
    var target: Vec3 = Vec3.ZERO
    var ownerId: UUID? = null

    init {
        setNoGravity(true)
        noPhysics = true
    }

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {}

    override fun tick() {
        super.tick()
        val server = level() as? ServerLevel ?: return
        val from = position()
        val toTarget = target.subtract(from)
        val motion = if (tickCount <= CLIMB_TICKS) Vec3(0.0, SPEED, 0.0)
            else if (toTarget.length() <= SPEED) toTarget else toTarget.normalize().scale(SPEED)
        val to = from.add(motion)
        val hit = server.clip(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
        deltaMovement = motion
        if (hit.type == HitResult.Type.BLOCK || tickCount > CLIMB_TICKS && to == target) {
            val at = if (hit.type == HitResult.Type.BLOCK) hit.location else to
            setPos(at.x, at.y, at.z)
            SentryExplosion.soloSilo(server, this, ownerId?.let { server.getPlayerByUUID(it) } as? ServerPlayer, at)
            return discard()
        }
        setPos(to.x, to.y, to.z)
        if (tickCount > LIFETIME) discard()
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        target = Vec3(tag.getDouble("TargetX"), tag.getDouble("TargetY"), tag.getDouble("TargetZ"))
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner")
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putDouble("TargetX", target.x); tag.putDouble("TargetY", target.y); tag.putDouble("TargetZ", target.z)
        ownerId?.let { tag.putUUID("Owner", it) }
    }

    companion object {
        const val CLIMB_TICKS = 15
        const val SPEED = 3.0
        const val LIFETIME = 400
    }
}
