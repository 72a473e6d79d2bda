/*
 * Client-side look of a flame jet, for the FRV flamer, the flame guard dog and the flame sentry.
 * While the burner lights, a pilot flame flickers at the nozzle. While it sprays, flames are
 * strung along the jet out to its reach, which the first block cuts short (FlameJet.wall, as on
 * the server), and they spread with distance inside the same cone of about 12 degrees; where a
 * block stops the jet, smoke rises.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.FlameJet
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import kotlin.math.ceil
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

/** Flame jet particles, one tick at a time. */
object FlameJetVisual {
    /** Flames per block of reach and tick. */
    private const val FLAMES_PER_BLOCK = 1.5
    /** Spread (standard deviation) per block of distance, keeping most flames inside the cone. */
    private const val SPREAD = 0.1

    /** The flame sentry's jet from its main barrel, with the standard reach; nothing unless ACTIVE. */
    fun tick(sentry: SentryHellpodEntity) {
        if (sentry.phase != AbstractHellpodEntity.Phase.ACTIVE) return
        tick(sentry, sentry.flameState, sentry.getShootPos("Main", 1f), sentry.getShootVec("Main", 1f), FlameClock.RANGE)
    }

    /** One tick of [emitter]'s jet in [state], from [muzzle] along [direction] out to [range] blocks. */
    fun tick(emitter: Entity, state: FlameClock.State, muzzle: Vec3, direction: Vec3, range: Double) {
        val level = emitter.level()
        val random = level.random
        val dir = direction.normalize()
        when (state) {
            FlameClock.State.OFF -> return
            FlameClock.State.IGNITING -> {
                level.addParticle(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, dir.x * 0.02, 0.01, dir.z * 0.02)
                return
            }
            FlameClock.State.SPRAYING -> Unit
        }
        val wall = FlameJet.wall(level, emitter, muzzle, dir, range)
        val reach = wall?.distanceTo(muzzle) ?: range
        // One flame per stretch of the jet, placed at random within its stretch.
        val count = ceil(reach * FLAMES_PER_BLOCK).toInt().coerceAtLeast(1)
        repeat(count) {
            val along = reach * (it + random.nextDouble()) / count
            val spread = along * SPREAD
            val point = muzzle.add(dir.scale(along)).add(
                random.nextGaussian() * spread,
                random.nextGaussian() * spread,
                random.nextGaussian() * spread,
            )
            level.addParticle(ParticleTypes.FLAME, point.x, point.y, point.z, dir.x * 0.15, dir.y * 0.15 + 0.01, dir.z * 0.15)
        }
        if (wall != null) level.addParticle(ParticleTypes.LARGE_SMOKE, wall.x, wall.y, wall.z, 0.0, 0.03, 0.0)
    }
}
