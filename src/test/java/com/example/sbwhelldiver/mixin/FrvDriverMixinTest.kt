/*
 * Checks the two mixin handlers that hold back handheld fire for the FRV's driver by calling each
 * handler method through reflection. Each handler is found by its declared name, made accessible,
 * and invoked on an instance of a private subclass with a new cancellable CallbackInfo. Whether
 * the CallbackInfo ends up cancelled is the helper's result. The test then compares a player on
 * foot, the driver and the rear gunner.
 */
package com.example.sbwhelldiver.mixin

import com.example.sbwhelldiver.ModFixture
import com.example.sbwhelldiver.init.ModEntities
import java.util.concurrent.CompletableFuture
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.network.handling.IPayloadContext
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

class FrvDriverMixinTest {
    /**
     * The subclass gives the reflective call an object of the mixin class to run on.
     */
    private class InputMixin : FrvDriverGunInputMixin()

    /** Runs the injected handler on a fire press, as the applied mixin would; true when it cancels the press. */
    private fun cancelsFirePress(player: Player): Boolean {
        /**
         * single throws if no declared method has this name or more than one does, so renaming the
         * handler fails the test here.
         */
        val handler = FrvDriverGunInputMixin::class.java.declaredMethods.single { it.name == "helldivers\$restrictHandheldInput" }
        handler.isAccessible = true
        /**
         * The second argument makes the callback cancellable; in Mixin, cancelling a callback that
         * is not cancellable throws.
         */
        val ci = CallbackInfo("handleWeaponFirePress", true)
        /**
         * An empty stack is passed for every player, so any difference in the result comes from
         * the seat.
         */
        handler.invoke(InputMixin(), player, ItemStack.EMPTY, ci)
        return ci.isCancelled
    }

    private class PacketMixin : FrvDriverGunPacketMixin()

    /** Runs the injected handler on a fire-key message from [player]; true when it cancels the message. */
    private fun cancelsFireMessage(player: Player): Boolean {
        val handler = FrvDriverGunPacketMixin::class.java.declaredMethods.single { it.name == "helldivers\$restrictHandheldPackets" }
        handler.isAccessible = true
        val ci = CallbackInfo("handler", true)
        /**
         * The context's enqueueWork runs the task at once on the calling thread.
         */
        handler.invoke(PacketMixin(), object : IPayloadContext {
            override fun player() = player
            override fun enqueueWork(task: Runnable): CompletableFuture<Void> = CompletableFuture.runAsync(task, Runnable::run)
        }, ci)
        return ci.isCancelled
    }

    @Test
    fun `the fire press and message are held back for the driver but reach the gunner's armed seat`() {
        val (level, driver) = ModFixture.level()
        val frv = ModEntities.FRV.get().create(level)!!.also { it.moveTo(0.0, 64.0, 0.0, 0f, 0f); level.addFreshEntity(it) }
        // Before boarding, the driver's press is let through.
        assertFalse(cancelsFirePress(driver))
        driver.startRiding(frv)
        assertTrue(cancelsFirePress(driver))
        assertTrue(cancelsFireMessage(driver))
        // The gunner is added without a moveTo, and the rear click below still seats them.
        val gunner = ServerPlayer(level).also { level.addFreshEntity(it) }
        frv.interactAt(gunner, Vec3(0.0, 1.0, -2.5), InteractionHand.MAIN_HAND)
        // In the armed rear seat, neither the press nor the message is held back.
        assertFalse(cancelsFirePress(gunner))
        assertFalse(cancelsFireMessage(gunner))
    }
}
