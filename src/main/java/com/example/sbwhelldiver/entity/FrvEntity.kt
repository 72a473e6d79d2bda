/*
 * Implements a four-wheeled vehicle entity whose entity type picks one of three variants: a crewed
 * machine gun, a flamer that sprays from the same mount, or a supply carrier with a roof turret
 * that fires at nearby mobs on its own and hands out ammo cases. Tire health is held in synced
 * entity data. A flat tire sinks and tilts the chassis through getVehicleTransform, shrinks its
 * tire box in updateOBB and weakens grip in move. On the server, baseTick ends in tickGun or
 * tickSupplyTurret; tickGun reads short-lived requests left by acceptGunInput and vehicleShoot,
 * slews the synced gun angles and hands a ShootParameters to fireMountedGun, which spawns the
 * bullet and applies recoil, and then to GunData.shoot. On clients, baseTick drives springs
 * for suspension, steering, wheel spin and window lean, and copies the synced gun angles so camera
 * and rendering code can interpolate them by partial tick.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.config.server.VehicleConfig
import com.atsuishio.superbwarfare.data.gun.GunData
import com.atsuishio.superbwarfare.data.gun.GunProp
import com.atsuishio.superbwarfare.data.gun.ShootParameters
import com.atsuishio.superbwarfare.data.vehicle.subdata.OBBInfo
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity
import com.atsuishio.superbwarfare.init.ModDamageTypes
import com.atsuishio.superbwarfare.init.ModSounds
import com.atsuishio.superbwarfare.item.gun.GunItem
import com.atsuishio.superbwarfare.network.message.receive.ClientIndicatorMessage
import com.atsuishio.superbwarfare.tools.MinecraftUtil
import com.atsuishio.superbwarfare.tools.OBB
import com.example.sbwhelldiver.asset.FrvGunReload
import com.example.sbwhelldiver.compat.TaczShieldAim
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.init.ModParticles
import com.example.sbwhelldiver.survival.ResupplyAmmo

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.SectionPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundSoundPacket
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.DamageTypeTags
import net.minecraft.util.Mth
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.entity.vehicle.DismountHelper
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import net.neoforged.api.distmarker.Dist
import net.neoforged.api.distmarker.OnlyIn
import net.neoforged.fml.ModList

import org.joml.Matrix4d
import org.joml.Quaterniond
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * State comes in two kinds: synced entity data written by the server and read on both sides (gun
 * angles, ammo, tire health, timers), and plain fields that hold either client-side interpolation
 * or server-side request bookkeeping.
 */
class FrvEntity(type: EntityType<*>, level: Level) : VehicleEntity(type, level) {

    /**
     * Seat index of the gun operator: 2 on the flamer, GUNNER_SEAT (4) otherwise. Lower indices
     * are cabin seats, and indices from 1 up to this value are window seats, so the flamer has
     * only seat 1 as a window seat.
     */
    private val entityGunnerSeat: Int get() = if (isFlamer) 2 else GUNNER_SEAT

    /**
     * Upper bound for GUN_AMMO: 800 fuel on the flamer, 120 rounds on the supply variant, one
     * 100-round belt otherwise. It is both the synced default and the clamp applied when loading.
     */
    private val ammoCapacity: Int get() = if (isFlamer) FUEL_CAPACITY else if (isSupply) SUPPLY_CAPACITY else BELT_CAPACITY

    /**
     * The five window arrays are indexed by seat index; only indices 1 up to entityGunnerSeat - 1
     * are used, so index 0 stays idle. previousWindowLean and windowLean hold the lean fraction (0
     * to 1) at the last two ticks for interpolation.
     */
    private val previousWindowLean = FloatArray(4)
    private val windowLean = FloatArray(4)
    /**
     * Fraction of lean removed during the current tick for the local player, consumed once by
     * returnWindowView to swing the view back.
     */
    private val windowReturn = FloatArray(4)
    /**
     * Entity id of the rider last seen in each window seat, or -1; a change of rider resets that
     * seat's lean to zero.
     */
    private val windowRider = IntArray(4) { -1 }
    /**
     * Player who currently asked to aim out of each window seat, or null.
     */
    private val windowAimRider = arrayOfNulls<Player>(4)

    /**
     * Wheel geometry in vehicle-local coordinates: positive x is the "l" side, z is 1.704 for the
     * front axle and -1.648 for the rear. The ordinal indexes every per-wheel array and
     * TIRE_HEALTH, so entry order matters for synced data.
     */
    enum class Wheel(val side: String, val front: Boolean, val x: Double) {
        LEFT_FRONT("l", true, 1.184),
        RIGHT_FRONT("r", true, -1.184),
        LEFT_REAR("l", false, 1.184),
        RIGHT_REAR("r", false, -1.184);

        val z = if (front) 1.704 else -1.648
        val axle = if (front) "front" else "rear"
        val arm = if (front) "f" else "b"
        val hubOffset = Vec3(x, 0.0, z)
        // Yields names such as "FrvTireLEFT_FRONT", which are matched against the transform names
        // of OBB segments.
        val transform = "FrvTire" + name

        companion object {
            /**
             * Lookup from transform name to wheel; duplicate transforms cannot occur because enum
             * names are unique.
             */
            private val byTransform = entries.associateBy { it.transform }

            /**
             * Null input or a name that belongs to no wheel gives null.
             */
            fun forTransform(transform: String?): Wheel? = transform?.let(byTransform::get)
        }
    }

    /**
     * Client-side spring for each wheel's vertical suspension travel, driven by tickSuspension.
     */
    private val wheelTravel = Array(Wheel.entries.size) { Spring() }
    /**
     * Spring per wheel for how far a flat tire has sunk, eased towards FLAT_TIRE_DROP or zero each
     * tick in baseTick on both sides.
     */
    private val tireDrop = Array(Wheel.entries.size) { Spring() }

    // Wheel currently being hit while hurt() forwards damage to the tire.
    private var struckWheel: Wheel? = null
    /**
     * Spring for the whole body's vertical heave, fed from the wheel travel and from landings.
     */
    private val bodyTravel = Spring()
    private var previousSteering = 0.0f
    private var steering = 0.0f
    /**
     * wasGrounded and lastVerticalSpeed carry the previous tick's values so tickSuspension can
     * detect the first grounded tick and how fast the vehicle was falling.
     */
    private var wasGrounded = false
    private var lastVerticalSpeed = 0.0

    /**
     * Builds the chassis orientation as yaw (negated), then pitch, then roll, all interpolated at
     * the given partial tick.
     */
    fun chassisRotation(partial: Float): Quaternionf = Quaternionf()
        .rotationY(-getYaw(partial) * Mth.DEG_TO_RAD)
        .rotateX(getPitch(partial) * Mth.DEG_TO_RAD)
        .rotateZ(getRoll(partial) * Mth.DEG_TO_RAD)

    /**
     * Reads the synced health of one tire; all four start at TIRE_MAX_HEALTH and stay within 0 to
     * 40.
     */
    fun tireHealth(wheel: Wheel): Float = entityData.get(TIRE_HEALTH[wheel.ordinal])

    fun tireIsFlat(wheel: Wheel): Boolean = tireHealth(wheel) <= 0.0f

    /**
     * Interpolated sink of one tire, 0 when inflated and up to FLAT_TIRE_DROP when flat.
     */
    private fun tireDrop(wheel: Wheel, partial: Float): Float = tireDrop[wheel.ordinal].sample(partial)

    /**
     * Ratio of the current tread radius to the full radius. With no drop it is 1; fully flat it is
     * 1 - 0.249 / 0.588 ≈ 0.577.
     */
    private fun tireRadiusScale(wheel: Wheel, partial: Float): Float =
        1.0f - tireDrop(wheel, partial) / TIRE_RADIUS

    /**
     * Mean sink of the four tires, used as the drop of the whole chassis.
     */
    fun chassisSag(partial: Float): Float = (tireDrop(Wheel.LEFT_FRONT, partial) + tireDrop(Wheel.RIGHT_FRONT, partial) +
        tireDrop(Wheel.LEFT_REAR, partial) + tireDrop(Wheel.RIGHT_REAR, partial)) * 0.25f

    /**
     * Turns the difference in tire sink into a pitch and roll. Pitch uses half the
     * front-minus-rear sink over the wheelbase (1.704 + 1.648 = 3.352); roll uses half the
     * right-minus-left sink over the track (2.368). With only the left front fully flat (0.249):
     * pitch = atan2(0.1245, 3.352) ≈ 0.037 rad, roll = atan2(-0.1245, 2.368) ≈ -0.053 rad.
     */
    fun tireChassisRotation(partial: Float): Quaternionf {
        val left = Wheel.LEFT_FRONT
        val right = Wheel.RIGHT_FRONT
        val rearLeft = Wheel.LEFT_REAR
        val rearRight = Wheel.RIGHT_REAR
        val leftDrop = tireDrop(left, partial)
        val rightDrop = tireDrop(right, partial)
        val rearLeftDrop = tireDrop(rearLeft, partial)
        val rearRightDrop = tireDrop(rearRight, partial)
        val pitch = atan2(
            (leftDrop + rightDrop - rearLeftDrop - rearRightDrop) * 0.5f,
            (left.z - rearLeft.z).toFloat()
        )
        val roll = atan2(
            (rightDrop + rearRightDrop - leftDrop - rearLeftDrop) * 0.5f,
            (left.x - right.x).toFloat()
        )
        return Quaternionf().rotationX(pitch).rotateZ(roll)
    }

    /**
     * Vertical offset that keeps a wheel on its sunk position once the chassis is lowered and
     * tilted: chassis sag minus this tire's own sink, plus how far the tilt moves the hub relative
     * to the rotation pivot. suspension and updateOBB add it to the wheel's position.
     */
    private fun tireTravelCorrection(wheel: Wheel, partial: Float): Float {
        val hub = Vector3f(wheel.x.toFloat(), (TIRE_HUB_HEIGHT - getRotateOffsetHeight()).toFloat(), wheel.z.toFloat())
        // Hub height after applying the tire tilt, to compare with the untilted height.
        val tiltedHeight = Vector3f(hub).let(tireChassisRotation(partial)::transform).y
        return chassisSag(partial) - tireDrop(wheel, partial) + hub.y - tiltedHeight
    }

    /**
     * Lowers the base transform by the sag and tilts it by tireChassisRotation around the rotation
     * pivot height, so the body sinks on its flat side.
     */
    override fun getVehicleTransform(ticks: Float): Matrix4d {
        val chassis = super.getVehicleTransform(ticks)
        val sag = chassisSag(ticks)
        // With four inflated tires the base transform is returned unchanged, skipping the extra
        // matrix work.
        if (sag == 0.0f) return chassis
        val pivot = getRotateOffsetHeight()
        return chassis.translate(0.0, pivot - sag, 0.0).rotate(tireChassisRotation(ticks)).translate(0.0, -pivot, 0.0)
    }

    /**
     * The segment named "FrvCollision" follows the untilted base transform, so flat tires do not
     * move that box.
     */
    override fun getTransformFromString(string: String?, ticks: Float): Matrix4d =
        if (string == "FrvCollision") super.getVehicleTransform(ticks)
        else super.getTransformFromString(string, ticks)

    /**
     * Prefers the "FrvChassis" segment as the collision box, falling back to the base choice when
     * it is absent.
     */
    override fun getCollisionOBBInfo(): OBBInfo? =
        obb.firstOrNull { it.transform == "FrvChassis" } ?: super.getCollisionOBBInfo()

    override fun getCollisionOBB(): OBB? = collisionOBBInfo?.getOBB()

    /**
     * After the base update, re-poses the chassis box and each tire box from the sagged, tilted
     * frame at partial 1. Segments that are neither the chassis nor a wheel keep what the base
     * class set.
     */
    override fun updateOBB() {
        super.updateOBB()
        val frame = getVehicleTransform(1.0f)
        val rotation = frame.getNormalizedRotation(Quaterniond())
        obb.forEach { segment ->
            val box = segment.obb
            if (segment.transform == "FrvChassis") {
                box.updateRotation(rotation)
                return@forEach
            }
            val wheel = Wheel.forTransform(segment.transform) ?: return@forEach
            // Front tires also turn by the current steering angle about the chassis Y axis; rear
            // tires keep the chassis rotation.
            val wheelRotation = if (wheel.front) Quaterniond(rotation).rotateY(
                radians(steer(1.0f)).toDouble()
            ) else rotation
            box.updateRotation(wheelRotation)
            // A flat tire's box shrinks in height and length by the radius ratio; its width (x)
            // stays the segment's size. Example: scale 0.577 turns a 1.176-tall box into about
            // 0.679.
            val scale = tireRadiusScale(wheel, 1.0f)
            box.setExtents(
                Vector3d(
                    segment.size.x,
                    segment.size.y * scale.toDouble(),
                    segment.size.z * scale.toDouble()
                )
            )
            // The tire box is shifted by tireTravelCorrection in local space before transforming,
            // so it sits where the sunk wheel is drawn.
            val vec = segment.position.add(0.0, tireTravelCorrection(wheel, 1.0f).toDouble(), 0.0)
            val center = frame.transformPosition(Vector3d(vec.x, vec.y, vec.z))
            box.center.set(center.x, center.y, center.z)
        }
    }

