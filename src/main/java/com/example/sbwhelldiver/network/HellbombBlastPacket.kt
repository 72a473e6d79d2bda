/*
 * Server -> client: the visual of a large stratagem blast. The server sends the blast centre, the
 * floor the flash sits on (negative infinity when no ground lies within 16 blocks below) and the
 * variant to every player within RANGE; the client shows a burst sized by the variant, with a ring
 * of smoke along the floor when there is one.
 */
package com.example.sbwhelldiver.network

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.network.handling.IPayloadContext

data class HellbombBlastPacket(val origin: Vec3, val floorY: Double, val variant: Variant) {
    /** Each blast kind with the radius of its visual in blocks. */
    enum class Variant(val radius: Double) {
        BOMB_IMPACT(4.0), CANNON_IMPACT(2.0), MORTAR_IMPACT(3.0), NAPALM_IMPACT(4.0), EAGLE_500KG(10.0),
        SOLO_SILO(6.0), C4(5.0), PORTABLE_HELLBOMB(20.0), FIXED_HELLBOMB(25.0)
    }

    fun encode(buf: RegistryFriendlyByteBuf) {
        buf.writeDouble(origin.x)
        buf.writeDouble(origin.y)
        buf.writeDouble(origin.z)
        buf.writeDouble(floorY)
        buf.writeVarInt(variant.ordinal)
    }

    fun send(level: ServerLevel) = BeaconNetwork.CHANNEL.sendToPlayersNear(level, origin, RANGE, this)

    companion object {
        const val RANGE = 512.0

        fun decode(buf: RegistryFriendlyByteBuf) = HellbombBlastPacket(
            Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readDouble(), Variant.entries[buf.readVarInt()]
        )

        fun handle(packet: HellbombBlastPacket, context: IPayloadContext) {
            context.enqueueWork {
                val level = context.player().level()
                val o = packet.origin
                val r = packet.variant.radius
                level.addParticle(if (r >= 10.0) ParticleTypes.EXPLOSION_EMITTER else ParticleTypes.EXPLOSION, true, o.x, o.y, o.z, 0.0, 0.0, 0.0)
                if (!packet.floorY.isFinite()) return@enqueueWork
                val count = (r * 4).toInt()
                for (i in 0 until count) {
                    val a = i * 2 * Math.PI / count
                    level.addParticle(ParticleTypes.LARGE_SMOKE, true, o.x + Math.cos(a) * r, packet.floorY + 0.1, o.z + Math.sin(a) * r,
                        Math.cos(a) * 0.2, 0.02, Math.sin(a) * 0.2)
                }
            }
        }
    }
}
