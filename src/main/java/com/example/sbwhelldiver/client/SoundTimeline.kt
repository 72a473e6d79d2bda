/*
 * Client-side sound cues timed against an emitter's animations. A cue table maps a cue set and an
 * animation name to that animation's sounds, each at a tick offset from the animation's start; an
 * emitter's own set is named after its entity type, except where setOfType says otherwise.
 * schedule queues an animation's cues for an emitter as if it had started some ticks ago, tick
 * plays the emitter's cues that are due, at the emitter and following it, and cancel drops queued
 * cues by tag. Sound keys are ModSounds.EVENTS names; a key missing there
 * plays nothing.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.init.ModSounds
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType

/** Animation-timed sound cues on the client. */
object SoundTimeline {
    /** One sound of an animation, [tick] ticks after the animation starts. */
    data class Cue(val tick: Int, val sound: String, val volume: Float = 1f, val pitch: Float = 1f)

    /** A queued cue, due at game time [due]; [tag] names its group for cancel. */
    private class Pending(val due: Long, val cue: Cue, val tag: String?)

    /**
     * Cue sets by id, each mapping animation names to their cues. The HMG emplacement borrows the
     * FRV machine gun's shot.
     */
    private val sets: Map<String, Map<String, List<Cue>>> = mapOf(
        "flame_hellpod_v1" to listOf("ignition", "fire_start", "fire_stop", "cooldown_start", "cooldown_stop")
            .associate { "animation.flame.$it" to listOf(Cue(0, "flame_$it")) },
        "hmg_emplacement" to mapOf("animation.hmg.fire_shot" to listOf(Cue(0, "frv_hmg_fire"))),
        "anti_tank_emplacement" to mapOf("animation.at.fire_shot" to listOf(Cue(0, "anti_tank_fire"))),
        "grenadier_battlement" to mapOf("animation.grenadier.fire_shot" to listOf(Cue(0, "grenadier_fire"))),
    )

    /** Entity types whose cue set is not named after the type: the flame sentry is the flame hellpod. */
    private val setOfType = mapOf("flame_sentry" to "flame_hellpod_v1")

    /** Queued cues per emitter; weak keys let an emitter that is gone drop out. */
    private val pending = WeakHashMap<Entity, MutableList<Pending>>()

    /** The cues of [animation] in cue set [set]; empty when either is unknown. */
    fun cues(set: String, animation: String): List<Cue> = sets[set]?.get(animation).orEmpty()

    /** The cues of [animation] in the emitter's own set. */
    fun cues(emitter: Entity, animation: String): List<Cue> {
        val type = EntityType.getKey(emitter.type).path
        return cues(setOfType[type] ?: type, animation)
    }

    /** Queues the cues of [animation] from the emitter's own set; see the list form. */
    fun schedule(emitter: Entity, animation: String, age: Int = 0, audible: Boolean = false) =
        schedule(emitter, cues(emitter, animation), age, audible)

    /**
     * Queues [cues] as an animation that started [age] ticks ago. A cue whose time has already
     * passed is dropped, or played at once when [audible] is set. Cues due now play before this
     * returns.
     */
    fun schedule(emitter: Entity, cues: List<Cue>, age: Int = 0, audible: Boolean = false, tag: String? = null) {
        val now = emitter.level().gameTime
        val start = now - age.coerceAtLeast(0)
        val queue = pending.getOrPut(emitter) { mutableListOf() }
        for (cue in cues) {
            val due = start + cue.tick
            if (due < now && !audible) continue
            queue += Pending(maxOf(due, now), cue, tag)
        }
        tick(emitter)
    }

    /** Drops the emitter's queued cues scheduled with [tag]; sounds already playing go on. */
    fun cancel(emitter: Entity, tag: String) {
        pending[emitter]?.removeAll { it.tag == tag }
    }

    /** Plays the emitter's queued cues that are due, in queue order; a removed emitter's are dropped. */
    fun tick(emitter: Entity) {
        val queue = pending[emitter] ?: return
        if (emitter.isRemoved) {
            pending.remove(emitter)
            return
        }
        val now = emitter.level().gameTime
        val due = queue.filter { it.due <= now }
        queue.removeAll { it.due <= now }
        if (queue.isEmpty()) pending.remove(emitter)
        due.forEach { play(emitter, it.cue) }
    }

    private fun play(emitter: Entity, cue: Cue) {
        val event = ModSounds.EVENTS[cue.sound]?.get() ?: return
        Minecraft.getInstance().soundManager.play(CueSound(emitter, event, cue))
    }

    /** A cue's sound, kept at its emitter while it plays; it stays where it was once the emitter is gone. */
    private class CueSound(emitter: Entity, event: SoundEvent, cue: Cue) :
        AbstractTickableSoundInstance(event, SoundSource.NEUTRAL, RandomSource.create()) {
        /** A weak reference, so a playing sound does not keep its emitter alive. */
        private val emitter = WeakReference(emitter)

        init {
            volume = cue.volume
            pitch = cue.pitch
            follow(emitter)
        }

        private fun follow(entity: Entity) {
            x = entity.x
            y = entity.y
            z = entity.z
        }

        override fun tick() {
            emitter.get()?.takeUnless { it.isRemoved }?.let(::follow)
        }
    }
}
