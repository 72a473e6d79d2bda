/*
 * Base of every hellpod: the pod is placed high above its target by drop, falls straight down at
 * a fixed speed, crushes what it lands on, then runs LANDED and DEPLOYING before it turns ACTIVE
 * and its subclass takes over in tickActive. Phase and the tick it began are synced, so clients
 * see the same lifecycle (anything not ACTIVE is inert for the client effects).
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity
import com.example.sbwhelldiver.init.ModSounds
import com.example.sbwhelldiver.item.StratagemItem
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

abstract class AbstractHellpodEntity(type: EntityType<out AbstractHellpodEntity>, level: Level) : VehicleEntity(type, level) {
    /** Lifecycle in order; only ACTIVE pods act. */
    enum class Phase { FALLING, LANDED, DEPLOYING, ACTIVE }

    val phase: Phase get() = Phase.entries[entityData.get(PHASE)]
    /** Ticks since the current phase began. */
    val phaseAge: Int get() = (level().gameTime - entityData.get(PHASE_START)).toInt()

    /** The player who called the stratagem; sentries spare what this player is friendly with. */
    var ownerId: UUID? = null
    val owner: Player? get() = ownerId?.let { level().getPlayerByUUID(it) }

    /** Ticks the pod rests after impact, then ticks its cargo takes to unfold. */
    protected open val landedTicks = 10
    protected open val deployTicks = 40

    init {
        setNoGravity(true)
    }

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        super.defineSynchedData(builder)
        builder.define(PHASE, Phase.FALLING.ordinal)
        builder.define(PHASE_START, 0L)
    }

    protected fun enter(next: Phase) {
        entityData.set(PHASE, next.ordinal)
        entityData.set(PHASE_START, level().gameTime)
    }

    override fun tick() {
        super.tick()
        val server = level() as? ServerLevel ?: return
        when (phase) {
            Phase.FALLING -> fall(server)
            Phase.LANDED -> if (phaseAge >= landedTicks) { enter(Phase.DEPLOYING); cue("hellpod_deploy") }
            Phase.DEPLOYING -> if (phaseAge >= deployTicks) { enter(Phase.ACTIVE); onActive(server) }
            Phase.ACTIVE -> tickActive(server)
        }
    }

    /** Straight drop; the first block collider on this tick's segment is where the pod lands. */
    private fun fall(server: ServerLevel) {
        val from = position()
        val to = from.add(0.0, -FALL_SPEED, 0.0)
        val hit = server.clip(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
        deltaMovement = Vec3(0.0, -FALL_SPEED, 0.0)
        if (hit.type != HitResult.Type.BLOCK) {
            if (to.y < server.minBuildHeight) return discard()
            return setPos(to.x, to.y, to.z)
        }
        setPos(hit.location.x, hit.location.y, hit.location.z)
        deltaMovement = Vec3.ZERO
        // Whatever the pod lands on is crushed, except its own passengers.
        server.getEntitiesOfClass(LivingEntity::class.java, boundingBox.inflate(0.5, 1.0, 0.5)) {
            it.isAlive && !hasPassenger(it)
        }.forEach { it.hurt(server.damageSources().fallingBlock(this), IMPACT_DAMAGE) }
        enter(Phase.LANDED)
        cue("hellpod_impact")
        owner?.let { StratagemItem.arrived(it, EntityType.getKey(type).path) }
        onLanded(server)
    }

    protected open fun onLanded(level: ServerLevel) {}
    protected open fun onActive(level: ServerLevel) {}
    protected open fun tickActive(level: ServerLevel) {}

    /** Missing sound keys are skipped, as for the Pelican. */
    protected fun cue(key: String, volume: Float = 1f) {
        ModSounds.EVENTS.get(key)?.let { level().playSound(null, x, y, z, it.get(), SoundSource.NEUTRAL, volume, 1f) }
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putInt("HellpodPhase", entityData.get(PHASE))
        tag.putLong("HellpodPhaseStart", entityData.get(PHASE_START))
        ownerId?.let { tag.putUUID("HellpodOwner", it) }
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        entityData.set(PHASE, tag.getInt("HellpodPhase"))
        entityData.set(PHASE_START, tag.getLong("HellpodPhaseStart"))
        if (tag.hasUUID("HellpodOwner")) ownerId = tag.getUUID("HellpodOwner")
    }

    companion object {
        const val DROP_HEIGHT = 120.0
        const val FALL_SPEED = 3.0
        const val IMPACT_DAMAGE = 100f
        private val PHASE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(AbstractHellpodEntity::class.java, EntityDataSerializers.INT)
        private val PHASE_START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(AbstractHellpodEntity::class.java, EntityDataSerializers.LONG)

        /**
         * Creates a pod of [type] DROP_HEIGHT above [target] (below the build limit) and adds it;
         * null when creation or the spawn fails.
         */
        fun drop(type: EntityType<*>, level: ServerLevel, target: Vec3, yaw: Float, owner: Player?): AbstractHellpodEntity? {
            val pod = type.create(level) as? AbstractHellpodEntity ?: return null
            pod.ownerId = owner?.uuid
            val y = minOf(target.y + DROP_HEIGHT, level.maxBuildHeight - 1.0)
            pod.moveTo(target.x, y, target.z, yaw, 0f)
            pod.entityData.set(PHASE_START, level.gameTime)
            return pod.takeIf { level.addFreshEntity(it) }
        }
    }
}
