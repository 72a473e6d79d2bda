/*
 * Guard dog settings: the reserve each fuel-fed variant carries (flame fuel tanks, gas canisters)
 * and the flame dog's jet reach. register must run on the builder before the getters are called.
 */
package com.example.sbwhelldiver.config

import net.neoforged.neoforge.common.ModConfigSpec

object GuardDogConfigs {
    enum class Variant(val id: String) { FLAME("flame_guard_dog"), GAS("gas_guard_dog") }

    private val reserves = linkedMapOf<Variant, ModConfigSpec.IntValue>()
    private lateinit var flameRange: ModConfigSpec.DoubleValue

    fun register(builder: ModConfigSpec.Builder) {
        builder.push("guard_dogs")
        Variant.entries.forEach { variant ->
            reserves[variant] = builder
                .comment("Reserve the ${variant.id} carries into a fight.")
                .defineInRange("${variant.id}_reserve", 5, 0, 20)
        }
        flameRange = builder.comment("Reach of the flame guard dog's jet, in blocks.")
            .defineInRange("flame_guard_dog_range", 8.0, 1.0, 32.0)
        builder.pop()
    }

    fun reserveCapacity(variant: Variant): Int = reserves.getValue(variant).get()

    fun flameRange(): Double = flameRange.get()
}
