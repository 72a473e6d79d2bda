/*
 * Reload timeline of the FRV machine gun, kept in code so the dedicated server has it without the
 * client's resources. The sound keyframes of the "reload" clip are given in seconds and turned
 * into tick offsets from the start of the reload; FrvEntity.tickGun plays the sounds of each tick
 * at the gun mount, and the reload completes after durationTicks.
 */
package com.example.sbwhelldiver.asset

import kotlin.math.roundToLong

object FrvGunReload {
    /** Length of the reload clip in seconds. */
    private const val DURATION_SECONDS = 4.2

    /** Sound keyframes of the reload clip: seconds from its start to a ModSounds key. */
    private val keyframes = listOf(
        0.15 to "frv_hmg_reload_cover_open",
        0.70 to "frv_hmg_reload_mag_out",
        1.90 to "frv_hmg_reload_mag_in",
        2.60 to "frv_hmg_reload_belt",
        3.40 to "frv_hmg_reload_cover_close",
        3.85 to "frv_hmg_reload_charge",
    )

    val durationTicks: Int = (DURATION_SECONDS * 20.0).roundToLong().toInt()

    /** Sound keys by tick offset since the reload began; keyframes sharing a tick play together. */
    val soundsByTick: Map<Long, List<String>> =
        keyframes.groupBy({ (seconds, _) -> (seconds * 20.0).roundToLong() }, { it.second })
}
