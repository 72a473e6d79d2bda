/*
 * First-person ballistic shield. beginHands remembers, for this hand pass, which side holds the
 * shield and the hand pose the renderer started from; renderHands draws the "ballistic_shield"
 * mesh there (raised while the shield is used, thrust forward by a shield bash); endHands forgets
 * it and may run more than once. Without a ballistic shield the same frame holds a directional
 * shield, drawn as "directional_shield" and raised by DirectionalShieldArmBlend's blend. weaponPose
 * moves a one-handed gun out beside the shield; the mixin pushes and pops around it.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.item.BallisticShieldItem
import com.example.sbwhelldiver.item.DirectionalShieldItem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Player
import org.joml.Matrix3f
import org.joml.Matrix4f

object BallisticShieldVisual {
    /** Ticks the shield takes to come up when used. */
    private const val RAISE_TICKS = 4f

    private class Frame(val side: Float, val raise: Float, val thrust: Float, val pose: Matrix4f, val normal: Matrix3f)

    private var frame: Frame? = null

    /**
     * +1 when the shield (ballistic, else directional) is on the right side of the screen, -1 on
     * the left, null without one.
     */
    private fun shieldSide(player: Player): Float? {
        val hand = InteractionHand.entries.firstOrNull { player.getItemInHand(it).item is BallisticShieldItem }
            ?: InteractionHand.entries.firstOrNull { player.getItemInHand(it).item is DirectionalShieldItem } ?: return null
        val arm = if (hand == InteractionHand.MAIN_HAND) player.mainArm else player.mainArm.opposite
        return if (arm == HumanoidArm.RIGHT) 1f else -1f
    }

    private fun raise(player: Player, partialTick: Float): Float =
        if (player.isUsingItem && player.useItem.item is BallisticShieldItem)
            ((player.ticksUsingItem + partialTick) / RAISE_TICKS).coerceIn(0f, 1f) else 0f

    @JvmStatic
    fun beginHands(player: LocalPlayer, partialTick: Float, poseStack: PoseStack) {
        val side = shieldSide(player)
        frame = side?.let {
            Frame(it, raise(player, partialTick), TaczShieldBash.thrust(player, partialTick),
                Matrix4f(poseStack.last().pose()), Matrix3f(poseStack.last().normal()))
        }
    }

    /** Draws the shield into buffers; true when it drew, so the caller flushes the batch. */
    @JvmStatic
    fun renderHands(player: LocalPlayer, @Suppress("UNUSED_PARAMETER") partialTick: Float, buffers: MultiBufferSource, packedLight: Int): Boolean {
        val f = frame ?: return false
        if (shieldSide(player) == null) return false
        val directional = InteractionHand.entries.none { player.getItemInHand(it).item is BallisticShieldItem }
        val raise = if (directional) DirectionalShieldArmBlend.blend else f.raise
        val pose = PoseStack()
        pose.last().pose().set(f.pose)
        pose.last().normal().set(f.normal)
        // Held low at the side; raised it comes towards the centre and up, covering the view.
        pose.translate(f.side * (0.62f - 0.3f * raise), -0.72f + 0.22f * raise, -0.95f + 0.2f * raise - 0.35f * f.thrust)
        pose.mulPose(Axis.YP.rotationDegrees(180f - f.side * (18f * (1f - raise))))
        MachineMesh.draw(if (directional) "directional_shield" else "ballistic_shield", "", 0f, pose, buffers, packedLight)
        return true
    }

    @JvmStatic
    fun endHands() {
        frame = null
    }

    /** Gun arm beside the shield: out to its own side, a little lower and canted in. */
    @JvmStatic
    fun weaponPose(player: LocalPlayer, partialTick: Float, poseStack: PoseStack) {
        val gunSide = if (player.mainArm == HumanoidArm.RIGHT) 1f else -1f
        val raise = raise(player, partialTick)
        poseStack.translate(gunSide * 0.08f, -0.06f + 0.04f * raise, 0.04f)
        poseStack.mulPose(Axis.YP.rotationDegrees(gunSide * 4f))
    }
}
