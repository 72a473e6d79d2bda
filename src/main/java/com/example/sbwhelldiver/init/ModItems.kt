/*
 * Registers every sbw_helldiver item through one deferred register. Stratagem items carry the id
 * of the entity their stratagem drops or calls in, and the path of that id is the stratagem id
 * (Stratagems.fromItem looks it up), which is why some constant names differ from their ids:
 * ORBITAL_120MM_BARRAGE calls orbital_120mm_he_barrage, EAGLE_NAPALM eagle_napalm_airstrike,
 * SOLO_SILO_STRATAGEM mini_missile_silo and FRV_STRATAGEM fast_recon_vehicle. Worn backpacks,
 * samples and containers are plain single items. ITEMS must be registered on the mod event bus
 * before any holder's get() works.
 */
package com.example.sbwhelldiver.init

import com.atsuishio.superbwarfare.item.gun.GunItem
import com.example.sbwhelldiver.item.BallisticShieldItem
import com.example.sbwhelldiver.item.DirectionalShieldItem
import com.example.sbwhelldiver.item.StratagemItem
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.Item
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * Holders resolve only after ITEMS has fired its registration.
 */
object ModItems {
    /**
     * The register's namespace is sbw_helldiver, the same namespace that stratagem builds its ids
     * in.
     */
    val ITEMS: DeferredRegister<Item> = DeferredRegister.create(Registries.ITEM, "sbw_helldiver")

    /** A plain item; the registry name is the constant's name in lower case. */
    private fun item(name: String, stackSize: Int = 1): DeferredHolder<Item, Item> =
        ITEMS.register(name) { _ -> Item(Item.Properties().stacksTo(stackSize)) }

    /** A stratagem item named [name] that calls stratagem [id] (sbw_helldiver:[id]). */
    private fun stratagem(name: String, id: String = name): DeferredHolder<Item, StratagemItem> =
        ITEMS.register(name) { _ ->
            StratagemItem(ResourceLocation.fromNamespaceAndPath("sbw_helldiver", id), Item.Properties().stacksTo(1))
        }

    /**
     * Plain items stack to 1 unless a size is passed.
     */
    val BEACON = item("beacon")
    val TACTICAL_TERMINAL = item("tactical_terminal")
    val SAMPLE_CONTAINER = item("sample_container")
    /**
     * Sample items stack to 64.
     */
    val COMMON_SAMPLE = item("common_sample", 64)
    val RARE_SAMPLE = item("rare_sample", 64)
    val SUPER_SAMPLE = item("super_sample", 64)
    val BIOPROCESSOR_CONTAINER = item("bioprocessor_container")
    val REFINERY_CONTAINER = item("refinery_container")
    /** The ammunition case a supply box hands out (ResupplyAmmo.collectCase). */
    val SUPPLY_CASE = item("supply_case", 16)

    /**
     * With no second argument, the stratagem id equals the item name; orbital_gas_strike calls
     * sbw_helldiver:orbital_gas_strike.
     */
    val ORBITAL_GAS_STRIKE = stratagem("orbital_gas_strike")
    val ORBITAL_EMS_STRIKE = stratagem("orbital_ems_strike")
    val ORBITAL_SMOKE_STRIKE = stratagem("orbital_smoke_strike")
    val ORBITAL_NAPALM_BARRAGE = stratagem("orbital_napalm_barrage")
    /**
     * Both HE barrages pass a different id, so the item name and the stratagem id part ways here.
     */
    val ORBITAL_120MM_BARRAGE = stratagem("orbital_120mm_barrage", "orbital_120mm_he_barrage")
    val ORBITAL_380MM_BARRAGE = stratagem("orbital_380mm_barrage", "orbital_380mm_he_barrage")
    val ORBITAL_WALKING_BARRAGE = stratagem("orbital_walking_barrage")
    val ORBITAL_GATLING_BARRAGE = stratagem("orbital_gatling_barrage")
    val ORBITAL_AIRBURST_STRIKE = stratagem("orbital_airburst_strike")
    val ORBITAL_RAILCANNON_STRIKE = stratagem("orbital_railcannon_strike")
    val ORBITAL_LASER = stratagem("orbital_laser")
    val ORBITAL_PRECISION_STRIKE = stratagem("orbital_precision_strike")

    /**
     * Among the Eagles, napalm, gas and smoke call ids that end in _airstrike or _strike rather
     * than their item names.
     */
    val EAGLE_CLUSTER_BOMB = stratagem("eagle_cluster_bomb")
    val EAGLE_110MM_ROCKET_PODS = stratagem("eagle_110mm_rocket_pods")
    val EAGLE_500KG_BOMB = stratagem("eagle_500kg_bomb")
    val EAGLE_NAPALM = stratagem("eagle_napalm", "eagle_napalm_airstrike")
    val EAGLE_GAS = stratagem("eagle_gas", "eagle_gas_strike")
    val EAGLE_SMOKE = stratagem("eagle_smoke", "eagle_smoke_strike")
    val EAGLE_AIRSTRIKE = stratagem("eagle_airstrike")
    val EAGLE_STRAFING_RUN = stratagem("eagle_strafing_run")

    /**
     * The three FRV items call fast_recon_vehicle, frv_supply and frv_flamer, the ids under which
     * ModEntities registers the three FRV types.
     */
    val FRV_STRATAGEM = stratagem("frv_stratagem", "fast_recon_vehicle")
    val FRV_SUPPLY_STRATAGEM = stratagem("frv_supply_stratagem", "frv_supply")
    val FRV_FLAMER_STRATAGEM = stratagem("frv_flamer_stratagem", "frv_flamer")
    /** The FRV's roof gun as an SBW gun, so its gun data can be read from the stack. */
    val FRV_MOUNTED_HMG: DeferredHolder<Item, Item> =
        ITEMS.register("frv_mounted_hmg") { _ -> object : GunItem(Item.Properties().stacksTo(1)) {} }

