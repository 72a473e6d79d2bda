/*
 * Flies a timed cargo drop whose whole path is computed from game time: an approach curve toward a
 * ground site, a hover with sway, and a departure curve. The companion's prepare searches for a
 * site and clear route, creates the entity and calls configure, and tick then advances the drop
 * each server tick. Tick clamps and spawns a vehicle once the cargo is aligned over a clear site,
 * or gives up at a deadline, and then schedules departure. Skipped ticks and unloaded route chunks
 * shift every timestamp forward, so the flight pauses instead of jumping. Timestamps are synced so
 * client-side pose functions derive the same curves, and chunk tickets along the route are held
 * until removal.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModSounds
import com.example.sbwhelldiver.item.StratagemItem
import com.example.sbwhelldiver.stratagem.Stratagems
import java.util.Comparator
import java.util.UUID
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.sin
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.TicketType
import net.minecraft.sounds.SoundSource
import net.minecraft.util.Mth
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/**
 * Pelican dropship that flies in, hovers over the site, clamps and releases a vehicle, then departs.
 * If the cargo cannot be released in time, the drop is aborted and the aircraft leaves anyway.
 */
class PelicanDeliveryEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    /**
     * Ground point (column center at heightmap top) that the approach, hover and departure
     * positions are all offset from.
     */
    private var site: Vec3 = Vec3.ZERO
    /**
     * Tick the flight timeline counts from; postponeFlight moves it forward so that age, route and
     * cues pause together.
     */
    private var startAt = 0L
    /**
     * Last server tick processed, used to detect gaps; while it is -1 no gap is detected.
     */
    private var lastFlightTick = -1L
    /**
     * Horizontal approach length; departure length is this times EGRESS_DISTANCE /
     * INGRESS_DISTANCE.
     */
    private var ingressDistance = 0.0
    /**
     * Set once the drop has either landed or expired; after that, tick only handles departure and
     * removal.
     */
    private var resolved = false
    /**
     * Stays -1 until resolved, which keeps routePosition on the approach branch.
     */
    private var departureAt = -1L
    private var landed = false
    /**
     * Client-only smoothing target and remaining ticks, filled by lerpTo and consumed in the
     * client branch of tick.
     */
    private var interpolationTarget = Vec3.ZERO
    private var interpolationTicks = 0
    /**
     * Chunks currently holding a FLIGHT_TICKET for this entity, so each ticket is added once and
     * removed exactly for chunks that leave the route.
     */
    private val flightChunks = linkedSetOf<ChunkPos>()
    private val cannon = PelicanCannon(this)
    /**
     * Client copies of the synced cannon angles from the previous and current tick, blended by
     * cannonAngles.
     */
    private var previousCannonAngles = Vec2.ZERO
    private var currentCannonAngles = Vec2.ZERO
    /**
     * Set only by prepare and by loading a save.
     */
    internal var deployer: UUID? = null
        private set

    val supplyCargo: Boolean get() = entityData.get(SUPPLY)
    val flamerCargo: Boolean get() = entityData.get(FLAMER)
    /**
     * Together with aborted this splits resolved drops by whether the vehicle spawned.
     */
    val delivered: Boolean get() = resolved && landed
    val aborted: Boolean get() = resolved && !landed
    /**
     * RELEASED is written with the landed flag at resolution, so an aborted drop still reports
     * cargo while it leaves.
     */
    val hasCargo: Boolean get() = !entityData.get(RELEASED)

    val departureStart: Long get() = entityData.get(DEPARTURE_START)
    val flightStart: Long get() = entityData.get(FLIGHT_START)
    /**
     * DEPARTURE_START stays -1 until tick reaches departureAt, so clients see departing flip at
     * the same tick.
     */
    val departing: Boolean get() = departureStart >= 0
    /**
     * Example: flightStart 1000 gives hoverStart 1134.
     */
    val hoverStart: Long get() = flightStart + APPROACH_TICKS
    val hovering: Boolean get() = !departing && level().gameTime >= hoverStart
    /**
     * Interpolates within a frame between last tick's and this tick's synced angles.
     */
    fun cannonAngles(partial: Float) = Vec2(
        Mth.lerp(partial, previousCannonAngles.x, currentCannonAngles.x),
        Mth.lerp(partial, previousCannonAngles.y, currentCannonAngles.y),
    )

    /**
     * Written on the server; clients copy these into currentCannonAngles each tick.
     */
    internal fun setCannonAngles(yaw: Float, pitch: Float) {
        entityData.set(CANNON_YAW, yaw)
        entityData.set(CANNON_PITCH, pitch)
    }

    /**
     * Returns clamp animation time in seconds, clamped to 0..3. While open it counts up from
     * CLAMP_START; once closed it counts down from the time open (capped at CLAMP_TICKS). Example:
     * start 100, close 130, now 140 gives min(30, 60) - 10 = 20 ticks, so 1 second.
     */
    fun clampTime(partialTick: Float): Float {
        val start = entityData.get(CLAMP_START)
        if (start < 0) return 0f
        val close = entityData.get(CLAMP_CLOSE)
        val current = level().gameTime + partialTick.toDouble()
        val ticks = if (close < 0) current - start
            else minOf(close - start, CLAMP_TICKS.toLong()).toDouble() - (current - close)
        return (ticks.toFloat() / 20f).coerceIn(0f, 3f)
    }

    /** Engine tilt: cruise tilt easing into a brake tilt on approach, tilting back to cruise on departure. */
    fun engineTilt(partial: Float): Float {
        // Departure eases from 0 to -65 degrees over 37 ticks. On approach it starts at -65, eases
        // to 0 while blending in +14 between progress 0.26 and 0.66, then returns to 0 by arrival.
        // At progress 0.66 the result is 14.
        val time = level().gameTime + partial.toDouble()
        val tilt = if (departing) -CRUISE_TILT * progress(time - departureStart, 0.0, 37.0)
        else {
            val progress = (time - flightStart) / APPROACH_TICKS
            -CRUISE_TILT * (1.0 - progress(progress, BRAKE_START, 0.66)) +
                BRAKE_TILT * progress(progress, BRAKE_START, 0.66) * (1.0 - progress(progress, 0.66, 1.0))
        }
        return tilt.toFloat() + flightPitch(partial)
    }

    /** Nose pitch during approach, hover and departure. */
    fun flightPitch(partial: Float): Float {
        // Both branches read the synced timestamps, so server and client compute the same pitch
        // for the same tick.
        val time = level().gameTime + partial.toDouble()
        val departureStart = departureStart
        if (departureStart >= 0) {
            // The departure nose term sin(PI * progress) * 9 peaks at 9 degrees halfway through
            // the 93 departure ticks.
            val progress = ((time - departureStart) / DEPARTURE_TICKS).coerceIn(0.0, 1.0)
            // The hover pitch frozen at the departure tick fades out over HOVER_EXIT_TICKS (32
            // ticks), so pitch does not jump when departure begins.
            val hoverBlend = 1.0 - progress(time - departureStart, 0.0, HOVER_EXIT_TICKS)
            return (sin(PI * progress) * 9.0 +
                hoverPitch((departureStart - hoverStart).toDouble()) * hoverBlend).toFloat()
        }

        // Approach pitch starts at 7 degrees, eases to 0 between progress 0.10 and 0.43, and dips
        // by up to 8 at mid-brake. hoverPitch is 0 until hoverStart because its blend clamps
        // negative time to 0.
        val age = (time - flightStart).coerceAtLeast(0.0)
        val progress = (age / APPROACH_TICKS).coerceIn(0.0, 1.0)
        val braking = ((progress - BRAKE_START) / (1.0 - BRAKE_START)).coerceIn(0.0, 1.0)
        return (7.0 * (1.0 - progress(progress, 0.10, 0.43)) -
            8.0 * sin(PI * braking) + hoverPitch(age - APPROACH_TICKS)).toFloat()
    }

    /** Small deterministic hover roll, faded out during departure. */
    fun flightRoll(partial: Float): Float {
        val time = level().gameTime + partial.toDouble()
        // During departure, hover age is frozen at the departure tick so the roll stops
        // oscillating and only fades out over 32 ticks.
        val reference = if (departing) departureStart.toDouble() else time
        val blend = if (departing) {
            1.0 - progress(time - reference, 0.0, HOVER_EXIT_TICKS)
        } else 1.0
        val hoverAge = reference - hoverStart
        // The roll ramps in over 22 ticks of hover, and its amplitude stays within 2.35 + 0.65 = 3
        // degrees.
        return (blend * progress(hoverAge, 0.0, 22.0) *
            (2.35 * sin(hoverAge * 0.078 + hoverPhase) + 0.65 * sin(hoverAge * 0.135))).toFloat()
    }

    /**
     * Maps the low 8 bits of the UUID (0..255) onto [0, 2PI), giving each aircraft a fixed sway
     * phase.
     */
    private val hoverPhase get() = (uuid.leastSignificantBits and 0xFF) * (2.0 * PI / 256.0)

    /**
     * Negative elapsed time gives 0, so this adds nothing before hover starts.
     */
    private fun hoverPitch(elapsed: Double): Double {
        val blend = progress(elapsed, 0.0, 22.0)
        return blend * (1.8 * sin(elapsed * 0.064 + hoverPhase + 0.8) +
            0.60 * sin(elapsed * 0.135))
    }

    /**
     * Per-axis sway peaks at about 0.60, 0.52 and 0.31 blocks. It ramps in over 30 ticks and is
     * rotated by yaw, so the sway follows the aircraft's heading.
     */
    private fun hoverDisplacement(elapsed: Double): Vec3 {
        val blend = progress(elapsed, 0.0, 30.0)
        return Vec3(
            0.48 * sin(elapsed * 0.070 + hoverPhase) + 0.12 * sin(elapsed * 0.131),
            0.39 * sin(elapsed * 0.079 + 0.9) + 0.13 * sin(elapsed * 0.119 + hoverPhase),
            0.31 * sin(elapsed * 0.062 + hoverPhase + 1.7),
        ).scale(blend).yRot(-yRot * Mth.DEG_TO_RAD)
    }

    /** Cargo clamp point below the aircraft, rotated by its current roll, pitch and yaw. */
    private fun cargoPosition(): Vec3 = position().add(Vec3(0.0, -CARGO_DROP, 0.0)
        .zRot(-flightRoll(0f) * Mth.DEG_TO_RAD)
        .xRot(-flightPitch(0f) * Mth.DEG_TO_RAD)
        .yRot(-yRot * Mth.DEG_TO_RAD))

    /**
     * A value of -1 marks departure and clamp timestamps as not yet reached, and every reader
     * tests for that sentinel.
     */
    override fun defineSynchedData(builder: SynchedEntityData.Builder) {
        builder.define(RELEASED, false)
        builder.define(SUPPLY, false)
        builder.define(FLAMER, false)
        builder.define(FLIGHT_START, 0L)
        builder.define(DEPARTURE_START, -1L)
        builder.define(CLAMP_START, -1L)
        builder.define(CLAMP_CLOSE, -1L)
        builder.define(CANNON_YAW, 0f)
        builder.define(CANNON_PITCH, 0f)
    }

    /**
     * Must run right after creation and before the entity is added, as prepare does. Progress 0
     * places it the full ingress distance behind the site at APPROACH_HEIGHT, and noPhysics lets
     * setPos follow the route through terrain.
     */
    private fun configure(ground: Vec3, heading: Float, distance: Double) {
        site = ground
        startAt = level().gameTime
        lastFlightTick = startAt
        ingressDistance = distance
        entityData.set(FLIGHT_START, startAt)
        setNoGravity(true)
        noPhysics = true
        val start = approachPosition(site, heading, ingressDistance, 0.0)
        moveTo(start.x, start.y, start.z, heading, 0f)
    }

    override fun tick() {
        super.tick()
        // The client only smooths position toward server updates and copies cannon angles; all
        // flight logic is server-side.
        val serverLevel = level() as? ServerLevel
        if (serverLevel == null) {
            previousCannonAngles = currentCannonAngles
            currentCannonAngles = Vec2(entityData.get(CANNON_YAW), entityData.get(CANNON_PITCH))
            if (interpolationTicks > 0) {
                // A factor of 1/ticks with 2 ticks moves halfway on the first tick and reaches the
                // target on the second.
                val next = position().lerp(interpolationTarget, 1.0 / interpolationTicks--)
                setPos(next.x, next.y, next.z)
            }
            return
        }
        if (!Stratagems.dimensionAllowed(serverLevel.dimension().location().toString())) return discard()
        val now = serverLevel.gameTime
        // Example: last tick 500 and now 505 postpones by 4, so the route resumes from where it
        // stopped.
        if (lastFlightTick >= 0 && now > lastFlightTick + 1) {
            postponeFlight(now - lastFlightTick - 1)
        }
        lastFlightTick = now
        // Computed after any postponement, so age ignores skipped ticks.
        val age = now - startAt
        val route = routePosition(now)
        // Tickets are requested before the load check, so the chunk needed at the route point can
        // load for a later tick.
        updateFlightChunks(serverLevel, now, route)
        // Holds position and shifts the timeline by one tick until the route chunk is loaded.
        if (!serverLevel.hasChunkAt(BlockPos.containing(route))) return postponeFlight(1)
        // This tick's movement delta, passed to the cannon.
        val step = route.subtract(position())
        setPos(route.x, route.y, route.z)
        cannon.tick(serverLevel, now, step)
        // Cues fire on exact ages; because postponement shifts startAt, a paused tick keeps the
        // same age rather than skipping a cue.
        if (age == FAR_APPROACH_CUE_TICKS) playCue("pelican_far_approach", 0.794f)
        if (age == HOVER_MECHANISM_CUE_TICKS) playCue("pelican_hover_mechanism", 0.251f)
        if (resolved) {
            // Departure is discarded 93 ticks after departureAt.
            if (now >= departureAt && !departing) entityData.set(DEPARTURE_START, departureAt)
            if (now - departureAt >= DEPARTURE_TICKS) discard()
            return
        }
        // The earliest clamp check is at age 134 + 54 = 188.
        if (age < APPROACH_TICKS + MIN_HOVER_TICKS) return

        val startedClamp = entityData.get(CLAMP_START)
        // The drop gives up at age 234 + 80 = 314.
        val expired = age >= FLIGHT_TO_DROP_TICKS + LANDING_WAIT_TICKS
        val cargo = cargoPosition()
        // Before clamping, wait until the cargo is within 0.44 blocks of the site horizontally and
        // the site is clear, then start the clamp.
        if (startedClamp < 0 && !expired) {
            val aligned = cargo.subtract(site).horizontalDistanceSqr() <= RELEASE_ALIGNMENT * RELEASE_ALIGNMENT
            if (aligned && fitsCargo(serverLevel, site, cargo, this)) {
                entityData.set(CLAMP_START, now)
                playCue("pelican_clamp_release", 0.355f)
            }
            return
        }
        // Release needs 40 ticks after clamp start and a site that is still clear; otherwise the
        // drop retries each tick until expiry.
        val releaseReady = startedClamp >= 0 && now - startedClamp >= CARGO_RELEASE_TICKS &&
            fitsCargo(serverLevel, site, cargo, this)
        landed = releaseReady && dropVehicle(serverLevel, cargo)
        if (!landed && !expired) return
        resolved = true
        entityData.set(RELEASED, landed)
        // Closing the clamp on an abort makes clampTime count back down.
        if (!landed) entityData.set(CLAMP_CLOSE, now)
        // Hovers at least 24 ticks after resolving and not before the 60-tick clamp cycle ends.
        // Example: clamp at 200, landed at 240 gives max(264, 260) = 264. With no clamp, -1 + 60
        // loses to now + 24.
        departureAt = maxOf(now + POST_DROP_HOVER_TICKS, startedClamp + CLAMP_TICKS)
    }

    /**
     * Shifts every stored timestamp by the same amount, so all derived positions and angles are
     * unchanged when the flight resumes.
     */
    private fun postponeFlight(ticks: Long) {
        if (resolved) {
            departureAt += ticks
            if (departing) entityData.set(DEPARTURE_START, departureAt)
        }
        startAt += ticks
        entityData.set(FLIGHT_START, startAt)
        for (key in arrayOf(CLAMP_START, CLAMP_CLOSE)) {
            val value = entityData.get(key)
            if (value >= 0) entityData.set(key, value + ticks)
        }
    }

    /**
     * Departure applies once departureAt is reached. The hover offset there is frozen at its
     * departure-tick value and fades over 32 ticks, which keeps the path continuous.
     */
    private fun routePosition(now: Long): Vec3 {
        return if (departureAt >= 0 && now >= departureAt) {
            val progress = ((now - departureAt).toDouble() / DEPARTURE_TICKS).coerceIn(0.0, 1.0)
            val hoverBlend = 1.0 - progress((now - departureAt).toDouble(), 0.0, HOVER_EXIT_TICKS)
            departurePosition(site, yRot, ingressDistance, progress)
                .add(hoverDisplacement((departureAt - startAt - APPROACH_TICKS).toDouble()).scale(hoverBlend))
        } else {
            val age = (now - startAt).toDouble()
            // Progress clamps at 1 during hover, so only the sway term moves the aircraft over the
            // site.
            approachPosition(site, yRot, ingressDistance, (age / APPROACH_TICKS).coerceIn(0.0, 1.0))
                .add(hoverDisplacement(age - APPROACH_TICKS))
        }
    }

    /** Keeps chunk tickets along the current route loaded. */
    fun keepRouteLoaded(world: ServerLevel) {
        // Recomputes tickets for the current tick without moving the aircraft.
        val now = world.gameTime
        updateFlightChunks(world, now, routePosition(now))
    }

    private fun updateFlightChunks(serverLevel: ServerLevel, now: Long, route: Vec3) {
        // Wanted chunks are the current chunk, the route chunk, and route points 5, 10, ... 30
        // ticks ahead.
        val desired = buildSet {
            add(chunkPosition())
            add(ChunkPos(BlockPos.containing(route)))
            for (lead in 5..30 step 5) {
                add(ChunkPos(BlockPos.containing(routePosition(now + lead))))
            }
        }
        for (chunk in desired) {
            // Only newly wanted chunks get a ticket, keyed by this entity's UUID.
            if (flightChunks.add(chunk)) serverLevel.chunkSource.addRegionTicket(FLIGHT_TICKET, chunk, 2, uuid, true)
        }
        // The set difference is a new set, so removing from flightChunks inside the loop does not
        // touch the collection being iterated.
        for (chunk in flightChunks - desired) {
            serverLevel.chunkSource.removeRegionTicket(FLIGHT_TICKET, chunk, 2, uuid, true)
            flightChunks.remove(chunk)
        }
    }

    /**
     * Releases every route ticket this entity still holds before removal.
     */
    override fun remove(reason: RemovalReason) {
        (level() as? ServerLevel)?.let { serverLevel ->
            flightChunks.forEach { serverLevel.chunkSource.removeRegionTicket(FLIGHT_TICKET, it, 2, uuid, true) }
            flightChunks.clear()
        }
        super.remove(reason)
    }

    /**
     * Ignores the packet's step count and always smooths over 2 ticks; yaw is applied immediately.
     */
    override fun lerpTo(x: Double, y: Double, z: Double, yaw: Float, pitch: Float, steps: Int) {
        interpolationTarget = Vec3(x, y, z)
        interpolationTicks = 2
        yRot = yaw
    }

    /**
     * Enlarged for the model and stretched back to the previous position, so fast movement is not
     * culled mid-frame.
     */
    override fun getBoundingBoxForCulling(): AABB = super.getBoundingBoxForCulling()
        .inflate(4.0, 5.0, 4.0).expandTowards(xo - x, yo - y, zo - z)

    /**
     * Renders within 320 blocks.
     */
    override fun shouldRenderAtSqrDistance(distance: Double): Boolean = distance < 320.0 * 320.0

    /**
     * Flamer takes precedence over supply. A false result from failed creation or a refused spawn
     * makes tick retry next tick.
     */
    private fun dropVehicle(serverLevel: ServerLevel, release: Vec3): Boolean {
        val type = when {
            flamerCargo -> ModEntities.FRV_FLAMER.get()
            supplyCargo -> ModEntities.FRV_SUPPLY.get()
            else -> ModEntities.FRV.get()
        }
        val vehicle = type.create(serverLevel) ?: return false
        vehicle.moveTo(release.x, release.y, release.z, yRot, 0f)
        vehicle.health = vehicle.maxHealth
        if (supplyCargo) vehicle.beginRoofDeployment()
        if (!serverLevel.addFreshEntity(vehicle)) return false
        playCue("pelican_cargo_drop", 0.562f)
        // The FRV types are registered under their stratagem ids.
        deployer?.let(serverLevel::getPlayerByUUID)?.let { StratagemItem.arrived(it, EntityType.getKey(type).path) }
        return true
    }

    /**
     * Missing sound keys are skipped silently; a null player lets every nearby player hear the
     * cue.
     */
    private fun playCue(key: String, volume: Float) {
        ModSounds.EVENTS.get(key)?.let {
            level().playSound(null, x, y, z, it.get(), SoundSource.NEUTRAL, volume, 1f)
        }
    }

    /**
     * Restores departure only for resolved drops, and DEPARTURE_START only if departure had
     * already begun. A missing ClampClose on an aborted drop falls back to departureAt, and a
     * missing LastFlightTick keeps gap detection off for the first tick.
     */
    override fun readAdditionalSaveData(tag: CompoundTag) {
        site = Vec3(tag.getDouble("SiteX"), tag.getDouble("SiteY"), tag.getDouble("SiteZ"))
        startAt = tag.getLong("Start")
        if (tag.contains("LastFlightTick")) lastFlightTick = tag.getLong("LastFlightTick")
        entityData.set(SUPPLY, tag.getBoolean("SupplyCargo"))
        entityData.set(FLAMER, tag.getBoolean("FlamerCargo"))
        if (tag.hasUUID("Deployer")) deployer = tag.getUUID("Deployer")
        ingressDistance = tag.getDouble("IngressDistance")
        resolved = tag.getBoolean("Resolved")
        landed = tag.getBoolean("Delivered")
        departureAt = if (resolved) tag.getLong("Departure") else -1L
        entityData.set(FLIGHT_START, startAt)
        entityData.set(RELEASED, landed)
        if (departureAt >= 0 && tag.getBoolean("DeparturePlayed")) entityData.set(DEPARTURE_START, departureAt)
        entityData.set(CLAMP_START, if (tag.contains("ClampStart")) tag.getLong("ClampStart") else -1L)
        if (resolved && !landed) entityData.set(CLAMP_CLOSE, if (tag.contains("ClampClose")) tag.getLong("ClampClose") else departureAt)
        setNoGravity(true)
        noPhysics = true
    }

    /**
     * Writes every timestamp, including -1 sentinels, which the reader restores as they are.
     */
    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putDouble("SiteX", site.x); tag.putDouble("SiteY", site.y); tag.putDouble("SiteZ", site.z)
        tag.putLong("Start", startAt)
        tag.putLong("LastFlightTick", lastFlightTick)
        tag.putBoolean("SupplyCargo", supplyCargo)
        tag.putBoolean("FlamerCargo", flamerCargo)
        deployer?.let { tag.putUUID("Deployer", it) }
        tag.putDouble("IngressDistance", ingressDistance)
        tag.putBoolean("Resolved", resolved)
        tag.putBoolean("Delivered", landed)
        tag.putLong("Departure", departureAt)
        tag.putBoolean("DeparturePlayed", departing)
        tag.putLong("ClampStart", entityData.get(CLAMP_START))
        tag.putLong("ClampClose", entityData.get(CLAMP_CLOSE))
    }

    companion object {
        const val STRATAGEM_ID = "fast_recon_vehicle"
        /**
         * Timeline in ticks: approach ends at 134, clamping may start at 188, release needs 40
         * ticks after the clamp, and an unreleased drop gives up at 314.
         */
        private const val APPROACH_TICKS = 134
        private const val MIN_HOVER_TICKS = 54
        private const val CLAMP_TICKS = 60
        private const val CARGO_RELEASE_TICKS = 40
        const val FLIGHT_TO_DROP_TICKS = 234
        private const val RELEASE_ALIGNMENT = 0.44
        private const val HOVER_EXIT_TICKS = 32.0
        const val CALL_TICKS = 291
        private const val FAR_APPROACH_CUE_TICKS = 18L
        const val APPROACH_CUE_TICKS = 63
        private const val HOVER_MECHANISM_CUE_TICKS = 159L
        const val LANDING_WAIT_TICKS = 80
        private const val POST_DROP_HOVER_TICKS = 24
        private const val DEPARTURE_TICKS = 93
        /**
         * Checks a 5x5 block footprint around the cargo's horizontal position at ground height.
         * The default cargo height of 6.25 equals HOVER_HEIGHT minus CARGO_DROP, used before any
         * aircraft exists.
         */
        private fun fitsCargo(
            level: ServerLevel,
            ground: Vec3,
            cargo: Vec3 = ground.add(0.0, 6.25, 0.0),
            aircraft: Entity? = null,
        ): Boolean {
            val anchor = BlockPos.containing(cargo.x, ground.y, cargo.z)
            for (dx in -2..2) for (dz in -2..2) {
                val column = anchor.offset(dx, 0, dz)
                // Every column must be loaded and inside the world border.
                if (!level.hasChunkAt(column) || !level.worldBorder.isWithinBounds(column)) return false
                val support = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.x, column.z)
                // The heightmap gives the first free block above the surface, so the surface may
                // be level with the site or at most one block lower.
                if (support > anchor.y || support !in anchor.y - 1..anchor.y) return false
                val state = level.getBlockState(column.atY(support - 1))
                // The block under each column's top must have no fluid and a sturdy upward face.
                if (!state.fluidState.isEmpty || !state.isFaceSturdy(level, column.atY(support - 1), Direction.UP)) return false
            }
            // A 5.1-wide box from just above ground to the vehicle's height above the cargo point
            // must be free of blocks and of pickable, non-spectator entities other than the
            // aircraft.
            val box = AABB(cargo.x - 2.55, ground.y + 0.01, cargo.z - 2.55, cargo.x + 2.55,
                cargo.y + ModEntities.FRV.get().height, cargo.z + 2.55)
            return level.noBlockCollision(aircraft, box) &&
                level.getEntities(aircraft, box) { it.isPickable && !it.isSpectator }.isEmpty()
        }
        private const val APPROACH_HEIGHT = 76.0
        private const val DEPARTURE_HEIGHT = 60.0
        private const val HOVER_HEIGHT = 8.5
        private const val BRAKE_START = 0.26
        private const val CRUISE_TILT = 65.0
        private const val BRAKE_TILT = 14.0
        const val CARGO_DROP = 2.25
        /**
         * Route tickets are keyed by UUID and expire after 720 ticks if not removed first.
         */
        private val FLIGHT_TICKET = TicketType.create<java.util.UUID>(
            "helldivers_pelican_delivery", Comparator.naturalOrder<java.util.UUID>()::compare, 720)
        private val RELEASED: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val SUPPLY: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val FLAMER: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val FLIGHT_START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.LONG)
        private val DEPARTURE_START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.LONG)
        private val CLAMP_START: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.LONG)
        private val CLAMP_CLOSE: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.LONG)
        private val CANNON_YAW: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.FLOAT)
        private val CANNON_PITCH: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(PelicanDeliveryEntity::class.java, EntityDataSerializers.FLOAT)

        /**
         * True for the three stratagem ids that deliver a vehicle.
         */
        fun isVehicle(id: String): Boolean = id == STRATAGEM_ID || id == "frv_supply" ||
            id == "frv_flamer"

        /**
         * Searches nearby columns, nearest first, for a landing site with a clear approach and departure
         * route; returns null if none is found.
         */
        fun prepare(
            world: ServerLevel,
            beacon: Vec3,
            heading: Float,
            deployer: java.util.UUID?,
            supply: Boolean = false,
            flamer: Boolean = false,
        ): PelicanDeliveryEntity? {
            val origin = BlockPos.containing(beacon)
            // Uses even offsets within 16 blocks, nearest first: (0,0), then (2,0), (-2,0), (0,2),
            // (0,-2), and outward.
            val offsets = (-16..16 step 2).flatMap { x -> (-16..16 step 2).map { z -> x to z } }
                .filter { (x, z) -> x * x + z * z <= 256 }.sortedBy { (x, z) -> x * x + z * z }
            // Heightmap cache keyed by column, shared by every routeClear call in this search.
            val tops = HashMap<Long, Int>()
            for ((dx, dz) in offsets) {
                val column = origin.offset(dx, 0, dz)
                if (!world.hasChunkAt(column)) continue
                val top = world.getHeight(Heightmap.Types.MOTION_BLOCKING, column.x, column.z)
                // Skips columns more than 8 blocks above or below the beacon, or where cruise
                // height would reach the build limit.
                if (kotlin.math.abs(top - beacon.y) > 8.0 || top + ceil(APPROACH_HEIGHT).toInt() >= world.maxBuildHeight) {
                    continue
                }
                val ground = Vec3(column.x + 0.5, top.toDouble(), column.z + 0.5)
                // The distance loop is outer, so a longer route on any heading beats a shorter one
                // on the given heading. The first combination whose approach and departure are
                // both clear wins.
                if (fitsCargo(world, ground)) for (distance in listOf(INGRESS_DISTANCE, 176.0,
                    128.0, 96.0, 64.0, 32.0)) for (course in
                    listOf(heading, heading + 90f, heading - 90f, heading + 180f)) {
                    if (routeClear(world, ground, course, distance, true, tops) &&
                        routeClear(world, ground, course, distance, false, tops)) {
                        // A failed entity creation ends the search with null.
                        return (ModEntities.PELICAN_DELIVERY.get().create(world) ?: return null).also {
                            it.deployer = deployer
                            it.entityData.set(SUPPLY, supply)
                            it.entityData.set(FLAMER, flamer)
                            it.configure(ground, course, distance)
                        }
                    }
                }
            }
            return null
        }

        /** Approach path: constant-speed cruise, then a braking curve that settles over the site. */
        private fun approachPosition(ground: Vec3, heading: Float, distance: Double, progress: Double): Vec3 {
            // The along-route value goes from -distance at progress 0 to 0 at arrival, placing the
            // aircraft behind the site relative to its heading.
            val alongRoute = distance * -(1.0 - approachTravel(progress))
            val behind = Vec3.directionFromRotation(0f, heading).scale(alongRoute)
            // Holds 76 blocks until progress 0.22, then descends smoothly to 8.5 at arrival.
            val height = HOVER_HEIGHT + (APPROACH_HEIGHT - HOVER_HEIGHT) *
                (1.0 - progress(progress, 0.22, 1.0))
            return ground.add(behind.x, height, behind.z)
        }

        private fun approachTravel(progress: Double): Double {
            // Constant speed until progress 0.26, then a curve whose speed falls to zero at
            // arrival. The denominator 0.26 + 0.74 * 0.5 = 0.63 makes progress 1 give exactly 1,
            // and progress 0.26 gives about 0.413.
            val brake = ((progress - BRAKE_START) / (1.0 - BRAKE_START)).coerceIn(0.0, 1.0)
            val speedCurve = brake - brake * brake * brake * (1.0 - 0.5 * brake)
            return (minOf(progress, BRAKE_START) + (1.0 - BRAKE_START) * speedCurve) /
                (BRAKE_START + (1.0 - BRAKE_START) * 0.5)
        }

        private fun departurePosition(ground: Vec3, heading: Float, distance: Double, progress: Double): Vec3 {
            // Runs the approach curve backwards, so departure starts from rest and accelerates.
            // Example: distance 234 ends 240 blocks ahead.
            val traveled = distance * (EGRESS_DISTANCE / INGRESS_DISTANCE) *
                (1.0 - approachTravel(1.0 - progress))
            // Climbs from 8.5 to 60 blocks by 78% of departure.
            val height = HOVER_HEIGHT + (DEPARTURE_HEIGHT - HOVER_HEIGHT) * progress(progress, 0.0, 0.78)
            val forward = Vec3.directionFromRotation(0f, heading).scale(traveled)
            return ground.add(forward.x, height, forward.z)
        }

        /** Checks the approach or departure path for terrain above the flight line. */
        private fun routeClear(
            level: ServerLevel,
            ground: Vec3,
            heading: Float,
            distance: Double,
            fromEdge: Boolean,
            tops: MutableMap<Long, Int>,
        ): Boolean {
            // Samples about one point per block of route, ceil(distance) + 1 points in all.
            val samples = ceil(distance).toInt()
            for (step in 0..samples) {
                val progress = step.toDouble() / samples
                val point = if (fromEdge) approachPosition(ground, heading, distance, progress)
                    else departurePosition(ground, heading, distance, progress)
                val center = BlockPos.containing(point)
                // Within 40 blocks of the site, an unloaded column fails the check; farther out,
                // unloaded columns pass.
                val nearSite = point.subtract(ground).horizontalDistanceSqr() <= LOCAL_CLEARANCE_DISTANCE * LOCAL_CLEARANCE_DISTANCE
                // Within 12 blocks every column of a 13x13 square is checked; beyond that, a 5x5
                // grid at 2-block spacing.
                val safetyRadius = if (point.subtract(ground).horizontalDistanceSqr() <= 12.0 * 12.0) {
                    -6..6
                } else {
                    -4..4 step 2
                }
                // The approach is measured from the cargo's bottom, 2.25 below the aircraft;
                // departure is measured from the aircraft itself.
                val clearance = point.y - if (fromEdge) CARGO_DROP else 0.0
                for (dx in safetyRadius) for (dz in safetyRadius) {
                    // Offsetting to y = 0 makes the cache key depend only on x and z.
                    val column = center.offset(dx, -center.y, dz)
                    val top = tops.getOrPut(column.asLong()) {
                        // Outside the border, MAX_VALUE always fails; unloaded gives MIN_VALUE,
                        // which passes unless near the site.
                        if (!level.worldBorder.isWithinBounds(column)) Int.MAX_VALUE
                        else if (!level.hasChunkAt(column)) Int.MIN_VALUE
                        else level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.x, column.z)
                    }
                    if (top > clearance || nearSite && top == Int.MIN_VALUE) return false
                }
            }
            return true
        }

        /**
         * Smootherstep 6t^5 - 15t^4 + 10t^3 on the clamped fraction, with zero slope at both ends.
         * Example: t = 0.25 gives about 0.104, and t = 0.5 gives 0.5.
         */
        private fun progress(value: Double, start: Double, end: Double): Double =
            ((value - start) / (end - start)).coerceIn(0.0, 1.0).let { it * it * it * (it * (it * 6.0 - 15.0) + 10.0) }

        /**
         * Departure length scales by 240 / 234 relative to ingress.
         */
        private const val EGRESS_DISTANCE = 240.0
        private const val LOCAL_CLEARANCE_DISTANCE = 40.0
        /**
         * Also the first, longest route distance prepare tries.
         */
        private const val INGRESS_DISTANCE = 234.0
    }
}
