/*
 * C4 sound cues, each played once at the charge: arming, the detonator beep and the blast.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3

object C4Audio {
    enum class Cue(val key: String, val volume: Float) {
        ARM("c4_arm", 1f),
        BEEP("c4_beep", 1f),
        BLAST("c4_blast", 6f),
    }

    fun play(level: ServerLevel, origin: Vec3, cue: Cue) = HellbombAudio.play(level, origin, cue.key, cue.volume)
}
