/*
 * Single-barrel anti-tank cannon emplacement. Each shot fires an explosive cannon shell; FEED_START
 * ticks later the mechanical feed (auto-loader) chambers the next round for FEED_TICKS, and the
 * cannon fires again only once it is done. Feeding is derived from the synced shot time, so
 * clients see the same state without extra data.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class AntiTankEmplacementEntity(type: EntityType<AntiTankEmplacementEntity>, level: Level) : HmgEmplacementEntity(type, level) {
    override val ammunitionCapacity: Int get() = 20
    override val aimZoom: Double get() = 3.0
    override val fireInterval: Int get() = FEED_START + FEED_TICKS
    override val firstMountTicks: Int get() = 0
    override val barrelCount: Int get() = 1
    override val barrelLength: Double get() = 2.6
    override val pivotHeight: Double get() = 1.3
    override val eyeOffset: Vec3 get() = Vec3(-0.45, 0.3, -0.7)
    override val minPitch: Float get() = -30f
    override val maxPitch: Float get() = 10f

    /** True while the auto-loader chambers the next round (not after the last one). */
    val isMechanicallyFeeding: Boolean
        get() = shotSerial > 0 && ammoRemaining > 0 && reloadAge in FEED_START until FEED_START + FEED_TICKS
    /** Ticks into the current feed. */
    val mechanicalFeedAge: Int get() = (reloadAge - FEED_START).coerceAtLeast(0)

    /** Unit axis of the bore. */
    fun boreDirection(): Vec3 = firingDirection(0)

    override fun launch(level: ServerLevel, muzzle: Vec3, direction: Vec3, shooter: Player): Boolean {
        val shell = ModEntities.SENTRY_CANNON_SHELL.get().create(level) ?: return false
        shell.owner = shooter
        shell.explosionDamage = SHELL_DAMAGE
        shell.explosionRadius = SHELL_RADIUS
        shell.setPos(muzzle)
        shell.shoot(direction.x, direction.y, direction.z, 8f, 0.1f)
        return level.addFreshEntity(shell)
    }

    companion object {
        const val FEED_START = 8
        const val FEED_TICKS = 40
        private const val SHELL_DAMAGE = 300f
        private const val SHELL_RADIUS = 3f
    }
}
