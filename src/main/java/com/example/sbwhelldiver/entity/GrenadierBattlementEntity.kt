/*
 * Grenade-launcher battlement: one launcher lobbing explosive grenades every FIRE_INTERVAL ticks.
 * In first person the camera sits at the launcher's sight, and throughSight reports that so the
 * HUD leaves out its own reticle.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class GrenadierBattlementEntity(type: EntityType<GrenadierBattlementEntity>, level: Level) : HmgEmplacementEntity(type, level) {
    override val ammunitionCapacity: Int get() = 40
    override val aimZoom: Double get() = 1.5
    override val fireInterval: Int get() = FIRE_INTERVAL
    override val firstMountTicks: Int get() = 0
    override val barrelCount: Int get() = 1
    override val barrelLength: Double get() = 1.1
    override val pivotHeight: Double get() = 1.0
    /** The sight on top of the launcher. */
    override val eyeOffset: Vec3 get() = Vec3(0.0, 0.22, -0.2)
    override val minPitch: Float get() = -60f
    override val maxPitch: Float get() = 15f

    /** Client: whether the last camera placed was the first-person one, at the sight. */
    private var sightCamera = false

    fun throughSight(): Boolean = level().isClientSide && sightCamera

    override fun getCameraPosition(partialTicks: Float, player: Player, zoom: Boolean, isFirstPerson: Boolean): Vec3 {
        sightCamera = isFirstPerson
        return super.getCameraPosition(partialTicks, player, zoom, isFirstPerson)
    }

    override fun launch(level: ServerLevel, muzzle: Vec3, direction: Vec3, shooter: Player): Boolean {
        val grenade = ModEntities.SENTRY_CANNON_SHELL.get().create(level) ?: return false
        grenade.owner = shooter
        grenade.explosionDamage = GRENADE_DAMAGE
        grenade.explosionRadius = GRENADE_RADIUS
        grenade.setPos(muzzle)
        grenade.shoot(direction.x, direction.y, direction.z, 3.5f, 0.5f)
        return level.addFreshEntity(grenade)
    }

    companion object {
        const val FIRE_INTERVAL = 12
        private const val GRENADE_DAMAGE = 80f
        private const val GRENADE_RADIUS = 4f
    }
}
