/*
 * Draws a guard dog drone, any of the five variants, through MachineMesh.drawGuardDog: the
 * variant's mesh in its flight clip, turned to the drone's yaw and pitch about its pivot 0.05 above
 * its position. As GuardDogVisual takes it, the model faces -z and hangs so that its laser emitter
 * marker sits at the pivot's height.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.GuardDogEntity
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation

class GuardDogRenderer(context: EntityRendererProvider.Context) : EntityRenderer<GuardDogEntity>(context) {
    override fun getTextureLocation(entity: GuardDogEntity): ResourceLocation = BeaconModel.WHITE

    override fun render(entity: GuardDogEntity, yaw: Float, partial: Float, pose: PoseStack, buffers: MultiBufferSource, light: Int) {
        pose.pushPose()
        pose.translate(0.0, 0.05, 0.0)
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getViewYRot(partial)))
        pose.mulPose(Axis.XP.rotationDegrees(entity.getViewXRot(partial)))
        pose.mulPose(Axis.YP.rotationDegrees(180f))
        pose.translate(0.0, -GuardDogVisual.LASER_MARKER_Y, 0.0)
        // The flight clip loops as guardDogMuzzle wraps it: 0.15 s for the weapon variants, 0.4 s for the plain drone.
        val seconds = (entity.tickCount + partial) / 20f
        MachineMesh.drawGuardDog(
            "flight", seconds % if (entity.isLaser || entity.isStun || entity.isFlame || entity.isGas) 0.15f else 0.4f,
            pose, buffers, light, enginePitch = { 0f },
            laser = entity.isLaser, stun = entity.isStun, flame = entity.isFlame, gas = entity.isGas,
        ) { _, _, _ -> }
        pose.popPose()
        super.render(entity, yaw, partial, pose, buffers, light)
    }
}
