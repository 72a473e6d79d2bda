/*
 * Target filter shared by the automatic weapons (FRV roof turret, sentries, guard dogs, Pelican
 * cannon): monsters are always fair game, other mobs only while they go after the defended player
 * or someone allied with them; players, the player's allies and pets are never targets.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.OwnableEntity
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.player.Player

object CombatHostility {
    fun isHostileTo(mob: LivingEntity, driver: LivingEntity?): Boolean {
        if (!mob.isAlive || mob is Player) return false
        if (driver != null && (mob.isAlliedTo(driver) || (mob as? OwnableEntity)?.ownerUUID == driver.uuid)) return false
        if (mob is Enemy) return true
        val target = (mob as? Mob)?.target ?: return false
        return driver != null && (target === driver || target.isAlliedTo(driver))
    }
}
