/*
 * A placed C4 charge. It stays where it was put until its owner sets it off with detonate, which
 * blows it up through SentryExplosion.c4 and removes it.
 */
package com.example.sbwhelldiver.entity

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level

class C4ChargeEntity(type: EntityType<C4ChargeEntity>, level: Level) : Entity(type, level) {
    var ownerId: UUID? = null

    init {
        setNoGravity(true)
    }

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {}

    fun detonate() {
        val server = level() as? ServerLevel ?: return
        if (isRemoved) return
        discard()
        SentryExplosion.c4(server, this, ownerId?.let { server.getPlayerByUUID(it) } as? ServerPlayer, boundingBox.center)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner")
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        ownerId?.let { tag.putUUID("Owner", it) }
    }
}
