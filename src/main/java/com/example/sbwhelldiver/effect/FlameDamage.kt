/*
 * Applies the mod's flame damage and burning effects to living entities. hit deals direct jet
 * damage and then calls ignite, which stores the attacker's UUID in the target's persistent data.
 * burn later reads that UUID back, so repeated burn damage is credited to the same attacker.
 * ignite and igniteHeavy skip riders of a VehicleEntity and targets that are fire-immune or
 * fire-resistant.
 */
package com.example.sbwhelldiver.effect

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.init.ModEffects
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

object FlameDamage {
    /**
     * Key for the attacker UUID in persistentData; ignite writes it and burn reads it.
     */
    private const val OWNER = "HelldiverFlameOwner"

    /**
     * Looks up a damage type in the sbw_helldiver namespace; getHolderOrThrow throws if that id is
     * not registered.
     */
    fun source(target: LivingEntity, id: String, attacker: Entity? = null): DamageSource =
        DamageSource(
            target.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("sbw_helldiver", id))), attacker
        )

    fun ignite(target: LivingEntity, attacker: Entity? = null) {
        if (target.vehicle is VehicleEntity) return
        if (target.fireImmune() || target.hasEffect(MobEffects.FIRE_RESISTANCE)) return

        // Only an attacker that is passed in replaces the stored owner, so ignition without one
        // keeps the earlier owner.
        attacker?.let { target.persistentData.putUUID(OWNER, it.uuid) }
        target.addEffect(MobEffectInstance(ModEffects.BURNING, 60, 0, false, true, true))
        // maxOf never shortens fire: 100 ticks left stays 100, while 20 becomes 60.
        target.remainingFireTicks = maxOf(target.remainingFireTicks, 60)
    }

    fun hit(target: LivingEntity, attacker: Entity, damage: Float = FlameClock.DIRECT_DAMAGE_PER_JET) {
        target.hurt(source(target, "flame_jet", attacker), damage)
        ignite(target, attacker)
        if (target !is Player) target.addEffect(MobEffectInstance(ModEffects.PANIC, 20, 0, false, true, true))
    }

    fun igniteHeavy(target: LivingEntity, attacker: Entity? = null) {
        if (target.vehicle is VehicleEntity) return
        ignite(target, attacker)
        // ignite returns without signalling, so the immunity check is repeated here to keep heavy
        // burning off immune targets.
        if (target.fireImmune() || target.hasEffect(MobEffects.FIRE_RESISTANCE)) return
        target.addEffect(MobEffectInstance(ModEffects.HEAVY_BURNING, 20, 0, false, true, true))
    }

    fun burn(target: LivingEntity, heavy: Boolean = false) {
        if (target.fireImmune() || target.hasEffect(MobEffects.FIRE_RESISTANCE)) return
        val server = target.level() as? ServerLevel ?: return
        // Resolves only if the owner is loaded in this level; otherwise the damage has no
        // attacker.
        val attacker = if (target.persistentData.hasUUID(OWNER)) server.getEntity(target.persistentData.getUUID(OWNER)) else null
        target.hurt(
            source(target, if (heavy) "heavy_burning" else "sentry_burning", attacker),
            if (heavy) 20.0f else 10.0f
        )
    }
}
