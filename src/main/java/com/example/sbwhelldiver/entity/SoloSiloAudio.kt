/*
 * Impact report of a mini missile silo missile.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3

object SoloSiloAudio {
    fun impact(level: ServerLevel, origin: Vec3) = HellbombAudio.play(level, origin, "solo_silo_impact", 8f)
}
