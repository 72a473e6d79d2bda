/*
 * An Eagle jet on its attack run. Its position is a pure function of its age, the target, the
 * heading and the cruise height (see EagleFlight), all synced, so the client draws the same path
 * the server flies. On fixed ticks before the pass the server releases the payload of its attack,
 * aimed straight at points around the target; the bombs and rockets explode through
 * SentryExplosion. The jet removes itself at EagleFlight.end.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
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
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import org.joml.Vector3f

/**
 * Has no velocity of its own. Every tick on the server sets its position from positionAt, and
 * everything positionAt reads is synced entity data, so server and client agree on the path.
 */
class EagleEntity(type: EntityType<EagleEntity>, level: Level) : net.minecraft.world.entity.Entity(type, level) {
    /**
     * Ticks since the synced start time, which strike sets to the spawn tick. Because it counts
     * game time and not tickCount, it keeps running while the chunk is unloaded.
     */
    val age: Int get() = (level().gameTime - entityData.get(START)).toInt()
    /**
     * Synced and saved as an ordinal, so reordering EagleAttack changes which attack an existing
     * jet flies. An index outside the entries throws.
     */
    val attack: EagleAttack get() = EagleAttack.entries[entityData.get(ATTACK)]
    val flightHeight: Double get() = entityData.get(HEIGHT).toDouble()
    /**
     * Held as a Vector3f, so the target is kept and saved at float precision.
     */
    private val target: Vec3 get() = Vec3(entityData.get(TARGET))
    private val heading: Float get() = entityData.get(HEADING)
    /**
     * Server-only and not synced. It is only used to credit kills and to notify the stratagem
     * item, and it is kept across saves.
     */
    private var ownerId: UUID? = null

    /**
     * Movement and collision are off because tick places the jet on its path directly.
     */
    init {
        setNoGravity(true)
        noPhysics = true
    }