    /**
     * Each pack stratagem is named <pack>_stratagem and calls <pack>. The worn pack is a separate
     * plain item registered under that same <pack> name, so stratagem id and worn item id
     * coincide.
     */
    val SUPPLY_BACKPACK_STRATAGEM = stratagem("supply_backpack_stratagem", "supply_backpack")
    val SUPPLY_BACKPACK = item("supply_backpack")
    val C4_BACKPACK_STRATAGEM = stratagem("c4_backpack_stratagem", "c4_backpack")
    val C4_BACKPACK = item("c4_backpack")
    /**
     * The silo stratagem calls mini_missile_silo and has no worn item in this list.
     */
    val SOLO_SILO_STRATAGEM = stratagem("solo_silo_stratagem", "mini_missile_silo")
    val HELLBOMB_BACKPACK_STRATAGEM = stratagem("hellbomb_backpack_stratagem", "hellbomb_backpack")
    val HELLBOMB_BACKPACK = item("hellbomb_backpack")
    val JUMP_PACK_STRATAGEM = stratagem("jump_pack_stratagem", "jump_pack")
    val JUMP_PACK = item("jump_pack")
    val HOVER_PACK_STRATAGEM = stratagem("hover_pack_stratagem", "hover_pack")
    val HOVER_PACK = item("hover_pack")
    val WARP_PACK_STRATAGEM = stratagem("warp_pack_stratagem", "warp_pack")
    val WARP_PACK = item("warp_pack")
    val SHIELD_PACK_STRATAGEM = stratagem("shield_pack_stratagem", "shield_pack")
    val SHIELD_PACK = item("shield_pack")
    val DIRECTIONAL_SHIELD_STRATAGEM = stratagem("directional_shield_stratagem", "directional_shield")
    /**
     * The directional shield has its own item class, and ShieldInterception treats a held
     * DirectionalShieldItem as a shield.
     */
    val DIRECTIONAL_SHIELD: DeferredHolder<Item, DirectionalShieldItem> =
        ITEMS.register("directional_shield") { _ -> DirectionalShieldItem(Item.Properties().stacksTo(1)) }
    val BALLISTIC_SHIELD_STRATAGEM = stratagem("ballistic_shield_stratagem", "ballistic_shield")
    /**
     * The ballistic shield likewise has its own class, BallisticShieldItem, which
     * ShieldInterception also accepts.
     */
    val BALLISTIC_SHIELD: DeferredHolder<Item, BallisticShieldItem> =
        ITEMS.register("ballistic_shield") { _ -> BallisticShieldItem(Item.Properties().stacksTo(1)) }

    /**
     * Each guard dog stratagem uses its entity type's id as both name and stratagem id. Its
     * backpack is a separate plain item.
     */
    val GUARD_DOG = stratagem("guard_dog")
    val GUARD_DOG_BACKPACK = item("guard_dog_backpack")
    val LASER_GUARD_DOG = stratagem("laser_guard_dog")
    val LASER_GUARD_DOG_BACKPACK = item("laser_guard_dog_backpack")
    val STUN_GUARD_DOG = stratagem("stun_guard_dog")
    val STUN_GUARD_DOG_BACKPACK = item("stun_guard_dog_backpack")
    val FLAME_GUARD_DOG = stratagem("flame_guard_dog")
    val FLAME_GUARD_DOG_BACKPACK = item("flame_guard_dog_backpack")
    val GAS_GUARD_DOG = stratagem("gas_guard_dog")
    val GAS_GUARD_DOG_BACKPACK = item("gas_guard_dog_backpack")

    /**
     * Emplacement and sentry items call ids equal to their names, and for the emplacements and
     * sentries these are the same strings as their entity types in ModEntities.
     */
    val SHIELD_GENERATOR = stratagem("shield_generator")
    val GRENADIER_BATTLEMENT = stratagem("grenadier_battlement")
    val HMG_EMPLACEMENT = stratagem("hmg_emplacement")
    val ANTI_TANK_EMPLACEMENT = stratagem("anti_tank_emplacement")
    /**
     * These nine names are the nine SentryHellpodEntity.Kind ids.
     */
    val MACHINE_GUN_SENTRY = stratagem("machine_gun_sentry")
    val GATLING_SENTRY = stratagem("gatling_sentry")
    val ROCKET_SENTRY = stratagem("rocket_sentry")
    val AUTOCANNON_SENTRY = stratagem("autocannon_sentry")
    val MORTAR_SENTRY = stratagem("mortar_sentry")
    val GAS_MORTAR_SENTRY = stratagem("gas_mortar_sentry")
    val EMS_MORTAR_SENTRY = stratagem("ems_mortar_sentry")
    val FLAME_SENTRY = stratagem("flame_sentry")
    val LASER_SENTRY = stratagem("laser_sentry")
    val TESLA_TOWER = stratagem("tesla_tower")
    /**
     * The four minefields are plain stratagems whose ids equal their names.
     */
    val ANTI_PERSONNEL_MINEFIELD = stratagem("anti_personnel_minefield")
    val INCENDIARY_MINEFIELD = stratagem("incendiary_minefield")
    val GAS_MINEFIELD = stratagem("gas_minefield")
    val ANTI_TANK_MINEFIELD = stratagem("anti_tank_minefield")
}