    /**
     * Finds which tire, if any, a hit struck, by casting the attacker's path against the
     * non-collision OBB segments. Returns null for explosions and for sources that are neither a
     * projectile nor a player.
     */
    private fun aimedWheel(source: DamageSource): Wheel? {
        if (source.`is`(DamageTypeTags.IS_EXPLOSION) || source.`is`(ModDamageTypes.CUSTOM_EXPLOSION)) {
            return null
        }
        val directEntity = source.directEntity
        val from: Vec3
        val to: Vec3
        // A projectile's path runs from its position through one tick of motion plus 0.06 blocks
        // beyond; a player's runs from the eye along the look vector for the interaction range.
        if (directEntity is Projectile) {
            from = directEntity.position()
            val motion = directEntity.deltaMovement
            to = from.add(motion).add(motion.normalize().scale(0.06))
        } else if (directEntity is Player) {
            from = directEntity.eyePosition
            to = from.add(directEntity.getViewVector(1.0f).scale(directEntity.entityInteractionRange()))
        } else {
            return null
        }

        val near = Vector3d(from.x, from.y, from.z)
        val far = Vector3d(to.x, to.y, to.z)
        var nearestDistance = Double.POSITIVE_INFINITY
        var hitWheel: Wheel? = null
        // Keeps the nearest segment hit. When that segment is not a tire, forTransform gives null,
        // so a body part in front of a tire shields it.
        for (segment in obb) {
            if (segment.part == OBB.Part.COLLISION) continue
            val box = segment.obb
            // When the ray starts inside a box, the hit point is the start itself, at distance
            // zero.
            val hitPoint = if (box.contains(from)) near
            else box.clip(near, far).orElse(null) ?: continue
            val distanceSquared = hitPoint.distanceSquared(near)
            if (distanceSquared >= nearestDistance) continue
            nearestDistance = distanceSquared
            hitWheel = Wheel.forTransform(segment.transform)
        }
        return hitWheel
    }

    /**
     * Damage from the client, a wreck, a non-finite or non-positive amount, or an invulnerable
     * source takes the base path untouched.
     */
    override fun hurt(source: DamageSource, amount: Float): Boolean {
        if (level().isClientSide || isWreck || !amount.isFinite() || amount <= 0.0f || isInvulnerableTo(source)) {
            return super.hurt(source, amount)
        }
        val wheel = aimedWheel(source)
        // Without a struck tire, or when that tire is already flat, the hull takes the hit as
        // usual.
        if (wheel == null || tireIsFlat(wheel)) return super.hurt(source, amount)

        // struckWheel is set only for the base hurt call, which lets onHurt route the damage to
        // the tire; the previous value is restored in finally so a nested hurt does not clear an
        // outer one.
        val before = tireHealth(wheel)
        val previous = struckWheel
        struckWheel = wheel
        return try {
            // Counts as a hit when the base call reports one or when the tire's health fell during
            // it.
            super.hurt(source, amount) || tireHealth(wheel) < before
        } finally {
            struckWheel = previous
        }
    }

    /**
     * While struckWheel is set and the amount is usable, the damage goes to the tire instead of
     * the base handling, and a hit sound and indicator are sent to the attacking player only.
     */
    override fun onHurt(amount: Float, attacker: Entity?, send: Boolean) {
        val wheel = struckWheel
        if (!send || wheel == null || !amount.isFinite() || amount <= 0.0f) {
            return super.onHurt(amount, attacker, send)
        }
        damageTire(wheel, amount)
        if (attacker !is ServerPlayer) return
        // Louder for heavier hits, capped at 40 damage: 20 damage gives 0.25 + 2.75 × 0.5 = 1.625,
        // and 40 or more gives 3.0.
        val volume = 0.25f + 2.75f * (amount.coerceAtMost(40.0f) / 40.0f)
        attacker.connection.send(
            ClientboundSoundPacket(
                Holder.direct(ModSounds.INDICATION_VEHICLE.get()), SoundSource.PLAYERS,
                attacker.x, attacker.eyeY, attacker.z, volume,
                0.9f + random.nextFloat() * 0.1f, random.nextLong()
            )
        )
        MinecraftUtil.sendPacket(attacker, ClientIndicatorMessage(3, 5))
    }

    /**
     * Lowers a tire's health, clamped at zero. A tire already at zero is left alone, so the
     * deflation sound plays only on the tick the tire goes flat.
     */
    private fun damageTire(wheel: Wheel, amount: Float) {
        val before = tireHealth(wheel)
        if (before <= 0.0f) return
        val remaining = (before - amount).coerceAtLeast(0.0f)
        entityData.set(TIRE_HEALTH[wheel.ordinal], remaining)
        if (remaining != 0.0f) return
        val frame = getVehicleTransform(1.0f)
        // The sound comes from the hub point, raised by TIRE_HUB_HEIGHT and carried through the
        // current sagged frame.
        val vec = wheel.hubOffset.add(0.0, TIRE_HUB_HEIGHT, 0.0)
        val hub = frame.transformPosition(Vector3d(vec.x, vec.y, vec.z))
        level().playSound(
            null, hub.x, hub.y, hub.z,
            SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.7f, 0.85f
        )
    }

    /**
     * The variant depends on the entity type alone; each flag test below reads these two
     * properties.
     */
    val isFlamer: Boolean get() = type == ModEntities.FRV_FLAMER.get()
    val isSupply: Boolean get() = type == ModEntities.FRV_SUPPLY.get()

    /**
     * FLAME_STATE stores the ordinal of FlameClock.State.
     */
    val flameState: FlameClock.State get() = FlameClock.State.entries[entityData.get(FLAME_STATE)]

    val cases: Int get() = entityData.get(CASES)
    val refillAt: Long get() = entityData.get(REFILL_AT)

    val gunAmmo: Int get() = entityData.get(GUN_AMMO)
    val gunReserve: Int get() = entityData.get(GUN_RESERVE)
    /**
     * GUN_RATE holds an index 0 to 2 into FIRE_RATES; this property is 1-based and gunRate is the
     * rounds per minute (default index 1 gives 600).
     */
    val gunRateLevel: Int get() = entityData.get(GUN_RATE) + 1
    private val gunRate: Int get() = FIRE_RATES[gunRateLevel - 1]

    /**
     * RELOAD_AT is -1 when idle, otherwise the game tick at which the belt swap completes.
     */
    val gunReloading: Boolean get() = entityData.get(RELOAD_AT) >= 0L
    /**
     * Seconds elapsed in the current reload, from 0 to the reload duration, or -1 when not
     * reloading. With reloadAt - now equal to the full duration the result is 0 + partial/20.
     */
    fun gunReloadTime(partial: Float): Float {
        val until = entityData.get(RELOAD_AT)
        if (until < 0L) return -1.0f
        return (FrvGunReload.durationTicks - (until - level().gameTime) + partial)
            .coerceIn(0.0f, FrvGunReload.durationTicks.toFloat()) / 20.0f
    }

    /**
     * Seconds since the last shot, but only inside the first 0.08 s (1.6 ticks); otherwise -1, as
     * also when nothing has fired yet.
     */
    fun gunFeedTime(partial: Float): Float {
        val shot = entityData.get(LAST_GUN_SHOT)
        if (shot < 0L) return -1.0f
        val time = (level().gameTime - shot + partial) / 20.0f
        return if (time in 0.0f..<0.08f) time else -1.0f
    }
    /**
     * Lights are off on wrecks regardless of the synced flag.
     */
    val lightsOn: Boolean get() = !isWreck && entityData.get(LIGHTS_ON)

