/*
 * Registers the flame effects FlameDamage applies. BURNING and HEAVY_BURNING deal FlameDamage.burn
 * once a second while they last (by the entity's own tick count, so refreshing the effect every
 * jet does not speed the damage up); heavy burning replaces the ordinary burn while both are on.
 * PANIC makes a mob drop its target and run to random spots nearby.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.effect.FlameDamage
import net.minecraft.core.registries.Registries
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object ModEffects {
    val EFFECTS: DeferredRegister<MobEffect> = DeferredRegister.create(Registries.MOB_EFFECT, "sbw_helldiver")

    val BURNING: DeferredHolder<MobEffect, MobEffect> = EFFECTS.register("burning") { _ -> Burning(false) }
    val HEAVY_BURNING: DeferredHolder<MobEffect, MobEffect> = EFFECTS.register("heavy_burning") { _ -> Burning(true) }
    val PANIC: DeferredHolder<MobEffect, MobEffect> = EFFECTS.register("panic") { _ -> Panic() }

    private class Burning(private val heavy: Boolean) : MobEffect(MobEffectCategory.HARMFUL, if (heavy) 0xFF4000 else 0xFF9000) {
        override fun shouldApplyEffectTickThisTick(duration: Int, amplifier: Int) = true

        override fun applyEffectTick(entity: LivingEntity, amplifier: Int): Boolean {
            if (entity.tickCount % 20 != 0 || !heavy && entity.hasEffect(HEAVY_BURNING)) return true
            FlameDamage.burn(entity, heavy)
            return true
        }
    }

    private class Panic : MobEffect(MobEffectCategory.HARMFUL, 0xFFD060) {
        override fun shouldApplyEffectTickThisTick(duration: Int, amplifier: Int) = true

        override fun applyEffectTick(entity: LivingEntity, amplifier: Int): Boolean {
            val mob = entity as? Mob ?: return true
            mob.target = null
            if (mob.navigation.isDone) {
                val r = mob.random
                mob.navigation.moveTo(mob.x + (r.nextDouble() - 0.5) * 16, mob.y, mob.z + (r.nextDouble() - 0.5) * 16, 1.5)
            }
            return true
        }
    }
}
