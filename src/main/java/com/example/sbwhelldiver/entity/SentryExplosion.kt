/*
 * Applies explosion damage, shield handling and blast visuals for several explosive sources:
 * projectiles, the silo missile, C4, the vehicle fuel tank and hellbombs. Each entry point works
 * the same way. It first applies distance-scaled damage through applyDamage, then sends a client
 * blast visual, then runs a CustomExplosion with zero damage for sound, particles and optional
 * block breaking. In applyDamage, the BlastClass decides which targets are hit with the
 * giant-explosion damage type. Other targets go through ShieldInterception before they are
 * damaged.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile
import com.atsuishio.superbwarfare.init.ModDamageTypes
import com.atsuishio.superbwarfare.init.ModSounds
import com.atsuishio.superbwarfare.network.message.receive.ClientIndicatorMessage
import com.atsuishio.superbwarfare.tools.CustomExplosion
import com.atsuishio.superbwarfare.tools.MinecraftUtil
import com.atsuishio.superbwarfare.tools.ParticleTool
import com.atsuishio.superbwarfare.tools.SoundTool
import com.atsuishio.superbwarfare.tools.forceHurt
import com.example.sbwhelldiver.config.HelldiversConfig
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.network.HellbombBlastPacket
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Explosion
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.sqrt

/** Shared explosion policy for hellbombs, C4 and destroyed vehicles. */
object SentryExplosion {
    /**
     * Peak damage for a C4 blast, which reaches full strength up to 3 blocks and falls to zero at
     * 7 blocks.
     */
    const val C4_DAMAGE = 320.0f

    /**
     * Sets the pierce radius in applyDamage. STANDARD lets nothing pierce shields, GIANT_INNER
     * lets targets within the inner radius pierce, and GIANT lets every target within the outer
     * radius pierce.
     */
    enum class BlastClass {
        STANDARD,
        GIANT_INNER,
        GIANT,
    }

