/*
 * Keeps looping engine and weapon sounds attached to guard dog drones on the client, and also
 * drives the flame and gas visuals each client tick. tick first stops sounds whose drone has left
 * the current level, been removed, or stopped shooting or being audible. It then scans rendered
 * entities and starts sounds for drones that need them and have none yet. The two WeakHashMaps are
 * the shared record of what is playing, so a drone never gets a second set. Each sound instance
 * also follows its drone and stops itself through a weak reference.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.entity.GuardDogMotion
import com.example.sbwhelldiver.init.ModSounds
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.client.event.ClientTickEvent

/** Client-side engine and weapon loops for guard dog drones. */
@EventBusSubscriber(modid = "sbw_helldiver", value = [Dist.CLIENT])
object GuardDogAudio {
    /**
     * Keyed weakly so a drone that is dropped without passing through tick does not stay reachable
     * through its sound list.
     */
    private val active = WeakHashMap<GuardDogEntity, List<Engine>>()
    private val firing = WeakHashMap<GuardDogEntity, List<WeaponSound>>()
    /**
     * These count engine loops started and stopped; neither is ever reset.
     */
    internal var engineStarts = 0
        private set
    internal var engineStops = 0
        private set

    internal fun engineSounds(entity: GuardDogEntity): List<AbstractTickableSoundInstance> =
        active[entity].orEmpty()

    internal fun firingSounds(entity: GuardDogEntity): List<AbstractTickableSoundInstance> =
        firing[entity].orEmpty()

    /**
     * Only a patrolling drone can count as shooting, and a laser counts only while its beam has
     * positive length.
     */
    private fun shooting(entity: GuardDogEntity) = entity.flight == GuardDogEntity.Flight.PATROL &&
        (entity.gasSpraying || (entity.isLaser && entity.beamLength > 0f))

    @SubscribeEvent
    fun tick(event: ClientTickEvent.Post) {
        val minecraft = Minecraft.getInstance()
        val level = minecraft.level
        // Both cleanup loops iterate over a copy, so removing from the map during the loop is
        // allowed. They run before the null-level return so stale sounds are still stopped.
        for ((entity, sounds) in firing.toMap()) {
            val keep = entity.level() == level && !entity.isRemoved && shooting(entity)
            if (keep) continue
            firing.remove(entity)
            val stillPresent = entity.level() == level && !entity.isRemoved
            sounds.forEach(minecraft.soundManager::stop)
            // The stop one-shot plays only for a laser drone still in the level, so leaving the
            // level or being removed ends the fire silently.
            if (entity.isLaser && stillPresent) minecraft.soundManager.play(WeaponSound(entity, "rover_fire_stop", false))
        }
        for ((entity, sounds) in active.toMap()) {
            val keep = entity.level() == level && !entity.isRemoved && audible(entity)
            if (keep) continue
            active.remove(entity)
            sounds.forEach(minecraft.soundManager::stop)
            engineStops++
        }
        if (level == null) return
        for (entity in level.entitiesForRendering()) {
            if (entity is FrvEntity && entity.isFlamer) FlameSentryClient.tick(entity)
            if (entity !is GuardDogEntity) continue
            if (entity.isFlame) FlameSentryClient.tick(entity)
            if (entity.isGas) GasGuardDogVisual.tick(entity)
            // The membership check means firing starts once per shooting spell; after cleanup
            // removes the entry, the next spell starts it again.
            if (shooting(entity) && entity !in firing) {
                val sounds = if (entity.isGas) {
                    listOf(WeaponSound(entity, "gas_dog_spray", true))
                } else {
                    // A non-gas drone plays a one-shot start sound and then four looping layers
                    // named rover_fire_loop_1 to rover_fire_loop_4.
                    minecraft.soundManager.play(WeaponSound(entity, "rover_fire_start", false))
                    (1..4).map { WeaponSound(entity, "rover_fire_loop_$it", true) }
                }
                firing[entity] = sounds
                sounds.forEach(minecraft.soundManager::play)
            }
            if (!audible(entity) || entity in active) continue
            val sounds = listOf(Engine(entity))
            active[entity] = sounds
            engineStarts++
            sounds.forEach(minecraft.soundManager::play)
        }
    }

