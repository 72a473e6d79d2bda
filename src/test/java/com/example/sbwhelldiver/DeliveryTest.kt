/*
 * Runs each delivery stratagem end to end on a fresh flat level from ModFixture. A call is placed
 * at a fixed target, the level is ticked in fixed batches, and the test then reads the level's
 * entities to see what landed where, which phase it reached and whether a nearby zombie died.
 * JUnit builds a new instance for each test, so each test gets its own level and player from the
 * field initialisers, and no entities carry over between tests. Most tick counts are generous
 * bounds for a delivery to finish; the sentry's 45 ticks to landing is checked as a point in time.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.ModFixture.tick
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.EagleAttack
import com.example.sbwhelldiver.entity.EagleEntity
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.entity.GuardDogMotion
import com.example.sbwhelldiver.entity.PelicanDeliveryEntity
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.item.StratagemItem
import example.Zombie
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeliveryTest {
    private val setup: Pair<ServerLevel, ServerPlayer> = ModFixture.level()
    private val level: ServerLevel = setup.first
    private val player: ServerPlayer = setup.second
    /**
     * The target sits at y 64, the height ModFixture puts zombies at, and the sentry test expects
     * the pod to come to rest at exactly this height.
     */
    private val target = Vec3(0.0, 64.0, 4.0)

    /**
     * Uses the path of the item's drop entity id as the stratagem id and requires the call to be
     * accepted. The `!!` makes an item with no drop entity fail here with an exception rather than
     * a false.
     */
    private fun call(item: net.neoforged.neoforge.registries.DeferredHolder<*, out StratagemItem>) =
        assertTrue(item.get().call(level, player, item.get().dropEntityId!!.path, target))

    @Test
    fun `a sentry hellpod falls, lands, deploys and shoots the nearest monster`() {
        call(ModItems.MACHINE_GUN_SENTRY)
        val pod = level.allEntities.filterIsInstance<SentryHellpodEntity>().single()
        // Right after the call the pod is above y 150, so it starts high and has to fall about 86
        // blocks within the 45 ticks below.
        assertTrue(pod.y > 150.0)
        // The zombie stands at x 12, twelve blocks east of the target, so the sentry has to shoot
        // at range to kill it.
        val zombie = ModFixture.zombie(level, 12.0, 4.0)
        level.tick(45)
        assertEquals(64.0, pod.y, 1e-6)
        assertEquals(AbstractHellpodEntity.Phase.LANDED, pod.phase)
        // The pod gets 200 more ticks to deploy and fight. Ammo below the kind's full count shows
        // that the kill came from the sentry's own shots.
        level.tick(200)
        assertEquals(AbstractHellpodEntity.Phase.ACTIVE, pod.phase)
        assertFalse(zombie.isAlive)
        assertTrue(pod.ammo < SentryHellpodEntity.Kind.MACHINE_GUN.ammo)
    }

    @Test
    fun `a vehicle stratagem comes by Pelican, which sets the FRV down and leaves`() {
        call(ModItems.FRV_STRATAGEM)
        assertTrue(level.allEntities.any { it is PelicanDeliveryEntity })
        // 600 ticks cover the Pelican's approach, the drop and its departure. The FRV must then be
        // within 2 blocks of the target on x and z, and no Pelican may remain.
        level.tick(600)
        val frv = level.allEntities.filterIsInstance<FrvEntity>().single()
        assertEquals(target.x, frv.x, 2.0)
        assertEquals(target.z, frv.z, 2.0)
        assertFalse(level.allEntities.any { it is PelicanDeliveryEntity })
        // The message ties the cooldown to the release of the vehicle, not to the call.
        assertTrue(player.cooldowns.isOnCooldown(ModItems.FRV_STRATAGEM.get()), "cooldown from the release")
    }

    @Test
    fun `an eagle strike flies in, drops its bombs on the target and they explode`() {
        val zombie = ModFixture.zombie(level, target.x, target.z)
        // Calls the strike directly with an attack looked up by id, not through an item, and
        // places the zombie exactly on the target. A non-null result means the strike was started.
        assertNotNull(EagleEntity.strike(level, EagleAttack.fromId("eagle_500kg_bomb"), target, 0f, player))
        level.tick(400)
        assertFalse(zombie.isAlive)
        assertFalse(level.allEntities.any { it is EagleEntity })
    }

    @Test
    fun `a guard dog launches from its owner's backpack, follows them and attacks a monster near them`() {
        level.gameTime = 100
        call(ModItems.GUARD_DOG)
        val dog = level.allEntities.filterIsInstance<GuardDogEntity>().single()
        level.tick(10)
        assertEquals(GuardDogEntity.Flight.LAUNCH, dog.flight)
        // During launch the dog's position equals the owner's pack point exactly, so it rides on
        // the player's back rather than flying.
        assertEquals(GuardDogMotion.packPoint(player), dog.position())
        level.tick(30)
        assertEquals(GuardDogEntity.Flight.PATROL, dog.flight)
        // Moves the owner 10 blocks east. After 60 ticks the dog has to be within 3 blocks of them
        // horizontally, which shows that it follows.
        player.moveTo(10.0, 64.0, 0.0)
        level.tick(60)
        assertTrue(dog.position().subtract(player.position()).horizontalDistance() < 3.0, "dog at ${dog.position()}")
        // The zombie is 4 blocks beyond the moved player, so it counts as near the owner and not
        // near the launch point.
        val zombie = ModFixture.zombie(level, 14.0, 0.0)
        level.tick(200)
        assertFalse(zombie.isAlive)
    }

    @Test
    fun `a flame dog sprays its whole reserve of tanks, then docks`() {
        call(ModItems.FLAME_GUARD_DOG)
        val dog = level.allEntities.filterIsInstance<GuardDogEntity>().single()
        var jets = 0
        // Respawns a zombie at (3, 3) whenever none is alive, so the dog always has something to
        // spray. The loop ends when the dog is removed, or at game time 4000 so that a dog that
        // never docks cannot loop forever. Each tick spent in SPRAYING counts as one jet.
        while (!dog.isRemoved && level.gameTime < 4000) {
            if (level.allEntities.none { it is Zombie && it.isAlive }) ModFixture.zombie(level, 3.0, 3.0)
            level.tick(1)
            if (dog.flameState == FlameClock.State.SPRAYING) jets++
        }
        assertTrue(dog.isRemoved, "docked")
        // The dog must spray for exactly as many ticks as five tanks of FRV fuel hold jets, each
        // jet using JET_COST of fuel.
        assertEquals(5 * FrvEntity.FUEL_CAPACITY / FlameClock.JET_COST, jets)
    }
}
