/*
 * Exercises client-side behaviour on the test fixtures: the guard dog's engine sound over client
 * ticks, the flame guard dog's ignition cue, mesh loading and entity rendering, the TACZ melee
 * shield bash, and the first-person shield hand pass. Each test builds a fresh ClientLevel and
 * stores it in Minecraft.getInstance().level, so the handlers fired by ClientTickEvent.Post read
 * that level. Most checks post a NeoForge event or a client tick and then read back client state
 * such as active sounds, pending buffer vertices or the arm blend.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.DirectionalShieldArmBlend
import com.example.sbwhelldiver.client.GuardDogAudio
import com.example.sbwhelldiver.client.MachineMesh
import com.example.sbwhelldiver.client.TaczShieldBash
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.mixin.BallisticShieldHandsMixin
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.PoseStack
import com.tacz.guns.api.event.common.GunMeleeEvent
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.ItemInHandRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.resources.sounds.AbstractSoundInstance
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.LogicalSide
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.common.NeoForge
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

class ClientTest {
    /**
     * Reading ModFixture.loaded makes the fixture load the mod before any test body runs; its
     * first element is the mod event bus that the renderer test posts to.
     */
    init { ModFixture.loaded }

    @Test
    fun `a guard dog's engine sounds once it lifts off and stops when it leaves`() {
        val minecraft = Minecraft.getInstance()
        // Storing the level on Minecraft is what lets the client tick handler find the dog.
        val level = ClientLevel().also { minecraft.level = it }
        val dog = ModEntities.GUARD_DOG.get().create(level)!!
        level.addFreshEntity(dog)
        // At game time 0 the dog has not lifted off, so this tick must start no engine sound.
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        assertTrue(GuardDogAudio.engineSounds(dog).isEmpty(), "still in the backpack")
        // From game time 30 the next tick starts the engine; single() also asserts that the dog
        // gets exactly one engine sound.
        level.gameTime = 30
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        val engine = GuardDogAudio.engineSounds(dog).single()
        assertTrue(minecraft.soundManager.isActive(engine))
        // Once the dog is discarded, the next tick must stop its sound and drop the dog's entry.
        dog.discard()
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        assertFalse(minecraft.soundManager.isActive(engine))
        assertTrue(GuardDogAudio.engineSounds(dog).isEmpty())
    }

    @Test
    fun `a flame guard dog that lights its burner plays the ignition cue`() {
        val (level, player) = ModFixture.level()
        // call goes through GuardDogEntity.launch and then arrived, and it returns true only when
        // launch gave back a dog.
        assertTrue(ModItems.FLAME_GUARD_DOG.get().call(level, player, "flame_guard_dog", player.position()))
        val dog = level.allEntities.filterIsInstance<GuardDogEntity>().single()
        ModFixture.zombie(level, 3.0, 0.0)
        // A tick runs only while the burner is still OFF, so the level stops at the tick on which
        // it lit, at most 100 ticks in.
        repeat(100) { if (dog.flameState == FlameClock.State.OFF) level.tick() }
        // The server-side dog, now lit, is added to a new client level so that the client tick can
        // react to its flame state.
        Minecraft.getInstance().level = ClientLevel().also { it.addFreshEntity(dog) }
        NeoForge.EVENT_BUS.post(ClientTickEvent.Post())
        assertTrue(Minecraft.getInstance().soundManager.playing.any { (it as AbstractSoundInstance).sound.location.path == "flame_ignition" })
    }

    @Test
    fun `the start's reload listeners load every mesh, and its renderers draw their entities with them`() {
        val modBus = ModFixture.loaded.first
        // Posting the event on the mod bus collects the registered listeners. Each listener is
        // reloaded with the example assets and then with the fixture meshes of the five meshed
        // entities.
        val listeners = RegisterClientReloadListenersEvent().also(modBus::post).listeners
        listeners.forEach { it.onResourceManagerReload(example.assets) }
        listeners.forEach { it.onResourceManagerReload(ModFixture.meshes("frv", "frv_supply", "frv_flamer", "pelican_delivery", "guard_dog")) }
        val level = ClientLevel().also { Minecraft.getInstance().level = it }
        val context = EntityRendererProvider.Context(Font(), ItemInHandRenderer())
        // The Eagle draws into a buffer of its own, flushed within its render call.
        val meshed = listOf(ModEntities.FRV, ModEntities.FRV_SUPPLY, ModEntities.FRV_FLAMER, ModEntities.PELICAN_DELIVERY, ModEntities.GUARD_DOG)
            .map { it.get() }
        // Every registered renderer is built and draws one fresh entity, but only the types in
        // meshed must leave vertices pending. The other types, such as the Eagle, only have to
        // render without throwing.
        for ((type, provider) in EntityRenderersEvent.RegisterRenderers().also(modBus::post).renderers) {
            @Suppress("UNCHECKED_CAST")
            val renderer = provider.create(context) as EntityRenderer<Entity>
            val entity = type.create(level)!!.also(level::addFreshEntity)
            // Each entity gets its own buffer source, so vertices left over from one renderer
            // cannot satisfy the next one's check.
            val buffers = MultiBufferSource.immediate(ByteBufferBuilder(256))
            renderer.render(entity, 0f, 0.5f, PoseStack(), buffers, 0xF000F0)
            if (type in meshed) assertTrue(buffers.pending.values.any { it.vertices.isNotEmpty() }, "$type draws nothing")
        }
    }

    @Test
    fun `a TACZ melee swing starts the shield bash on the client unless the swinger drives`() {
        val (level, player) = ModFixture.level()
        // A player on foot is not cancelled, and halfway through BASH_TICKS the thrust is almost
        // full.
        assertFalse(NeoForge.EVENT_BUS.post(GunMeleeEvent(player, LogicalSide.CLIENT)).isCanceled)
        assertTrue(TaczShieldBash.thrust(player, TaczShieldBash.BASH_TICKS / 2f) > 0.99f)
        // A second player riding an FRV has the swing cancelled and gets zero thrust.
        val driver = ServerPlayer(level).also { level.addFreshEntity(it) }
        driver.startRiding(ModEntities.FRV.get().create(level)!!.also { level.addFreshEntity(it) })
        assertTrue(NeoForge.EVENT_BUS.post(GunMeleeEvent(driver, LogicalSide.CLIENT)).isCanceled)
        assertEquals(0f, TaczShieldBash.thrust(driver, 1f))
    }

    /** Runs a first-person hand pass as BallisticShieldHandsMixin frames it: the arm blend within it, and the vertices drawn. */
    private fun handPass(player: LocalPlayer): Pair<Float, List<List<Double>>> {
        // The mixin class is instantiated through an empty subclass, and its handlers are found by
        // their "helldivers$" name prefix, made accessible and invoked reflectively.
        val hands = object : BallisticShieldHandsMixin() {}
        val handler = { name: String -> BallisticShieldHandsMixin::class.java.declaredMethods.single { it.name == "helldivers$$name" }.also { it.isAccessible = true } }
        val buffers = MultiBufferSource.immediate(ByteBufferBuilder(256))
        handler("beginShieldArm").invoke(hands, 0f, PoseStack(), buffers, player, 0xF000F0, CallbackInfo("renderHandsWithItems", true))
        // The blend is read between the two handler calls, so it is the value that beginShieldArm
        // set before renderShield draws.
        val blend = DirectionalShieldArmBlend.blend
        handler("renderShield").invoke(hands, 0f, PoseStack(), buffers, player, 0xF000F0, CallbackInfo("renderHandsWithItems", false))
        // Coordinates are rounded to two decimals so that list equality can match fixed points.
        // For example, -0.6249 gives Math.round(-62.49) = -62, which becomes -0.62.
        return blend to buffers.drawn.flatMap { it.vertices }.map { v -> listOf(v.x, v.y, v.z).map { Math.round(it * 100) / 100.0 } }
    }

    @Test
    fun `each shield in the off hand is raised by its item's use, and the directional one is drawn in first person`() {
        MachineMesh.onResourceManagerReload(ModFixture.meshes("directional_shield", "ballistic_shield"))
        val level = ClientLevel().also { Minecraft.getInstance().level = it }
        val player = LocalPlayer(level).also(level::addFreshEntity)
        // Both shields run the same sequence, and stopUsingItem at the end lowers the shield again
        // so the next one starts from rest.
        for (shield in listOf(ModItems.BALLISTIC_SHIELD.get(), ModItems.DIRECTIONAL_SHIELD.get())) {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack(shield))
            // Before use, the drawn vertices include one of the lowered shield.
            assertTrue(listOf(-0.62, -0.72, -0.95) in handPass(player).second, "$shield held low")
            // use must answer CONSUME; the five ticks that follow let the raise advance before the
            // second pass.
            assertEquals(InteractionResult.CONSUME, shield.use(level, player, InteractionHand.OFF_HAND).result)
            repeat(5) { level.tick() }
            val (blend, drawn) = handPass(player)
            assertTrue(player.isUsingItem, "$shield")
            assertTrue(listOf(-0.32, -0.5, -0.75) in drawn, "$shield raised")
            // Only the directional shield is checked for a full arm blend.
            if (shield == ModItems.DIRECTIONAL_SHIELD.get()) assertEquals(1f, blend)
            player.stopUsingItem()
        }
    }
}