    /**
     * Registry key for the giant-explosion damage type. giantSource builds a source from it, and
     * bypassesShields tests a source against it.
     */
    private val GIANT_EXPLOSION = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "giant_explosion")
    )

    /**
     * Peak hellbomb damage, which stays at full strength up to 17 blocks and falls to zero at 25
     * blocks.
     */
    const val HELLBOMB_DAMAGE = 1600.0f

    /**
     * Damage for a point-like blast at [distance]. Up to [inner] the full [damage]
     * applies; beyond it damage falls linearly from one below [damage] to zero at
     * [outer] and is zero beyond it.
     */
    fun damageAt(distance: Double, damage: Float, inner: Double, outer: Double): Float {
        // A failed check throws IllegalArgumentException, so callers must pass a non-negative
        // inner radius and an outer radius that is positive and at least the inner radius.
        require(inner >= 0.0 && outer >= inner && outer > 0.0)
        if (distance > outer || damage <= 0f) return 0f
        // The small tolerance keeps floating-point noise at the inner edge from dropping a target
        // into the falloff range. Example with 320 damage, inner 3 and outer 7: at distance 5 the
        // result is 319 × 2 / 4 = 159.5.
        if (distance <= inner + 1.0E-7) return damage
        return ((damage - 1f).coerceAtLeast(0f) * (outer - distance) / (outer - inner)).toFloat()
    }

    /**
     * Measures from the origin to the nearest point of the box, not to its centre. Each axis is
     * clamped into the box, so an origin inside the box gives 0, and large entities take damage by
     * their closest surface.
     */
    fun distanceToBody(origin: Vec3, box: AABB): Double {
        val dx = origin.x - origin.x.coerceIn(box.minX, box.maxX)
        val dy = origin.y - origin.y.coerceIn(box.minY, box.maxY)
        val dz = origin.z - origin.z.coerceIn(box.minZ, box.maxZ)
        return sqrt(dx * dx + dy * dy + dz * dz)
    }

    fun explode(
        projectile: FastThrowableProjectile,
        origin: Vec3,
        inner: Double,
        destroyBlocks: Boolean,
        genericEffects: Boolean = true,
        particleType: ParticleTool.ParticleType? = null
    ) {
        // The method only runs on the server, and the exploded flag makes any repeat call for the
        // same projectile do nothing.
        val level = projectile.level() as? ServerLevel ?: return
        if (projectile.exploded) return

        projectile.exploded = true
        // The projectile's explosion radius serves as the outer falloff radius. A
        // SentryCannonShellEntity can carry its own blast class, and every other projectile uses
        // STANDARD.
        val outer = projectile.explosionRadius.toDouble()
        val blastClass = (projectile as? SentryCannonShellEntity)?.blastClass ?: BlastClass.STANDARD

        val source = ModDamageTypes.causeProjectileExplosionDamage(
            level.registryAccess(),
            projectile,
            projectile.owner
        )

        applyDamage(
            level,
            projectile,
            projectile.owner,
            source,
            origin,
            projectile.explosionDamage,
            inner,
            outer,
            blastClass
        )

        // With generic effects turned off, the method shows only one vanilla explosion particle,
        // and it creates no CustomExplosion and breaks no blocks.
        if (!genericEffects) {
            level.sendParticles(ParticleTypes.EXPLOSION, origin.x, origin.y, origin.z, 1, 0.0, 0.0, 0.0, 0.0)
            return
        }

        // The CustomExplosion does no damage because applyDamage has already dealt it. Blocks
        // break only when the caller asks for it and the config also allows it.
        val effects = CustomExplosion.Builder(projectile)
            .attacker(projectile.owner)
            .damage(0f)
            .radius(projectile.explosionRadius)
            .position(origin)
            .destroyBlock(destroyBlocks && HelldiversConfig.stratagemExplosionBlockDamage.get())
        particleType?.let { effects.withParticleType(it) }
        // The cases are checked in order. The 500 kg bomb is tested before the
        // zero-radius/zero-damage check, so it always gets its visual. Any other projectile with
        // no radius or no damage falls back to the plain explosion.
        val visual = when {
            projectile is Eagle500kgBombEntity -> HellbombBlastPacket.Variant.EAGLE_500KG
            outer <= 0.0 || projectile.explosionDamage <= 0f -> null
            projectile is EagleNapalmBombEntity -> HellbombBlastPacket.Variant.NAPALM_IMPACT
            projectile.type == ModEntities.SENTRY_CANNON_SHELL.get() ||
                projectile is SentryRocketEntity ||
                projectile is Eagle110mmRocketEntity -> HellbombBlastPacket.Variant.CANNON_IMPACT
            projectile.type == ModEntities.MORTAR_SHELL.get() -> HellbombBlastPacket.Variant.MORTAR_IMPACT
            projectile is EagleBombEntity || projectile is Orbital120ShellEntity ->
                HellbombBlastPacket.Variant.BOMB_IMPACT
            else -> null
        }
        if (visual == null) effects.explode()
        else {
            sendBlastVisual(level, projectile, origin, visual)
            HellbombAudio.withCustomBlast(level, origin, false) { effects.explode() }
        }
    }

    /**
     * Uses fixed numbers: 400 damage, full strength up to 3 blocks, zero at 6 blocks. It turns on
     * hit confirmation but does not read the result that applyDamage returns.
     */
    fun soloSilo(level: ServerLevel, missile: SiloMissileEntity, owner: ServerPlayer?, origin: Vec3) {
        val source = level.damageSources().explosion(missile, owner)
        applyDamage(level, missile, owner, source, origin, 400f, 3.0, 6.0, BlastClass.STANDARD, true)

        sendBlastVisual(level, missile, origin, HellbombBlastPacket.Variant.SOLO_SILO)
        SoloSiloAudio.impact(level, origin)

        HellbombAudio.withCustomBlast(level, origin) {
            CustomExplosion.Builder(missile)
                .attacker(owner)
                .damage(0f)
                .radius(6f)
                .position(origin)
                .destroyBlock(HelldiversConfig.stratagemExplosionBlockDamage.get())
                .explode()
        }
    }

    /** Whether [source] is the dedicated giant-explosion damage type. */
    fun bypassesShields(source: DamageSource): Boolean = source.`is`(GIANT_EXPLOSION)

    private fun giantSource(level: ServerLevel, direct: Entity?, attacker: Entity?): DamageSource =
        DamageSource(
            level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(GIANT_EXPLOSION),
            direct,
            attacker
        )

    /**
     * Damage uses fixed radii of 3 and 7, and living targets get only 0.2 of the normal knockback.
     * A hit is confirmed only when there is an owning player.
     */
    fun c4(level: ServerLevel, charge: C4ChargeEntity, owner: ServerPlayer?, origin: Vec3) {
        val source = level.damageSources().explosion(charge, owner)
        var damagedEnemy = applyDamage(
            level, charge, owner, source, origin, C4_DAMAGE, 3.0, 7.0, BlastClass.STANDARD,
            confirmPlayerHit = owner != null,
            knockbackScale = 0.2
        )
        // Hit marker and sound for the owner when the blast actually hurt something.
        if (owner != null && damagedEnemy) {
            SoundTool.playLocalSound(owner, ModSounds.INDICATION.get())
            MinecraftUtil.sendPacket(owner, ClientIndicatorMessage(0, 5))
        }
        C4Audio.play(level, origin, C4Audio.Cue.BLAST)
        sendBlastVisual(level, charge, origin, HellbombBlastPacket.Variant.C4)
        HellbombAudio.withCustomBlast(level, origin) {
            CustomExplosion.Builder(charge)
                .attacker(owner)
                .damage(0f)
                .radius(7f)
                .position(origin)
                .destroyBlock(HelldiversConfig.stratagemExplosionBlockDamage.get())
                .explode()
        }
    }

    /**
     * With an empty tank, the vehicle makes only a small 20-damage, radius-3 explosion, with no
     * falloff pass, no visual and no shield handling.
     */
    fun frvTank(level: ServerLevel, vehicle: FrvEntity, fuel: Int) {
        val owner = vehicle.lastAttacker
        if (fuel <= 0) {
            CustomExplosion.Builder(vehicle).attacker(owner).damage(20f).radius(3f).explode()
            return
        }

        val origin = vehicle.boundingBox.center
        // A nearly full tank produces a larger blast whose inner radius pierces shields.
        val largeBlast = fuel >= 400
        val outer = if (largeBlast) 25.0 else 20.0
        val inner = if (largeBlast) 10.0 else 6.7

        val source = level.damageSources().explosion(vehicle, owner)
        applyDamage(
            level, vehicle, owner, source, origin, 240f, inner, outer,
            if (largeBlast) BlastClass.GIANT_INNER else BlastClass.STANDARD
        )

        sendBlastVisual(level, vehicle, origin, HellbombBlastPacket.Variant.EAGLE_500KG)
        HellbombAudio.withCustomBlast(level, origin, false) {
            CustomExplosion.Builder(vehicle)
                .attacker(owner)
                .damage(0f)
                .radius(outer.toFloat())
                .position(origin)
                .withParticleType(ParticleTool.ParticleType.HUGE)
                .destroyBlock(HelldiversConfig.stratagemExplosionBlockDamage.get())
                .explode()
        }
    }

    /**
     * Damage is full up to 17 blocks and then falls off until 25. At 21 blocks, for example, it is
     * 1599 × 4 / 8 = 799.5. Because the class is GIANT, every target in range gets the giant
     * source and no shield check happens.
     */
    fun hellbomb(level: ServerLevel, bomb: Entity, owner: Entity?, origin: Vec3) {
        // All hellbomb variants share the giant-explosion damage type and radius.
        val radius = 25.0
        // The visual is sent before damage is applied here, while the other entry points apply
        // damage first.
        val visual = if (bomb is ArmedHellbombBackpackEntity) {
            HellbombBlastPacket.Variant.PORTABLE_HELLBOMB
        } else {
            HellbombBlastPacket.Variant.FIXED_HELLBOMB
        }
        sendBlastVisual(level, bomb, origin, visual)
        applyDamage(
            level, bomb, owner, giantSource(level, bomb, owner),
            origin, HELLBOMB_DAMAGE, 17.0, radius,
            BlastClass.GIANT
        )

        HellbombAudio.withCustomBlast(level, origin) {
            CustomExplosion.Builder(bomb)
                .attacker(owner)
                .damage(0f)
                .radius(radius.toFloat())
                .position(origin)
                .withParticleType(ParticleTool.ParticleType.HUGE)
                .destroyBlock(HelldiversConfig.stratagemExplosionBlockDamage.get())
                .explode()
        }
    }

    // Probes up to 16 blocks below the origin for the ground the client-side
    // blast visual should sit on; no hit means no ground.
    private fun sendBlastVisual(
        level: ServerLevel,
        source: Entity,
        origin: Vec3,
        variant: HellbombBlastPacket.Variant
    ) {
        // The ray starts a little above the origin, so a surface at exactly the origin's height is
        // still found. A floor of negative infinity is sent when no block collider lies in the 16
        // blocks below.
        val start = origin.add(0.0, 0.05, 0.0)
        val hit = level.clip(
            ClipContext(
                start,
                origin.add(0.0, -16.0, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                source
            )
        )
        val floorY = if (hit.type == HitResult.Type.BLOCK) hit.location.y
            else Double.NEGATIVE_INFINITY
        HellbombBlastPacket(origin, floorY, variant).send(level)
    }

    /**
     * Returns true only when confirmPlayerHit is set and at least one non-owner, pickable target
     * actually lost health or absorption, or was a non-living entity that reported damage.
     */
    private fun applyDamage(
        level: ServerLevel,
        direct: Entity,
        owner: Entity?,
        source: DamageSource,
        origin: Vec3,
        damage: Float,
        inner: Double,
        outer: Double,
        blastClass: BlastClass,
        confirmPlayerHit: Boolean = false,
        // Scales the knockback applied to damaged living targets.
        knockbackScale: Double = 1.0
    ): Boolean {
        // With a radius of zero or less, or no damage, nothing happens and no hit is reported.
        if (outer <= 0.0 || damage <= 0f) return false

        val fullInner = inner.coerceIn(0.0, outer)
        // This vanilla Explosion only serves to ask each entity whether it ignores explosions. It
        // is given KEEP block interaction and is never set off here.
        val explosion = Explosion(
            level, direct, origin.x, origin.y, origin.z, outer.toFloat(), false, Explosion.BlockInteraction.KEEP
        )
        // The search box is a cube, so its corners lie beyond the outer radius. Entities there get
        // 0 from damageAt and are skipped. The direct entity itself is left out.
        val candidates = level.getEntities(
            direct, AABB(origin, origin).inflate(outer)
        ) { !it.isRemoved && !it.ignoreExplosion(explosion) }

        // Targets within this radius are hit without shield interception.
        val giantPierceRadius = when (blastClass) {
            BlastClass.GIANT -> outer
            BlastClass.GIANT_INNER -> fullInner
            // Distances are never negative, so -1 places every candidate in the shielded group.
            BlastClass.STANDARD -> -1.0
        }
        val (piercingTargets, shieldedTargets) =
            candidates.partition { distanceToBody(origin, it.boundingBox) <= giantPierceRadius }

        var playerHit = false
        fun applyTo(targets: List<Entity>, damageSource: DamageSource) {
            targets.forEach { target ->
                if (target.isRemoved) return@forEach
                val distance = distanceToBody(origin, target.boundingBox)
                val amount = damageAt(distance, damage, fullInner, outer)
                if (amount <= 0f) return@forEach
                // Only the first qualifying hit can set playerHit. After that, this flag stays
                // false for the remaining targets.
                val countsAsConfirmedPlayerHit = confirmPlayerHit && !playerHit &&
                    target !== owner && target.isPickable
                val oldHealth = (target as? LivingEntity)?.health ?: 0f
                val oldAbsorption = (target as? LivingEntity)?.absorptionAmount ?: 0f

                // Clear the invulnerability window so overlapping blasts still land.
                val oldInvulnerableTime = target.invulnerableTime
                // The finally block restores the original invulnerability time even if forceHurt
                // throws.
                val damaged = try {
                    target.invulnerableTime = 0
                    forceHurt(target, damageSource, amount)
                } finally {
                    target.invulnerableTime = oldInvulnerableTime
                }
                if (
                    countsAsConfirmedPlayerHit && damaged &&
                    // Require health or absorption loss rather than crediting a
                    // fully mitigated blast as a hit.
                    (target !is LivingEntity ||
                        target.health < oldHealth || target.absorptionAmount < oldAbsorption)
                ) playerHit = true
                if (damaged && target is LivingEntity) {
                    val resistance = target.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                    // Example: 159.5 damage at zero resistance with a scale of 0.2 gives 159.5 ×
                    // 0.015 × 0.2 ≈ 0.48. The push points from the origin toward the centre of the
                    // target's box.
                    val strength = amount * 0.015 * (1.0 - resistance) * knockbackScale
                    val impulse = origin.vectorTo(target.boundingBox.center).normalize().scale(strength)
                    target.push(impulse.x, impulse.y, impulse.z)
                }
            }
        }

        // Targets outside the piercing radius that are covered by a shield are removed.
        val shieldedContributions = shieldedTargets.toMutableList()
        // A copy of the list goes to ShieldInterception, together with a callback that gives the
        // damage at any distance, so it can judge each target's share of the blast using the same
        // falloff as the damage pass.
        if (shieldedContributions.isNotEmpty()) {
            ShieldInterception.excludeCoveredBlastTargets(
                level, origin, shieldedContributions
            ) { distance -> damageAt(distance, damage, fullInner, outer) }
        }
        // Under GIANT_INNER, the caller's ordinary source changes to the giant type only for
        // targets that pierce. GIANT callers already pass a giant source, and under STANDARD the
        // piercing list is empty.
        val piercingSource = if (blastClass == BlastClass.GIANT_INNER && piercingTargets.isNotEmpty()) {
            giantSource(level, direct, owner)
        } else {
            source
        }
        // Piercing targets are damaged before the shielded ones that are left, so whether a hit is
        // confirmed can depend on this order.
        applyTo(piercingTargets, piercingSource)
        applyTo(shieldedContributions, source)
        return playerHit
    }
}
