/*
 * Holds the fixed table of stratagems, each an id paired with a code of direction keys and, in
 * many cases, a red or blue category, plus several command stratagems kept outside the main table.
 * Item stacks and ids resolve to definitions through get, which searches the main table and then
 * three of the extras. A key sequence entered so far narrows a loadout through matching, which
 * compares it with the start of each code. commands prepends the fixed command entries to a
 * loadout, so its null slots pass through unchanged.
 */
package com.example.sbwhelldiver.stratagem

import com.example.sbwhelldiver.item.StratagemItem
import com.example.sbwhelldiver.survival.MachineDeployment
import net.minecraft.world.item.ItemStack

object Stratagems {
    /**
     * Key codes run clockwise from UP as 0 to 3; every code list below holds only these four
     * values, and matching compares them as plain Ints.
     */
    const val UP = 0
    const val RIGHT = 1
    const val DOWN = 2
    const val LEFT = 3

    /**
     * Order matters here: get returns the first entry whose id matches, so an earlier duplicate id
     * would hide a later one. Entries written without a category argument take whatever the
     * constructor's default is.
     */
    val definitions = listOf(
        StratagemDefinition("fast_recon_vehicle", listOf(LEFT, DOWN, RIGHT, DOWN, RIGHT, DOWN, UP), StratagemCategory.BLUE),
        StratagemDefinition("frv_supply", listOf(LEFT, DOWN, LEFT, LEFT, DOWN, UP, RIGHT), StratagemCategory.BLUE),
        StratagemDefinition("frv_flamer", listOf(LEFT, DOWN, RIGHT, UP, DOWN, RIGHT, LEFT), StratagemCategory.BLUE),
        StratagemDefinition("mini_missile_silo", listOf(DOWN, UP, RIGHT, DOWN, DOWN), StratagemCategory.BLUE),
        StratagemDefinition("orbital_gas_strike", listOf(RIGHT, RIGHT, DOWN, RIGHT), StratagemCategory.RED),
        StratagemDefinition("orbital_ems_strike", listOf(RIGHT, RIGHT, LEFT, DOWN), StratagemCategory.RED),
        StratagemDefinition("orbital_smoke_strike", listOf(RIGHT, RIGHT, DOWN, UP), StratagemCategory.RED),
        StratagemDefinition("orbital_napalm_barrage", listOf(RIGHT, RIGHT, DOWN, LEFT, RIGHT, UP), StratagemCategory.RED),
        StratagemDefinition("orbital_laser", listOf(RIGHT, DOWN, UP, RIGHT, DOWN), StratagemCategory.RED),
        StratagemDefinition("orbital_120mm_he_barrage", listOf(RIGHT, RIGHT, DOWN, LEFT, RIGHT, DOWN), StratagemCategory.RED),
        StratagemDefinition("orbital_380mm_he_barrage", listOf(RIGHT, DOWN, UP, UP, LEFT, DOWN, DOWN), StratagemCategory.RED),
        StratagemDefinition("orbital_walking_barrage", listOf(RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN), StratagemCategory.RED),
        StratagemDefinition("orbital_airburst_strike", listOf(RIGHT, RIGHT, RIGHT), StratagemCategory.RED),
        StratagemDefinition("orbital_gatling_barrage", listOf(RIGHT, DOWN, LEFT, UP, UP), StratagemCategory.RED),
        StratagemDefinition("orbital_railcannon_strike", listOf(RIGHT, UP, DOWN, DOWN, RIGHT), StratagemCategory.RED),
        StratagemDefinition("orbital_precision_strike", listOf(RIGHT, RIGHT, UP), StratagemCategory.RED),
        StratagemDefinition("eagle_smoke_strike", listOf(UP, RIGHT, UP, DOWN), StratagemCategory.RED),
        StratagemDefinition("eagle_gas_strike", listOf(UP, RIGHT, LEFT, RIGHT), StratagemCategory.RED),
        StratagemDefinition("eagle_napalm_airstrike", listOf(UP, RIGHT, DOWN, UP), StratagemCategory.RED),
        StratagemDefinition("eagle_cluster_bomb", listOf(UP, RIGHT, DOWN, DOWN, RIGHT), StratagemCategory.RED),
        StratagemDefinition("eagle_110mm_rocket_pods", listOf(UP, RIGHT, UP, LEFT), StratagemCategory.RED),
        StratagemDefinition("eagle_500kg_bomb", listOf(UP, RIGHT, DOWN, DOWN, DOWN), StratagemCategory.RED),
        StratagemDefinition("eagle_airstrike", listOf(UP, RIGHT, DOWN, RIGHT), StratagemCategory.RED),
        StratagemDefinition("eagle_strafing_run", listOf(UP, RIGHT, RIGHT), StratagemCategory.RED),

        StratagemDefinition("stun_guard_dog", listOf(DOWN, UP, LEFT, UP, RIGHT, LEFT), StratagemCategory.BLUE),
        StratagemDefinition("gas_guard_dog", listOf(DOWN, UP, LEFT, UP, RIGHT, UP), StratagemCategory.BLUE),
        StratagemDefinition("flame_guard_dog", listOf(DOWN, UP, LEFT, UP, LEFT, LEFT), StratagemCategory.BLUE),
        StratagemDefinition("laser_guard_dog", listOf(DOWN, UP, LEFT, UP, RIGHT, RIGHT), StratagemCategory.BLUE),
        StratagemDefinition("supply_backpack", listOf(DOWN, LEFT, DOWN, UP, UP, DOWN), StratagemCategory.BLUE),
        StratagemDefinition("c4_backpack", listOf(DOWN, RIGHT, UP, UP, RIGHT, UP), StratagemCategory.BLUE),
        StratagemDefinition("hellbomb_backpack", listOf(DOWN, RIGHT, UP, UP, UP), StratagemCategory.BLUE),
        StratagemDefinition("jump_pack", listOf(DOWN, UP, UP, DOWN, UP), StratagemCategory.BLUE),
        StratagemDefinition("hover_pack", listOf(DOWN, UP, UP, DOWN, LEFT, RIGHT), StratagemCategory.BLUE),
        StratagemDefinition("ballistic_shield", listOf(DOWN, LEFT, DOWN, DOWN, UP, LEFT), StratagemCategory.BLUE),
        StratagemDefinition("directional_shield", listOf(DOWN, UP, LEFT, RIGHT, UP, UP), StratagemCategory.BLUE),
        StratagemDefinition("shield_pack", listOf(DOWN, UP, LEFT, RIGHT, LEFT, RIGHT), StratagemCategory.BLUE),
        StratagemDefinition("warp_pack", listOf(DOWN, LEFT, RIGHT, DOWN, LEFT, RIGHT), StratagemCategory.BLUE),
        StratagemDefinition("guard_dog", listOf(DOWN, UP, LEFT, UP, RIGHT, DOWN), StratagemCategory.BLUE),
        StratagemDefinition("shield_generator", listOf(DOWN, UP, LEFT, RIGHT, LEFT, DOWN)),
        StratagemDefinition("grenadier_battlement", listOf(DOWN, RIGHT, DOWN, LEFT, RIGHT)),
        StratagemDefinition("anti_tank_emplacement", listOf(DOWN, UP, LEFT, RIGHT, RIGHT, RIGHT)),
        StratagemDefinition("hmg_emplacement", listOf(DOWN, UP, LEFT, RIGHT, RIGHT, LEFT)),
        StratagemDefinition("machine_gun_sentry", listOf(DOWN, UP, RIGHT, RIGHT, UP)),
        StratagemDefinition("gatling_sentry", listOf(DOWN, UP, RIGHT, LEFT)),
        StratagemDefinition("rocket_sentry", listOf(DOWN, UP, RIGHT, RIGHT, LEFT)),
        StratagemDefinition("autocannon_sentry", listOf(DOWN, UP, RIGHT, UP, LEFT, UP)),
        StratagemDefinition("mortar_sentry", listOf(DOWN, UP, RIGHT, RIGHT, DOWN)),
        StratagemDefinition("gas_mortar_sentry", listOf(DOWN, UP, RIGHT, DOWN, LEFT)),
        StratagemDefinition("ems_mortar_sentry", listOf(DOWN, DOWN, UP, UP, LEFT)),
        StratagemDefinition("flame_sentry", listOf(DOWN, UP, RIGHT, DOWN, UP, UP)),
        StratagemDefinition("laser_sentry", listOf(DOWN, UP, RIGHT, DOWN, UP, RIGHT)),
        StratagemDefinition("anti_personnel_minefield", listOf(DOWN, LEFT, UP, RIGHT)),
        StratagemDefinition("incendiary_minefield", listOf(DOWN, LEFT, LEFT, DOWN)),
        StratagemDefinition("gas_minefield", listOf(DOWN, LEFT, LEFT, RIGHT)),
        StratagemDefinition("anti_tank_minefield", listOf(DOWN, LEFT, UP, UP)),
        StratagemDefinition("tesla_tower", listOf(DOWN, UP, RIGHT, UP, LEFT, RIGHT)),
    )

