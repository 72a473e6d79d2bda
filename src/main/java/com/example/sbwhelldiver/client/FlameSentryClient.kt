/*
 * Drives the client-side flamethrower effects for three emitters: the FRV, the guard dog and the
 * sentry hellpod. Each tick overload first works out an effective flame phase and passes it to
 * updateAudio, which compares it with the phase stored for that entity and schedules sound cues
 * only when the phase changes. Control then passes to SoundTimeline and FlameJetVisual. The sentry
 * overload also spawns ignition smoke and counts samples. Stored phases live in a weak map that
 * clear() empties between sessions.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.config.GuardDogConfigs
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.init.ModParticles
import java.util.WeakHashMap
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

/** Client work for the flamethrowers: the phase-change audio cues, the jet
 * visuals, ignition smoke and one spray sample per tick. */
object FlameSentryClient {
    /**
     * Last phase seen per entity. Weak keys let an entity that is no longer referenced drop out
     * without explicit removal. A new entry starts at OFF, so an entity first seen while OFF
     * schedules no cue.
     */
    private val states = WeakHashMap<Entity, State>()

    /**
     * These counters only ever increase, and clear() does not reset them.
     */
    var smokeSamples = 0
        private set
    var flameSamples = 0
        private set
    var sootSamples = 0
        private set

    /** A wreck never flames. */
    fun tick(vehicle: FrvEntity) {
        // Forcing a wreck to OFF means a wreck caught mid-spray still gets its stop and cooldown
        // cues once.
        val state = if (vehicle.isWreck) FlameClock.State.OFF else vehicle.flameState
        updateAudio(vehicle, state)
        SoundTimeline.tick(vehicle)
        if (state == FlameClock.State.OFF) return
        FlameJetVisual.tick(vehicle, state, vehicle.gunMuzzle(1f), vehicle.gunDirection(1f), FlameClock.RANGE)
    }

    fun tick(dog: GuardDogEntity) {
        updateAudio(dog, dog.flameState)
        SoundTimeline.tick(dog)
        if (dog.flameState == FlameClock.State.OFF) return
        FlameJetVisual.tick(dog, dog.flameState, GuardDogVisual.firingMuzzle(dog, 1f), Vec3.directionFromRotation(dog.xRot, dog.yRot), GuardDogConfigs.flameRange())
    }

    /** Audio runs every flamer through the same four cues on each phase
     * change. */
    private fun updateAudio(emitter: Entity, state: FlameClock.State) {
        val local = states.getOrPut(emitter) { State() }
        val previous = local.phase
        local.phase = state
        // An unchanged phase returns here, so each group of cues fires once per transition rather
        // than every tick.
        if (state == previous) return

        // Leaving SPRAYING cancels a fire_start cue that may still be pending, using the tag built
        // in cue. For example, SPRAYING to OFF schedules fire_stop, then cooldown_start, then
        // cooldown_stop.
        if (previous == FlameClock.State.SPRAYING) {
            SoundTimeline.cancel(emitter, "flame_fire_start")
            cue(emitter, "fire_stop")
            cue(emitter, "cooldown_start")
        }
        if (state == FlameClock.State.IGNITING) {
            cue(emitter, "ignition")
        }
        if (state == FlameClock.State.SPRAYING) {
            cue(emitter, "cooldown_stop")
            cue(emitter, "fire_start")
        }
        if (state == FlameClock.State.OFF) {
            cue(emitter, "cooldown_stop")
        }
    }

    /** The dog and the FRV borrow the flame hellpod's sound cues. */
    private fun cue(emitter: Entity, event: String) {
        val animation = "animation.flame.$event"
        // The dog and the FRV take their cues from the fixed "flame_hellpod_v1" set, while any
        // other emitter has its cues looked up from itself.
        val cues = if (emitter is GuardDogEntity || emitter is FrvEntity) {
            SoundTimeline.cues("flame_hellpod_v1", animation)
        } else {
            SoundTimeline.cues(emitter, animation)
        }
        // The "flame_" prefix on the tag is what lets updateAudio cancel "flame_fire_start" by
        // name.
        SoundTimeline.schedule(emitter, cues, tag = "flame_$event")
    }

    /**
     * Ignition: smoke rises from the burner while it lights; a spraying
     * sentry only counts a flame sample.
     */
    fun tick(sentry: SentryHellpodEntity) {
        // A sentry that is not ACTIVE is treated as OFF, so it stays silent.
        val state = if (sentry.phase == AbstractHellpodEntity.Phase.ACTIVE) {
            sentry.flameState
        } else {
            FlameClock.State.OFF
        }
        updateAudio(sentry, state)
        FlameJetVisual.tick(sentry)
        when (state) {
            FlameClock.State.SPRAYING -> {
                flameSamples++
            }
            FlameClock.State.IGNITING -> {
                val muzzle = sentry.getShootPos("Main", 1f)
                val forward = sentry.getShootVec("Main", 1f).normalize()
                // Smoke leaks up the length of the burner tube.
                repeat(4) { i ->
                    val p = muzzle.add(forward.scale(i * 0.12))
                    // Puffs sit at 0, 0.12, 0.24 and 0.36 blocks along the barrel. Each drifts
                    // 0.12 forward and 0.005 up, and each igniting tick adds 4 to smokeSamples.
                    val v = forward.scale(0.12).add(0.0, 0.005, 0.0)
                    Minecraft.getInstance().particleEngine.createParticle(
                        ModParticles.IGNITION_SMOKE.get(), p.x, p.y, p.z, v.x, v.y, v.z,
                    )
                    smokeSamples++
                }
            }
            else -> Unit
        }
    }

    /** Session cleanup; the singleton outlives worlds otherwise. */
    fun clear() {
        // Once cleared, the next tick sees OFF as the previous phase, so any non-OFF phase fires
        // its cues again.
        states.clear()
    }

    private class State {
        var phase = FlameClock.State.OFF
    }
}
