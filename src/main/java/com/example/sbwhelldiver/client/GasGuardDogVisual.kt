/*
 * Client-side look of the gas guard dog's sprayer: while the drone sprays, three puffs a tick
 * leave its sprayer along its aim at 0.3 to 0.5 blocks a tick, each scattered a little sideways,
 * so the stream widens into a cloud as it goes.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.GuardDogEntity
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.phys.Vec3

/** Gas stream of the gas guard dog, one tick at a time. */
object GasGuardDogVisual {
    fun tick(entity: GuardDogEntity) {
        if (!entity.gasSpraying) return
        val level = entity.level()
        val random = level.random
        val muzzle = GuardDogVisual.firingMuzzle(entity, 1f)
        val direction = Vec3.directionFromRotation(entity.xRot, entity.yRot)
        repeat(3) {
            val speed = 0.3 + random.nextDouble() * 0.2
            level.addParticle(
                ParticleTypes.LARGE_SMOKE,
                muzzle.x,
                muzzle.y,
                muzzle.z,
                direction.x * speed + random.nextGaussian() * 0.03,
                direction.y * speed + random.nextGaussian() * 0.03,
                direction.z * speed + random.nextGaussian() * 0.03,
            )
        }
    }
}
