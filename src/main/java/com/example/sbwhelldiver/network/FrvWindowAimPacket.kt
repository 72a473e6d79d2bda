/*
 * Client -> server: a passenger in an FRV window seat starts or stops aiming out of the window.
 * The client sends it only when its own setWindowAimInput reports a change; the server applies it
 * only while the sender still rides the named FRV.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.entity.FrvEntity
import net.minecraft.network.RegistryFriendlyByteBuf
import net.neoforged.neoforge.network.handling.IPayloadContext

data class FrvWindowAimPacket(val entityId: Int, val aiming: Boolean) {
    fun encode(buf: RegistryFriendlyByteBuf) {
        buf.writeVarInt(entityId)
        buf.writeBoolean(aiming)
    }

    companion object {
        fun decode(buf: RegistryFriendlyByteBuf) = FrvWindowAimPacket(buf.readVarInt(), buf.readBoolean())

        fun handle(packet: FrvWindowAimPacket, context: IPayloadContext) {
            context.enqueueWork {
                val player = context.player()
                val frv = player.vehicle as? FrvEntity ?: return@enqueueWork
                if (frv.id == packet.entityId) frv.setWindowAimInput(player, packet.aiming)
            }
        }
    }
}
