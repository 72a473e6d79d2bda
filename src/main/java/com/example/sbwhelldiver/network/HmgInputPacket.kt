/*
 * Serializes and dispatches gun-control input for mounted weapons. encode and decode handle the
 * fields in the same fixed order, with the two optional booleans packed into one trailing byte
 * that decode treats as both false when absent. handle runs on the main thread and forwards input
 * only when the sender rides the named entity, routing by its type.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.HmgEmplacementEntity
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.network.handling.IPayloadContext

/** Client -> server vehicle gun input: yaw/pitch aim plus fire state. */
data class HmgInputPacket(
    val entityId: Int,
    val yaw: Float,
    val pitch: Float,
    val fire: Boolean,
    val aimPoint: Vec3,
    val changeRate: Boolean = false,
    val optic: Boolean = false
) {
    fun encode(buf: RegistryFriendlyByteBuf) {
        buf.writeVarInt(entityId)
        buf.writeFloat(yaw)
        buf.writeFloat(pitch)
        buf.writeBoolean(fire)
        buf.writeDouble(aimPoint.x)
        buf.writeDouble(aimPoint.y)
        buf.writeDouble(aimPoint.z)
        // Example: changeRate true and optic false give 1, both true give 3. When both are false
        // no byte is written.
        val flags = (if (changeRate) 1 else 0) or (if (optic) 2 else 0)
        if (flags != 0) buf.writeByte(flags)
    }

    companion object {
        fun decode(buf: RegistryFriendlyByteBuf): HmgInputPacket {
            val id = buf.readVarInt()
            val yaw = buf.readFloat()
            val pitch = buf.readFloat()
            val fire = buf.readBoolean()
            val aim = Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())
            // The flags byte must stay the last field, because isReadable is what detects whether
            // it was sent.
            val flags = if (buf.isReadable) buf.readUnsignedByte().toInt() else 0
            return HmgInputPacket(id, yaw, pitch, fire, aim, flags and 1 != 0, flags and 2 != 0)
        }

        fun handle(packet: HmgInputPacket, context: IPayloadContext) {
            context.enqueueWork {
                val player = context.player()
                val vehicle = player.vehicle ?: return@enqueueWork
                // Drops input aimed at a vehicle the player no longer rides. Vehicles of any other
                // type fall through the when without effect.
                if (vehicle.id != packet.entityId) return@enqueueWork
                when (vehicle) {
                    is HmgEmplacementEntity -> vehicle.acceptInput(player, packet.yaw, packet.pitch, packet.fire, packet.aimPoint)
                    is FrvEntity -> vehicle.acceptGunInput(player, packet.yaw, packet.pitch, packet.aimPoint, packet.changeRate, packet.optic, packet.fire)
                }
            }
        }
    }
}
