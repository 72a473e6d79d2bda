/*
 * Loads the mod once per test run as the example host does (the registers accept one bus), and
 * gives each test a fresh flat level with a player, plus the host's zombie to fight, and sends
 * messages through the mod's network channel as a client would. `meshes` serves a small non-blank
 * test mesh in place of the named blank placeholders, so a test sees what a renderer draws.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.network.BeaconNetwork
import example.ZOMBIE
import example.Zombie
import java.io.ByteArrayOutputStream
import java.util.concurrent.CompletableFuture
import java.util.zip.GZIPOutputStream
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.world.entity.player.Player
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.handling.IPayloadContext
import net.neoforged.neoforge.network.registration.PayloadRegistrar

object ModFixture {
    val loaded by lazy { example.loadMod() }

    fun level(): Pair<ServerLevel, ServerPlayer> = loaded.let { example.flatLevel() }

    fun zombie(level: ServerLevel, x: Double, z: Double): Zombie =
        ZOMBIE.create(level).also { it.moveTo(x, 64.0, z); level.addFreshEntity(it) }

    /** The example host's assets, with `quad.mesh.json` (gzipped) as the mesh of each of [names]. */
    fun meshes(vararg names: String) = ResourceManager { id ->
        if (id.path.removePrefix("models/mesh/").removeSuffix(".mesh.json.gz") !in names) example.assets.open(id)
        else ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(javaClass.getResource("/quad.mesh.json")!!.readBytes()) } }
            .toByteArray().inputStream()
    }

    fun ServerLevel.tick(times: Int) = repeat(times) { tick() }

    /** Sends [message] from [sender] through its payload codec and registered handler, as the network does. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> send(message: T, sender: Player) {
        val payload = BeaconNetwork.payload(message)
        val registration = RegisterPayloadHandlersEvent().also { BeaconNetwork.register(it.registrar("1")) }
            .registrars.single().registrations.getValue(payload.type().id()) as PayloadRegistrar.Registration<BeaconNetwork.Payload<T>>
        val codec = registration.codec() as StreamCodec<RegistryFriendlyByteBuf, BeaconNetwork.Payload<T>>
        val buf = RegistryFriendlyByteBuf().also { codec.encode(it, payload) }
        registration.handler().handle(codec.decode(buf), object : IPayloadContext {
            override fun player() = sender
            override fun enqueueWork(task: Runnable): CompletableFuture<Void> = CompletableFuture.runAsync(task, Runnable::run)
        })
    }
}
