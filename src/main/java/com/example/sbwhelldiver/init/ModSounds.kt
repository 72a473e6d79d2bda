/*
 * Registers the mod's sound events, one per name below, each with the id sbw_helldiver:<name> and
 * a variable range. EVENTS maps the plain name to its holder, so callers look sounds up by the key
 * their cue tables use; a name missing from the list is simply absent from EVENTS.
 */
package com.example.sbwhelldiver.init

import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object ModSounds {
    val SOUNDS: DeferredRegister<SoundEvent> = DeferredRegister.create(Registries.SOUND_EVENT, "sbw_helldiver")

    private val NAMES = listOf(
        "hellpod_impact", "hellpod_deploy", "sentry_empty", "resupply_pickup",
        "eagle_flyby", "pelican_far_approach", "pelican_hover_mechanism", "pelican_clamp_release", "pelican_cargo_drop",
        "frv_hmg_fire", "frv_supply_fire", "frv_supply_refill", "frv_hmg_reload_cover_open", "frv_hmg_reload_mag_out",
        "frv_hmg_reload_mag_in", "frv_hmg_reload_belt", "frv_hmg_reload_cover_close", "frv_hmg_reload_charge",
        "guard_dog_engine", "gas_dog_spray", "rover_fire_start", "rover_fire_loop_1", "rover_fire_loop_2",
        "rover_fire_loop_3", "rover_fire_loop_4", "rover_fire_stop",
        "flame_ignition", "flame_fire_start", "flame_fire_stop", "flame_cooldown_start", "flame_cooldown_stop",
        "anti_tank_fire", "grenadier_fire", "blast_near", "blast_far", "solo_silo_impact", "c4_blast",
    )

    val EVENTS: Map<String, DeferredHolder<SoundEvent, SoundEvent>> = NAMES.associateWith { name ->
        SOUNDS.register(name) { id -> SoundEvent.createVariableRangeEvent(id) }
    }
}
