/*
 * Blend of the arm holding a directional shield for one first-person hand pass: 0 lowered, 1
 * fully raised. begin works it out from the held shield and how long it has been used, and end
 * clears it, so it is only set while the pass runs; begin leaves the PoseStack untouched.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.item.DirectionalShieldItem
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.player.LocalPlayer
import net.minecraft.world.InteractionHand

object DirectionalShieldArmBlend {
    /** Ticks the arm takes to come fully up. */
    private const val RAISE_TICKS = 5f

    /** Hand holding the shield during the pass, or null outside a pass or without a shield. */
    var hand: InteractionHand? = null
        private set
    var blend = 0f
        private set

    @JvmStatic
    fun begin(player: LocalPlayer, partialTick: Float, @Suppress("UNUSED_PARAMETER") poseStack: PoseStack) {
        hand = InteractionHand.entries.firstOrNull { player.getItemInHand(it).item is DirectionalShieldItem }
        blend = hand?.let {
            if (player.isUsingItem && player.usedItemHand == it)
                ((player.ticksUsingItem + partialTick) / RAISE_TICKS).coerceIn(0f, 1f)
            else 0f
        } ?: 0f
    }

    @JvmStatic
    fun end() {
        hand = null
        blend = 0f
    }
}
