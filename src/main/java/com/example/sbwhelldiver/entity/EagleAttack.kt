/*
 * One entry per Eagle stratagem, keyed by its stratagem id. defaultUses is the configurable number
 * of runs per rearm; dive is the share of the cruise height the jet gives up at the bottom of its
 * run (0 = level bombing pass, strafing and rocket runs dive at their targets).
 */
package com.example.sbwhelldiver.entity

enum class EagleAttack(val id: String, val defaultUses: Int, val dive: Double) {
    AIRSTRIKE("eagle_airstrike", 3, 0.0),
    STRAFING_RUN("eagle_strafing_run", 4, 0.55),
    CLUSTER_BOMB("eagle_cluster_bomb", 5, 0.0),
    ROCKET_PODS("eagle_110mm_rocket_pods", 3, 0.45),
    BOMB_500KG("eagle_500kg_bomb", 2, 0.2),
    SMOKE_STRIKE("eagle_smoke_strike", 3, 0.0),
    GAS_STRIKE("eagle_gas_strike", 3, 0.0),
    NAPALM_AIRSTRIKE("eagle_napalm_airstrike", 3, 0.0);

    companion object {
        /** Throws for an id that is not an Eagle strike, so a wrong config id fails loudly. */
        fun fromId(id: String): EagleAttack = entries.firstOrNull { it.id == id }
            ?: throw IllegalArgumentException("Not an Eagle attack: $id")
    }
}
