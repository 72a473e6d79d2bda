/*
 * The mod's one config file (sbw_helldiver-common.toml): general switches plus the stratagem
 * cooldown and guard dog sections, which register themselves on the same builder. register hands
 * SPEC to the mod container; values are read through the holders once the config is loaded.
 */
package com.example.sbwhelldiver.config

import net.neoforged.fml.ModContainer
import net.neoforged.fml.config.ModConfig
import net.neoforged.neoforge.common.ModConfigSpec

object HelldiversConfig {
    private val BUILDER = ModConfigSpec.Builder()

    /** Whether stratagem blasts (bombs, shells, C4, hellbombs) break blocks. */
    val stratagemExplosionBlockDamage: ModConfigSpec.BooleanValue = BUILDER
        .comment("Stratagem explosions break blocks.")
        .define("stratagemExplosionBlockDamage", true)

    val SPEC: ModConfigSpec = BUILDER
        .also(StratagemCooldownConfig::register)
        .also(GuardDogConfigs::register)
        .build()

    fun register(container: ModContainer) = container.registerConfig(ModConfig.Type.COMMON, SPEC)
}
