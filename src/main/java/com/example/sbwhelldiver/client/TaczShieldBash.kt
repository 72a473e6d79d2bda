/*
 * Shield bash started by TACZ gun melee events. startRemote records when a player (local or not)
 * began a bash; progress gives how far along it is, which the shield visuals use to thrust the
 * shield forward and back. Client-only: TaczGunEvents reaches it only on the logical client.
 */
package com.example.sbwhelldiver.client

import net.minecraft.world.entity.player.Player
import kotlin.math.sin

object TaczShieldBash {
    /** Ticks a bash lasts. */
    const val BASH_TICKS = 8

    /** Game time of each player's latest bash, by entity id. */
    private val started = HashMap<Int, Long>()

    @JvmStatic
    fun startRemote(player: Player) {
        started[player.id] = player.level().gameTime
    }

    /** Thrust of the player's running bash, 0 to 1 and back (a half sine), or 0 when none runs. */
    fun thrust(player: Player, partialTick: Float): Float {
        val start = started[player.id] ?: return 0f
        val t = (player.level().gameTime - start + partialTick) / BASH_TICKS
        if (t < 0f || t >= 1f) {
            if (t >= 1f) started.remove(player.id)
            return 0f
        }
        return sin(t * Math.PI).toFloat()
    }
}
