/*
 * Guard dog drone, one class for the five variants (guard_dog, laser_, stun_, flame_ and
 * gas_guard_dog), told apart by the id its entity type is registered under. It LAUNCHes from its
 * owner's backpack, PATROLs over the owner and fights hostile mobs near them, and DOCKs back when
 * the owner is gone, too far, or its ammunition is spent; it leaves the world at contact. Flight,
 * phase start, beam length, gas and flame state are synced for the client visuals and audio.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.config.GuardDogConfigs
import com.example.sbwhelldiver.init.ModEntities
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * Has no navigation. Every tick the phase logic sets its position directly from the owner's
 * position and GuardDogMotion.
 */
class GuardDogEntity(type: EntityType<GuardDogEntity>, level: Level) : Entity(type, level) {
    /**
     * The synced value is the ordinal, and LAUNCH must stay first because it is the synced
     * default.
     */
    enum class Flight { LAUNCH, PATROL, DOCK }

    /**
     * Any type path other than the four named variants gives the plain bullet-firing dog.
     */
    private val variant = EntityType.getKey(type).path
    val isLaser: Boolean get() = variant == "laser_guard_dog"
    val isStun: Boolean get() = variant == "stun_guard_dog"
    val isFlame: Boolean get() = variant == "flame_guard_dog"
    val isGas: Boolean get() = variant == "gas_guard_dog"
    /** Energy drones never run dry and use the quicker launch/dock timing. */
    val isEnergy: Boolean get() = isLaser || isStun

    val flight: Flight get() = Flight.entries[entityData.get(FLIGHT)]
    /**
     * Restarts at 0 on every enter call and at launch. It counts game time, so a phase keeps aging
     * while the chunk is unloaded.
     */
    val phaseAge: Int get() = (level().gameTime - entityData.get(PHASE_START)).toInt()
    /**
     * Zero whenever no beam is drawn; ceaseFire resets it.
     */
    val beamLength: Float get() = entityData.get(BEAM)
    val gasSpraying: Boolean get() = entityData.get(GAS)
    /**
     * Throws if the synced index falls outside FlameClock.State.
     */
    val flameState: FlameClock.State get() = FlameClock.State.entries[entityData.get(FLAME)]

    var ownerId: UUID? = null
    /**
     * Looked up on every access, so it is null while the owner is not in this level.
     */
    private val owner: Player? get() = ownerId?.let { level().getPlayerByUUID(it) }
    /**
     * Not saved. After a reload the dog picks a new target on its first patrol tick.
     */
    private var target: LivingEntity? = null
    /** Rounds, or for the fuel-fed dogs their reserve of tanks, each a full flamer tank of fuel. */
    private var ammo = if (isGas) GuardDogConfigs.reserveCapacity(GuardDogConfigs.Variant.GAS) * FrvEntity.FUEL_CAPACITY
        else if (isFlame) GuardDogConfigs.reserveCapacity(GuardDogConfigs.Variant.FLAME) * FrvEntity.FUEL_CAPACITY else BULLETS
    /**
     * Not saved. Only its state reaches clients, through FLAME, and it restarts from OFF.
     */
    private val flameClock = FlameClock()

    /**
     * Gravity and collision are off because tick moves the drone with setPos every tick.
     */
    init {
        setNoGravity(true)
        noPhysics = true
    }

