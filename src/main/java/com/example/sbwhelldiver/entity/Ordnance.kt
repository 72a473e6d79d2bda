/*
 * Explosive projectiles of the Eagle, orbital and sentry stratagems. Each one explodes on the
 * first block or entity it hits through SentryExplosion.explode, which picks the blast visual from
 * the projectile's class, and then leaves the world. Damage and radii are per class; the eagle
 * bomb can carry a smoke or gas cloud instead of its blast, the napalm bomb sets the area alight,
 * and the sentry cannon shell may carry a giant blast class.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile
import com.example.sbwhelldiver.effect.FlameDamage
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.AreaEffectCloud
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult

/** Shared impact handling: explode once where the projectile hit, then discard. */
abstract class OrdnanceProjectile(
    type: EntityType<out OrdnanceProjectile>, level: Level,
    damage: Float, radius: Float,
    /** Radius of full damage, inside the explosion radius. */
    private val inner: Double,
    private val destroyBlocks: Boolean = true,
) : FastThrowableProjectile(type, level) {
    init {
        explosionDamage = damage
        explosionRadius = radius
    }

    override fun onHit(result: HitResult) {
        super.onHit(result)
        val server = level() as? ServerLevel ?: return
        SentryExplosion.explode(this, result.location, inner, destroyBlocks)
        afterBlast(server, result)
        discard()
    }

    protected open fun afterBlast(level: ServerLevel, result: HitResult) {}
}

class EagleBombEntity(type: EntityType<EagleBombEntity>, level: Level) : OrdnanceProjectile(type, level, 250f, 7f, 3.0) {
    enum class Cloud { NONE, SMOKE, GAS }
    var cloud = Cloud.NONE

    override fun afterBlast(level: ServerLevel, result: HitResult) {
        if (cloud == Cloud.NONE) return
        val area = AreaEffectCloud(level, result.location.x, result.location.y, result.location.z)
        area.radius = 6f
        area.duration = if (cloud == Cloud.GAS) 300 else 500
        area.owner = owner as? LivingEntity
        if (cloud == Cloud.GAS) {
            area.addEffect(MobEffectInstance(MobEffects.POISON, 60, 2))
            area.addEffect(MobEffectInstance(MobEffects.CONFUSION, 120, 0))
        } else {
            area.setParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE)
            area.addEffect(MobEffectInstance(MobEffects.BLINDNESS, 60, 0))
        }
        level.addFreshEntity(area)
    }
}

class Eagle500kgBombEntity(type: EntityType<Eagle500kgBombEntity>, level: Level) : OrdnanceProjectile(type, level, 1000f, 14f, 6.0)

class EagleNapalmBombEntity(type: EntityType<EagleNapalmBombEntity>, level: Level) : OrdnanceProjectile(type, level, 120f, 8f, 2.0, false) {
    /** Everything living within the blast keeps burning. */
    override fun afterBlast(level: ServerLevel, result: HitResult) {
        level.getEntitiesOfClass(LivingEntity::class.java, boundingBox.move(result.location.subtract(position())).inflate(8.0)) {
            it.distanceToSqr(result.location) <= 64.0
        }.forEach { FlameDamage.igniteHeavy(it, owner) }
    }
}

class Eagle110mmRocketEntity(type: EntityType<Eagle110mmRocketEntity>, level: Level) : OrdnanceProjectile(type, level, 300f, 5f, 2.0)

class Orbital120ShellEntity(type: EntityType<Orbital120ShellEntity>, level: Level) : OrdnanceProjectile(type, level, 300f, 8f, 3.0)

class SentryRocketEntity(type: EntityType<SentryRocketEntity>, level: Level) : OrdnanceProjectile(type, level, 120f, 3.5f, 1.0)

/** Autocannon and mortar shells; [blastClass] lets a shell pierce shields. */
class SentryCannonShellEntity(type: EntityType<SentryCannonShellEntity>, level: Level) : OrdnanceProjectile(type, level, 80f, 3f, 1.0) {
    var blastClass: SentryExplosion.BlastClass? = null
}
