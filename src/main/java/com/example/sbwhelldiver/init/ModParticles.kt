/*
 * Registers the mod's simple particle types: the casings ejected by the machine gun, the gatling
 * and the cannon, and the smoke of a flamethrower lighting up.
 */
package com.example.sbwhelldiver.init

import net.minecraft.core.particles.ParticleType
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.core.registries.Registries
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object ModParticles {
    val PARTICLES: DeferredRegister<ParticleType<*>> = DeferredRegister.create(Registries.PARTICLE_TYPE, "sbw_helldiver")

    private fun simple(name: String): DeferredHolder<ParticleType<*>, SimpleParticleType> =
        PARTICLES.register(name) { _ -> SimpleParticleType(false) }

    val MACHINE_GUN_CASING = simple("machine_gun_casing")
    val GATLING_CASING = simple("gatling_casing")
    val CANNON_CASING = simple("cannon_casing")
    val IGNITION_SMOKE = simple("ignition_smoke")
}
