/*
 * The mod's start. The loader constructs it with the mod event bus: it registers every
 * DeferredRegister, the common config (with the cooldown and guard dog sections), the network
 * payloads and, when TACZ is present, the TACZ gun event handlers; on the client it adds the entity
 * renderers, the FRV fire-rate key and the model reload listeners. Classes annotated with
 * @EventBusSubscriber are registered by the loader itself.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.EagleRenderer
import com.example.sbwhelldiver.client.FrvRenderer
import com.example.sbwhelldiver.client.GuardDogRenderer
import com.example.sbwhelldiver.client.HmgClient
import com.example.sbwhelldiver.client.MachineMesh
import com.example.sbwhelldiver.client.PelicanDeliveryRenderer
import com.example.sbwhelldiver.compat.TaczGunEvents
import com.example.sbwhelldiver.config.HelldiversConfig
import com.example.sbwhelldiver.init.ModCreativeTabs
import com.example.sbwhelldiver.init.ModEffects
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.init.ModParticles
import com.example.sbwhelldiver.init.ModSounds
import com.example.sbwhelldiver.network.BeaconNetwork
import net.minecraft.client.renderer.entity.NoopRenderer
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.fml.common.Mod
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

@Mod(SbwHelldiver.MOD_ID)
class SbwHelldiver(modBus: IEventBus, container: ModContainer, dist: Dist) {
    companion object {
        const val MOD_ID = "sbw_helldiver"
    }

    init {
        ModItems.ITEMS.register(modBus)
        ModEntities.ENTITIES.register(modBus)
        ModSounds.SOUNDS.register(modBus)
        ModParticles.PARTICLES.register(modBus)
        ModEffects.EFFECTS.register(modBus)
        ModCreativeTabs.TABS.register(modBus)
        HelldiversConfig.register(container)
        modBus.addListener(RegisterPayloadHandlersEvent::class.java) { BeaconNetwork.register(it.registrar("1")) }
        if (ModList.get().isLoaded("tacz")) NeoForge.EVENT_BUS.register(TaczGunEvents::class.java)
        if (dist == Dist.CLIENT) registerClient(modBus)
    }

    private fun registerClient(modBus: IEventBus) {
        modBus.addListener(EntityRenderersEvent.RegisterRenderers::class.java) { event ->
            // Every type gets a renderer that draws nothing; the types with drawing code replace it below.
            ModEntities.ENTITIES.entries.forEach { event.registerEntityRenderer(it.get(), ::NoopRenderer) }
            listOf(ModEntities.FRV, ModEntities.FRV_SUPPLY, ModEntities.FRV_FLAMER)
                .forEach { event.registerEntityRenderer(it.get(), ::FrvRenderer) }
            event.registerEntityRenderer(ModEntities.PELICAN_DELIVERY.get(), ::PelicanDeliveryRenderer)
            event.registerEntityRenderer(ModEntities.EAGLE.get(), ::EagleRenderer)
            listOf(ModEntities.GUARD_DOG, ModEntities.LASER_GUARD_DOG, ModEntities.STUN_GUARD_DOG, ModEntities.FLAME_GUARD_DOG,
                ModEntities.GAS_GUARD_DOG).forEach { event.registerEntityRenderer(it.get(), ::GuardDogRenderer) }
        }
        modBus.addListener(RegisterKeyMappingsEvent::class.java) { it.register(HmgClient.frvFireRateKey) }
        modBus.addListener(RegisterClientReloadListenersEvent::class.java) { event ->
            event.registerReloadListener(MachineMesh)
            event.registerReloadListener(EagleRenderer.Model)
        }
    }
}
