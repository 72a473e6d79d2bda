/*
 * Sentry hellpods: one class for every sentry stratagem, the kind told apart by the id its entity
 * type is registered under (machine_gun_sentry, gatling_sentry, …). Once ACTIVE the turret picks
 * the nearest hostile mob in range and sight (CombatHostility against the caller), slews toward it
 * at TURN_RATE and fires its weapon when aligned: bullets, rockets, autocannon or mortar shells, a
 * laser beam or a flame jet. The turret angles and the flame state are synced; getShootPos and
 * getShootVec give the muzzle and bore of weapon "Main". An empty sentry removes itself.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile
import com.example.sbwhelldiver.client.FlameSentryClient
import com.example.sbwhelldiver.init.ModEntities
import kotlin.math.abs
import kotlin.math.sqrt
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * A sentry's behaviour runs in tickActive on the server, and onActive only seeds the synced yaw.
 * Only ammo goes into NBT; target, lastShot and flameClock start fresh after a reload, so a
 * reloaded sentry reacquires a target and may fire at once, since gameTime minus 0 already exceeds
 * any interval.
 */
class SentryHellpodEntity(type: EntityType<SentryHellpodEntity>, level: Level) : AbstractHellpodEntity(type, level) {
    /**
     * range is in blocks from the pivot and interval is the least number of game ticks between
     * shots; for example, 3 lets the machine gun fire about 6 to 7 times a second. ammo is the
     * load at spawn: a bullet, rocket, shell or laser tick takes one, and a flame jet takes
     * FlameClock.JET_COST.
     */
    enum class Kind(val id: String, val range: Double, val interval: Int, val ammo: Int, val damage: Float) {
        MACHINE_GUN("machine_gun_sentry", 50.0, 3, 200, 14f),
        GATLING("gatling_sentry", 40.0, 1, 1000, 8f),
        ROCKET("rocket_sentry", 80.0, 20, 30, 0f),
        AUTOCANNON("autocannon_sentry", 80.0, 8, 100, 0f),
        MORTAR("mortar_sentry", 120.0, 40, 24, 160f),
        GAS_MORTAR("gas_mortar_sentry", 120.0, 40, 24, 60f),
        EMS_MORTAR("ems_mortar_sentry", 120.0, 40, 24, 40f),
        FLAME("flame_sentry", FlameClock.RANGE, 1, 800, FlameClock.DIRECT_DAMAGE_PER_JET),
        LASER("laser_sentry", 60.0, 1, 600, 3f);

        /**
         * The three mortar kinds share lob aiming, the MORTAR_MIN_RANGE dead zone and the absence
         * of a sight check.
         */
        val mortar get() = this == MORTAR || this == GAS_MORTAR || this == EMS_MORTAR

        companion object {
            /**
             * Any id not in the list builds as MACHINE_GUN.
             */
            fun of(id: String) = entries.firstOrNull { it.id == id } ?: MACHINE_GUN
        }
    }

    /**
     * The kind comes from the path of the entity type's registry key, so a type registered as
     * gatling_sentry becomes GATLING.
     */
    val kind = Kind.of(EntityType.getKey(type).path)
    /**
     * This is the ordinal the server writes each active tick, turned back into the enum for client
     * code.
     */
    val flameState: FlameClock.State get() = FlameClock.State.entries[entityData.get(FLAME_STATE)]
    val turretYaw: Float get() = entityData.get(TURRET_YAW)
    val turretPitch: Float get() = entityData.get(TURRET_PITCH)
    /**
     * A new sentry starts full, and readAdditionalSaveData overwrites this value for a loaded one.
     */
    var ammo = kind.ammo
        private set
    /**
     * This is the cached victim between searches, rechecked with usable before every use.
     */
    private var target: Mob? = null
    /**
     * lastShot holds the game time of the last direct-fire shot and is compared with
     * kind.interval.
     */
    private var lastShot = 0L
    private val flameClock = FlameClock()

