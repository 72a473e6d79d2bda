/*
 * Checks the mod's start-up against the fixture's one-time load. ModFixture.loaded gives the mod
 * bus first and the config list second. The first test posts fresh registration events on that bus
 * and reads what the mod's listeners added to each. The second test reads the creative tab's item
 * list.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.init.ModCreativeTabs
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.item.StratagemItem
import com.example.sbwhelldiver.survival.BeaconEnergy
import net.minecraft.core.component.DataComponents
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SbwHelldiverTest {
    private val modBus = ModFixture.loaded.first

    @Test
    fun `the start registers content, config, payloads and the client parts`() {
        assertTrue(ModItems.ITEMS.entries.any { it.get() is StratagemItem })
        // The FRV must be registered under the path fast_recon_vehicle.
        assertEquals(ModEntities.FRV.get(), ModEntities.ENTITIES.entries.first { it.id.path == "fast_recon_vehicle" }.get())
        assertEquals(listOf("sbw_helldiver-common.toml"), ModFixture.loaded.second.configs.map { it.fileName })
        val payloads = RegisterPayloadHandlersEvent().also(modBus::post).registrars.single().registrations.keys
        // The ids are compared as a list, so the order in the registration map counts as well as
        // which ids are there.
        assertEquals(listOf("hmg_input", "frv_window_aim", "hellbomb_blast"), payloads.map { it.path })
        val renderers = EntityRenderersEvent.RegisterRenderers().also(modBus::post).renderers.keys
        // Every registered entity type has a renderer, and no other type does.
        assertEquals(ModEntities.ENTITIES.entries.map { it.get() }.toSet(), renderers)
        // One key mapping and two client reload listeners are expected.
        assertEquals(1, RegisterKeyMappingsEvent().also(modBus::post).mappings.size)
        assertEquals(2, RegisterClientReloadListenersEvent().also(modBus::post).listeners.size)
    }

    @Test
    fun `the creative tab lists the items in order with a charged beacon`() {
        val stacks = ModCreativeTabs.MAIN.get().displayItems
        assertEquals(ModItems.TACTICAL_TERMINAL.get(), stacks.first().item)
        val beacon = stacks.first { it.item == ModItems.BEACON.get() }
        // The beacon in the tab carries full energy in its custom data tag under BeaconEnergy.
        assertEquals(BeaconEnergy.capacity(), beacon.get(DataComponents.CUSTOM_DATA).copyTag().getInt("BeaconEnergy"))
        assertTrue(stacks.none { it.item == ModItems.FRV_MOUNTED_HMG.get() })
        // Comparing the size with the distinct item count fails if any item appears twice.
        assertEquals(stacks.size, stacks.map { it.item }.toSet().size)
    }
}
