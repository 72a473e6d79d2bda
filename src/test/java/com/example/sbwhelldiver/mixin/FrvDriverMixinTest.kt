package com.example.sbwhelldiver.mixin

import com.example.sbwhelldiver.ModFixture
import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

class FrvDriverMixinTest {
    private class InputMixin : FrvDriverGunInputMixin()

    /** Runs the injected handler on a fire press, as the applied mixin would; true when it cancels the press. */
    private fun cancelsFirePress(player: Player): Boolean {
        val handler = FrvDriverGunInputMixin::class.java.declaredMethods.single { it.name == "helldivers\$restrictHandheldInput" }
        handler.isAccessible = true
        val ci = CallbackInfo("handleWeaponFirePress", true)
        handler.invoke(InputMixin(), player, ItemStack.EMPTY, ci)
        return ci.isCancelled
    }

    @Test
    fun `the fire press is held back for the driver but reaches the gunner's armed seat`() {
        val (level, driver) = ModFixture.level()
        val frv = ModEntities.FRV.get().create(level)!!.also { it.moveTo(0.0, 64.0, 0.0, 0f, 0f); level.addFreshEntity(it) }
        assertFalse(cancelsFirePress(driver))
        driver.startRiding(frv)
        assertTrue(cancelsFirePress(driver))
        val gunner = ServerPlayer(level).also { level.addFreshEntity(it) }
        frv.interactAt(gunner, Vec3(0.0, 1.0, -2.5), InteractionHand.MAIN_HAND)
        assertFalse(cancelsFirePress(gunner))
    }
}
