/*
 * Checks the FRV's seats and weapon controls on a flat level: one FRV at the origin facing yaw 0,
 * the fixture's player as the driver, and more players made by rider(). Input messages go through
 * ModFixture.send, which encodes and decodes each one with the registered codec and then runs its
 * handler at once. A message therefore takes effect before the next level tick, so each test can
 * send, tick and assert in a plain loop.
 */
package com.example.sbwhelldiver

import com.atsuishio.superbwarfare.event.ClickEventHandler
import com.example.sbwhelldiver.ModFixture.send
import com.example.sbwhelldiver.ModFixture.tick
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.network.FrvWindowAimPacket
import com.example.sbwhelldiver.network.HmgInputPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FrvTest {
    private val setup: Pair<ServerLevel, ServerPlayer> = ModFixture.level()
    private val level: ServerLevel = setup.first
    private val driver: ServerPlayer = setup.second
    /**
     * With the FRV at the origin and yaw 0, the local click point (0, 1, -2.5) used by the tests
     * lies behind the vehicle, where the rear gunner seat is reached.
     */
    private val frv: FrvEntity = ModEntities.FRV.get().create(level)!!.also { it.moveTo(0.0, 64.0, 0.0, 0f, 0f); level.addFreshEntity(it) }

    /**
     * Makes an extra player at the FRV's position who rides nothing until a seat is asked for.
     */
    private fun rider(): ServerPlayer = ServerPlayer(level).also { it.moveTo(0.0, 64.0, 0.0); level.addFreshEntity(it) }

    @Test
    fun `the driver cannot use held items, a rear click seats the gunner, whose fire press shoots the roof gun`() {
        assertTrue(driver.startRiding(frv))
        assertTrue(FrvEntity.isDriving(driver))
        // post returns the event, and isCanceled being true means the mod blocked the driver's
        // right-click with a held item.
        assertTrue(NeoForge.EVENT_BUS.post(PlayerInteractEvent.RightClickItem(driver, InteractionHand.MAIN_HAND)).isCanceled)
        val gunner = rider()
        // A click 2.5 blocks toward the rear and 1 block up seats this player at the roof gun.
        frv.interactAt(gunner, Vec3(0.0, 1.0, -2.5), InteractionHand.MAIN_HAND)
        assertTrue(FrvEntity.isOperatingMountedWeapon(gunner))
        val walker = rider()
        // A player who is not riding is not blocked, so the cancel depends on the seat and not on
        // the event itself.
        assertFalse(NeoForge.EVENT_BUS.post(PlayerInteractEvent.RightClickItem(walker, InteractionHand.MAIN_HAND)).isCanceled)
        val zombie = ModFixture.zombie(level, 0.0, 8.0)
        val ammo = frv.gunAmmo
        // Each of the 20 ticks sends the gunner's input message with the trigger set, then the
        // fire press that a client click would make, and then runs one level tick.
        repeat(20) {
            send(HmgInputPacket(frv.id, 0f, 12f, true, Vec3.ZERO), gunner)
            ClickEventHandler.handleWeaponFirePress(gunner, gunner.mainHandItem)
            level.tick()
        }
        val fired = ammo - frv.gunAmmo
        // Between 5 and 10 rounds in 20 ticks shows a limited fire rate rather than one shot per
        // tick. The zombie 8 blocks ahead must lose at least 18 health.
        assertTrue(fired in 5..10, "fired $fired")
        assertTrue(zombie.health <= zombie.maxHealth - 18f, "health ${zombie.health}")
    }

    @Test
    fun `the flamer's gunner holds the trigger through the input packet and the zombie in front burns`() {
        // The flamer is placed 10 blocks east with the zombie 6 blocks ahead of it. Unlike the
        // roof gun test, only the input message is sent here, with no fire press.
        val flamer = ModEntities.FRV_FLAMER.get().create(level)!!.also { it.moveTo(10.0, 64.0, 0.0, 0f, 0f); level.addFreshEntity(it) }
        driver.startRiding(flamer)
        val gunner = rider()
        flamer.interactAt(gunner, Vec3(0.0, 1.0, -2.5), InteractionHand.MAIN_HAND)
        val zombie = ModFixture.zombie(level, 10.0, 6.0)
        repeat(20) {
            send(HmgInputPacket(flamer.id, 0f, 12f, true, Vec3.ZERO), gunner)
            level.tick()
        }
        // Both lost health and a burning timer are required, so fire damage alone or ignition
        // alone does not pass.
        assertTrue(zombie.health < zombie.maxHealth && zombie.remainingFireTicks > 0, "health ${zombie.health}, fire ${zombie.remainingFireTicks}")
    }

    @Test
    fun `a window passenger with a gun in hand aims out of the window on the aim packet`() {
        driver.startRiding(frv)
        val passenger = rider()
        passenger.startRiding(frv)
        // The second passenger takes a window seat on side -1.
        assertEquals(-1, frv.windowSide(passenger))
        // setWindowAimInput answers whether the state changes, so asking to stop tells whether it aims.
        send(FrvWindowAimPacket(frv.id, true), passenger)
        assertFalse(frv.setWindowAimInput(passenger, false), "an empty hand does not aim")
        passenger.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(ModItems.FRV_MOUNTED_HMG.get()))
        // The id of another entity has to be ignored even though the sender holds a gun.
        send(FrvWindowAimPacket(frv.id + 1, true), passenger)
        assertFalse(frv.setWindowAimInput(passenger, false), "a packet for another vehicle is dropped")
        send(FrvWindowAimPacket(frv.id, true), passenger)
        assertTrue(frv.setWindowAimInput(passenger, false), "aiming")
    }
}
