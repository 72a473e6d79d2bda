/*
 * Blast audio of the big explosions. withCustomBlast runs the (silent-damage) CustomExplosion that
 * makes the vanilla boom and particles, then adds the mod's own blast report at the origin: the
 * long-range "blast_far" layer when [distant] is set (hellbombs, silo, C4) and the near
 * "blast_near" layer always.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModSounds
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

object HellbombAudio {
    fun withCustomBlast(level: ServerLevel, origin: Vec3, distant: Boolean = true, block: () -> Unit) {
        block()
        play(level, origin, "blast_near", 4f)
        if (distant) play(level, origin, "blast_far", 16f)
    }

    /** Plays a mod sound by key at [origin] for every nearby player; unknown keys are skipped. */
    internal fun play(level: ServerLevel, origin: Vec3, key: String, volume: Float) {
        ModSounds.EVENTS.get(key)?.let {
            level.playSound(null, origin.x, origin.y, origin.z, it.get(), SoundSource.BLOCKS, volume, 1f)
        }
    }
}
