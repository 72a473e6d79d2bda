/*
 * Twin-barrel heavy machine gun emplacement, dropped as a hellpod and manned by riding it; the
 * anti-tank and grenadier emplacements reuse it with one barrel and their own projectile. Once
 * ACTIVE, the rider's client sends aim angles, the trigger and its traced aim point every tick
 * (acceptInput); the server slews the synced weapon angles towards the request and, while the
 * trigger is held, fires the next barrel each fireInterval ticks, counting shotSerial so clients
 * replay each shot (HmgClient.tickEffects). The HMG waits for its first gunner and then levels
 * itself for firstMountTicks before it can fire. Geometry lives in a weapon frame turning with
 * the weapon yaw and pitch around a pivot above the pod: x to the right, y up, z along the barrel.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.client.animation.AnimationInstance
import com.example.sbwhelldiver.client.HmgClient
import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

open class HmgEmplacementEntity(type: EntityType<out HmgEmplacementEntity>, level: Level) : AbstractHellpodEntity(type, level) {
    // Per-kind numbers are getters, not stored fields: defineSynchedData reads ammunitionCapacity
    // from the Entity constructor, before any subclass field would be set.
    open val ammunitionCapacity: Int get() = 300
    /** FOV zoom factor while aiming. */
    open val aimZoom: Double get() = 2.0
    /** Ticks between shots; the twin barrels alternate, 600 rounds a minute in all. */
    protected open val fireInterval: Int get() = 2
    /** Ticks the first gunner waits while the gun levels; 0 for pods without that sequence. */
    protected open val firstMountTicks: Int get() = FIRST_MOUNT_TICKS
    protected open val barrelCount: Int get() = 2
    /** Half the distance between the two barrels. */
    protected open val barrelSpacing: Double get() = 0.18
    protected open val barrelLength: Double get() = 1.55
    protected open val pivotHeight: Double get() = 1.15
    /** First-person eye in the weapon frame, behind the grips. */
    protected open val eyeOffset: Vec3 get() = Vec3(0.0, 0.34, -0.95)
    protected open val minPitch: Float get() = -40f
    protected open val maxPitch: Float get() = 15f

    val ammoRemaining: Int get() = entityData.get(AMMO)
    val shotSerial: Int get() = entityData.get(SHOT_SERIAL)
    val weaponYaw: Float get() = entityData.get(WEAPON_YAW)
    val weaponPitch: Float get() = entityData.get(WEAPON_PITCH)
    /** Barrel of the next shot: shot n fires barrel (n - 1) and 1, so the next is shotSerial and 1. */
    val nextBarrel: Int get() = if (barrelCount > 1) shotSerial and 1 else 0
    /** Ticks since the last shot; NEVER before the first. */
    val reloadAge: Int get() = entityData.get(LAST_SHOT).let { if (it < 0L) NEVER else (level().gameTime - it).coerceIn(0L, NEVER.toLong()).toInt() }
    val awaitingFirstMount: Boolean get() = firstMountTicks > 0 && phase == Phase.ACTIVE && entityData.get(FIRST_MOUNT) < 0L
    val firstMountAge: Int get() = entityData.get(FIRST_MOUNT).let { if (it < 0L) 0 else (level().gameTime - it).toInt() }
    val isFirstMountLevelling: Boolean get() = entityData.get(FIRST_MOUNT) >= 0L && firstMountAge < firstMountTicks
    /** The client's model animations (firing, recoil); none on the server. */
    val animationInstance: AnimationInstance? = if (level.isClientSide) AnimationInstance() else null

    // Server request state from acceptInput, trusted for INPUT_TIMEOUT ticks.
    private var gunner: Player? = null
    private var lastInput = -100L
    private var requestedYaw = 0f
    private var requestedPitch = 0f
    private var trigger = false
    private var requestedPoint: Vec3? = null

    // Client copies of the synced angles at the last two ticks, for interpolation.
    private var previousAngles = Vec2.ZERO
    private var currentAngles = Vec2.ZERO

    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        super.defineSynchedData(builder)
        builder.define(WEAPON_YAW, 0f)
        builder.define(WEAPON_PITCH, 0f)
        builder.define(SHOT_SERIAL, 0)
        builder.define(AMMO, ammunitionCapacity)
        builder.define(LAST_SHOT, -1L)
        builder.define(FIRST_MOUNT, -1L)
    }

    /** One tick of gunner input; ignored unless this pod is active and the player is its gunner. */
    fun acceptInput(player: Player, yaw: Float, pitch: Float, fire: Boolean, aimPoint: Vec3) {
        if (phase != Phase.ACTIVE || firstPassenger !== player || !yaw.isFinite() || !pitch.isFinite()) return
        gunner = player
        lastInput = level().gameTime
        requestedYaw = Mth.wrapDegrees(yaw)
        requestedPitch = pitch.coerceIn(minPitch, maxPitch)
        trigger = fire
        requestedPoint = aimPoint.takeIf { it.x.isFinite() && it.y.isFinite() && it.z.isFinite() }
    }

    override fun onActive(level: ServerLevel) {
        entityData.set(WEAPON_YAW, Mth.wrapDegrees(yRot))
        entityData.set(WEAPON_PITCH, 0f)
    }

    override fun tickActive(level: ServerLevel) {
        val now = level.gameTime
        val rider = firstPassenger as? Player
        if (gunner !== rider || now - lastInput > INPUT_TIMEOUT) gunner = null
        if (rider != null && entityData.get(FIRST_MOUNT) < 0L) entityData.set(FIRST_MOUNT, now)
        val controlling = gunner != null && !isFirstMountLevelling
        if (!controlling) return
        entityData.set(WEAPON_YAW, EmplacementAimMath.follow(weaponYaw, requestedYaw, true, ergonomics = ERGONOMICS))
        entityData.set(WEAPON_PITCH, EmplacementAimMath.follow(weaponPitch, requestedPitch, false, ergonomics = ERGONOMICS))
        val last = entityData.get(LAST_SHOT)
        if (!trigger || ammoRemaining <= 0 || last >= 0L && now - last < fireInterval) return
        val barrel = nextBarrel
        val muzzle = muzzlePosition(barrel)
        val bore = firingDirection(barrel)
        // Twin barrels converge on the traced aim point once the gun points within 3 degrees of it.
        val toPoint = requestedPoint?.subtract(muzzle)?.normalize()
        val direction = if (toPoint != null && toPoint.lengthSqr() > 0.5 && toPoint.dot(bore) > CONVERGENCE_COS) toPoint else bore
        if (!launch(level, muzzle, direction, gunner!!)) return
        entityData.set(AMMO, ammoRemaining - 1)
        entityData.set(SHOT_SERIAL, shotSerial + 1)
        entityData.set(LAST_SHOT, now)
    }

    /** Spawns this weapon's projectile; false when it could not be created or added. */
    protected open fun launch(level: ServerLevel, muzzle: Vec3, direction: Vec3, shooter: Player): Boolean {
        val bullet = ModEntities.SENTRY_BULLET.get().create(level) ?: return false
        bullet.owner = shooter
        bullet.setEmitterId(id)
        bullet.setPos(muzzle)
        bullet.setDamage(BULLET_DAMAGE)
        bullet.setCustomGravity(0.02f)
        bullet.shoot(direction.x, direction.y, direction.z, 12f, 0.6f)
        return level.addFreshEntity(bullet)
    }

    override fun tick() {
        super.tick()
        if (!level().isClientSide) return
        previousAngles = currentAngles
        currentAngles = Vec2(weaponYaw, weaponPitch)
        HmgClient.tickEffects(this)
    }

    /** Weapon angles: synced on the server, interpolated by partial tick on clients. */
    private fun angles(partial: Float): Vec2 =
        if (!level().isClientSide) Vec2(weaponYaw, weaponPitch)
        else Vec2(Mth.rotLerp(partial, previousAngles.x, currentAngles.x), Mth.lerp(partial, previousAngles.y, currentAngles.y))

    /** A weapon-frame point (x right, y up, z along the barrel) in the world. */
    private fun weaponPoint(local: Vec3, partial: Float): Vec3 {
        val a = angles(partial)
        val forward = EmplacementAimMath.direction(a.x, a.y)
        val right = EmplacementAimMath.direction(a.x + 90f, 0f)
        val up = right.cross(forward)
        return getPosition(partial).add(0.0, pivotHeight, 0.0)
            .add(right.scale(local.x)).add(up.scale(local.y)).add(forward.scale(local.z))
    }

    /** -1 for the left barrel (0), +1 for the right one (1); 0 for single-barrel weapons. */
    private fun side(barrel: Int): Double = if (barrelCount < 2) 0.0 else if (barrel == 0) -1.0 else 1.0

    fun muzzlePosition(barrel: Int): Vec3 = muzzlePosition(barrel, 1f)
    private fun muzzlePosition(barrel: Int, partial: Float): Vec3 =
        weaponPoint(Vec3(side(barrel) * barrelSpacing, 0.0, barrelLength), partial)

    /** The barrels are parallel, so every barrel fires along the weapon angles. */
    fun firingDirection(@Suppress("UNUSED_PARAMETER") barrel: Int): Vec3 = angles(1f).let { EmplacementAimMath.direction(it.x, it.y) }

    /** Ejection port beside each barrel's receiver. */
    fun casingExitPosition(barrel: Int): Vec3 =
        weaponPoint(Vec3(side(barrel) * (barrelSpacing + 0.12), 0.02, 0.15), 1f)

    /** Casings fly out sideways, away from the other barrel, and a little up. */
    fun casingEjectionVelocity(barrel: Int): Vec3 {
        val a = angles(1f)
        val right = EmplacementAimMath.direction(a.x + 90f, 0f)
        return right.scale(side(barrel).takeIf { it != 0.0 } ?: 1.0).scale(0.12).add(0.0, 0.1, 0.0)
    }

    /** Where the given barrel actually points: the first hit along its bore. */
    fun effectiveAimTarget(barrel: Int, partialTick: Float): Vec3 {
        val a = angles(partialTick)
        return EmplacementAimTrace.trace(this, muzzlePosition(barrel, partialTick), EmplacementAimMath.direction(a.x, a.y))
    }

    /** Weapon yaw and pitch that point the pivot at target, pitch held to the weapon's limits. */
    fun aimAnglesAt(target: Vec3): Vec2 {
        val a = EmplacementAimMath.angles(target.subtract(getPosition(1f).add(0.0, pivotHeight, 0.0)))
        return Vec2(a.x, a.y.coerceIn(minPitch, maxPitch))
    }

    /** The gunner turns the camera with their own view; the weapon follows the traced point. */
    fun cameraAimDirection(partialTicks: Float, player: Player, @Suppress("UNUSED_PARAMETER") isFirstPerson: Boolean): Vec3 =
        player.getViewVector(partialTicks)

    /** First person: the eye behind the weapon. Third person: orbiting behind the view, above the gun. */
    override fun getCameraPosition(partialTicks: Float, player: Player, zoom: Boolean, isFirstPerson: Boolean): Vec3 {
        if (isFirstPerson) return weaponPoint(eyeOffset, partialTicks)
        return getPosition(partialTicks).add(0.0, pivotHeight + 0.9, 0.0).subtract(player.getViewVector(partialTicks).scale(3.5))
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putFloat("WeaponYaw", weaponYaw)
        tag.putFloat("WeaponPitch", weaponPitch)
        tag.putInt("ShotSerial", shotSerial)
        tag.putInt("Ammo", ammoRemaining)
        tag.putLong("LastShot", entityData.get(LAST_SHOT))
        tag.putLong("FirstMount", entityData.get(FIRST_MOUNT))
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        entityData.set(WEAPON_YAW, tag.getFloat("WeaponYaw"))
        entityData.set(WEAPON_PITCH, tag.getFloat("WeaponPitch"))
        entityData.set(SHOT_SERIAL, tag.getInt("ShotSerial"))
        if (tag.contains("Ammo")) entityData.set(AMMO, tag.getInt("Ammo").coerceIn(0, ammunitionCapacity))
        if (tag.contains("LastShot")) entityData.set(LAST_SHOT, tag.getLong("LastShot"))
        if (tag.contains("FirstMount")) entityData.set(FIRST_MOUNT, tag.getLong("FirstMount"))
    }

    companion object {
        const val NEVER = 1_000_000
        const val FIRST_MOUNT_TICKS = 30
        private const val INPUT_TIMEOUT = 5L
        private const val ERGONOMICS = 24.0
        private const val BULLET_DAMAGE = 18f
        private val CONVERGENCE_COS = Math.cos(Math.toRadians(3.0))

        private fun <T> data(serializer: net.minecraft.network.syncher.EntityDataSerializer<T>): EntityDataAccessor<T> =
            SynchedEntityData.defineId(HmgEmplacementEntity::class.java, serializer)
        private val WEAPON_YAW = data(EntityDataSerializers.FLOAT)
        private val WEAPON_PITCH = data(EntityDataSerializers.FLOAT)
        private val SHOT_SERIAL = data(EntityDataSerializers.INT)
        private val AMMO = data(EntityDataSerializers.INT)
        /** Game time of the last shot, -1 before the first. */
        private val LAST_SHOT = data(EntityDataSerializers.LONG)
        /** Game time the first gunner mounted, -1 while waiting. */
        private val FIRST_MOUNT = data(EntityDataSerializers.LONG)
    }
}