    /**
     * The flame state starts OFF and both angles start at 0 until onActive sets the yaw.
     */
    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        super.defineSynchedData(builder)
        builder.define(FLAME_STATE, FlameClock.State.OFF.ordinal)
        builder.define(TURRET_YAW, 0f)
        builder.define(TURRET_PITCH, 0f)
    }

    /**
     * Only the yaw is copied from the pod's own yRot, so the turret first faces the way the pod
     * landed; pitch stays at its current value.
     */
    override fun onActive(level: ServerLevel) {
        entityData.set(TURRET_YAW, yRot)
    }

    /**
     * The pivot is a point 1.5 blocks above the feet, and aim, range, sight line and muzzle are
     * all measured from it.
     */
    private val pivot: Vec3 get() = position().add(0.0, 1.5, 0.0)

    /**
     * Both arguments are ignored. The bore is the unit vector of the synced angles, so clients
     * that read the same data get the same direction.
     */
    override fun getShootVec(weaponName: String, partialTicks: Float): Vec3 = Vec3.directionFromRotation(turretPitch, turretYaw)

    /**
     * The muzzle sits 1.2 blocks out from the pivot along the bore.
     */
    override fun getShootPos(weaponName: String, partialTicks: Float): Vec3 = pivot.add(getShootVec(weaponName, partialTicks).scale(1.2))

    override fun tick() {
        super.tick()
        // The flame sentry's client effects and cues run from its own client tick.
        if (level().isClientSide && kind == Kind.FLAME) FlameSentryClient.tick(this)
    }

    /**
     * Each tick runs empty check, target search, slew, alignment test, then either the flame clock
     * or one shot gated by interval.
     */
    override fun tickActive(level: ServerLevel) {
        // This check runs first, so a sentry that spends its last round is removed on its next
        // active tick. Flame ammo can drop below zero, which this check also catches.
        if (ammo <= 0) { cue("sentry_empty"); return discard() }
        val owner = owner
        val muzzle = getShootPos("Main", 1f)
        // The expression is true when the target is null or no longer usable. The search then runs
        // only on every fifth tick, offset by entity id so that sentries spread their searches
        // over different ticks.
        if (target?.let { !usable(level, it) } != false && (tickCount + id) % 5 == 0) {
            // The box is a cube of half-size range, and usable trims it to the true sphere.
            // MobDistanceComparator from the pivot orders the list, and the first entry wins.
            target = level.getEntitiesOfClass(Mob::class.java, boundingBox.inflate(kind.range)) {
                CombatHostility.isHostileTo(it, owner) && usable(level, it)
            }.sortedWith(MobDistanceComparator(pivot)).firstOrNull()
        }
        // This shadows the field. Between searches a target that has stopped being usable gives no
        // aim, so the yaw holds and the pitch returns toward 0.
        val target = target?.takeIf { usable(level, it) }
        val aimPoint = target?.boundingBox?.center
        val aim = aimPoint?.let { aimDirection(it) }
        // Minecraft yaw is 0 toward +Z, hence atan2(-x, z); an aim of (1, 0, 0) gives -90.
        val wantYaw = aim?.let { (Mth.atan2(-it.x, it.z) * Mth.RAD_TO_DEG).toFloat() } ?: turretYaw
        // Pitch is negative upward. A mortar aim of horizontal length 1 and y = 1 gives -45.
        val wantPitch = aim?.let { (-Mth.atan2(it.y, it.horizontalDistance()) * Mth.RAD_TO_DEG).toFloat() } ?: 0f
        // The step takes the shorter way round, clamped to TURN_RATE, and is then wrapped. From
        // 170 toward -170 the difference wraps to 20 and is clamped to 12, giving 182, which wraps
        // to -178.
        entityData.set(TURRET_YAW, Mth.wrapDegrees(turretYaw + Mth.wrapDegrees(wantYaw - turretYaw).coerceIn(-TURN_RATE, TURN_RATE)))
        entityData.set(TURRET_PITCH, Mth.approach(turretPitch, wantPitch, TURN_RATE))
        // turretYaw and turretPitch now read the values just set, so alignment is judged after
        // this tick's step and needs both axes within 2 degrees.
        val aligned = aim != null && abs(Mth.wrapDegrees(wantYaw - turretYaw)) <= 2f && abs(wantPitch - turretPitch) <= 2f

        // The flame sentry skips interval and lastShot. FlameClock.advance decides each tick
        // whether a jet goes out, and the state is synced every tick for FlameSentryClient.
        if (kind == Kind.FLAME) {
            if (flameClock.advance(level.gameTime, aligned, true, ammo)) {
                ammo -= FlameClock.JET_COST
                FlameJet.spray(level, this, muzzle, getShootVec("Main", 1f), owner = owner ?: this)
            }
            entityData.set(FLAME_STATE, flameClock.state.ordinal)
            return
        }
        // The interval is measured in game time. For example, a mortar with interval 40 fires at
        // most once every 40 ticks.
        if (!aligned || aimPoint == null || level.gameTime - lastShot < kind.interval) return
        // This is stamped before the launch, so a projectile that fails to spawn still uses up the
        // interval.
        lastShot = level.gameTime
        val dir = getShootVec("Main", 1f)
        when {
            // With interval 1 the beam lands every aligned tick. invulnerableTime is cleared first
            // so each hit of 3 counts. The 600 ammo gives 600 beam ticks.
            kind == Kind.LASER -> {
                target.invulnerableTime = 0
                target.hurt(level.damageSources().indirectMagic(this, owner), kind.damage)
                target.igniteForSeconds(1f)
                ammo--
            }
            // A shell that is not a FastThrowableProjectile arrives at launch as null and costs
            // nothing. mortarSpeed uses only horizontal distance: 30 blocks gives sqrt(0.9), about
            // 0.95 blocks per tick, and 120 blocks gives about 1.9.
            kind.mortar -> launch(ModEntities.MORTAR_SHELL.get().create(level) as? FastThrowableProjectile, muzzle, dir,
                mortarSpeed(aimPoint)) { it.explosionDamage = kind.damage; it.explosionRadius = 5f }
            // Rockets and autocannon shells get only speed and owner here, and no setup.
            kind == Kind.ROCKET -> launch(ModEntities.SENTRY_ROCKET.get().create(level), muzzle, dir, 4f)
            kind == Kind.AUTOCANNON -> launch(ModEntities.SENTRY_CANNON_SHELL.get().create(level), muzzle, dir, 6f)
            else -> launch(ModEntities.SENTRY_BULLET.get().create(level), muzzle, dir, 10f) {
                // The emitter id makes the bullet skip this sentry and anything riding it.
                it.setEmitterId(id)
                it.setDamage(kind.damage)
                it.setCustomGravity(0f)
            }
        }
    }

    /** Straight at the target, or for mortars up at 45 degrees on the target's bearing. */
    private fun aimDirection(point: Vec3): Vec3 {
        // For a mortar the horizontal unit vector plus (0, 1, 0) is 45 degrees up with length √2.
        // Only its direction matters, both for the angles and for shoot.
        val to = point.subtract(pivot)
        return if (kind.mortar) Vec3(to.x, 0.0, to.z).normalize().add(0.0, 1.0, 0.0) else to
    }

    /** Launch speed of a 45 degree lob that comes down at [point]: v² = d·g. */
    private fun mortarSpeed(point: Vec3) = sqrt(point.subtract(pivot).horizontalDistance() * MORTAR_GRAVITY).toFloat()

    /**
     * A null projectile returns before any ammo is spent. setup runs before shoot and spawning, so
     * its fields are in place when the entity enters the world. Ammo drops only if addFreshEntity
     * accepts the projectile.
     */
    private fun <T : Projectile> launch(projectile: T?, muzzle: Vec3, dir: Vec3, speed: Float, setup: (T) -> Unit = {}) {
        projectile ?: return
        // With no owner, the sentry itself becomes the owner.
        projectile.owner = owner ?: this
        projectile.setPos(muzzle)
        setup(projectile)
        projectile.shoot(dir.x, dir.y, dir.z, speed, 0.5f)
        if ((level() as ServerLevel).addFreshEntity(projectile)) ammo--
    }

    /**
     * Distances are compared squared. Mortars reject anything closer than MORTAR_MIN_RANGE, which
     * is 100 squared, as well as anything beyond range.
     */
    private fun usable(level: ServerLevel, mob: Mob): Boolean {
        if (!mob.isAlive || mob.level() !== level) return false
        val distance = mob.distanceToSqr(pivot)
        if (distance > kind.range * kind.range || kind.mortar && distance < MORTAR_MIN_RANGE * MORTAR_MIN_RANGE) return false
        // Mortars lob over cover; direct-fire weapons need a clear line.
        return kind.mortar || level.clip(ClipContext(pivot, mob.boundingBox.center, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, this)).type == HitResult.Type.MISS
    }

    /**
     * Only ammo persists, under SentryAmmo.
     */
    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putInt("SentryAmmo", ammo)
    }

    /**
     * A tag without SentryAmmo reads as 0, and the sentry then discards itself on its next active
     * tick.
     */
    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        ammo = tag.getInt("SentryAmmo")
    }

    companion object {
        /**
         * TURN_RATE is in degrees per tick on both axes, so a 180-degree turn takes 15 ticks.
         */
        const val TURN_RATE = 12f
        /**
         * MORTAR_MIN_RANGE is in blocks from the pivot.
         */
        const val MORTAR_MIN_RANGE = 10.0
        /** Gravity of the mortar shell in blocks per tick², as a throwable projectile. */
        const val MORTAR_GRAVITY = 0.03
        /**
         * The accessors are defined against this class, and their keys follow those of
         * AbstractHellpodEntity.
         */
        private val FLAME_STATE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.INT)
        private val TURRET_YAW: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.FLOAT)
        private val TURRET_PITCH: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.FLOAT)
    }
}
