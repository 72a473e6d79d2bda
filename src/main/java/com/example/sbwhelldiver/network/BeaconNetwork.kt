/*
 * The mod's network channel. Each message class (encode / decode / handle, as HmgInputPacket has)
 * is carried inside a NeoForge payload whose type is sbw_helldiver:<name>, with a stream codec
 * built from the message's own encode and decode. register must be given the registrar of
 * RegisterPayloadHandlersEvent before anything is sent; CHANNEL then wraps a message in the payload
 * of its class and hands it to PacketDistributor.
 */
package com.example.sbwhelldiver.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.network.handling.IPayloadContext
import net.neoforged.neoforge.network.registration.PayloadRegistrar

object BeaconNetwork {
    /** One message on the wire; [type] says which message class it carries. */
    class Payload<T : Any>(val message: T, private val type: CustomPacketPayload.Type<Payload<T>>) : CustomPacketPayload {
        override fun type(): CustomPacketPayload.Type<Payload<T>> = type
    }

    private class Message<T : Any>(
        name: String,
        val toServer: Boolean,
        encode: (T, RegistryFriendlyByteBuf) -> Unit,
        decode: (RegistryFriendlyByteBuf) -> T,
        val handle: (T, IPayloadContext) -> Unit,
    ) {
        val type = CustomPacketPayload.Type<Payload<T>>(ResourceLocation.fromNamespaceAndPath("sbw_helldiver", name))
        val codec: StreamCodec<RegistryFriendlyByteBuf, Payload<T>> =
            StreamCodec.of({ buf, payload -> encode(payload.message, buf) }, { buf -> Payload(decode(buf), type) })

        fun register(registrar: PayloadRegistrar) {
            if (toServer) registrar.playToServer(type, codec) { payload, context -> handle(payload.message, context) }
            else registrar.playToClient(type, codec) { payload, context -> handle(payload.message, context) }
        }
    }

    private val messages = linkedMapOf<Class<*>, Message<*>>(
        HmgInputPacket::class.java to Message("hmg_input", true, HmgInputPacket::encode, HmgInputPacket::decode, HmgInputPacket::handle),
        FrvWindowAimPacket::class.java to
            Message("frv_window_aim", true, FrvWindowAimPacket::encode, FrvWindowAimPacket::decode, FrvWindowAimPacket::handle),
        HellbombBlastPacket::class.java to
            Message("hellbomb_blast", false, HellbombBlastPacket::encode, HellbombBlastPacket::decode, HellbombBlastPacket::handle),
    )

    /** Registers every message's payload; call from RegisterPayloadHandlersEvent with its registrar. */
    fun register(registrar: PayloadRegistrar) = messages.values.forEach { it.register(registrar) }

    /** Wraps [message] in the payload of its class; throws for a class that is not registered above. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> payload(message: T): Payload<T> =
        Payload(message, (messages[message.javaClass] ?: error("No payload for ${message.javaClass}")).type as CustomPacketPayload.Type<Payload<T>>)

    object CHANNEL {
        fun sendToServer(message: Any) = PacketDistributor.sendToServer(payload(message))

        fun sendToPlayersNear(level: ServerLevel, at: Vec3, radius: Double, message: Any) =
            PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, radius, payload(message))
    }
}