    /**
     * Not in definitions and not searched by get, so this entry is reached only through the list
     * that commands builds, where it always comes first.
     */
    val destroyerCall = StratagemDefinition(
        "call_super_destroyer",
        listOf(UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT)
    )
    /**
     * The code comes from MachineDeployment.callCode rather than a literal, so changing that value
     * changes this entry; get still finds it by id.
     */
    val equipmentDeployment = StratagemDefinition(
        "machine_deployment_beacon",
        MachineDeployment.callCode,
        StratagemCategory.BLUE
    )
    /**
     * Like equipmentDeployment, resupply and the hellbomb below sit outside definitions, yet get
     * searches them after the main table, and commands places them directly after destroyerCall.
     */
    val resupply = StratagemDefinition("resupply", listOf(DOWN, DOWN, UP, RIGHT), StratagemCategory.BLUE)
    val hellbomb = StratagemDefinition("hellbomb", listOf(DOWN, UP, LEFT, DOWN, UP, RIGHT, DOWN, UP), StratagemCategory.BLUE)
    /**
     * destroyerDirection, destroyerManage, the durations and eagleRearm are not searched by get,
     * so get returns null for their ids.
     */
    val destroyerDirection = StratagemDefinition(
        "destroyer_direction",
        listOf(UP, LEFT, RIGHT, DOWN)
    )
    val destroyerManage = StratagemDefinition("destroyer_manage", listOf(LEFT, RIGHT))
    /**
     * Each duration code is a single key and the three keys differ, so one press run through
     * matching against this list leaves at most one candidate.
     */
    val destroyerDurations = listOf(
        StratagemDefinition("destroyer_duration_5", listOf(UP)),
        StratagemDefinition("destroyer_duration_20", listOf(LEFT)),
        StratagemDefinition("destroyer_duration_40", listOf(RIGHT))
    )
    /**
     * The code starts UP, UP, while every eagle_ entry in definitions starts UP, RIGHT, so
     * matching splits the rearm from the strikes after two keys; destroyerCall also starts UP, UP
     * and only diverges on the third key (DOWN against LEFT).
     */
    val eagleRearm = StratagemDefinition("eagle_rearm", listOf(UP, UP, LEFT, UP, RIGHT))

