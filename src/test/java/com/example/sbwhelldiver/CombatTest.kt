/*
 * Server-side combat tests on a fixture level and player: flame effects and their damage credit,
 * the sentry explosion's reach and falloff, ballistic shield cover, the HMG emplacement driven by
 * network input, and the cancelling of TACZ gun events while riding. The send and tick helpers
 * come from ModFixture and feed packets or advance the level.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.ModFixture.send
import com.example.sbwhelldiver.ModFixture.tick
import com.example.sbwhelldiver.effect.FlameDamage
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.HmgEmplacementEntity
import com.example.sbwhelldiver.entity.SentryCannonShellEntity
import com.example.sbwhelldiver.entity.SentryExplosion
import com.example.sbwhelldiver.init.ModEffects
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.item.BallisticShield
import com.example.sbwhelldiver.network.HmgInputPacket
import com.tacz.guns.api.event.common.GunReloadEvent
import com.tacz.guns.api.event.common.GunShootEvent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import net.neoforged.fml.LogicalSide
import net.neoforged.neoforge.common.NeoForge
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CombatTest {
    /**
     * JUnit Jupiter creates a new instance for each test method by default, so every test gets its
     * own level and player.
     */
    private val setup: Pair<ServerLevel, ServerPlayer> = ModFixture.level()
    private val level: ServerLevel = setup.first
    private val player: ServerPlayer = setup.second

    @Test
    fun `a flame hit burns the target, which keeps taking burn damage credited to the shooter`() {
        val zombie = ModFixture.zombie(level, 3.0, 0.0)
        FlameDamage.hit(zombie, player)
        assertTrue(zombie.hasEffect(ModEffects.BURNING) && zombie.hasEffect(ModEffects.PANIC))
        val afterHit = zombie.health
        // After 45 ticks of burning, health must have dropped, and the last damage must be
        // credited to the shooter with the damage type of FlameDamage.source for "sentry_burning",
        // compared by key.
        level.tick(45)
        assertTrue(zombie.health < afterHit)
        assertSame(player, zombie.lastDamageSource.entity)
        assertTrue(zombie.lastDamageSource.`is`(FlameDamage.source(zombie, "sentry_burning").typeHolder().unwrapKey().get()))
    }

    @Test
    fun `riders of a vehicle and fire-resistant targets do not catch fire`() {
        val zombie = ModFixture.zombie(level, 3.0, 0.0)
        val frv = ModEntities.FRV.get().create(level)!!.also { it.moveTo(6.0, 64.0, 0.0); level.addFreshEntity(it) }
        // Forcing the ride lets the zombie mount the FRV; it must then ignore igniteHeavy.
        zombie.startRiding(frv, true)
        FlameDamage.igniteHeavy(zombie, player)
        assertFalse(zombie.hasEffect(ModEffects.BURNING) || zombie.hasEffect(ModEffects.HEAVY_BURNING))
        zombie.stopRiding()
        // With Fire Resistance active, ignite must add no burning either.
        zombie.addEffect(net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 100))
        FlameDamage.ignite(zombie, player)
        assertFalse(zombie.hasEffect(ModEffects.BURNING))
    }

    private fun shell(at: Vec3): SentryCannonShellEntity =
        ModEntities.SENTRY_CANNON_SHELL.get().create(level)!!.also { it.setPos(at); level.addFreshEntity(it) }

    @Test
    fun `an explosion hurts within its radius once, with falloff beyond the inner radius`() {
        val near = ModFixture.zombie(level, 1.0, 0.0)
        val far = ModFixture.zombie(level, 9.0, 0.0)
        val origin = Vec3(0.0, 64.5, 0.0)
        // The player is moved 30 blocks off along z, farther away than the zombie at 9 that stays
        // unhurt.
        player.moveTo(0.0, 64.0, -30.0)
        val shell = shell(origin)
        SentryExplosion.explode(shell, origin, 1.0, false)
        assertTrue(near.health < near.maxHealth)
        assertEquals(far.maxHealth, far.health)
        assertTrue(level.playedSounds.any { it.location.path == "blast_near" })
        val once = near.health
        // invulnerableTime is reset, which rules out the vanilla hurt cooldown, so the unchanged
        // health shows that this shell hurts each entity only once.
        near.invulnerableTime = 0
        SentryExplosion.explode(shell, origin, 1.0, false)
        assertEquals(once, near.health)
        // With 320 damage and bounds 3.0 and 7.0, distance 5.0 yields 159.5 and distance 7.5
        // yields 0. A first bound above the second throws IllegalArgumentException.
        assertEquals(159.5f, SentryExplosion.damageAt(5.0, 320f, 3.0, 7.0))
        assertEquals(0f, SentryExplosion.damageAt(7.5, 320f, 3.0, 7.0))
        assertThrows(IllegalArgumentException::class.java) { SentryExplosion.damageAt(1.0, 10f, 4.0, 3.0) }
    }

    @Test
    fun `a ballistic shield held towards a blast covers its bearer, and lets a gun aim over it`() {
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack(ModItems.BALLISTIC_SHIELD.get()))
        assertTrue(BallisticShield.canAim(player))
        // At yaw 0 the player faces +Z, and front lies 2 blocks ahead of the eyes, so the shield
        // covers the blast and health stays full.
        player.moveTo(0.0, 64.0, 0.0, 0f, 0f)
        val front = player.eyePosition.add(player.lookAngle.scale(2.0))
        SentryExplosion.explode(shell(front), front, 1.0, false)
        assertEquals(player.maxHealth, player.health)
        // After turning to yaw 180, the same point lies behind the player, and the blast now
        // hurts.
        player.moveTo(0.0, 64.0, 0.0, 180f, 0f)
        SentryExplosion.explode(shell(front), front, 1.0, false)
        assertTrue(player.health < player.maxHealth)
    }

    @Test
    fun `the HMG emplacement takes its gunner's input over the network and fires at what they aim at`() {
        val item = ModItems.HMG_EMPLACEMENT.get()
        assertTrue(item.call(level, player, "hmg_emplacement", Vec3(0.0, 64.0, 2.0)))
        val hmg = level.allEntities.filterIsInstance<HmgEmplacementEntity>().single()
        // 100 ticks bring the hellpod to its ACTIVE phase before the player mounts.
        level.tick(100)
        assertEquals(AbstractHellpodEntity.Phase.ACTIVE, hmg.phase)
        val zombie = ModFixture.zombie(level, 0.0, 20.0)
        assertTrue(player.startRiding(hmg))
        val aim = zombie.boundingBox.center
        repeat(HmgEmplacementEntity.FIRST_MOUNT_TICKS + 60) {
            // The packets name hmg.id + 1, not the ridden emplacement, so no shot may be fired.
            send(HmgInputPacket(hmg.id + 1, 0f, 0f, true, aim), player)
            level.tick()
        }
        assertEquals(0, hmg.shotSerial)
        repeat(60) {
            // With the right id, shots are fired, and every one of them costs a round of
            // ammunition.
            send(HmgInputPacket(hmg.id, 0f, 0f, true, aim), player)
            level.tick()
        }
        assertTrue(hmg.shotSerial > 0 && hmg.ammoRemaining == hmg.ammunitionCapacity - hmg.shotSerial)
        assertFalse(zombie.isAlive)
    }

    @Test
    fun `TACZ guns are held back while riding the HMG and reloads while driving`() {
        // Reading ModFixture.loaded makes sure the mod's TACZ event handlers are registered on the
        // NeoForge bus.
        ModFixture.loaded
        val hmg = ModEntities.HMG_EMPLACEMENT.get().create(level)!!.also { it.moveTo(0.0, 64.0, 3.0); level.addFreshEntity(it) }
        assertFalse(NeoForge.EVENT_BUS.post(GunShootEvent(player, LogicalSide.SERVER)).isCanceled)
        player.startRiding(hmg)
        // Riding the HMG cancels shooting but not reloading, while driving the FRV cancels
        // reloading.
        assertTrue(NeoForge.EVENT_BUS.post(GunShootEvent(player, LogicalSide.SERVER)).isCanceled)
        assertFalse(NeoForge.EVENT_BUS.post(GunReloadEvent(player)).isCanceled)
        player.stopRiding()
        val frv = ModEntities.FRV.get().create(level)!!.also { it.moveTo(6.0, 64.0, 0.0); level.addFreshEntity(it) }
        player.startRiding(frv)
        assertTrue(NeoForge.EVENT_BUS.post(GunReloadEvent(player)).isCanceled)
    }
}
