/*
 * C4 sound cues, played once at the charge: the blast.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3

object C4Audio {
    enum class Cue(val key: String, val volume: Float) {
        BLAST("c4_blast", 6f),
    }

    fun play(level: ServerLevel, origin: Vec3, cue: Cue) = HellbombAudio.play(level, origin, cue.key, cue.volume)
}