    /**
     * The defaults start a fresh drone in LAUNCH with all weapon visuals off.
     */
    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        builder.define(FLIGHT, Flight.LAUNCH.ordinal)
        builder.define(PHASE_START, 0L)
        builder.define(BEAM, 0f)
        builder.define(GAS, false)
        builder.define(FLAME, FlameClock.State.OFF.ordinal)
    }

    /**
     * Sets the phase and restarts phaseAge together, so the launch and dock timings count from
     * this tick.
     */
    private fun enter(next: Flight) {
        entityData.set(FLIGHT, next.ordinal)
        entityData.set(PHASE_START, level().gameTime)
    }

    /** World point of the weapon muzzle: 0.35 blocks ahead of and 0.2 below the body centre. */
    fun laserOrigin(): Vec3 = position().add(0.0, 0.05, 0.0).add(Vec3.directionFromRotation(xRot, yRot).scale(0.35))

    /** Movement of the last tick along [yaw], as a share of full speed, clamped to -1..1. */
    fun thrustAlong(yaw: Float, partial: Float): Float {
        val heading = Vec3.directionFromRotation(0f, yaw)
        // Horizontal displacement over the last tick, projected on the heading and scaled by full
        // speed.
        val moved = Vec3(x - xo, 0.0, z - zo)
        return (moved.dot(heading) / GuardDogMotion.MAX_SPEED).toFloat().coerceIn(-1f, 1f)
    }

    override fun tick() {
        super.tick()
        val server = level() as? ServerLevel ?: return
        val owner = owner
        if (owner == null || !owner.isAlive || owner.level() !== server) {
            if (flight != Flight.DOCK) return discard()
        }
        when (flight) {
            Flight.LAUNCH -> {
                // Only needed for the smart cast: a null owner has already returned above.
                owner ?: return
                // Until liftTick the drone sits on the pack. After that it steps toward the hover
                // point, and it switches to PATROL CLIMB_TICKS later.
                if (phaseAge < GuardDogMotion.liftTick(isEnergy)) moveTo(GuardDogMotion.packPoint(owner), owner.yRot)
                else {
                    val goal = GuardDogMotion.hoverPoint(owner, server.gameTime.toDouble())
                    moveTo(GuardDogMotion.step(position(), goal), owner.yRot)
                    if (phaseAge >= GuardDogMotion.liftTick(isEnergy) + GuardDogMotion.CLIMB_TICKS) enter(Flight.PATROL)
                }
            }
            Flight.PATROL -> {
                owner ?: return
                // Docks once ammunition is spent or the owner is beyond 48 blocks (2304 squared).
                // Laser and stun dogs never use ammunition, so only the leash docks them.
                if (ammo <= 0 || distanceToSqr(owner) > LEASH * LEASH) { ceaseFire(); return enter(Flight.DOCK) }
                // Keeps the current yaw, because fight turns the drone toward its target.
                moveTo(GuardDogMotion.step(position(), GuardDogMotion.hoverPoint(owner, server.gameTime.toDouble())), yRot)
                fight(server, owner)
            }
            Flight.DOCK -> {
                ceaseFire()
                val pack = owner?.let(GuardDogMotion::packPoint) ?: return discard()
                // Moves 1/left of the remaining gap each tick. With 10 ticks left it covers a
                // tenth, then a ninth, and so on, reaching the pack with one left. It is removed
                // the tick after, when left reaches 0.
                val left = GuardDogMotion.contactTick(isEnergy) - phaseAge
                // Closes the remaining distance evenly so contact lands exactly on contactTick.
                moveTo(if (left <= 1) pack else position().lerp(pack, 1.0 / left), owner?.yRot ?: yRot)
                if (left <= 0) discard()
            }
        }
    }

    private fun moveTo(point: Vec3, yaw: Float) {
        setPos(point.x, point.y, point.z)
        yRot = yaw
    }

    /** Keeps a hostile mob near the owner in sight and fires the variant's weapon at it. */
    private fun fight(server: ServerLevel, owner: Player) {
        // Flame dogs use the configured flamer reach; all other variants use 24 blocks.
        val range = if (isFlame) GuardDogConfigs.flameRange() else RANGE
        // Looks for a new target when there is none (the safe call gives null, which is not
        // false), or when it is dead, out of range or hidden. Candidates come from a box around
        // the owner but must also be within range of the drone.
        if (target?.let { !it.isAlive || it.distanceToSqr(this) > range * range || !visible(server, it) } != false) {
            target = server.getEntitiesOfClass(Mob::class.java, owner.boundingBox.inflate(range)) {
                CombatHostility.isHostileTo(it, owner) && it.distanceToSqr(this) <= range * range && visible(server, it)
            }.sortedWith(MobDistanceComparator(position())).firstOrNull()
        }
        val target = target ?: return ceaseFire()
        val aim = target.boundingBox.center.subtract(laserOrigin())
        // Yaw and pitch in Minecraft convention. Pitch is negative when the target is above.
        yRot = (Mth.atan2(-aim.x, aim.z) * Mth.RAD_TO_DEG).toFloat()
        xRot = (-Mth.atan2(aim.y, aim.horizontalDistance()) * Mth.RAD_TO_DEG).toFloat()
        // Taken after the rotation change because laserOrigin depends on xRot and yRot.
        val muzzle = laserOrigin()
        val dir = aim.normalize()
        when {
            isFlame -> {
                // The first IGNITION_TICKS ticks only ignite. After that a jet fires every tick
                // and costs 2 fuel each.
                if (flameClock.advance(server.gameTime, true, true, ammo)) {
                    ammo -= FlameClock.JET_COST
                    FlameJet.spray(server, this, muzzle, dir, owner = owner, range = range)
                }
                entityData.set(FLAME, flameClock.state.ordinal)
            }
            isGas -> {
                // The gas dog spends one unit a tick while it has a target. Each tick it poisons
                // (level II, 60 ticks) and confuses (100 ticks) every hostile within 2 blocks of
                // the target.
                entityData.set(GAS, true)
                ammo--
                server.getEntitiesOfClass(LivingEntity::class.java, target.boundingBox.inflate(2.0)) {
                    CombatHostility.isHostileTo(it, owner)
                }.forEach {
                    it.addEffect(MobEffectInstance(MobEffects.POISON, 60, 1))
                    it.addEffect(MobEffectInstance(MobEffects.CONFUSION, 100, 0))
                }
            }
            isLaser || isStun -> {
                entityData.set(BEAM, muzzle.distanceTo(target.boundingBox.center).toFloat())
                // Clearing the hurt cooldown lets the beam land every tick. That is 2 damage a
                // tick for the laser, or 1 plus Slowness V for 20 ticks for the stun. Neither
                // spends ammunition.
                target.invulnerableTime = 0
                target.hurt(server.damageSources().indirectMagic(this, owner), if (isStun) 1f else LASER_DAMAGE)
                if (isStun) target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 4))
            }
            (tickCount + id) % FIRE_INTERVAL == 0 -> {
                val bullet = ModEntities.SENTRY_BULLET.get().create(server) ?: return
                bullet.owner = owner
                bullet.setEmitterId(id)
                bullet.setPos(muzzle)
                bullet.setDamage(BULLET_DAMAGE)
                bullet.setCustomGravity(0f)
                bullet.shoot(dir.x, dir.y, dir.z, 8f, 1f)
                if (server.addFreshEntity(bullet)) ammo--
            }
        }
    }

    private fun ceaseFire() {
        entityData.set(BEAM, 0f)
        entityData.set(GAS, false)
        // Advancing with the trigger released drops the clock to OFF, so the next engagement
        // ignites again.
        flameClock.advance(level().gameTime, false, false, 0)
        entityData.set(FLAME, FlameClock.State.OFF.ordinal)
    }

    /**
     * True when the line from the muzzle to the other entity's box centre crosses no block
     * collider; fluids do not block it.
     */
    private fun visible(server: ServerLevel, other: Entity) = server.clip(
        ClipContext(laserOrigin(), other.boundingBox.center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
    ).type == HitResult.Type.MISS

    /**
     * The beam, gas and flame visuals are not restored, so they come back at their defaults. A tag
     * without Ammo gives 0.
     */
    override fun readAdditionalSaveData(tag: CompoundTag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner")
        ammo = tag.getInt("Ammo")
        entityData.set(FLIGHT, tag.getInt("Flight"))
        entityData.set(PHASE_START, tag.getLong("PhaseStart"))
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        ownerId?.let { tag.putUUID("Owner", it) }
        tag.putInt("Ammo", ammo)
        tag.putInt("Flight", entityData.get(FLIGHT))
        tag.putLong("PhaseStart", entityData.get(PHASE_START))
    }

    companion object {
        /** Model-space muzzle markers of the gas sprayer and the flame nozzle. */
        val GAS_MUZZLE: Vec3 = Vec3(0.0, -0.2465, -0.5312)
        val FLAME_MUZZLE: Vec3 = Vec3(0.0, -0.2391, -0.5873)
        /**
         * Target search radius for every variant except flame.
         */
        const val RANGE = 24.0
        const val LEASH = 48.0
        /**
         * At one round per 3 ticks, a full load lasts 900 ticks of continuous fire.
         */
        const val BULLETS = 300
        const val FIRE_INTERVAL = 3
        const val BULLET_DAMAGE = 6f
        const val LASER_DAMAGE = 2f

        private val FLIGHT: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(GuardDogEntity::class.java, EntityDataSerializers.INT)
        private val PHASE_START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(GuardDogEntity::class.java, EntityDataSerializers.LONG)
        private val BEAM: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(GuardDogEntity::class.java, EntityDataSerializers.FLOAT)
        private val GAS: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(GuardDogEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val FLAME: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(GuardDogEntity::class.java, EntityDataSerializers.INT)

        /** Sends a drone of [type] up from [owner]'s backpack; null when it cannot be added. */
        fun launch(type: EntityType<*>, owner: Player): GuardDogEntity? {
            // Works only on the server; on the client it returns null.
            val server = owner.level() as? ServerLevel ?: return null
            // Returns null when [type] does not create a GuardDogEntity.
            val dog = type.create(server) as? GuardDogEntity ?: return null
            dog.ownerId = owner.uuid
            val pack = GuardDogMotion.packPoint(owner)
            dog.moveTo(pack.x, pack.y, pack.z, owner.yRot, 0f)
            // FLIGHT keeps its LAUNCH default, so the lift timing counts from this tick.
            dog.entityData.set(PHASE_START, server.gameTime)
            return dog.takeIf { server.addFreshEntity(it) }
        }
    }
}
