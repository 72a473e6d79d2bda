/*
 * The FRV gunner's first-person hands. Both hands hold the gun's grips; through a reload the gun
 * dips level, the left hand goes to the magazine node while the old magazine comes out and the
 * new one goes in, then returns. [reload] gives the state at a point of the reload clip, and
 * [draw] puts the player's arms on the posed FRV nodes.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.asset.FrvGunReload
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.Minecraft
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import org.joml.Matrix4f

class FrvGunHands {
    /** Which magazine is on the gun: the old one, none, or the new full one. */
    enum class Magazine { OLD, EMPTY, NEW }

    /** One moment of a reload: how far the gun is dipped level (0 to 1) and the magazine shown. */
    class Frame(val lift: Float, val magazine: Magazine)

    /** The reload state [seconds] into the reload clip. */
    fun reload(seconds: Float): Frame {
        // The gun dips over the first 0.3 s and comes back up over the last 0.35 s.
        val dip = minOf(seconds / 0.3f, (DURATION - seconds) / 0.35f).coerceIn(0f, 1f)
        val magazine = when {
            seconds < MAG_OUT -> Magazine.OLD
            seconds < MAG_IN -> Magazine.EMPTY
            else -> Magazine.NEW
        }
        return Frame(dip * dip * (3f - 2f * dip), magazine)
    }

    /**
     * Draws the arms of [player] on the gun, the left one on the magazine while it is being
     * swapped; [reload] is the reload time in seconds, negative when not reloading, and [nodes]
     * gives the posed model matrix of an FRV node by name.
     */
    fun draw(
        player: LocalPlayer, reload: Float, pose: PoseStack, buffers: MultiBufferSource, light: Int,
        nodes: (String) -> Matrix4f,
    ) {
        val renderer = Minecraft.getInstance().entityRenderDispatcher.getRenderer(player) as? PlayerRenderer ?: return
        val gun = nodes(GUN_NODE)
        val onMagazine = reload >= MAG_OUT - 0.2f && reload < MAG_IN + 0.3f
        arm(pose, gun, RIGHT_GRIP) { renderer.renderRightHand(pose, buffers, light, player) }
        if (onMagazine) arm(pose, nodes(MAGAZINE_NODE), floatArrayOf(0f, 0f, 0f)) { renderer.renderLeftHand(pose, buffers, light, player) }
        else arm(pose, gun, LEFT_GRIP) { renderer.renderLeftHand(pose, buffers, light, player) }
    }

    // Puts the hand end of an arm on [grip] of [node], the arm running back towards the gunner.
    private fun arm(pose: PoseStack, node: Matrix4f, grip: FloatArray, drawArm: () -> Unit) {
        pose.pushPose()
        pose.mulPose(node)
        pose.translate(grip[0], grip[1], grip[2])
        // The arm model hangs along +Y from the shoulder; turned so +Y points forward, then moved
        // back by its length so the hand ends on the grip.
        pose.mulPose(Axis.XP.rotationDegrees(-90f))
        pose.translate(0f, -ARM_LENGTH, 0f)
        drawArm()
        pose.popPose()
    }

    private companion object {
        // Reload clip length and the seconds its magazine comes out and goes in (see FrvGunReload).
        val DURATION = FrvGunReload.durationTicks / 20f
        val MAG_OUT = secondsOf("frv_hmg_reload_mag_out")
        val MAG_IN = secondsOf("frv_hmg_reload_mag_in")
        const val GUN_NODE = "vertical_axis"
        const val MAGAZINE_NODE = "attach_mag"
        // Grip points in the gun node's space, and the arm model's length (12 pixels).
        val RIGHT_GRIP = floatArrayOf(-0.12f, -0.05f, -0.45f)
        val LEFT_GRIP = floatArrayOf(0.12f, -0.05f, -0.45f)
        const val ARM_LENGTH = 0.75f

        /** Seconds into the reload at which FrvGunReload plays [sound]. */
        fun secondsOf(sound: String): Float = FrvGunReload.soundsByTick.entries.first { sound in it.value }.key / 20f
    }
}