    /** World position at fractional age [t]. */
    fun positionAt(t: Double): Vec3 = target.add(Vec3.directionFromRotation(0f, heading).scale(EagleFlight.along(t)))
        .add(0.0, EagleFlight.height(t, attack, flightHeight), 0.0)

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        builder.define(START, 0L)
        builder.define(ATTACK, 0)
        builder.define(HEIGHT, DEFAULT_HEIGHT)
        builder.define(TARGET, Vector3f())
        builder.define(HEADING, 0f)
    }

    override fun tick() {
        super.tick()
        val server = level() as? ServerLevel ?: return
        val age = age
        // The run ends at 120 ticks for level passes and 140 for diving runs. discard() returns
        // Unit, so this both removes the jet and ends the tick.
        if (age >= EagleFlight.end(attack)) return discard()
        // At age 0 the jet is 3 × (0 − 60) = −180 blocks along the heading from the target, at its
        // cruise height.
        val pos = positionAt(age.toDouble())
        setPos(pos.x, pos.y, pos.z)
        yRot = heading
        // The flyby cue plays at age 20, 40 ticks before the jet is over the target.
        if (age == EagleFlight.PASS_TICK - 40) cue("eagle_flyby")
        // Reports the arrival only when the owner is in this level at the pass tick; otherwise
        // nothing is sent.
        if (age == EagleFlight.PASS_TICK) owner()?.let { StratagemItem.arrived(it, attack.id) }
        release(server, age)
    }

    /** Drops this tick's share of the payload. */
    private fun release(server: ServerLevel, age: Int) {
        // Payload tick 52, 8 ticks before the pass. At that tick the jet is 24 blocks short of the
        // target.
        val drop = EagleFlight.PASS_TICK - 8
        val forward = Vec3.directionFromRotation(0f, heading)
        // Horizontal unit vector at right angles to the heading, used for the cluster spread.
        val side = forward.yRot((Math.PI / 2).toFloat())
        // Points on the heading line through the target, at the given signed distances.
        fun along(vararg offsets: Double) = offsets.map { target.add(forward.scale(it)) }
        when (attack) {
            EagleAttack.AIRSTRIKE -> if (age == drop) along(-10.0, -5.0, 0.0, 5.0, 10.0)
                .forEach { fire(server, ModEntities.EAGLE_BOMB.get().create(server), it, 4f) }
            // Fourteen bomblets: seven stations 4 blocks apart from −12 to +12, two per station.
            // Kotlin's % keeps the sign, so the side offset staggers. At a = −3 it gives −4 and 2,
            // at a = 1 it gives −2 and 4, and at even a it gives ±3.
            EagleAttack.CLUSTER_BOMB -> if (age == drop) for (a in -3..3) for (s in listOf(-3.0, 3.0)) {
                // A bomblet that cannot be created is skipped and the rest still drop.
                val bomb = ModEntities.EAGLE_BOMB.get().create(server) ?: continue
                bomb.explosionDamage = 40f
                bomb.explosionRadius = 3f
                fire(server, bomb, target.add(forward.scale(a * 4.0)).add(side.scale(s + a % 2)), 4f)
            }
            EagleAttack.BOMB_500KG -> if (age == drop) fire(server, ModEntities.EAGLE_500KG_BOMB.get().create(server), target, 4f)
            EagleAttack.NAPALM_AIRSTRIKE -> if (age == drop) along(-9.0, -3.0, 3.0, 9.0)
                .forEach { fire(server, ModEntities.EAGLE_NAPALM_BOMB.get().create(server), it, 4f) }
            // Both strikes use the plain bomb with zero blast damage; only the cloud type tells
            // them apart.
            EagleAttack.SMOKE_STRIKE, EagleAttack.GAS_STRIKE -> if (age == drop) along(-9.0, -3.0, 3.0, 9.0).forEach {
                val bomb = ModEntities.EAGLE_BOMB.get().create(server) ?: return@forEach
                bomb.cloud = if (attack == EagleAttack.GAS_STRIKE) EagleBombEntity.Cloud.GAS else EagleBombEntity.Cloud.SMOKE
                bomb.explosionDamage = 0f
                fire(server, bomb, it, 4f)
            }
            // Fires on ages 46, 48, 50 and 52, four rockets in all. Each one picks its own aim
            // point at that tick.
            EagleAttack.ROCKET_PODS -> if (age in drop - 6..drop && (drop - age) % 2 == 0) {
                // Rockets go for the hostile mob nearest the target, else for the target itself.
                val aim = server.getEntitiesOfClass(Mob::class.java, net.minecraft.world.phys.AABB(target, target).inflate(12.0)) {
                    CombatHostility.isHostileTo(it, owner())
                }.sortedWith(MobDistanceComparator(target)).firstOrNull()?.position() ?: target
                fire(server, ModEntities.EAGLE_110MM_ROCKET.get().create(server), aim, 5f)
            }
            // Fires on ages 38 to 52, fifteen ticks. The aim point walks from 15 blocks short of
            // the target at age 38 to 15 blocks past it at age 52.
            EagleAttack.STRAFING_RUN -> if (age in drop - 14..drop) {
                val point = target.add(forward.scale(-15.0 + 30.0 * (age - drop + 14) / 14.0))
                // Two bullets a tick, each with spread 2, make thirty rounds over the run.
                repeat(2) { fire(server, ModEntities.SENTRY_BULLET.get().create(server), point, 10f, 2f) }
            }
        }
    }

    /**
     * Resolved each call, so it is null whenever the owner is not in this level.
     */
    private fun owner(): Player? = ownerId?.let { level().getPlayerByUUID(it) }

    /**
     * Shoots from one block below the jet in a straight line at [at]. A null projectile, from a
     * failed create, is ignored.
     */
    private fun fire(server: ServerLevel, projectile: Projectile?, at: Vec3, speed: Float, spread: Float = 0f) {
        projectile ?: return
        val from = position().add(0.0, -1.0, 0.0)
        val dir = at.subtract(from).normalize()
        // When the owner is absent the jet itself becomes the owner, so the hits still have a
        // source.
        projectile.owner = owner() ?: this
        if (projectile is SentryBulletEntity) {
            projectile.setEmitterId(id)
            projectile.setDamage(STRAFE_DAMAGE)
            // Bullets fly without gravity so the strafe lands on the walked aim points.
            projectile.setCustomGravity(0f)
        }
        projectile.setPos(from)
        projectile.shoot(dir.x, dir.y, dir.z, speed, spread)
        server.addFreshEntity(projectile)
    }

    private fun cue(key: String) {
        // Nothing plays when the key is not registered in ModSounds.EVENTS. The null player makes
        // the sound go to everyone nearby.
        ModSounds.EVENTS.get(key)?.let { level().playSound(null, x, y, z, it.get(), SoundSource.NEUTRAL, 4f, 1f) }
    }

    /**
     * Fills the synced fields back in, so a reloaded jet resumes at the same age and path. Missing
     * keys read as 0.
     */
    override fun readAdditionalSaveData(tag: CompoundTag) {
        entityData.set(START, tag.getLong("Start"))
        entityData.set(ATTACK, tag.getInt("Attack"))
        entityData.set(HEIGHT, tag.getFloat("Height"))
        entityData.set(TARGET, Vector3f(tag.getFloat("TargetX"), tag.getFloat("TargetY"), tag.getFloat("TargetZ")))
        entityData.set(HEADING, tag.getFloat("Heading"))
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner")
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putLong("Start", entityData.get(START))
        tag.putInt("Attack", entityData.get(ATTACK))
        tag.putFloat("Height", entityData.get(HEIGHT))
        val t = entityData.get(TARGET)
        tag.putFloat("TargetX", t.x); tag.putFloat("TargetY", t.y); tag.putFloat("TargetZ", t.z)
        tag.putFloat("Heading", heading)
        ownerId?.let { tag.putUUID("Owner", it) }
    }

    companion object {
        /**
         * Cruise height in blocks above the target when strike gets no height.
         */
        const val DEFAULT_HEIGHT = 40f
        const val STRAFE_DAMAGE = 20f
        private val START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(EagleEntity::class.java, EntityDataSerializers.LONG)
        private val ATTACK: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(EagleEntity::class.java, EntityDataSerializers.INT)
        private val HEIGHT: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(EagleEntity::class.java, EntityDataSerializers.FLOAT)
        private val TARGET: EntityDataAccessor<Vector3f> =
            SynchedEntityData.defineId(EagleEntity::class.java, EntityDataSerializers.VECTOR3)
        private val HEADING: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(EagleEntity::class.java, EntityDataSerializers.FLOAT)

        /** Sends an Eagle on [attack] over [target], flying along [heading]; null if it cannot be added. */
        fun strike(level: ServerLevel, attack: EagleAttack, target: Vec3, heading: Float, owner: Player?,
                   height: Float = DEFAULT_HEIGHT): EagleEntity? {
            val eagle = ModEntities.EAGLE.get().create(level) ?: return null
            eagle.ownerId = owner?.uuid
            // Starting the clock at the current game time makes age 0 on the spawn tick.
            eagle.entityData.set(START, level.gameTime)
            eagle.entityData.set(ATTACK, attack.ordinal)
            eagle.entityData.set(HEIGHT, height)
            eagle.entityData.set(TARGET, target.toVector3f())
            eagle.entityData.set(HEADING, heading)
            val start = eagle.positionAt(0.0)
            // Places the jet at the start of its path before it is added, rather than at the
            // origin.
            eagle.moveTo(start.x, start.y, start.z, heading, 0f)
            // Returns null if the level refuses the entity.
            return eagle.takeIf { level.addFreshEntity(it) }
        }
    }
}