    /**
     * Tire health starts full on all four tires; the ammo default follows ammoCapacity, and only
     * the plain gun variant starts with SPARE_BELTS spare belts.
     */
    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        super.defineSynchedData(builder)
        builder.define(GUN_YAW, 0.0f)
        builder.define(GUN_PITCH, 0.0f)
        builder.define(GUN_RECOIL_YAW, 0.0f)
        builder.define(GUN_RECOIL_PITCH, 0.0f)
        builder.define(FLAME_STATE, 0)
        builder.define(GUN_AMMO, ammoCapacity)
        builder.define(CASES, SPARE_CASES)
        builder.define(GUN_RESERVE, if (isSupply || isFlamer) 0 else SPARE_BELTS)
        builder.define(GUN_RATE, DEFAULT_RATE)
        builder.define(RELOAD_AT, -1L)
        builder.define(REFILL_AT, -1L)
        builder.define(ROOF_RELEASE, -1L)
        builder.define(LAST_GUN_SHOT, -1L)
        builder.define(LIGHTS_ON, false)
        builder.define(GUN_IMPACT, CompoundTag())
        builder.define(WINDOW_AIM_SEATS, 0)
        TIRE_HEALTH.forEach { builder.define(it, TIRE_MAX_HEALTH) }
    }

    /**
     * Returns the entity's seat index when it lies in 1 until entityGunnerSeat, else -1; the
     * driver seat 0 and the gun seat are never window seats.
     */
    private fun windowSeat(entity: Entity): Int {
        val seat = getSeatIndex(entity)
        return if (seat in 1 until entityGunnerSeat) seat else -1
    }

    /**
     * Side of the window each seat leans out of: seats 1 and 3 give -1, seat 2 gives +1, any other
     * seat 0 (no sideways offset).
     */
    fun windowSide(entity: Entity): Int = when (windowSeat(entity)) {
        1, 3 -> -1
        2 -> 1
        else -> 0
    }

    /**
     * Lean is reported only while the recorded rider is still this entity, so a newly seated
     * passenger never inherits the previous rider's lean.
     */
    fun passengerWindowLean(entity: Entity, partial: Float): Float {
        val index = windowSeat(entity)
        return if (index >= 0 && windowRider[index] == entity.id) {
            Mth.lerp(partial, previousWindowLean[index], windowLean[index])
        } else 0.0f
    }

    /**
     * Seat-local offset for a lean fraction; at full lean in seat 2 it is (1.02, 0.10, 0).
     */
    private fun windowOffset(entity: Entity, lean: Float): Vec3 =
        Vec3(WINDOW_LEAN_DISTANCE * windowSide(entity) * lean, WINDOW_LEAN_RISE * lean, 0.0)

    /**
     * Window aiming needs a living, non-spectating player holding a GunItem, or a stack
     * TaczShieldAim.isGun accepts when the "tacz" mod id is loaded, on a vehicle that is not
     * wrecked.
     */
    private fun canAimFromWindow(player: Player): Boolean {
        if (!player.isAlive || player.isSpectator || isWreck) return false
        val stack = player.mainHandItem
        return stack.item is GunItem ||
            (ModList.get().isLoaded("tacz") && TaczShieldAim.isGun(stack))
    }

    /**
     * Records whether a window passenger wants to aim and returns true only when that state
     * changed. On the client, starting to aim from zero lean applies the first lean step at once,
     * limited by windowClearance, instead of waiting for the next tick.
     */
    internal fun setWindowAimInput(player: Player, aiming: Boolean): Boolean {
        val index = windowSeat(player)
        if (index < 0) return false

        val active = aiming && canAimFromWindow(player)
        if ((windowAimRider[index] == player) == active) return false
        windowAimRider[index] = if (active) player else null
        if (active && level().isClientSide && passengerWindowLean(player, 1.0f) == 0.0f) {
            windowRider[index] = player.id
            previousWindowLean[index] = 0.0f
            windowLean[index] = minOf(WINDOW_LEAN_STEP, windowClearance(player))
        }
        return true
    }

    /**
     * Runs on both sides each tick. It resets lean when a seat's rider changes, drops aim requests
     * that no longer qualify, then grows lean by 0.28 per tick up to the window clearance while
     * aiming or shrinks it by 0.35 per tick otherwise. From zero, full lean takes 4 ticks (0.28,
     * 0.56, 0.84, 1.0) and full return 3 ticks.
     */
    private fun tickWindowSeats() {
        val client = level().isClientSide
        val synced = entityData.get(WINDOW_AIM_SEATS)
        var aimingSeats = 0
        for (index in 1 until entityGunnerSeat) {
            val player = getNthEntity(index) as? Player
            val id = player?.id ?: -1
            if (windowRider[index] != id) {
                windowRider[index] = id
                windowLean[index] = 0.0f
            }
            if (windowAimRider[index] != player || player == null || !canAimFromWindow(player)) {
                windowAimRider[index] = null
            }

            // Other players seen on a client use the server's bitmask; the server and the local
            // player use their own windowAimRider.
            val aiming = player != null && player.isAlive && !isWreck && if (client && !player.isLocalPlayer) {
                synced and (1 shl index) != 0
            } else windowAimRider[index] == player
            previousWindowLean[index] = windowLean[index]
            windowReturn[index] = 0.0f
            if (aiming) {
                // Sets one bit per aiming seat; seats 1 and 3 aiming give 0b1010 = 10.
                aimingSeats = aimingSeats or (1 shl index)
                windowLean[index] = minOf(windowLean[index] + WINDOW_LEAN_STEP, windowClearance(player))
            } else {
                val before = windowLean[index]
                val after = (before - 0.35f).coerceAtLeast(0.0f)
                windowLean[index] = after
                // For the local player, stores the share of lean removed this tick, e.g. 0.7 to
                // 0.35 stores 0.5, for returnWindowView.
                if (client && !isWreck && player != null && player.isLocalPlayer && before > 0.0f) {
                    windowReturn[index] = (before - after) / before
                }
            }
        }
        if (!client) entityData.set(WINDOW_AIM_SEATS, aimingSeats)
    }

    /**
     * Fraction of the full lean that fits before blocks. Two rays, at eye height and 0.44 lower,
     * run from the seat to the fully leaned point plus a 0.16 margin; a hit at distance d limits
     * the lean to (d - 0.16) / offset length. With offset length ≈ 1.025 and d = 0.7 the result is
     * ≈ 0.53. Players outside cabin seats get 0.
     */
    private fun windowClearance(player: Player): Float {
        val seat = cabinSeat(player) ?: return 0.0f
        val frame = getTransformFromString(seat.transform)
        val offset = windowOffset(player, 1.0f)
        val margin = offset.normalize().scale(0.16)
        var clearance = 1.0
        val eyeHeight = player.getEyeHeight() + VehicleConfig.getPassengerYOffset(player.type)
        for (height in doubleArrayOf(eyeHeight - 0.44, eyeHeight)) {
            val start = frame.point(seat.position).add(0.0, height, 0.0)
            val end = frame.point(seat.position.add(offset).add(margin)).add(0.0, height, 0.0)
            val hit = level().clip(ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
            if (hit.type != HitResult.Type.MISS) {
                clearance = minOf(clearance, (start.distanceTo(hit.location) - 0.16) / offset.length())
            }
        }
        return clearance.coerceIn(0.0, 1.0).toFloat()
    }

    /**
     * A leaning cabin passenger is placed at the seat plus the lean offset in the seat's
     * transform; everyone else takes the base placement.
     */
    override fun positionRider(passenger: Entity, callback: Entity.MoveFunction) {
        val lean = passengerWindowLean(passenger, 1.0f)
        val seat = (passenger as? Player)?.let(::cabinSeat)
        if (lean == 0.0f || seat == null || !hasPassenger(passenger)) {
            return super.positionRider(passenger, callback)
        }
        passengerPos(passenger, callback, seat.position.add(windowOffset(passenger, lean)), seat.transform)
    }

    /**
     * The supply variant handles case and refill clicks first; a null result falls through to the
     * normal interaction.
     */
    override fun interact(player: Player, hand: InteractionHand): InteractionResult {
        if (isSupply) supplyInteraction(player, hand)?.let { return it }
        return super.interact(player, hand)
    }

    /**
     * Converts the clicked point into vehicle-local space; a click behind z = -0.94, while the gun
     * seat is empty and the player is not already aboard, seats the player in the gun seat.
     */
    override fun interactAt(player: Player, hitPos: Vec3, hand: InteractionHand): InteractionResult {
        if (isSupply) return supplyInteraction(player, hand) ?: super.interactAt(player, hitPos, hand)
        val matrix = getVehicleTransform(1.0f).invert()
        val vec = position().add(hitPos)
        val hit = matrix.transformPosition(Vector3d(vec.x, vec.y, vec.z)).let { Vec3(it.x, it.y, it.z) }
        if (hit.z > -0.94 || getNthEntity(entityGunnerSeat) != null || player.vehicle == this) {
            return super.interactAt(player, hitPos, hand)
        }
        // A click on the rear of the vehicle mounts the player straight into the gunner seat.
        val previous = getEntityIndexOverride()
        // The override maps only this player to the gun seat; any other entity gets the previous
        // override's answer, or -1 when there was none. finally restores the previous override
        // even if interact throws.
        setEntityIndexOverride { entity -> if (entity == player) entityGunnerSeat else previous?.apply(entity) ?: -1 }
        try {
            return interact(player, hand)
        } finally {
            setEntityIndexOverride(previous)
        }
    }

    /**
     * The gunner's view is clamped to the gun's reach and the body yaw turned to the gun
     * direction; other passengers have their window view clamped while leaning or aiming, then
     * eased back after leaning ends.
     */
    override fun copyEntityData(entity: Entity) {
        super.copyEntityData(entity)
        if (entity is LivingEntity && isGunner(entity)) {
            limitGunnerView(entity)
            entity.yBodyRot = EmplacementAimMath.angles(gunDirection(1.0f)).x
        } else {
            if (usingWindowView(entity)) limitWindowView(entity)
            returnWindowView(entity)
        }
    }

    /**
     * Client-only, for the local player: when lean drops, turns the view back towards the seat's
     * facing by the same fraction. With fraction 1 the yaw lands on the facing yaw exactly, and
     * the pitch moves to the facing pitch.
     */
    private fun returnWindowView(entity: Entity) {
        if (entity !is Player || !level().isClientSide || !entity.isLocalPlayer) return
        val index = windowSeat(entity)
        if (index < 0 || windowReturn[index] <= 0.0f) return

        val fraction = windowReturn[index].also { windowReturn[index] = 0.0f }
        val facing = EmplacementAimMath.angles(getTransformDirection(1.0f, entity))
        val forward = 90.0f * windowSide(entity)
        val center = facing.x - forward
        // Yaw measured from the window-side centre, which lies 90 degrees to the seat's side of
        // its facing.
        val current = Mth.wrapDegrees(entity.yRot - center)
        entity.yRot += (forward - current) * fraction
        entity.xRot = Mth.lerp(fraction, entity.xRot, facing.y)
        entity.yHeadRot = entity.yRot
    }

    override fun onPassengerTurned(entity: Entity) {
        if (isGunner(entity)) limitGunnerView(entity)
        else if (usingWindowView(entity)) limitWindowView(entity)
        else super.onPassengerTurned(entity)
    }

    /**
     * True while not wrecked, in a window seat, and either aiming or still leaning out.
     */
    private fun usingWindowView(entity: Entity): Boolean {
        val index = windowSeat(entity)
        return !isWreck && index >= 0 && (windowAimRider[index] == entity || passengerWindowLean(entity, 1.0f) > 0.0f)
    }

    /**
     * Limits a window user's yaw to 135 degrees each way around the direction out of their window,
     * and pitch relative to the seat's facing to the seat's pitch limits. Both the current and
     * previous rotations move by the same correction so interpolation shows no jump.
     */
    private fun limitWindowView(entity: Entity) {
        val player = entity as? Player ?: return
        val seat = cabinSeat(player) ?: return
        val facing = EmplacementAimMath.angles(getTransformDirection(1.0f, entity))
        val center = facing.x - 90.0f * windowSide(entity)
        val yaw = Mth.wrapDegrees(entity.yRot - center)
        val yawCorrection = yaw.coerceIn(-WINDOW_VIEW_HALF_ARC, WINDOW_VIEW_HALF_ARC) - yaw
        val pitch = Mth.wrapDegrees(entity.xRot - facing.y)
        val pitchCorrection = pitch.coerceIn(-seat.maxPitch, -seat.minPitch) - pitch
        entity.yRotO += yawCorrection
        entity.yRot += yawCorrection
        entity.xRotO += pitchCorrection
        entity.xRot += pitchCorrection
    }

    /**
     * Converts the player's interpolated world look into vehicle-local gun angles, clamped to the
     * gun's traverse.
     */
    internal fun gunnerViewAngles(entity: Entity, partial: Float): Vec2 {
        val yaw = Mth.rotLerp(partial, entity.yRotO, entity.yRot)
        return localGunAim(EmplacementAimMath.direction(yaw, entity.getViewXRot(partial)), partial)
    }

    /**
     * Rotates the player onto the direction the clamped aim gives, so the view cannot pass the
     * traverse or depression limits; recoil is not included in that direction.
     */
    private fun limitGunnerView(entity: Entity) {
        val angles = EmplacementAimMath.angles(gunDirection(1.0f, gunnerViewAngles(entity, 1.0f)))
        val yaw = Mth.wrapDegrees(angles.x - entity.yRot)
        val pitch = angles.y - entity.xRot
        entity.yRotO += yaw
        entity.yRot += yaw
        entity.xRotO += pitch
        entity.xRot += pitch
    }

    /**
     * One GunData for the mounted gun, built from its item on first use; getGunData copies
     * GUN_AMMO into it before returning it.
     */
    private val mountedGunData: GunData by lazy {
        GunData.from(ItemStack(ModItems.FRV_MOUNTED_HMG.get()))
    }
    /**
     * Server-side request state: gunnerRequest and requestedAim are trusted for 5 ticks after
     * lastGunInput, fireRequester for 4 ticks after lastFireRequest; tickGun drops them
     * afterwards.
     */
    private var gunnerRequest: Player? = null
    private var lastGunInput = -100L
    private var requestedAim = Vec2.ZERO
    private var fireRequester: Player? = null
    private var lastFireRequest = -100L
    /**
     * Optic flag from the last gun input, passed to ShootParameters.
     */
    private var wantsOptic = false
    /**
     * Client-side copies of the synced aim and recoil at the last two ticks, for interpolation in
     * gunAimAngles and gunRecoil.
     */
    private var previousGunAngles = Vec2.ZERO
    private var currentGunAngles = Vec2.ZERO
    private var previousGunRecoil = Vec2.ZERO
    private var currentGunRecoil = Vec2.ZERO
    /**
     * Game tick, possibly fractional, from which the next shot is allowed; fractional values let
     * 450 rpm fire every 2.667 ticks on average.
     */
    private var nextShot = 0.0
    /**
     * Set when a creative player starts a reload, so completing it does not use a spare belt.
     */
    private var freeGunReload = false
    private val flameClock by lazy { FlameClock() }
    /**
     * Guards destroy() so the flamer tank detonates once.
     */
    private var tankSpent = false

    /**
     * The flamer has no gun data. The gun variant returns the shared mounted data with its ammo
     * matched to GUN_AMMO; other names go to the base lookup.
     */
    override fun getGunData(name: String): GunData? {
        if (isFlamer) return null
        if (!isSupply && name == GUN_NAME) {
            val current = mountedGunData.ammo.get()
            val stored = gunAmmo
            if (current != stored) mountedGunData.ammo.set(stored)
            return mountedGunData
        }
        return super.getGunData(name)
    }

    /**
     * The gun seat always uses weapon slot 0.
     */
    override fun getSelectedWeapon(seatIndex: Int): Int =
        if (seatIndex == entityGunnerSeat) 0 else super.getSelectedWeapon(seatIndex)

    fun getGunData(seatIndex: Int): GunData? =
        getGunData(seatIndex, getSelectedWeapon(seatIndex))

    /**
     * The gunner's fire rate is the selected rate; others use the base rate.
     */
    override fun vehicleWeaponRpm(living: LivingEntity?): Int =
        if (living != null && isGunner(living)) gunRate else super.vehicleWeaponRpm(living)

    fun canFireMountedGun(): Boolean = !isFlamer && !isWreck && !gunReloading && gunAmmo > 0

    /**
     * Starts a reload on the server when the gunner is alive and active, the belt is not full, and
     * a spare belt exists or the player is in creative mode. Any pending fire request is dropped.
     */
    fun requestGunReload(player: Player) {
        if (isFlamer) return
        if (level().isClientSide || !isGunner(player) || !player.isAlive ||
            player.isSpectator || isWreck || gunReloading ||
            gunAmmo >= BELT_CAPACITY || gunReserve <= 0 && !player.isCreative
        ) return

        freeGunReload = player.isCreative
        fireRequester = null
        // Completion time is now plus the reload duration; tickGun finishes it.
        entityData.set(RELOAD_AT, level().gameTime + FrvGunReload.durationTicks)
    }

    /**
     * Records a fire request from the seated gunner when the gun can fire; tickGun acts on it
     * within 4 ticks.
     */
    override fun vehicleShoot(living: LivingEntity?, uuid: UUID?, targetPos: Vec3?) {
        val gunner = living as? Player ?: return
        if (!level().isClientSide && gunner.vehicle == this && isGunner(gunner) &&
            gunner.isAlive && !gunner.isSpectator && canFireMountedGun()
        ) {
            fireRequester = gunner
            lastFireRequest = level().gameTime
        }
    }

    /**
     * Both named overloads forward only for GUN_NAME; other weapon names are ignored.
     */
    override fun vehicleShoot(living: LivingEntity?, weaponName: String, targetPos: Vec3?) {
        if (weaponName == GUN_NAME) vehicleShoot(living, null, targetPos)
    }

    override fun vehicleShoot(living: LivingEntity?, weaponName: String, uuid: UUID?, targetPos: Vec3?) {
        if (weaponName == GUN_NAME) vehicleShoot(living, uuid, targetPos)
    }

    /**
     * Accepts one tick of aim input from the gunner, ignoring non-finite values. A non-zero
     * vehicleDirection (length² above 1e-6) is taken as a vehicle-local direction; otherwise yaw
     * and pitch are world angles converted through localGunAim. The flamer uses the trigger as its
     * fire request; the other variants cycle the fire rate when changeRate is set, 0 → 1 → 2 → 0.
     */
    fun acceptGunInput(
        player: Player, yaw: Float, pitch: Float, vehicleDirection: Vec3,
        changeRate: Boolean, optic: Boolean, trigger: Boolean = false,
    ) {
        if (isWreck || !isGunner(player) || !yaw.isFinite() || !pitch.isFinite() ||
            !vehicleDirection.x.isFinite() || !vehicleDirection.y.isFinite() ||
            !vehicleDirection.z.isFinite()
        ) return
        gunnerRequest = player
        lastGunInput = level().gameTime
        requestedAim = if (vehicleDirection.lengthSqr() > 1.0e-6)
            clampGunAim(EmplacementAimMath.angles(vehicleDirection))
        else localGunAim(
            EmplacementAimMath.direction(Mth.wrapDegrees(yaw), pitch.coerceIn(-90.0f, 90.0f)), 1.0f
        )
        wantsOptic = optic
        if (isFlamer) {
            // A released trigger clears the flamer's request on this call.
            fireRequester = player.takeIf { trigger && it.isAlive && !it.isSpectator }
            lastFireRequest = level().gameTime
        } else if (changeRate) {
            entityData.set(GUN_RATE, (entityData.get(GUN_RATE) + 1) % FIRE_RATES.size)
        }
    }

    /**
     * Carries a world direction into vehicle-local space with the inverse vehicle transform, then
     * clamps it to the gun limits.
     */
    private fun localGunAim(direction: Vec3, partial: Float): Vec2 = clampGunAim(EmplacementAimMath.angles(
        getVehicleTransform(partial).invert().transformDirection(
            Vector3d(direction.x, direction.y, direction.z)
        ).let { Vec3(it.x, it.y, it.z) }
    ))

    /**
     * Yaw within ±45 degrees; pitch from -45 to +20, where positive pitch lowers the barrel, as
     * gunnerEye treats it.
     */
    private fun clampGunAim(angles: Vec2): Vec2 =
        Vec2(angles.x.coerceIn(-TRAVERSE_LIMIT, TRAVERSE_LIMIT), angles.y.coerceIn(-TRAVERSE_LIMIT, GUN_DEPRESSION_LIMIT))

    /**
     * The server reads synced recoil directly; clients interpolate the values baseTick copied on
     * the last two ticks.
     */
    fun gunRecoil(partial: Float): Vec2 {
        if (!level().isClientSide) return Vec2(entityData.get(GUN_RECOIL_YAW), entityData.get(GUN_RECOIL_PITCH))
        return Vec2(
            Mth.lerp(partial, previousGunRecoil.x, currentGunRecoil.x), Mth.lerp(partial, previousGunRecoil.y, currentGunRecoil.y)
        )
    }

    /**
     * The supply turret's yaw wraps around ±180, so it interpolates with rotLerp; the gun's yaw
     * stays within ±45 and uses plain lerp.
     */
    private fun gunAimAngles(partial: Float): Vec2 {
        if (!level().isClientSide) return Vec2(entityData.get(GUN_YAW), entityData.get(GUN_PITCH))
        return Vec2(
            if (isSupply) Mth.rotLerp(partial, previousGunAngles.x, currentGunAngles.x)
            else Mth.lerp(partial, previousGunAngles.x, currentGunAngles.x),
            Mth.lerp(partial, previousGunAngles.y, currentGunAngles.y)
        )
    }

    /**
     * Aim plus the current recoil kick, per axis.
     */
    fun gunAngles(partial: Float): Vec2 {
        val aim = gunAimAngles(partial)
        val recoil = gunRecoil(partial)
        return Vec2(aim.x + recoil.x, aim.y + recoil.y)
    }

    /**
     * Vehicle frame raised by heave, moved to the yaw pivot and turned by yaw. Model points passed
     * through it must be given relative to YAW_PIVOT.
     */
    private fun gunYawTransform(partial: Float, yaw: Float): Matrix4d =
        getVehicleTransform(partial).translate(0.0, heave(partial).toDouble(), 0.0)
            .translate(YAW_PIVOT.x, YAW_PIVOT.y, YAW_PIVOT.z)
            .rotateY(-Math.toRadians(yaw.toDouble()))

    /**
     * Continues from the yaw frame to the pitch pivot and tilts by pitch, so points passed in are
     * given relative to PITCH_PIVOT.
     */
    private fun gunTransform(partial: Float, angles: Vec2 = gunAngles(partial)): Matrix4d =
        gunYawTransform(partial, angles.x)
            .translate(PITCH_PIVOT.x - YAW_PIVOT.x, PITCH_PIVOT.y - YAW_PIVOT.y, PITCH_PIVOT.z - YAW_PIVOT.z)
            .rotateX(Math.toRadians(angles.y.toDouble()))

    private fun Matrix4d.point(vec: Vec3): Vec3 = transformPosition(Vector3d(vec.x, vec.y, vec.z)).let {
        Vec3(it.x, it.y, it.z)
    }

    /**
     * The flamer uses its own nozzle point in place of MUZZLE.
     */
    fun gunMuzzle(partial: Float): Vec3 = gunTransform(partial).point(
        (if (isFlamer) Vec3(0.0, 2.5, 0.5125) else MUZZLE).subtract(PITCH_PIVOT)
    )

    /**
     * First-person cameras: the gunner's eye follows the gun; a cabin passenger's eye sits 1.5
     * above the seat plus heave and blends towards the leaned-out eye by the lean fraction.
     */
    @OnlyIn(Dist.CLIENT)
    override fun getCameraPosition(
        partialTicks: Float, player: Player, zoom: Boolean, isFirstPerson: Boolean,
    ): Vec3? {
        if (!isFirstPerson || isWreck) {
            return super.getCameraPosition(partialTicks, player, zoom, isFirstPerson)
        }
        if (isGunner(player)) return gunnerEye(partialTicks, player, gunnerViewAngles(player, partialTicks))
        val seat = cabinSeat(player)
        if (seat == null) return super.getCameraPosition(partialTicks, player, zoom, isFirstPerson)

        val lean = passengerWindowLean(player, partialTicks)
        val frame = getTransformFromString(seat.transform, partialTicks)
        val seatedEye = frame.point(seat.position.add(0.0, CABIN_EYE_ABOVE_SEAT + heave(partialTicks), 0.0))
        if (lean == 0.0f) return seatedEye
        val outsideEye = frame.point(seat.position.add(windowOffset(player, 1.0f)))
            .add(0.0, player.eyeHeight.toDouble() + VehicleConfig.getPassengerYOffset(player.type), 0.0)
        return seatedEye.lerp(outsideEye, lean.toDouble())
    }

    /**
     * Seat data for seats 0 up to the gun seat; the gun seat and any other index give null.
     */
    private fun cabinSeat(player: Player) =
        getSeatIndex(player).takeIf { it in 0 until entityGunnerSeat }?.let { computed().seats().getOrNull(it) }

    /**
     * Gunner eye in the yaw frame, which does not pitch with the barrel. Positive pitch moves the
     * eye along GUNNER_DOWNWARD_LEAN with a smoothstep of pitch / 20; at 10 degrees t = 0.5, the
     * blend is 0.5 and the eye moves by (0, 0.16, 0.09) in model space.
     */
    private fun gunnerEye(partial: Float, player: Player, angles: Vec2): Vec3 {
        val frame = gunYawTransform(partial, angles.x)
        val eye = frame.point(GUNNER_EYE.subtract(YAW_PIVOT))
        if (angles.y <= 0.0f) return eye

        // Lowering the barrel leans the gunner's head forward and down, stopping short of blocks.
        val t = (angles.y / GUN_DEPRESSION_LIMIT).toDouble().coerceIn(0.0, 1.0)
        val lean = t * t * (3.0 - 2.0 * t)
        val leaned = frame.point(GUNNER_EYE.add(GUNNER_DOWNWARD_LEAN.scale(lean)).subtract(YAW_PIVOT))
        // When a block lies in the way, the eye stops 0.12 short of the hit, never behind its
        // starting point.
        val hit = level().clip(ClipContext(eye, leaned, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player))
        if (hit.type == HitResult.Type.MISS) return leaned
        val distance = (eye.distanceTo(hit.location) - 0.12).coerceAtLeast(0.0)
        return eye.add(leaned.subtract(eye).normalize().scale(distance))
    }

    /**
     * The gunner looks along the clamped gun direction. Window users take their raw interpolated
     * yaw instead of getViewYRot, so the limits applied in limitWindowView are what the camera
     * shows.
     */
    @OnlyIn(Dist.CLIENT)
    override fun getCameraRotation(
        partialTicks: Float, player: Player, zoom: Boolean, isFirstPerson: Boolean,
    ): Vec2? {
        if (!isFirstPerson || isWreck) {
            return super.getCameraRotation(partialTicks, player, zoom, isFirstPerson)
        }
        if (isGunner(player)) return EmplacementAimMath.angles(
            gunDirection(partialTicks, gunnerViewAngles(player, partialTicks))
        )
        if (cabinSeat(player) == null) return super.getCameraRotation(partialTicks, player, zoom, isFirstPerson)
        val yaw = if (usingWindowView(player) || passengerWindowLean(player, partialTicks) > 0.0f) {
            Mth.rotLerp(partialTicks, player.yRotO, player.yRot)
        } else player.getViewYRot(partialTicks)
        return Vec2(yaw, player.getViewXRot(partialTicks))
    }

    /**
     * Barrel axis: local +Z through the gun transform, normalised.
     */
    fun gunDirection(partial: Float, angles: Vec2 = gunAngles(partial)): Vec3 =
        gunTransform(partial, angles).transformDirection(Vector3d(0.0, 0.0, 1.0))
            .let { Vec3(it.x, it.y, it.z) }.normalize()

    /**
     * Launch point, launch direction, and chassis velocity added to the bullet.
     */
    private data class GunShot(
        val muzzle: Vec3, val direction: Vec3, val inheritedVelocity: Vec3,
    )

    /**
     * Aims the bullet so it meets the gunner's line of sight. The bore ray from the eye finds a
     * range point; its depth beyond the muzzle along the bore, at least 6 blocks, places a target
     * on the sight line. A muzzle speed near zero skips correction and returns the bore itself.
     */
    private fun gunShot(player: Player, partial: Float, data: GunData): GunShot {
        val angles = gunAngles(partial)
        val muzzle = gunMuzzle(partial)
        val bore = gunDirection(partial, angles)
        val inheritedVelocity = chassisVelocity()
        val muzzleSpeed = (data.get(GunProp.VELOCITY) as Number).toFloat()
        if (muzzleSpeed <= 1.0e-6) return GunShot(muzzle, bore, inheritedVelocity)

        val eye = gunnerEye(partial, player, angles)
        val rangePoint = EmplacementAimTrace.trace(this, eye, bore)
        val depth = max(rangePoint.subtract(muzzle).dot(bore), MIN_GUN_ZERO_DEPTH)
        val target = eye.add(bore.scale(muzzle.subtract(eye).dot(bore) + depth))
        val offset = target.subtract(muzzle)
        val gravity = (data.get(GunProp.GRAVITY) as Number).toFloat()
        var flightTicks = offset.length() / muzzleSpeed
        var direction = bore
        // Refine the launch direction for bullet drop and the vehicle's own motion.
        repeat(4) {
            // Drop after T ticks with n = floor(T) and f = T - n is g × n × ((n - 1) / 2 + f), the
            // sum of per-tick gravity. With g = 0.05 and T = 3: 0.05 × 3 × 1 = 0.15, matching 0 +
            // 0.05 + 0.10.
            val wholeTicks = floor(flightTicks)
            val drop = gravity * wholeTicks * ((wholeTicks - 1.0) * 0.5 + flightTicks - wholeTicks)
            // Aiming higher by the drop and against the inherited velocity, then recomputing
            // flight time from the new path; four passes refine both.
            val relative = offset.subtract(inheritedVelocity.scale(flightTicks)).add(0.0, drop, 0.0)
            direction = relative.normalize()
            flightTicks = relative.length() / muzzleSpeed
        }
        return GunShot(muzzle, direction, inheritedVelocity)
    }

    /**
     * Point the reticle shows. The flamer shows the first block along its nozzle within
     * FlameClock.RANGE.
     */
    internal fun gunReticlePoint(player: Player, partial: Float, camera: Vec3): Vec3 {
        if (isFlamer) {
            val start = gunMuzzle(partial)
            return level().clip(ClipContext(
                start, start.add(gunDirection(partial).scale(FlameClock.RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this,
            )).location
        }
        val firedAt = entityData.get(LAST_GUN_SHOT)
        val shotAge = level().gameTime - firedAt
        // For this gunner's last shot, the recorded impact is shown for ceil(1200 / rpm) + 1
        // ticks: 3 at 600 rpm, 4 at 450 rpm.
        val holdTicks = ceil(1200.0 / gunRate).toLong() + 1
        if (firedAt >= 0 && shotAge in 0 until holdTicks) {
            val impact = entityData.get(GUN_IMPACT)
            if (impact.contains("Gunner") && impact.getInt("Gunner") == player.id) {
                val point = Vec3(impact.getDouble("X"), impact.getDouble("Y"), impact.getDouble("Z"))
                val aim = gunAimAngles(partial)
                val firedDirection = gunDirection(
                    partial, Vec2(aim.x + impact.getFloat("RecoilYaw"), aim.y + impact.getFloat("RecoilPitch"))
                )
                val liveDirection = gunDirection(partial)
                // Rotates the recorded impact about the camera by how the barrel has moved since
                // the shot, from the direction at the recorded recoil to the live direction.
                val kick = Quaterniond().rotationTo(
                    firedDirection.x, firedDirection.y, firedDirection.z,
                    liveDirection.x, liveDirection.y, liveDirection.z,
                )
                val delta = point.subtract(camera)
                val offset = kick.transform(Vector3d(delta.x, delta.y, delta.z))
                return camera.add(offset.x, offset.y, offset.z)
            }
        }
        // Otherwise the reticle shows the predicted impact of a shot fired now.
        val data = mountedGunData
        return gunImpactPoint(gunShot(player, partial, data), data)
    }

    /**
     * Steps the bullet path tick by tick, at most 40 steps or 200 blocks, adding gravity after
     * each. A trace that ends short of the step length is a hit and is returned; otherwise the
     * last point reached is.
     */
    private fun gunImpactPoint(shot: GunShot, data: GunData): Vec3 {
        val speed = (data.get(GunProp.VELOCITY) as Number).toFloat()
        val gravity = (data.get(GunProp.GRAVITY) as Number).toFloat()
        var motion = shot.direction.scale(speed.toDouble()).add(shot.inheritedVelocity)
        var point = shot.muzzle
        var remaining = 200.0
        repeat(40) {
            val step = minOf(motion.length(), remaining)
            if (step <= 1.0e-6) return point
            val next = EmplacementAimTrace.trace(this, point, motion, step)
            if (point.distanceToSqr(next) < step * step - 1.0e-8) return next
            point = next
            remaining -= step
            motion = motion.add(0.0, -gravity.toDouble(), 0.0)
        }
        return point
    }

    /**
     * Last tick's displacement as the velocity bullets inherit; a jump above 3 blocks (length²
     * over 9) counts as none.
     */
    private fun chassisVelocity(): Vec3 {
        val velocity = position().subtract(Vec3(xo, yo, zo))
        return if (velocity.lengthSqr() <= 9.0) velocity else Vec3.ZERO
    }

    /**
     * Supply clicks, worked out in the heaved vehicle-local frame. The rear box hands a case to
     * the player; the side boxes refill the turret to 120 rounds. Returns null when neither box is
     * under the look ray, so normal interaction runs.
     */
    private fun supplyInteraction(player: Player, hand: InteractionHand): InteractionResult? {
        if (player.vehicle != null || player.isSpectator || isWreck) return null
        val inv = getVehicleTransform(1.0f).translate(0.0, heave(1.0f).toDouble(), 0.0).invert()
        val eye = inv.point(player.eyePosition)
        val look = inv.point(player.eyePosition.add(player.lookAngle.scale(5.0)))
        val rear = eye.z < -1.88 && AABB(-0.32, 1.49, -2.02, 0.32, 1.91, -1.77).clip(eye, look).isPresent
        // Mirrors a left-side eye and look to positive x, so one pair of boxes serves both sides.
        val mirroredLook = Vec3(if (eye.x < 0.0) -look.x else look.x, look.y, look.z)
        val mirroredEye = Vec3(abs(eye.x), eye.y, eye.z)
        val side = !rear && mirroredEye.x > 0.7 && mirroredLook.x < mirroredEye.x &&
            (AABB(0.6, 1.69, -2.06, 1.04, 2.21, -0.69).clip(mirroredEye, mirroredLook).isPresent ||
                AABB(0.7, 1.27, -2.07, 1.04, 1.7, -0.99).clip(mirroredEye, mirroredLook).isPresent)
        if (!rear && !side) return null
        // Dispensing needs the main hand, a case left, the refill cooldown passed, and for a side
        // click ammo below 120. Each use spends one case and sets a 27-tick cooldown.
        if (hand == InteractionHand.MAIN_HAND && cases != 0 && refillAt <= level().gameTime &&
            (!side || gunAmmo < SUPPLY_CAPACITY)
        ) {
            // Only a server player changes state; a client gets SUCCESS without changes.
            if (player is ServerPlayer) {
                entityData.set(CASES, cases - 1)
                entityData.set(REFILL_AT, level().gameTime + SUPPLY_REFILL_TICKS)
                if (rear) ResupplyAmmo.collectCase(player) else entityData.set(GUN_AMMO, SUPPLY_CAPACITY)
                ResupplyAmmo.playPickupSound(level(), x, y + 1, z)
            }
            return InteractionResult.SUCCESS
        }
        // A click on a box that cannot dispense now is consumed, so it does not fall through to
        // other interactions.
        return InteractionResult.CONSUME
    }

    /**
     * Sounds missing from the sound map are skipped.
     */
    private fun supplySound(name: String) {
        val event = com.example.sbwhelldiver.init.ModSounds.EVENTS[name]?.get() ?: return
        level().playSound(null, x, y + 2, z, event, SoundSource.NEUTRAL, 0.85f, 1.0f)
    }

    /**
     * Stores the start tick of the roof animation; before any call the start is -1 and the roof
     * counts as unfolded.
     */
    fun beginRoofDeployment() {
        entityData.set(ROOF_RELEASE, level().gameTime)
    }

    /**
     * Piecewise-linear fold angle over the keyframes in ROOF_TIMES (seconds) and ROOF_FOLD. At 0.8
     * s: t = (0.8 - 0.749) / 0.125 ≈ 0.41, fold = 13.5 + (5 - 13.5) × 0.41 ≈ 10.0. Before 0.625 s
     * it holds 16; after 1 s it is 0.
     */
    fun roofFold(partial: Float): Float {
        val start = entityData.get(ROOF_RELEASE)
        if (start < 0) return 0.0f
        val time = (level().gameTime - start + partial) / 20.0f
        if (time <= ROOF_TIMES.first()) return ROOF_FOLD.first()
        for (i in 1 until ROOF_TIMES.size) {
            if (time <= ROOF_TIMES[i]) {
                val t = (time - ROOF_TIMES[i - 1]) / (ROOF_TIMES[i] - ROOF_TIMES[i - 1])
                return Mth.lerp(t, ROOF_FOLD[i - 1], ROOF_FOLD[i])
            }
        }
        return 0.0f
    }

    /**
     * Share of the turret pitch taken by the roof arm: -30 gives 10, 30 gives 20, 45 gives 30, 90
     * gives 90. The pieces join at 45 degrees.
     */
    fun roofArmPitch(pitch: Float): Float {
        if (pitch < 0.0f) return -pitch / 3.0f
        if (pitch <= 45.0f) return pitch * (2.0f / 3.0f)
        return 30.0f + (pitch - 45.0f) * (4.0f / 3.0f)
    }

    /**
     * Turret muzzle point: yaw, then a fixed arm offset, the arm pitch, a second offset, the
     * remaining pitch (pitch - arm), and the final barrel offset.
     */
    private fun supplyRoofPoint(frame: Matrix4d, yaw: Float, pitch: Float): Vec3 {
        val arm = roofArmPitch(pitch)
        return Matrix4d(frame).rotateY(-Math.toRadians(yaw.toDouble()))
            .translate(0.0, 0.0, 0.25564125)
            .rotateX(Math.toRadians(arm.toDouble()))
            .translate(0.0, 0.16527875, -0.30647)
            .rotateX(Math.toRadians((pitch - arm).toDouble()))
            .point(Vec3(0.0, 0.053319, 0.378259))
    }

    private var autoTarget: LivingEntity? = null
    // A shot costs 1200 credit; every tick adds 640.
    private var fireCredit = 1200

    /**
     * Server tick of the supply turret. It stops and drops its target when wrecked, dead or empty,
     * and waits while the roof is still folding. The turret frame sits above the chassis, lifted
     * by heave.
     */
    private fun tickSupplyTurret(server: ServerLevel) {
        // Plays the refill sound once, exactly 20 ticks before the cooldown ends.
        if (!isWreck && cases > 0 && refillAt - server.gameTime == 20L) supplySound("frv_supply_refill")
        if (isWreck || !isAlive || gunAmmo <= 0) {
            autoTarget = null
            return
        }
        if (roofFold(0.0f) > 0.0f) return
        val frame = getVehicleTransform(1.0f).translate(0.0, 2.25341125 + heave(1.0f), -0.909)
        val origin = frame.point(Vec3.ZERO)
        val inverse = Matrix4d(frame).invert()
        val driver = getNthEntity(0) as? LivingEntity

        var angles = autoTarget?.let { aimAt(server, origin, driver, inverse, frame, it) }
        if (angles == null) {
            autoTarget = null
            // Searches for a new target once every 6 ticks, offset by entity id so several
            // vehicles do not all search on the same tick; candidates are the nearest living mobs
            // that aimAt accepts.
            if ((tickCount + id) % 6 == 0) {
                val aabb = boundingBox.inflate(TURRET_RANGE)
                val targets = server.getEntitiesOfClass(Mob::class.java, aabb) { it.isAlive }
                autoTarget = targets.sortedBy { it.distanceToSqr(origin) }
                    .firstOrNull { aimAt(server, origin, driver, inverse, frame, it) != null }
                angles = autoTarget?.let { aimAt(server, origin, driver, inverse, frame, it) }
            }
        }

        val yaw = entityData.get(GUN_YAW)
        val targetYaw = angles?.x ?: 0.0f
        // Yaw turns at most 6.5 degrees and pitch 4.5 degrees per tick, towards the target or back
        // to zero without one.
        val turn = Mth.wrapDegrees(targetYaw - yaw).coerceIn(-TURRET_YAW_STEP, TURRET_YAW_STEP)
        val newYaw = Mth.wrapDegrees(yaw + turn)
        val newPitch = Mth.approach(entityData.get(GUN_PITCH), angles?.y ?: 0.0f, TURRET_PITCH_STEP)
        entityData.set(GUN_YAW, newYaw)
        entityData.set(GUN_PITCH, newPitch)

        // Fires only when within 0.01 degrees on both axes.
        val aimed = angles != null &&
            abs(Mth.wrapDegrees(newYaw - angles.x)) <= TURRET_ALIGNMENT_TOLERANCE &&
            abs(newPitch - angles.y) <= TURRET_ALIGNMENT_TOLERANCE
        // While not aligned, credit refills up to one shot's worth.
        if (!aimed) {
            fireCredit = min(1200, fireCredit + 640)
            return
        }

        // While aligned the turret averages 1200 / 640 = 1.875 ticks per shot: from 1200 it fires
        // to 0, gains 640, reaches 1280 and fires to 80, and so on, with a back-to-back shot when
        // the leftover climbs to 1200.
        if (fireCredit >= 1200) {
            val target = autoTarget ?: return
            val start = supplyRoofPoint(frame, newYaw, newPitch)
            val dir = target.boundingBox.center.subtract(start).normalize()
            val bullet = ModEntities.SENTRY_BULLET.get().create(server) ?: return
            // The driver owns the bullet when present, else the vehicle itself.
            bullet.owner = driver ?: this
            bullet.setEmitterId(id)
            bullet.setPos(start)
            bullet.setDamage(TURRET_DAMAGE)
            bullet.setCustomGravity(0.0f)
            bullet.shoot(dir.x, dir.y, dir.z, 10.0f, 0.0f)
            if (!server.addFreshEntity(bullet)) return
            // Ammo is spent only once the bullet entity was added.
            entityData.set(GUN_AMMO, gunAmmo - 1)
            supplySound("frv_supply_fire")
            fireCredit -= 1200
        }
        fireCredit += 640
    }

    /**
     * Yaw and pitch to hit a mob, or null when it is dead, in another level, riding this vehicle,
     * a player, beyond 75 blocks, not hostile to the driver as CombatHostility reports, or blocked
     * by blocks.
     */
    private fun aimAt(
        server: ServerLevel, origin: Vec3, driver: LivingEntity?,
        inverse: Matrix4d, frame: Matrix4d, mob: LivingEntity,
    ): Vec2? {
        if (!mob.isAlive || mob.level() !== server || mob.vehicle === this || mob is Player ||
            mob.distanceToSqr(origin) > TURRET_RANGE * TURRET_RANGE || !CombatHostility.isHostileTo(mob, driver)
        ) return null

        val to = mob.boundingBox.center
        // Target in the turret frame; yaw comes from its horizontal bearing.
        val v = inverse.point(to)
        val yaw = -Math.toDegrees(atan2(v.x, v.z)).toFloat()
        val distance = v.horizontalDistance()
        // Bisect the pitch so the folded roof arm's muzzle line passes through the target.
        var low = -90.0
        var high = 90.0
        // 14 halvings of the -90 to 90 range leave a pitch step of 180 / 16384 ≈ 0.011 degrees.
        // Each step evaluates the vertical miss of the arm and barrel line and keeps the half
        // where the sign changes.
        repeat(14) {
            val mid = low.plus(high) * 0.5
            val angle = Math.toRadians(mid)
            val local = angle - Math.toRadians(roofArmPitch(mid.toFloat()).toDouble())
            val errorY = v.y * cos(angle) + (distance - 0.25564125) * sin(angle) -
                0.16527875 * cos(local) + 0.30647 * sin(local) - 0.053319
            if (errorY > 0.0) high = mid else low = mid
        }
        val pitch = ((low + high) * 0.5).toFloat()
        val start = supplyRoofPoint(frame, yaw, pitch)
        // Line of sight is checked from the actual muzzle point to the target's centre.
        if (server.clip(
                ClipContext(start, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
            ).type != HitResult.Type.MISS
        ) return null
        return Vec2(yaw, pitch)
    }

    /**
     * Server tick of the gun. It first drops stale requests, then steps the synced aim towards the
     * request (or towards zero without a controlling gunner) and decays recoil, all before the
     * wreck check.
     */
    private fun tickGun(server: ServerLevel) {
        val now = server.gameTime
        val gunner = getNthEntity(entityGunnerSeat) as? Player
        if (gunnerRequest != gunner || now - lastGunInput > 5) gunnerRequest = null
        if (fireRequester != gunner || now - lastFireRequest > 4) fireRequester = null

        val controlling = !isWreck && gunner != null && gunner == gunnerRequest
        val local = if (controlling) requestedAim else Vec2.ZERO
        entityData.set(GUN_YAW, EmplacementAimMath.follow(entityData.get(GUN_YAW), local.x, false, ergonomics = GUN_ERGONOMICS))
        entityData.set(GUN_PITCH, EmplacementAimMath.follow(entityData.get(GUN_PITCH), local.y, false, ergonomics = GUN_ERGONOMICS))
        // Recoil keeps 68% per tick and snaps to zero under 0.01: a -0.6 kick takes 11 ticks,
        // since 0.6 × 0.68^11 ≈ 0.0087.
        RECOIL_AXES.forEach { axis ->
            val remaining = entityData.get(axis) * RECOIL_REMAINING_PER_TICK
            entityData.set(axis, if (abs(remaining) < 0.01f) 0.0f else remaining)
        }

        if (isWreck) return

        if (isFlamer) {
            // The flamer sprays only while its gunner controls it and sent a trigger within the
            // last 2 ticks.
            val pressed = controlling && gunner != null && gunner == fireRequester && gunner.isAlive &&
                !gunner.isSpectator && now - lastFireRequest <= 2
            val clock = flameClock
            val ammo = gunAmmo
            // Each jet spends 2 fuel, so a full 800 tank gives 400 jets; each jet deals three
            // eighths of FlameClock.DIRECT_DAMAGE_PER_JET.
            if (clock.advance(now, pressed, true, ammo)) {
                entityData.set(GUN_AMMO, ammo - FlameClock.JET_COST)
                FlameJet.spray(
                    server, this, gunMuzzle(1.0f), gunDirection(1.0f),
                    damage = FlameClock.DIRECT_DAMAGE_PER_JET * 3.0f / 8.0f, owner = gunner ?: this,
                )
            }
            entityData.set(FLAME_STATE, clock.state.ordinal)
            return
        }

        val reloadAt = entityData.get(RELOAD_AT)
        if (reloadAt >= 0) {
            // A finished reload fills the belt to 100 and spends a spare belt unless it was a
            // creative reload.
            if (now >= reloadAt) {
                entityData.set(GUN_AMMO, BELT_CAPACITY)
                if (!freeGunReload) entityData.set(GUN_RESERVE, gunReserve - 1)
                freeGunReload = false
                entityData.set(RELOAD_AT, -1L)
            } else {
                // Ticks since the reload began, used as the key for the reload sound cues.
                val elapsed = now - (reloadAt - FrvGunReload.durationTicks)
                FrvGunReload.soundsByTick[elapsed]?.forEach { cue ->
                    val receiver = gunTransform(1.0f).point(Vec3.ZERO)
                    val sound = com.example.sbwhelldiver.init.ModSounds.EVENTS.getValue(cue).get()
                    server.playSound(null, receiver.x, receiver.y, receiver.z, sound, SoundSource.NEUTRAL, 1.0f, 1.0f)
                }
            }
        }

        // Fires only for a controlling gunner with a live fire request, once now + 0.5 reaches
        // nextShot, and when ammo is loaded and no reload runs.
        if (gunner == null || !controlling || gunner != fireRequester ||
            now + 0.5 < nextShot || !canFireMountedGun()
        ) return
        // Each request allows at most one shot attempt; vehicleShoot must be called again for the
        // next.
        fireRequester = null
        val gun = getGunData(GUN_NAME) ?: return
        val shot = gunShot(gunner, 1.0f, gun)
        val parameters = ShootParameters(
            this, gunner, server, shot.muzzle, shot.direction, gun,
            (gun.get(GunProp.SPREAD) as Number).toDouble(), wantsOptic, null, null,
        )
        if (fireMountedGun(parameters)) gun.shoot(parameters)
    }

    /**
     * Rechecks the gunner and rate gate, spawns the bullet through fireGun, then applies recoil,
     * schedules the next shot and spends a round.
     */
    fun fireMountedGun(parameters: ShootParameters): Boolean {
        val gunner = parameters.shooter as? Player ?: return false
        val server = parameters.level
        val now = server.gameTime
        if (gunner.vehicle != this || !isGunner(gunner) || !gunner.isAlive ||
            gunner.isSpectator || now + 0.5 < nextShot || !canFireMountedGun() ||
            !fireGun(parameters, gunner)
        ) return false

        // At 600 rpm the scale is 0.05 × 0.4 × 600 / 600 = 0.02, so yaw kick is up to ±0.4 degrees
        // and pitch kick -0.6; at 750 rpm they grow to ±0.5 and -0.75.
        val recoilScale = RECOIL_DEGREES_PER_UNIT * PRONE_RECOIL_MULTIPLIER * gunRate / FIRE_RATES[DEFAULT_RATE]
        val horizontalKick = (server.random.nextFloat() * 2.0f - 1.0f) *
            RECOIL_DRIFT_YAW * recoilScale
        val verticalKick = -RECOIL_DRIFT_PITCH * recoilScale
        // A new yaw kick replaces the stored one only if it is at least as large; pitch keeps the
        // stronger upward kick.
        if (Math.abs(horizontalKick) >= Math.abs(entityData.get(GUN_RECOIL_YAW)))
            entityData.set(GUN_RECOIL_YAW, horizontalKick)
        entityData.set(GUN_RECOIL_PITCH, min(entityData.get(GUN_RECOIL_PITCH), verticalKick))
        val interval = 1200.0 / gunRate
        // Keeps fractional spacing when firing continuously. At 450 rpm from tick 100: nextShot =
        // 102.667; tick 102 is blocked (102.5 < 102.667); tick 103 fires and sets 105.333, since
        // 103 - 102.667 < 1. After a pause the schedule restarts from now.
        nextShot = (if (now - nextShot < 1.0) nextShot else now.toDouble()) + interval
        entityData.set(LAST_GUN_SHOT, now)
        entityData.set(GUN_AMMO, gunAmmo - 1)
        // Emptying the belt starts a reload at once.
        if (gunAmmo == 0) requestGunReload(gunner)
        return true
    }

    /**
     * Spawns one bullet with the gun's damage, gravity, speed and spread plus the chassis
     * velocity, then records its predicted impact for the reticle and ejects a casing. Returns
     * false when the bullet cannot be created or added.
     */
    private fun fireGun(parameters: ShootParameters, owner: Player): Boolean {
        val server = parameters.level
        val muzzle = parameters.shootPosition
        val direction = parameters.shootDirection
        val bullet = ModEntities.SENTRY_BULLET.get().create(server) ?: return false
        bullet.owner = owner
        bullet.setEmitterId(id)
        bullet.setPos(muzzle)
        bullet.setDamage((parameters.data.get(GunProp.DAMAGE) as Number).toFloat())
        bullet.setCustomGravity((parameters.data.get(GunProp.GRAVITY) as Number).toFloat())
        bullet.shoot(
            direction.x, direction.y, direction.z,
            (parameters.data.get(GunProp.VELOCITY) as Number).toFloat(), parameters.spread.toFloat(),
        )
        val inheritedVelocity = chassisVelocity()
        bullet.deltaMovement = bullet.deltaMovement.add(inheritedVelocity)
        val impact = gunImpactPoint(
            GunShot(muzzle, direction, inheritedVelocity), parameters.data,
        )
        if (!server.addFreshEntity(bullet)) return false

        // Recoil stored here is the value before this shot's kick, since fireMountedGun applies
        // the kick only after this returns.
        val recoil = gunRecoil(1.0f)
        entityData.set(GUN_IMPACT, CompoundTag().apply {
            putInt("Gunner", owner.id)
            putFloat("RecoilYaw", recoil.x)
            putFloat("RecoilPitch", recoil.y)
            putDouble("X", impact.x)
            putDouble("Y", impact.y)
            putDouble("Z", impact.z)
        })
        com.example.sbwhelldiver.init.ModSounds.EVENTS["frv_hmg_fire"]?.let {
            server.playSound(null, muzzle.x, muzzle.y, muzzle.z, it.get(), SoundSource.NEUTRAL, 1.0f, 1.0f)
        }
        val frame = gunTransform(1.0f)
        val port = frame.point(CASING_PORT.subtract(PITCH_PIVOT))
        val kick = frame.transformDirection(Vector3d(0.27, 0.15, -0.06)).let { Vec3(it.x, it.y, it.z) }
        val casing = kick.add(chassisVelocity())
        // With a count of 0, the three offsets act as the particle's motion, scaled by the final
        // 1.0.
        server.sendParticles(
            ModParticles.MACHINE_GUN_CASING.get(), port.x, port.y, port.z, 0,
            casing.x, casing.y, casing.z, 1.0,
        )
        return true
    }

    /**
     * Saves tire health by wheel name, ammo, spares, rate and reload tick; supply variants also
     * save cases and refill time. The free-reload flag is saved only during a reload.
     */
    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        if (isSupply) {
            tag.putInt("SupplyCases", cases)
            tag.putLong("SupplyRefillAt", refillAt)
        }
        val tires = CompoundTag()
        Wheel.entries.forEach { tires.putFloat(it.name, tireHealth(it)) }
        tag.put("FrvTires", tires)
        tag.putInt("FrvGunAmmo", gunAmmo)
        tag.putInt("FrvGunReserve", gunReserve)
        tag.putInt("FrvGunRate", entityData.get(GUN_RATE))
        tag.putLong("FrvGunReloadAt", entityData.get(RELOAD_AT))
        if (freeGunReload && gunReloading) tag.putBoolean("FrvGunReloadFree", true)
    }

    /**
     * Restores saved values with clamps. Missing or non-finite tire entries keep their defaults,
     * and each tire's sink spring is snapped to its final value so a flat tire does not visibly
     * deflate on load.
     */
    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        if (isSupply && tag.contains("SupplyCases")) {
            entityData.set(CASES, tag.getInt("SupplyCases").coerceIn(0, SPARE_CASES))
            // A refill time is capped at 27 ticks after the current game time.
            entityData.set(REFILL_AT, tag.getLong("SupplyRefillAt").coerceAtMost(level().gameTime + SUPPLY_REFILL_TICKS))
        }
        val tires = tag.getCompound("FrvTires")
        Wheel.entries.forEach { wheel ->
            val health = tires.getFloat(wheel.name)
            if (tires.contains(wheel.name) && health.isFinite()) {
                entityData.set(TIRE_HEALTH[wheel.ordinal], health.coerceIn(0.0f, TIRE_MAX_HEALTH))
            }
            tireDrop[wheel.ordinal].reset(if (tireIsFlat(wheel)) FLAT_TIRE_DROP else 0.0f)
        }
        // Without FrvGunAmmo the ammo, spare and reload defaults remain as defined.
        if (!tag.contains("FrvGunAmmo")) return
        entityData.set(GUN_AMMO, tag.getInt("FrvGunAmmo").coerceIn(0, ammoCapacity))
        entityData.set(GUN_RESERVE, tag.getInt("FrvGunReserve").coerceIn(0, SPARE_BELTS))
        if (tag.contains("FrvGunRate"))
            entityData.set(GUN_RATE, tag.getInt("FrvGunRate").coerceIn(FIRE_RATES.indices))
        val reloadAt = if (tag.contains("FrvGunReloadAt")) tag.getLong("FrvGunReloadAt") else -1L
        val savedFreeReload = tag.getBoolean("FrvGunReloadFree")
        // A saved reload resumes only on a gun variant, with room in the belt and a spare belt or
        // a creative reload; otherwise the reload is cleared.
        val resumeReload = !isFlamer && reloadAt >= 0 && gunAmmo < BELT_CAPACITY &&
            (gunReserve > 0 || savedFreeReload)
        freeGunReload = resumeReload && savedFreeReload
        entityData.set(RELOAD_AT, if (resumeReload) reloadAt else -1L)
    }

    /**
     * Wheel height for rendering: spring travel plus the flat-tire correction.
     */
    fun suspension(wheel: Wheel, partial: Float): Float =
        wheelTravel[wheel.ordinal].sample(partial) + tireTravelCorrection(wheel, partial)

    /**
     * Body bob; while carrying passengers it is held to ±0.02.
     */
    fun heave(partial: Float): Float {
        val offset = bodyTravel.sample(partial)
        return if (isVehicle) offset.coerceIn(-0.02f, 0.02f) else offset
    }

    fun steer(partial: Float): Float = Mth.lerp(partial, previousSteering, steering)

    /**
     * Interpolated spin angle of one wheel in radians.
     */
    fun wheelSpin(wheel: Wheel, partial: Float): Float =
        Mth.lerp(partial, previousWheelAngle[wheel.ordinal], wheelAngle[wheel.ordinal])

    /**
     * Client-side spin state: last position and yaw, and the wheel angle at the last two ticks.
     */
    private var lastWheelPosition: Vec3? = null
    private var lastWheelYaw = 0.0f
    private val previousWheelAngle = FloatArray(Wheel.entries.size)
    private val wheelAngle = FloatArray(Wheel.entries.size)

    /**
     * Spins each wheel by how far its hub moved along its rolling direction divided by the tread
     * radius: 0.5 blocks on a 0.588 radius gives about 0.85 rad, and on a flat tire (radius 0.339)
     * about 1.47 rad.
     */
    private fun tickWheelSpin() {
        val pos = position()
        val yaw = getYaw(1.0f)
        val previous = lastWheelPosition
        lastWheelPosition = pos
        val previousYaw = lastWheelYaw
        lastWheelYaw = yaw
        // The first tick, or a move of 4 blocks or more, adds no spin.
        val oldPosition = previous?.takeIf { pos.distanceToSqr(it) < 16.0 }

        Wheel.entries.forEach { wheel ->
            val index = wheel.ordinal
            // Wraps the angle into one turn and sets both samples to it, so interpolation starts
            // from the wrapped value.
            val angle = wheelAngle[index] % (2.0f * PI.toFloat())
            previousWheelAngle[index] = angle
            wheelAngle[index] = angle
            if (oldPosition == null) return@forEach

            val hub = pos.add(wheel.hubOffset.yRot(radians(-yaw)))
            val oldHub = oldPosition.add(wheel.hubOffset.yRot(radians(-previousYaw)))
            // Heading is the midpoint of the two yaws, minus the half-tick steering angle for
            // front wheels.
            val wheelYaw = previousYaw +
                Mth.wrapDegrees(yaw - previousYaw) * 0.5f -
                if (wheel.front) steer(0.5f) else 0.0f
            val forward = Vec3.directionFromRotation(0.0f, wheelYaw)
            wheelAngle[index] += (hub.subtract(oldHub).dot(forward) /
                (TIRE_RADIUS * tireRadiusScale(wheel, 1.0f))).toFloat()
        }
    }

    /**
     * Damped spring: speed = (speed + 0.32 × (target - position)) × 0.66, position clamped to
     * ±travel. From rest towards 0.1, the first tick gives speed and position 0.0211.
     */
    private class Spring {
        var previous = 0.0f
        var position = 0.0f
        private var speed = 0.0f

        fun update(target: Float, travel: Float) {
            previous = position
            speed = speed.plus((target - position) * 0.32f) * 0.66f
            position = (position + speed).coerceIn(-travel, travel)
        }

        /**
         * Jumps to a value with no motion and no interpolation.
         */
        fun reset(target: Float) {
            previous = target
            position = target
            speed = 0.0f
        }

        fun sample(partial: Float): Float = Mth.lerp(partial, previous, position)
    }

    /**
     * Client-side suspension. Each wheel casts from 0.5 above to 0.57 below its contact point; the
     * ground height relative to that point, or -0.20 with no block, becomes the spring target,
     * limited to -0.21..0.23 with 0.24 travel.
     */
    private fun tickSuspension() {
        val chassis = Quaternionf().rotationYXZ(
            radians(-getYaw(1.0f)), radians(getPitch(1.0f)), radians(getRoll(1.0f))
        )
        val pivot = getRotateOffsetHeight()
        val grounded = onGround()
        var travelSum = 0.0f
        Wheel.entries.forEach { wheel ->
            val offset = chassis.transform(
                Vector3f(wheel.x.toFloat(), (0.012 - pivot).toFloat(), wheel.z.toFloat())
            )
            val sole = position().add(offset.x.toDouble(), pivot + offset.y, offset.z.toDouble())
            val hit = level().clip(
                ClipContext(
                    sole.add(0.0, 0.50, 0.0), sole.add(0.0, -0.57, 0.0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
                )
            )
            val target = if (hit.type == HitResult.Type.BLOCK) (hit.location.y - sole.y).toFloat()
            else -0.20f
            wheelTravel[wheel.ordinal].update(target.coerceIn(-0.21f, 0.23f), 0.24f)
            // Sums rather than averages the four travels; 0.095 × sum equals 0.38 × the mean.
            travelSum += wheelTravel[wheel.ordinal].position
        }
        // On the first grounded tick the body dips by 0.24 × fall speed, up to 0.14; a fall of 0.5
        // per tick dips 0.12. Airborne, the body aims at 0.035.
        val landing = if (grounded && !wasGrounded)
            (-lastVerticalSpeed * 0.24).coerceIn(0.0, 0.14).toFloat()
        else 0.0f
        bodyTravel.update((if (grounded) travelSum * 0.095f else 0.035f) - landing, 0.14f)
        wasGrounded = grounded
        lastVerticalSpeed = deltaMovement.y
    }

    /**
     * Steering angle: 24 degrees towards a pressed side; without input it follows the yaw rate at
     * five times the change, reversed while backing up (a 2-degree turn forwards gives -10), up to
     * ±24. It moves 35% of the way each tick.
     */
    private fun tickSteering() {
        previousSteering = steering
        val input = (if (leftInputDown()) 1 else 0) - (if (rightInputDown()) 1 else 0)
        val yawChange = Mth.wrapDegrees(getYaw(1.0f) - getYaw(0.0f))
        val direction = if (backInputDown()) -1.0f else 1.0f
        val target = when {
            input != 0 -> 24.0f * input
            abs(yawChange) > 0.05f -> (-yawChange * 5.0f * direction).coerceIn(-24.0f, 24.0f)
            else -> 0.0f
        }
        steering = Mth.lerp(0.35f, steering, target)
    }

    private fun radians(degrees: Float): Float = degrees * Mth.DEG_TO_RAD

    /**
     * Reports no storage and a maximum of zero, while getEnergy answers Integer.MAX_VALUE; setting
     * and consuming are ignored, so that value never changes.
     */
    override fun hasEnergyStorage(): Boolean = false
    override fun getMaxEnergy(): Int = 0
    override fun getEnergy(): Int = Integer.MAX_VALUE
    override fun setEnergy(energy: Int) {}
    override fun consumeEnergy(amount: Int) {}

    /**
     * The engine counts as running whenever a driver is seated.
     */
    override fun engineRunning(): Boolean = !isWreck && (getNthEntity(0) != null || super.engineRunning())

    /**
     * On the server, returns without compacting when any chunk under the footprint (grown by 1
     * block sideways) is not loaded.
     */
    override fun terrainCompact(positions: MutableList<Vec3>) {
        val level = level()
        if (level is ServerLevel) {
            val footprint = boundingBox.inflate(1.0, 0.0, 1.0)
            for (chunkX in
                SectionPos.posToSectionCoord(footprint.minX)..SectionPos.posToSectionCoord(footprint.maxX)
            ) {
                for (chunkZ in
                    SectionPos.posToSectionCoord(footprint.minZ)..SectionPos.posToSectionCoord(footprint.maxZ)
                ) {
                    if (level.chunkSource.getChunkNow(chunkX, chunkZ) == null) return
                }
            }
        }
        super.terrainCompact(positions)
    }

    /**
     * Changes only the vehicle's own grounded, dry, moving steps with at least one flat tire;
     * other moves pass through.
     */
    override fun move(movementType: MoverType, movement: Vec3) {
        if (movementType != MoverType.SELF || !onGround() || isInWater || isWreck ||
            movement.horizontalDistanceSqr() < 1.0e-6 || Wheel.entries.none(::tireIsFlat)
        ) {
            return super.move(movementType, movement)
        }

        // Flat tires lose grip: the vehicle slides sideways and keeps or sheds speed less sharply.
        val forward = Vec3.directionFromRotation(0.0f, getYaw(1.0f))
        val right = Vec3(forward.z, 0.0, -forward.x)
        val yawChange = radians(Mth.wrapDegrees(getYaw(1.0f) - getYaw(0.0f))).toDouble()
        val lateralSpeed = movement.dot(right)
        var lostGrip = 0.0
        var slide = 0.0
        // Each flat tire loses 0.68 of its grip and adds its own sideways slip, lateral speed
        // minus yaw rate times its axle position, weighted by that loss.
        Wheel.entries.forEach { wheel ->
            if (!tireIsFlat(wheel)) return@forEach
            val loss = 1.0 - FLAT_TIRE_GRIP
            lostGrip += loss
            slide += (lateralSpeed - yawChange * wheel.z) * loss
        }

        // Coasting without forward or back input pulls the speed towards last tick's speed; under
        // power the pull is limited to the present speed's size. One flat tire, coasting from 0.5
        // to 0.3: 0.2 × 0.68 × 0.12 ≈ 0.016 added forward.
        val speed = movement.dot(forward)
        val previousSpeed = incomingVelocity.dot(forward)
        val coasting = !upInputDown() && !backInputDown()
        val longitudinal = if (coasting) previousSpeed - speed
            else previousSpeed.coerceIn(-abs(speed), abs(speed)) - speed
        // The sideways push is held to ±0.095 and the lengthwise to ±0.06 per tick.
        val adjusted = movement.add(
            right.scale((slide * 0.28).coerceIn(-0.095, 0.095))
        ).add(
            forward.scale((longitudinal * lostGrip * 0.12).coerceIn(-0.06, 0.06))
        )
        // deltaMovement is set as well, so the adjusted motion carries over to the next tick.
        deltaMovement = adjusted
        super.move(movementType, adjusted)
    }

    /**
     * Motion at the start of the tick, captured in baseTick before the base update.
     */
    private var incomingVelocity = Vec3.ZERO

    /**
     * Server only, outside the collision cooldown: damages tires from the movement that collisions
     * removed.
     */
    private fun damageTiresOnImpact(movement: Vec3, clipped: Vec3) {
        if (level().isClientSide || isWreck || collisionCoolDown > 0) return

        // A side impact over 0.22 blocks deals (length - 0.22)² × 145, e.g. 0.5 gives 0.28² × 145
        // ≈ 11.4. The impact is turned into vehicle-local space.
        if (horizontalCollision && clipped.horizontalDistanceSqr() > 0.0484) {
            val impact = clipped.yRot(radians(getYaw(1.0f)))
            val compression = impact.horizontalDistance() - 0.22
            val damage = (compression * compression * 145.0).toFloat()
            // A mostly front or rear impact limits damage to that axle, a mostly side impact to
            // that side; a diagonal impact meets both tests and hits only the one corner tire.
            val nearAxle = abs(impact.z) >= abs(impact.x) * 0.45
            val nearSide = abs(impact.x) >= abs(impact.z) * 0.45
            Wheel.entries.forEach { wheel ->
                if (nearAxle && wheel.front != (impact.z > 0.0)) return@forEach
                if (nearSide && (wheel.x > 0.0) != (impact.x > 0.0)) return@forEach
                damageTire(wheel, damage)
            }
        }

        // A hard landing (falling faster than 0.6, with over 0.45 stopped) deals (stopped - 0.45)²
        // × 48 to every tire; 1.0 stopped gives about 14.5.
        if (verticalCollisionBelow && movement.y < -0.60 && clipped.y < -0.45) {
            val compression = -clipped.y - 0.45
            val damage = (compression * compression * 48.0).toFloat()
            Wheel.entries.forEach { damageTire(it, damage) }
        }
    }

    /**
     * Motion that collisions removed is the requested move minus the actual displacement.
     */
    public override fun vMove(movementType: MoverType, movement: Vec3) {
        val before = position()
        super.vMove(movementType, movement)
        val clipped = movement.subtract(position().subtract(before))
        // A sideways block under 0.035 blocks is not counted as a horizontal collision.
        if (horizontalCollision && clipped.horizontalDistanceSqr() < 0.035 * 0.035) {
            horizontalCollision = false
            minorHorizontalCollision = false
        }
        // Only the vehicle's own movement damages tires.
        if (movementType == MoverType.SELF) damageTiresOnImpact(movement, clipped)
    }

    /**
     * No footstep sounds.
     */
    override fun playStepSound(pos: BlockPos, state: BlockState) {}

    /**
     * Tries six exit spots rotated by the vehicle yaw: the seat's preferred exit, its mirror
     * across the vehicle, and each moved 0.9 forward and back. Each is tried at the feet level,
     * then one block up, then one down.
     */
    override fun getDismountLocationForIndex(passenger: LivingEntity, index: Int): Vec3 {
        val preferred = computed().seats().getOrNull(index)?.dismountInfo?.position
            ?: return dismount(passenger)
        val yaw = radians(-getYaw(1.0f))
        val candidates = listOf(
            preferred,
            Vec3(-preferred.x, preferred.y, preferred.z),
            preferred.add(0.0, 0.0, 0.9),
            preferred.add(0.0, 0.0, -0.9),
            Vec3(-preferred.x, preferred.y, preferred.z + 0.9),
            Vec3(-preferred.x, preferred.y, preferred.z - 0.9),
        ).map { position().add(it.yRot(yaw)) }

        val world = level()
        val feet = Mth.floor(y + 0.08)
        for (heightOffset in listOf(0, 1, -1)) for (candidate in candidates) {
            val origin = BlockPos.containing(candidate.x, feet + heightOffset.toDouble(), candidate.z)
            // Skips spots in unloaded chunks, without a valid floor, more than 1.1 blocks above or
            // below the vehicle, or in fluid.
            if (!world.hasChunkAt(origin)) continue
            val floor = world.getBlockFloorHeight(origin)
            if (!DismountHelper.isBlockFloorValid(floor)) continue
            val target = Vec3(candidate.x, origin.y + floor, candidate.z)
            if (target.y > y + 1.1 || target.y < y - 1.1 ||
                !world.getFluidState(BlockPos.containing(target)).isEmpty
            ) continue
            // The first pose that fits inside the world border and passes the dismount check is
            // set on the passenger and its spot returned.
            for (pose in passenger.getDismountPoses()) {
                val bounds = passenger.getLocalBoundsForPose(pose).move(target)
                if (!world.worldBorder.isWithinBounds(bounds)) continue
                if (!DismountHelper.canDismountTo(world, target, passenger, pose)) continue
                passenger.pose = pose
                return target
            }
        }
        return dismount(passenger)
    }

    /**
     * On the flamer, destruction happens once on the server: the remaining fuel passes to
     * SentryExplosion.frvTank, the tank empties, the flame stops and every passenger is killed. On
     * a client the flamer returns without calling the base destroy.
     */
    override fun destroy() {
        if (!isFlamer) return super.destroy()
        val server = level() as? ServerLevel ?: return
        if (tankSpent) return
        tankSpent = true
        val fuel = gunAmmo
        entityData.set(GUN_AMMO, 0)
        entityData.set(FLAME_STATE, FlameClock.State.OFF.ordinal)
        passengers.toList().forEach { it.kill() }
        SentryExplosion.frvTank(server, this, fuel)
        super.destroy()
    }

    /**
     * Tire sink eases on both sides before the base tick. Window seats update after it, and a
     * driver is stopped from using an item.
     */
    override fun baseTick() {
        Wheel.entries.forEach { wheel ->
            tireDrop[wheel.ordinal].update(if (tireIsFlat(wheel)) FLAT_TIRE_DROP else 0.0f, FLAT_TIRE_DROP)
        }
        incomingVelocity = deltaMovement
        tickSteering()
        super.baseTick()
        tickWindowSeats()
        (getNthEntity(0) as? Player)?.takeIf(LivingEntity::isUsingItem)?.stopUsingItem()
        // Clients then update suspension and wheel spin and shift the synced gun values into their
        // interpolation pairs; the server part below is skipped.
        if (level().isClientSide) {
            tickSuspension()
            tickWheelSpin()
            previousGunAngles = currentGunAngles
            currentGunAngles = Vec2(entityData.get(GUN_YAW), entityData.get(GUN_PITCH))
            previousGunRecoil = currentGunRecoil
            currentGunRecoil = Vec2(entityData.get(GUN_RECOIL_YAW), entityData.get(GUN_RECOIL_PITCH))
            return
        }
        // Lights are rechecked on the first tick and every 5 ticks, with a gap between thresholds:
        // off lights turn on below brightness 8, on lights stay on below 10.
        if (tickCount == 1 || tickCount % 5 == 0) {
            val ambient = level().getMaxLocalRawBrightness(BlockPos.containing(x, y + 1.5, z))
            val threshold = if (lightsOn) LIGHTS_OFF_AT else LIGHTS_ON_BELOW
            entityData.set(LIGHTS_ON, !isWreck && ambient < threshold)
        }
        if (!isWreck && getNthEntity(0) != null && decoyInputDown()) horn()
        val serverLevel = level() as? ServerLevel ?: return
        // The supply variant runs its turret; the others, flamer included, run tickGun.
        if (isSupply) tickSupplyTurret(serverLevel) else tickGun(serverLevel)
    }

    companion object {
        const val BELT_CAPACITY = 100
        /**
         * Flamer fuel is eight belts: 800.
         */
        const val FUEL_CAPACITY = BELT_CAPACITY * 8
        private const val SPARE_BELTS = 4
        const val GUNNER_SEAT = 4
        private const val WINDOW_LEAN_STEP = 0.28f
        private const val WINDOW_VIEW_HALF_ARC = 135.0f
        private const val WINDOW_LEAN_DISTANCE = 1.02
        const val WINDOW_LEAN_RISE = 0.10
        private const val CABIN_EYE_ABOVE_SEAT = 1.50
        private const val SUPPLY_CAPACITY = 120
        internal const val SPARE_CASES = 8
        internal const val SUPPLY_REFILL_TICKS = 27L
        private const val DEFAULT_RATE = 1
        /**
         * Rounds per minute by rate index; 1200 / rpm gives ticks between shots: 2.667, 2 and 1.6.
         */
        private val FIRE_RATES = intArrayOf(450, 600, 750)
        private const val GUN_ERGONOMICS = 30.0
        private const val RECOIL_DRIFT_YAW = 20.0f
        private const val RECOIL_DRIFT_PITCH = 30.0f
        private const val PRONE_RECOIL_MULTIPLIER = 0.40f
        private const val RECOIL_DEGREES_PER_UNIT = 0.05f
        private const val RECOIL_REMAINING_PER_TICK = 0.68f
        /**
         * Maximum gun yaw and elevation in degrees; depression is held separately to 20.
         */
        private const val TRAVERSE_LIMIT = 45.0f
        private const val GUN_DEPRESSION_LIMIT = 20.0f
        private const val GUN_NAME = "frv_hmg"
        /**
         * Shortest zeroing distance in blocks past the muzzle used by gunShot.
         */
        private const val MIN_GUN_ZERO_DEPTH = 6.0
        /**
         * Model-space pivots of the gun mount; points passed through gunYawTransform and
         * gunTransform are given relative to them.
         */
        private val YAW_PIVOT = Vec3(0.0, 2.1954625, -0.62430375)
        private val PITCH_PIVOT = Vec3(0.0, 2.39991625, -0.5513275)
        private val MUZZLE = Vec3(0.0, 2.592, 0.407)
        private val CASING_PORT = Vec3(0.0950 * 0.5, 2.65, -0.58750 * 0.5)
        private val LAST_GUN_SHOT: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.LONG)
        private val LIGHTS_ON: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val GUN_IMPACT: EntityDataAccessor<CompoundTag> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.COMPOUND_TAG)

        // A flat tire sinks its wheel down onto the steel rim and keeps only part of its grip.
        private const val TIRE_MAX_HEALTH = 40.0f
        private const val TIRE_RADIUS = 0.588f     // tread outer radius
        private const val TIRE_HUB_HEIGHT = 0.599  // hub height above the tread bottom
        private const val WHEEL_RIM_RADIUS = 0.339f // steel rim under the tire
        /**
         * Full sink of a flat tire: 0.588 - 0.339 = 0.249.
         */
        private const val FLAT_TIRE_DROP = TIRE_RADIUS - WHEEL_RIM_RADIUS
        private const val FLAT_TIRE_GRIP = 0.32 // grip fraction left on a flat tire
        /**
         * One synced float per wheel, indexed by Wheel ordinal.
         */
        private val TIRE_HEALTH = Array(Wheel.entries.size) {
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.FLOAT)
        }

        /**
         * Brightness hysteresis for the lights, see baseTick.
         */
        private const val LIGHTS_ON_BELOW = 8
        private const val LIGHTS_OFF_AT = 10
        /**
         * Gunner eye position and its full lean offset in model space, used by gunnerEye.
         */
        private val GUNNER_EYE = Vec3(0.0, 2.8, -1.54)
        private val GUNNER_DOWNWARD_LEAN = Vec3(0.0, 0.32, 0.18)
        /**
         * Bitmask of window seats currently aiming, bit n for seat n.
         */
        private val WINDOW_AIM_SEATS: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)

        private val GUN_YAW: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.FLOAT)
        private val GUN_PITCH: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.FLOAT)
        private val GUN_RECOIL_YAW: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.FLOAT)
        private val GUN_RECOIL_PITCH: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.FLOAT)
        /**
         * Both recoil axes, decayed together in tickGun.
         */
        private val RECOIL_AXES = arrayOf(GUN_RECOIL_YAW, GUN_RECOIL_PITCH)
        private val FLAME_STATE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)
        private val GUN_AMMO: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)
        private val CASES: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)
        private val GUN_RESERVE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)
        private val GUN_RATE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.INT)
        private val RELOAD_AT: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.LONG)
        private val ROOF_RELEASE: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.LONG)
        /**
         * Keyframe times in seconds paired with fold angles for roofFold; both arrays must stay
         * the same length.
         */
        private val ROOF_TIMES = floatArrayOf(0.625f, 0.687f, 0.749f, 0.874f, 0.937f, 0.968f, 1.0f)
        private val ROOF_FOLD = floatArrayOf(16.0f, 15.7f, 13.5f, 5.0f, 1.3f, 0.3f, 0.0f)
        private val REFILL_AT: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(FrvEntity::class.java, EntityDataSerializers.LONG)

        /**
         * Turret reach in blocks, bullet damage, slew per tick in degrees, and the aim tolerance
         * needed before firing.
         */
        private const val TURRET_RANGE = 75.0
        private const val TURRET_DAMAGE = 10.0f
        private const val TURRET_YAW_STEP = 6.5f
        private const val TURRET_PITCH_STEP = 4.5f
        private const val TURRET_ALIGNMENT_TOLERANCE = 0.01f

        /**
         * True only for the entity in seat 0 of this vehicle type.
         */
        @JvmStatic
        fun isDriving(entity: Entity?): Boolean {
            val vehicle = entity?.vehicle as? FrvEntity ?: return false
            return vehicle.getNthEntity(0) == entity
        }

        /**
         * True for the current gunner of this vehicle type, false when not riding one.
         */
        @JvmStatic
        fun isOperatingMountedWeapon(entity: Entity?): Boolean =
            (entity?.vehicle as? FrvEntity)?.isGunner(entity) == true

        /**
         * Held items are blocked for the driver and the gunner alike.
         */
        @JvmStatic
        fun blocksHeldItems(entity: Entity?): Boolean =
            isDriving(entity) || isOperatingMountedWeapon(entity)
    }
}
