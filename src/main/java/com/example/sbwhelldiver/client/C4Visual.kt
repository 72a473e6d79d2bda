/*
 * First-person hands while the C4 pack is in the main hand: the charge ("c4_charge") in the main
 * hand and the detonator ("c4_remote") in the other, each with the player's arm. When it draws,
 * the caller skips the vanilla hand pass.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.init.ModItems
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.Minecraft
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraft.world.entity.HumanoidArm

object C4Visual {
    /** Draws the C4 hands; false, drawing nothing, unless the main hand holds the C4 pack. */
    @JvmStatic
    fun drawHands(player: LocalPlayer, partialTick: Float, poseStack: PoseStack, buffers: MultiBufferSource, packedLight: Int): Boolean {
        if (player.mainHandItem.item != ModItems.C4_BACKPACK.get()) return false
        val renderer = Minecraft.getInstance().entityRenderDispatcher.getRenderer(player) as? PlayerRenderer
        val swing = player.getAttackAnim(partialTick)
        for (arm in HumanoidArm.entries) {
            val side = if (arm == HumanoidArm.RIGHT) 1f else -1f
            val main = arm == player.mainArm
            poseStack.pushPose()
            poseStack.translate(side * 0.5f, -0.55f - (if (main) 0.1f * swing else 0f), -0.8f)
            poseStack.mulPose(Axis.XP.rotationDegrees(-10f))
            MachineMesh.draw(if (main) "c4_charge" else "c4_remote", "", 0f, poseStack, buffers, packedLight)
            // The arm reaches from below the screen edge to the held piece.
            poseStack.translate(side * 0.1f, -0.45f, 0.35f)
            poseStack.mulPose(Axis.XP.rotationDegrees(80f))
            poseStack.mulPose(Axis.YP.rotationDegrees(side * 15f))
            if (arm == HumanoidArm.RIGHT) renderer?.renderRightHand(poseStack, buffers, packedLight, player)
            else renderer?.renderLeftHand(poseStack, buffers, packedLight, player)
            poseStack.popPose()
        }
        return true
    }
}