    private class WeaponSound(
        entity: GuardDogEntity,
        key: String,
        repeat: Boolean,
    ) : AbstractTickableSoundInstance(
        ModSounds.EVENTS.getValue(key).get(), SoundSource.PLAYERS, RandomSource.create(),
    ) {
        /**
         * A weak reference, so a playing sound does not keep its drone alive.
         */
        private val drone = WeakReference(entity)

        init {
            looping = repeat
            volume = 0.8f
            // The position is set here so the first frame already plays at the muzzle.
            updatePosition(entity)
        }

        private fun updatePosition(entity: GuardDogEntity) {
            val point = if (entity.isGas) GuardDogVisual.firingMuzzle(entity, 1f)
            else entity.laserOrigin()
            x = point.x
            y = point.y
            z = point.z
        }

        override fun tick() {
            val entity = drone.get()
            if (entity == null || entity.isRemoved || entity.level() != Minecraft.getInstance().level ||
                (isLooping && !shooting(entity))
            ) {
                stop()
                return
            }
            updatePosition(entity)
        }
    }

    private class Engine(entity: GuardDogEntity) : AbstractTickableSoundInstance(
        ModSounds.EVENTS.getValue("guard_dog_engine").get(), SoundSource.PLAYERS, RandomSource.create(),
    ) {
        private val drone = WeakReference(entity)
        init {
            looping = true
            // This initial volume is replaced by the fade formula on the first tick.
            volume = 0.06f
            x = entity.x
            y = entity.y + 0.24
            z = entity.z
        }

        override fun tick() {
            val entity = drone.get()
            if (entity == null || entity.isRemoved || entity.level() != Minecraft.getInstance().level) {
                stop()
                return
            }
            if (!audible(entity)) {
                stop()
                return
            }
            // The gain is 0.28 plus 0.06 times propulsion, faded. With liftTick 20, launchFade is
            // 0 at phaseAge 18, 0.5 at 23 and 1 from 28. Cruising at propulsion 0.5 gives volume
            // 0.31 and pitch 1.05.
            val propulsion = abs(entity.thrustAlong(entity.yRot, 1f)).coerceAtMost(1f)
            // Fade in after lift-off and out before touchdown; pitch spools with the same gain.
            val launchFade = if (entity.flight == GuardDogEntity.Flight.LAUNCH) {
                ((entity.phaseAge - (GuardDogMotion.liftTick(entity.isEnergy) - 2).toFloat()) / 10f)
                    .coerceIn(0f, 1f)
            } else 1f
            // dockFade is 1 while 12 or more ticks remain before contact and falls to 0 at
            // contact.
            val dockFade = if (entity.flight == GuardDogEntity.Flight.DOCK) {
                ((GuardDogMotion.contactTick(entity.isEnergy).toFloat() - entity.phaseAge) / 12f)
                    .coerceIn(0f, 1f)
            } else 1f
            val entryFade = launchFade * dockFade
            volume = (0.28f + 0.06f * propulsion) * entryFade
            val spool = if (entity.flight == GuardDogEntity.Flight.DOCK)
                0.78f + 0.22f * dockFade else 0.92f + 0.08f * launchFade
            pitch = spool + 0.10f * propulsion
            x = entity.x
            y = entity.y + 0.24
            z = entity.z
        }
    }

    /**
     * The audible windows start and end where the fades reach 0: from liftTick minus 2 in LAUNCH,
     * and until contactTick in DOCK.
     */
    private fun audible(entity: GuardDogEntity) = when (entity.flight) {
        GuardDogEntity.Flight.LAUNCH -> entity.phaseAge >= GuardDogMotion.liftTick(entity.isEnergy) - 2
        GuardDogEntity.Flight.DOCK -> entity.phaseAge < GuardDogMotion.contactTick(entity.isEnergy)
        else -> true
    }
}