    /**
     * Only the exact string minecraft:the_nether is refused; any other dimension id, including a
     * misspelled one, is allowed.
     */
    fun dimensionAllowed(dimension: String) = dimension != "minecraft:the_nether"

    /**
     * A plain id prefix test that ignores category: orbital_laser gives true, eagle_airstrike
     * gives false.
     */
    fun isOrbital(id: String) = id.startsWith("orbital_")

    // Fixed commands come first; eagle rearm is offered only when the loadout holds an eagle stratagem.
    fun commands(
        loadout: List<StratagemDefinition?>,
        hasEagles: Boolean = loadout.any { it?.id?.startsWith("eagle_") == true }
    ): List<StratagemDefinition?> = listOf(destroyerCall, equipmentDeployment, resupply, hellbomb) +
        if (hasEagles) listOf(eagleRearm) + loadout else loadout

    /**
     * Searches definitions first, then equipmentDeployment, resupply and hellbomb, and returns
     * null when neither list holds the id.
     */
    fun get(id: String) = definitions.find { it.id == id }
        ?: listOf(equipmentDeployment, resupply, hellbomb).find { it.id == id }

    /**
     * Uses only the path of the item's drop entity id as the lookup key. It yields null when the
     * item is not a StratagemItem, when the id is absent, or when get finds no match.
     */
    fun fromItem(stack: ItemStack): StratagemDefinition? =
        (stack.item as? StratagemItem)?.dropEntityId?.path?.let(::get)

    /**
     * Null slots are dropped first, then a definition stays when its code begins with prefix. With
     * prefix RIGHT, RIGHT, a loadout of orbital_gas_strike and orbital_laser keeps only the gas
     * strike, since the laser's second key is DOWN. An empty prefix keeps every definition. A code
     * equal to prefix is kept as well, so a finished entry and longer codes sharing its start can
     * both come back.
     */
    fun matching(loadout: List<StratagemDefinition?>, prefix: List<Int>): List<StratagemDefinition> =
        loadout.filterNotNull().filter { prefix.size <= it.code.size && it.code.take(prefix.size) == prefix }
}
