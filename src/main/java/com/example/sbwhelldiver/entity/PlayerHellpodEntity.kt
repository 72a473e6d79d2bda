/*
 * Drop pod that carries a player down. The player rides it from launch; once it has landed and
 * opened (DEPLOYING ends) the rider is let out without fall damage, and the empty pod stays for
 * EMPTY_TICKS before it goes. While riding, the player cannot use guns (see TaczGunEvents).
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class PlayerHellpodEntity(type: EntityType<PlayerHellpodEntity>, level: Level) : AbstractHellpodEntity(type, level) {
    override val deployTicks = 15

    override fun onActive(level: ServerLevel) {
        passengers.forEach { it.fallDistance = 0f }
        ejectPassengers()
    }

    override fun tickActive(level: ServerLevel) {
        if (phaseAge >= EMPTY_TICKS) discard()
    }

    companion object {
        const val EMPTY_TICKS = 200

        /** Puts [player] in a pod dropping onto [target]; null when the pod cannot be added. */
        fun launch(player: ServerPlayer, target: Vec3): PlayerHellpodEntity? {
            val level = player.level() as? ServerLevel ?: return null
            val pod = drop(ModEntities.PLAYER_HELLPOD.get(), level, target, player.yRot, player) as? PlayerHellpodEntity ?: return null
            player.startRiding(pod, true)
            return pod
        }
    }
}
