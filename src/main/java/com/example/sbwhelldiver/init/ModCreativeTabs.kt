/*
 * Registers one creative-mode tab under the sbw_helldiver namespace through a NeoForge deferred
 * register and fills it with the mod's items. TABS only collects the tab supplier, and it must be
 * registered on the mod event bus for the tab to exist, after which MAIN resolves to the built
 * tab. The icon and contents are lambdas that call the ModItems holders' get(), so they run only
 * when the game builds the tab display, after item registration. Items appear in the tab in
 * exactly the order they are accepted below.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.survival.BeaconEnergy
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object ModCreativeTabs {
    /**
     * Combined with the "main" name below this gives the tab id sbw_helldiver:main, and the
     * title's translation key follows the same naming.
     */
    val TABS: DeferredRegister<CreativeModeTab> =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sbw_helldiver")

    /**
     * The lambda's parameter (the tab's resource location) is unused, and get() on this holder
     * works only after registration has run.
     */
    val MAIN: DeferredHolder<CreativeModeTab, CreativeModeTab> = TABS.register("main") { _ ->
        CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.sbw_helldiver.main"))
            .icon { ItemStack(ModItems.BEACON.get()) }
            .displayItems { _, output ->
                output.accept(ModItems.TACTICAL_TERMINAL.get())
                // Every entry here is a plain item added as a default stack; only the beacon below
                // is built by hand.
                output.accept(ModItems.SAMPLE_CONTAINER.get())
                output.accept(ModItems.COMMON_SAMPLE.get())
                output.accept(ModItems.RARE_SAMPLE.get())
                output.accept(ModItems.SUPER_SAMPLE.get())
                output.accept(ModItems.BIOPROCESSOR_CONTAINER.get())
                output.accept(ModItems.REFINERY_CONTAINER.get())
                // The beacon stack is created explicitly so BeaconEnergy.set can store capacity()
                // on it before it is added. A plain accept(item) would add a default stack without
                // that stored energy value.
                val beacon = ItemStack(ModItems.BEACON.get())
                BeaconEnergy.set(beacon, BeaconEnergy.capacity())
                output.accept(beacon)
                // Orbital stratagem entries follow, listed before the eagle and vehicle groups.
                output.accept(ModItems.ORBITAL_GAS_STRIKE.get())
                output.accept(ModItems.ORBITAL_EMS_STRIKE.get())
                output.accept(ModItems.ORBITAL_SMOKE_STRIKE.get())
                output.accept(ModItems.ORBITAL_NAPALM_BARRAGE.get())
                output.accept(ModItems.ORBITAL_120MM_BARRAGE.get())
                output.accept(ModItems.ORBITAL_380MM_BARRAGE.get())
                output.accept(ModItems.ORBITAL_WALKING_BARRAGE.get())
                output.accept(ModItems.ORBITAL_GATLING_BARRAGE.get())
                output.accept(ModItems.ORBITAL_AIRBURST_STRIKE.get())
                output.accept(ModItems.ORBITAL_RAILCANNON_STRIKE.get())
                output.accept(ModItems.ORBITAL_LASER.get())
                output.accept(ModItems.ORBITAL_PRECISION_STRIKE.get())
                // Eagle stratagem entries follow as their own group.
                output.accept(ModItems.EAGLE_CLUSTER_BOMB.get())
                output.accept(ModItems.EAGLE_110MM_ROCKET_PODS.get())
                output.accept(ModItems.EAGLE_500KG_BOMB.get())
                output.accept(ModItems.EAGLE_NAPALM.get())
                output.accept(ModItems.EAGLE_GAS.get())
                output.accept(ModItems.EAGLE_SMOKE.get())
                output.accept(ModItems.EAGLE_AIRSTRIKE.get())
                output.accept(ModItems.EAGLE_STRAFING_RUN.get())
                // The three FRV stratagem entries sit together before the backpack group.
                output.accept(ModItems.FRV_STRATAGEM.get())
                output.accept(ModItems.FRV_SUPPLY_STRATAGEM.get())
                output.accept(ModItems.FRV_FLAMER_STRATAGEM.get())
                // From here each backpack or shield item is placed directly after the stratagem
                // entry of the same name, so the pairs sit side by side in the tab.
                output.accept(ModItems.SUPPLY_BACKPACK_STRATAGEM.get())
                output.accept(ModItems.SUPPLY_BACKPACK.get())
                output.accept(ModItems.C4_BACKPACK_STRATAGEM.get())
                output.accept(ModItems.C4_BACKPACK.get())
                output.accept(ModItems.SOLO_SILO_STRATAGEM.get())
                output.accept(ModItems.HELLBOMB_BACKPACK_STRATAGEM.get())
                output.accept(ModItems.HELLBOMB_BACKPACK.get())
                output.accept(ModItems.JUMP_PACK_STRATAGEM.get())
                output.accept(ModItems.JUMP_PACK.get())
                output.accept(ModItems.HOVER_PACK_STRATAGEM.get())
                output.accept(ModItems.HOVER_PACK.get())
                output.accept(ModItems.WARP_PACK_STRATAGEM.get())
                output.accept(ModItems.WARP_PACK.get())
                output.accept(ModItems.SHIELD_PACK_STRATAGEM.get())
                output.accept(ModItems.SHIELD_PACK.get())
                output.accept(ModItems.DIRECTIONAL_SHIELD_STRATAGEM.get())
                output.accept(ModItems.DIRECTIONAL_SHIELD.get())
                output.accept(ModItems.BALLISTIC_SHIELD_STRATAGEM.get())
                output.accept(ModItems.BALLISTIC_SHIELD.get())
                // Each guard dog entry is followed by its backpack form, in the same paired
                // layout.
                output.accept(ModItems.GUARD_DOG.get())
                output.accept(ModItems.GUARD_DOG_BACKPACK.get())
                output.accept(ModItems.LASER_GUARD_DOG.get())
                output.accept(ModItems.LASER_GUARD_DOG_BACKPACK.get())
                output.accept(ModItems.STUN_GUARD_DOG.get())
                output.accept(ModItems.STUN_GUARD_DOG_BACKPACK.get())
                output.accept(ModItems.FLAME_GUARD_DOG.get())
                output.accept(ModItems.FLAME_GUARD_DOG_BACKPACK.get())
                output.accept(ModItems.GAS_GUARD_DOG.get())
                output.accept(ModItems.GAS_GUARD_DOG_BACKPACK.get())
                // Emplacement and sentry entries follow, then the minefields.
                output.accept(ModItems.SHIELD_GENERATOR.get())
                output.accept(ModItems.GRENADIER_BATTLEMENT.get())
                output.accept(ModItems.HMG_EMPLACEMENT.get())
                output.accept(ModItems.ANTI_TANK_EMPLACEMENT.get())
                output.accept(ModItems.MACHINE_GUN_SENTRY.get())
                output.accept(ModItems.GATLING_SENTRY.get())
                output.accept(ModItems.ROCKET_SENTRY.get())
                output.accept(ModItems.AUTOCANNON_SENTRY.get())
                output.accept(ModItems.MORTAR_SENTRY.get())
                output.accept(ModItems.GAS_MORTAR_SENTRY.get())
                output.accept(ModItems.EMS_MORTAR_SENTRY.get())
                output.accept(ModItems.FLAME_SENTRY.get())
                output.accept(ModItems.LASER_SENTRY.get())
                output.accept(ModItems.TESLA_TOWER.get())
                output.accept(ModItems.ANTI_PERSONNEL_MINEFIELD.get())
                output.accept(ModItems.INCENDIARY_MINEFIELD.get())
                output.accept(ModItems.GAS_MINEFIELD.get())
                // Any new item must get its own accept call in this block, or it will not show in
                // this tab.
                output.accept(ModItems.ANTI_TANK_MINEFIELD.get())
            }
            .build()
    }
}
