package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.GuardDogAudio
import com.example.sbwhelldiver.client.TaczShieldBash
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.init.ModEntities
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.PoseStack
import com.tacz.guns.api.event.common.GunMeleeEvent
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.renderer.ItemInHandRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.neoforged.fml.LogicalSide
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.common.NeoForge
import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientTest {
    init { ModFixture.loaded }

    @Test
    fun `a guard dog's engine sounds once it lifts off and stops when it leaves`() {
        val minecraft = Minecraft.getInstance()
        val level = ClientLevel().also { minecraft.level = it }
        val dog = ModEntities.GUARD_DOG.get().create(level) as GuardDogEntity
        level.addFreshEntity(dog)
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        assertTrue(GuardDogAudio.engineSounds(dog).isEmpty(), "still in the backpack")
        level.gameTime = 30
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        val engine = GuardDogAudio.engineSounds(dog).single()
        assertTrue(minecraft.soundManager.isActive(engine))
        dog.discard()
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        assertFalse(minecraft.soundManager.isActive(engine))
        assertTrue(GuardDogAudio.engineSounds(dog).isEmpty())
    }

    @Test
    fun `the start's reload listeners load every mesh, and its renderers draw their entities with them`() {
        val modBus = ModFixture.loaded.first
        RegisterClientReloadListenersEvent().also(modBus::post).listeners.forEach { it.onResourceManagerReload(example.assets) }
        val level = ClientLevel().also { Minecraft.getInstance().level = it }
        val context = EntityRendererProvider.Context(Font(), ItemInHandRenderer())
        for ((type, provider) in EntityRenderersEvent.RegisterRenderers().also(modBus::post).renderers) {
            @Suppress("UNCHECKED_CAST")
            val renderer = provider.create(context) as EntityRenderer<Entity>
            val entity = type.create(level)!!.also(level::addFreshEntity)
            assertDoesNotThrow({ renderer.render(entity, 0f, 0.5f, PoseStack(), MultiBufferSource.immediate(ByteBufferBuilder(256)), 0xF000F0) }, "$type")
        }
    }

    @Test
    fun `every registered type gets a renderer, and a guard dog is drawn through its mesh`() {
        val modBus = ModFixture.loaded.first
        val renderers = EntityRenderersEvent.RegisterRenderers().also(modBus::post).renderers
        assertEquals(ModEntities.ENTITIES.entries.map { it.get() }.toSet(), renderers.keys)
        RegisterClientReloadListenersEvent().also(modBus::post).listeners.forEach { it.onResourceManagerReload(ModFixture.meshes("guard_dog")) }
        val level = ClientLevel().also { Minecraft.getInstance().level = it }
        val dog = ModEntities.GUARD_DOG.get().create(level)!!.also(level::addFreshEntity)
        @Suppress("UNCHECKED_CAST")
        val renderer = renderers.getValue(dog.type).create(EntityRendererProvider.Context(Font(), ItemInHandRenderer())) as EntityRenderer<Entity>
        val buffers = MultiBufferSource.immediate(ByteBufferBuilder(256))
        renderer.render(dog, 0f, 0.5f, PoseStack(), buffers, 0xF000F0)
        assertTrue(buffers.pending.values.any { it.vertices.isNotEmpty() })
    }

    @Test
    fun `a TACZ melee swing starts the shield bash on the client unless the swinger drives`() {
        val (level, player) = ModFixture.level()
        assertFalse(NeoForge.EVENT_BUS.post(GunMeleeEvent(player, LogicalSide.CLIENT)).isCanceled)
        assertTrue(TaczShieldBash.thrust(player, TaczShieldBash.BASH_TICKS / 2f) > 0.99f)
        val driver = ServerPlayer(level).also { level.addFreshEntity(it) }
        driver.startRiding(ModEntities.FRV.get().create(level)!!.also { level.addFreshEntity(it) })
        assertTrue(NeoForge.EVENT_BUS.post(GunMeleeEvent(driver, LogicalSide.CLIENT)).isCanceled)
        assertEquals(0f, TaczShieldBash.thrust(driver, 1f))
    }
}
