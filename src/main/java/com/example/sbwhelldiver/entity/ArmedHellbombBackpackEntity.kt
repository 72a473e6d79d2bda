/*
 * A portable hellbomb that has been armed and set down. It counts down FUSE_TICKS, beeping each
 * second, then goes off through SentryExplosion.hellbomb and removes itself. The countdown is
 * saved with the entity.
 */
package com.example.sbwhelldiver.entity

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level

class ArmedHellbombBackpackEntity(type: EntityType<ArmedHellbombBackpackEntity>, level: Level) : Entity(type, level) {
    var ownerId: UUID? = null
    var fuse = FUSE_TICKS

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {}

    override fun tick() {
        super.tick()
        val server = level() as? ServerLevel ?: return
        if (fuse % 20 == 0) HellbombAudio.play(server, position(), "hellbomb_beep", 2f)
        if (--fuse > 0) return
        discard()
        SentryExplosion.hellbomb(server, this, ownerId?.let { server.getPlayerByUUID(it) }, boundingBox.center)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner")
        fuse = tag.getInt("Fuse")
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        ownerId?.let { tag.putUUID("Owner", it) }
        tag.putInt("Fuse", fuse)
    }

    companion object {
        const val FUSE_TICKS = 200
    }
}
