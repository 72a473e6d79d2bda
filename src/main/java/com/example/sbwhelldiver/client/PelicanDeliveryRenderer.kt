/*
 * Draws the delivery dropship. The entity's yaw, flight pitch and roll are applied first. Any FRV
 * cargo is then drawn hanging below in that frame. The pose is then turned 180 degrees, and the
 * dropship mesh and its engine exhaust are drawn in it. Engine tilt is computed once and shared by
 * the mesh and the exhaust outlets, so the plumes stay on the nacelles. The exhaust is built by
 * hand as camera-facing quads whose length, width and fade come from a throttle value and from the
 * viewing angle.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.PelicanDeliveryEntity
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import kotlin.math.sin
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3
import org.joml.Matrix4f
import org.joml.Vector3f

class PelicanDeliveryRenderer(
    context: EntityRendererProvider.Context,
) : EntityRenderer<PelicanDeliveryEntity>(context) {
    /**
     * A translucent emissive type, so the plumes blend over the scene and do not depend on world
     * light.
     */
    private val exhaustRender = RenderType.entityTranslucentEmissive(effectTexture("pelican_exhaust"))

    override fun getTextureLocation(entity: PelicanDeliveryEntity): ResourceLocation = BeaconModel.WHITE

    override fun render(
        entity: PelicanDeliveryEntity,
        yaw: Float,
        partial: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
    ) {
        pose.pushPose()
        pose.mulPose(Axis.YP.rotationDegrees(-yaw))
        pose.mulPose(Axis.XP.rotationDegrees(entity.flightPitch(partial)))
        pose.mulPose(Axis.ZP.rotationDegrees(entity.flightRoll(partial)))
        // The cargo gets its own push/pop, so its 2.25-block drop does not shift the ship. Flamer
        // cargo wins over supply cargo, and only supply cargo uses the transport variant.
        if (entity.hasCargo) {
            pose.pushPose()
            pose.translate(0.0, -2.25, 0.0)
            val cargoModel = if (entity.flamerCargo) "frv_flamer"
            else if (entity.supplyCargo) "frv_supply" else "frv"
            MachineMesh.draw(
                cargoModel,
                if (entity.supplyCargo && !entity.flamerCargo) "transport" else "",
                0f,
                pose,
                buffers,
                light,
                gauges = setOf("gauge_red"),
            )
            pose.popPose()
        }
        // This turn comes after the cargo, so it affects only the dropship mesh and exhaust.
        pose.mulPose(Axis.YP.rotationDegrees(180f))
        val engineTilt = entity.engineTilt(partial)
        MachineMesh.drawPelican(
            entity.clampTime(partial),
            engineTilt,
            entity.cannonAngles(partial),
            pose,
            buffers,
            light,
        )
        // The exhaust is skipped while the shader pack renders its shadow pass.
        if (!ShaderPackCompat.shadowPass()) {
            renderExhaust(entity, partial, engineTilt, pose.last(), buffers)
        }
        pose.popPose()
        // Called after the final pop, so the base renderer sees the pose as it was passed in.
        super.render(entity, yaw, partial, pose, buffers, light)
    }

    /**
     * Draws a camera-facing plume per engine outlet, brightened by the hover and
     * departure throttle, plus an end-on face when viewed down the engine axis.
     */
    private fun renderExhaust(
        entity: PelicanDeliveryEntity,
        partialTick: Float,
        engineTilt: Float,
        pose: PoseStack.Pose,
        buffers: MultiBufferSource,
    ) {
        val time = entity.level().gameTime.toDouble() + partialTick
        // The hover argument runs from 0 twenty ticks before hoverStart to 1 at hoverStart. With
        // both pulses at 0 the throttle is 0.88, and with both at 1 it is 1.32.
        val hoverPulse = smoothExhaust((time - entity.hoverStart + 20) / 20.0)
        val departurePulse = if (entity.departing) {
            smoothExhaust((time - entity.departureStart) / 32.0)
        } else 0.0
        val throttle = 0.88 + 0.15 * hoverPulse + 0.29 * departurePulse

        // Camera position in pose space: the inverted pose matrix applied to the origin.
        val eyePoint = Matrix4f(pose.pose()).invert().transformPosition(Vector3f())
        // Taking the eye in the same space as the outlet bases and axes lets the facing math below
        // skip any extra transform.
        val eye = Vec3(eyePoint.x.toDouble(), eyePoint.y.toDouble(), eyePoint.z.toDouble())
        val exhaustVertices = buffers.getBuffer(exhaustRender)
        val wind = entity.tickCount.toDouble() + partialTick
        for ((base, axis) in MachineMesh.pelicanExhausts(engineTilt)) {
            val toEye = eye.subtract(base).normalize()
            val side = axis.cross(toEye)
            // When the view runs almost straight down the axis the cross product is near zero, so
            // a fixed x axis is used instead of normalizing it.
            val right = if (side.lengthSqr() < 1.0e-5) Vec3(1.0, 0.0, 0.0) else side.normalize()
            // Fades the plume and brings in the end face as the view lines up with the axis.
            val endOn = smoothExhaust((toEye.dot(axis) - 0.72) / 0.25)
            val fade = 1.0 - 0.87 * endOn
            val alpha = fade.toFloat()
            // Adding base.x to the phase desynchronizes the flicker of outlets at different
            // positions.
            val phase = wind * 0.73 + base.x * 3.0
            val length = 2.4 * throttle * (1.0 + 0.034 * sin(phase))
            // Width grows with throttle: at 1.32 it is 0.6 times 1.0512, about 0.631.
            val width = 0.6 * (1.0 + 0.16 * (throttle - 1.0))
            drawExhaustPlume(exhaustVertices, pose, base, axis, right, length, width, phase, alpha)
            if (endOn > 0.0) {
                val center = base.add(axis.scale(0.12))
                val faceSide = right.scale(width)
                // The up vector is perpendicular to both the view and right, so the end face lies
                // flat toward the camera.
                val faceUp = toEye.cross(right).scale(width)
                drawExhaustEnd(exhaustVertices, pose, center, faceSide, faceUp, endOn.toFloat())
            }
        }
    }

    /**
     * The plume strip: eight quads along the axis using the left half of the
     * texture, with a sideways sway that grows toward the tail.
     */
    private fun drawExhaustPlume(
        vertices: VertexConsumer,
        pose: PoseStack.Pose,
        base: Vec3,
        axis: Vec3,
        side: Vec3,
        length: Double,
        width: Double,
        phase: Double,
        alpha: Float,
    ) {
        // Nine samples give eight quads, each running from the previous sample to the current one.
        val samples = 9
        val swing = side.scale(width)
        var prev = base
        var prevV = 0.001953125f
        for (sample in 1 until samples) {
            val frac = sample / (samples - 1.0)
            // The sway is zero at the base and grows with the square of frac, up to 0.2 times
            // width at the tail. The half-width swing itself stays constant, so the strip does not
            // taper.
            val kick = width * frac * frac * 0.20 * sin(phase - frac * 7.0)
            val center = base.add(axis.scale(frac * length)).add(side.scale(kick))
            // v runs from 0.5/256 at the base to 255.5/256 at the tail, matching the starting
            // prevV.
            val v = ((0.5 + frac * 255.0) / 256.0).toFloat()
            // The corners go previous-left, current-left, current-right, previous-right, so each
            // quad winds the same way.
            exhaustVertex(vertices, pose, prev.subtract(swing), 0.001953125f, prevV, 0xFFFFFF, alpha)
            exhaustVertex(vertices, pose, center.subtract(swing), 0.001953125f, v, 0xFFFFFF, alpha)
            exhaustVertex(vertices, pose, center.add(swing), 0.49804688f, v, 0xFFFFFF, alpha)
            exhaustVertex(vertices, pose, prev.add(swing), 0.49804688f, prevV, 0xFFFFFF, alpha)
            prev = center
            prevV = v
        }
    }

    /** The end-on face, using the right half of the texture. */
    private fun drawExhaustEnd(
        vertices: VertexConsumer,
        pose: PoseStack.Pose,
        center: Vec3,
        side: Vec3,
        up: Vec3,
        alpha: Float,
    ) {
        // The corners wind around the face in the same order as the plume quads: bottom-left,
        // bottom-right, top-right, top-left.
        exhaustVertex(vertices, pose, center.subtract(side).subtract(up), 0.5019531f, 0.001953125f, 0xFFFFFF, alpha)
        exhaustVertex(vertices, pose, center.add(side).subtract(up), 0.9980469f, 0.001953125f, 0xFFFFFF, alpha)
        exhaustVertex(vertices, pose, center.add(side).add(up), 0.9980469f, 0.9980469f, 0xFFFFFF, alpha)
        exhaustVertex(vertices, pose, center.subtract(side).add(up), 0.5019531f, 0.9980469f, 0xFFFFFF, alpha)
    }

    /** Smoothstep of [x] clamped to 0..1: 0 at or below 0, 1 at or above 1, easing in between. */
    private fun smoothExhaust(x: Double): Double {
        val t = x.coerceIn(0.0, 1.0)
        return t * t * (3.0 - 2.0 * t)
    }

    /** One full-bright exhaust vertex at [position] in [pose] space, tinted [rgb] with [alpha]. */
    private fun exhaustVertex(
        vertices: VertexConsumer, pose: PoseStack.Pose, position: Vec3,
        u: Float, v: Float, rgb: Int, alpha: Float,
    ) {
        vertices.vertex(pose.pose(), position.x.toFloat(), position.y.toFloat(), position.z.toFloat())
            .color((rgb shr 16 and 255) / 255f, (rgb shr 8 and 255) / 255f, (rgb and 255) / 255f, alpha)
            .uv(u, v)
            .overlayCoords(OverlayTexture.NO_OVERLAY)
            .uv2(0xF000F0)
            .normal(pose.normal(), 0f, 1f, 0f)
            .endVertex()
    }

    /** Texture of an engine effect, textures/effect/<name>.png of this mod. */
    private fun effectTexture(name: String): ResourceLocation =
        ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/effect/$name.png")
}
