/*
 * Renders the FRV. It first stacks the chassis transforms: tilt, tire sag and hull heave. It then
 * builds a map from mesh node names to motions covering the steering wheel, the gun or roof mount,
 * and each wheel's travel, steering, spin and wishbones. That map goes to MachineMesh.drawFrv
 * together with the ammo count, flat tires and light state. Gunner hands come from
 * ShieldPoseSettings and are drawn through the drawFrv callback, but only for the local
 * first-person gunner. The pushPose and popPose calls keep all of these transforms away from
 * super.render.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.FrvEntity
import com.mojang.blaze3d.vertex.PoseStack
import kotlin.math.asin
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Quaternionf

class FrvRenderer(context: EntityRendererProvider.Context) : EntityRenderer<FrvEntity>(context) {
    init {
        shadowRadius = 1.2f
    }

    override fun getTextureLocation(entity: FrvEntity): ResourceLocation = BeaconModel.WHITE

    override fun render(
        entity: FrvEntity,
        yaw: Float,
        partial: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
    ) {
        pose.pushPose()
        // Tilt the chassis about its rotation offset height.
        pose.translate(0.0, entity.rotateOffsetHeight, 0.0)
        pose.mulPose(entity.chassisRotation(partial))
        // Tire give lowers and tilts the whole chassis.
        pose.translate(0.0f, -entity.chassisSag(partial), 0.0f)
        pose.mulPose(entity.tireChassisRotation(partial))
        // Hull heave lifts the body; every wheel subtracts the same heave
        // below.
        val heave = entity.heave(partial)
        // Subtracting rotateOffsetHeight undoes the first translate, so the rotations pivot at
        // that height while the model origin ends up raised only by heave.
        pose.translate(0.0, heave - entity.rotateOffsetHeight, 0.0)

        val reload = entity.gunReloadTime(partial)
        // Hands are needed while reloading or while this FRV is the one
        // the local player is mounted on.
        val hands = (reload >= 0.0f || HmgClient.mountedFrv() === entity)
            .let { if (it) ShieldPoseSettings.get().frvGun else null }
        // The reload frame exists only while a reload is running.
        val reloadPose = if (reload >= 0.0f) hands?.reload(reload) else null

        val steer = entity.steer(partial) * Mth.DEG_TO_RAD
        val flats = mutableSetOf<String>()
        val pose3d = buildMap<String, MachineMesh.NodeMotion> {
            // Steering wheel spins about its tilted column axis.
            val halfRoot2 = Mth.SQRT_OF_TWO * 0.5f
            put("steering_wheel",
                MachineMesh.NodeMotion(rotation = Quaternionf().rotationAxis(
                    steer * 3.75f, 0f, halfRoot2, -halfRoot2,
                )),
            )
            // Gun traverse; the supply variant turns its roof mount instead.
            val gunAngles = entity.gunAngles(partial)
            put(
                if (entity.isSupply) "roof_traverse" else "horizontal_axis",
                MachineMesh.NodeMotion(rotation = Quaternionf().rotationY(-gunAngles.x * Mth.DEG_TO_RAD)),
            )
            // A reload lowers the elevation by the frame's lift.
            val elevationDeg = gunAngles.y * (1f - (reloadPose?.lift ?: 0f))
            if (entity.isSupply) {
                val fold = entity.roofFold(partial)
                val arm = entity.roofArmPitch(elevationDeg) - fold
                put("roof_elevation_01", MachineMesh.NodeMotion(rotation = Quaternionf().rotationX(arm * Mth.DEG_TO_RAD)))
                // The second roof segment takes the elevation minus the first arm's share, so the
                // two chained rotations add up to elevationDeg plus a small fold-scaled offset.
                put("roof_elevation_02", MachineMesh.NodeMotion(rotation = Quaternionf().rotationX((elevationDeg - arm + fold * 0.010625f) * Mth.DEG_TO_RAD)))
                // The roof sensor sweeps unless folded or wrecked.
                val sweep = if (fold > 0f || entity.isWreck) 0f else -18f * ((entity.tickCount % 20) + partial)
                put("roof_sensor", MachineMesh.NodeMotion(rotation = Quaternionf().rotationY(sweep * Mth.DEG_TO_RAD)))
            } else {
                put("vertical_axis", MachineMesh.NodeMotion(rotation = Quaternionf().rotationX(elevationDeg * Mth.DEG_TO_RAD)))
            }

            for (wheel in FrvEntity.Wheel.entries) {
                val side = wheel.side
                // Wheel travel is measured relative to the hull, because the heave has already
                // been applied to the whole body above.
                val sag = entity.suspension(wheel, partial) - heave
                val axle = wheel.axle
                val arm = wheel.arm

                // Wishbone angles follow the wheel's travel: lower arm 0.9,
                // upper arm 0.81, mirrored between the sides.
                val leftSide = wheel.x > 0.0
                val dipSign = if (leftSide) 1f else -1f
                // Here sag is travel divided by arm length, fed to asin. The clamp keeps asin
                // defined when the travel exceeds the arm. For example, a sag of 0.45 gives
                // asin(0.5), about 0.524 rad, on the lower arm and about 0.589 rad on the upper
                // arm.
                val lowerAngle = dipSign * asin((sag / 0.9f).coerceIn(-1f, 1f))
                val upperAngle = dipSign * asin((sag / 0.81f).coerceIn(-1f, 1f))
                // Suspension travel.
                put("${side}_${axle}_translation", MachineMesh.NodeMotion(sag))
                // Front knuckles steer.
                if (wheel.front) {
                    put("${side}_${axle}_steering", MachineMesh.NodeMotion(rotation = Quaternionf().rotationY(steer)))
                }
                // Hub spin.
                put("${side}_${axle}_rotation", MachineMesh.NodeMotion(rotation = Quaternionf().rotationX(entity.wheelSpin(wheel, partial))))
                // Flat tires are marked by their rotation node.
                if (entity.tireIsFlat(wheel)) {
                    flats += "${side}_${axle}_rotation"
                }

                put("${side}_${arm}_lower_wishbone", MachineMesh.NodeMotion(rotation = Quaternionf().rotationZ(lowerAngle)))
                put("${side}_${arm}_upper_wishbone", MachineMesh.NodeMotion(rotation = Quaternionf().rotationZ(upperAngle)))
                // The power coupling follows the lower wishbone's angle.
                put("${side}_${arm}_powercoupling", MachineMesh.NodeMotion(rotation = Quaternionf().rotationZ(lowerAngle)))
            }
        }
        // A new magazine shows full; a round being fed still counts.
        val feed = entity.gunFeedTime(partial)
        val ammoShown = when {
            // The first matching case wins. A new magazine shows 100 even while a round feeds, and
            // otherwise 29 rounds with a feed in progress shows 30.
            reloadPose?.magazine == FrvGunHands.Magazine.NEW -> FrvEntity.BELT_CAPACITY
            feed >= 0.0f -> entity.gunAmmo + 1
            else -> entity.gunAmmo
        }
        // Hands draw only for the local gunner in first person, and never
        // in a shadow pass.
        val mc = Minecraft.getInstance()
        // The seat is non-null only when all four conditions hold. Otherwise the callback below
        // draws nothing.
        val seat = mc.player?.takeIf {
            HmgClient.mountedFrv() === entity
                && mc.cameraEntity === it
                && mc.options.cameraType.isFirstPerson
                && !ShaderPackCompat.shadowPass()
        }
        MachineMesh.drawFrv(
            pose,
            buffers,
            light,
            pose3d,
            reloadTime = reload,
            feedTime = feed,
            rounds = ammoShown,
            magazinePresent = reloadPose?.magazine != FrvGunHands.Magazine.EMPTY,
            flatWheels = flats,
            lightsOn = entity.lightsOn && !ShaderPackCompat.shadowPass(),
            flamer = entity.isFlamer,
            supply = if (entity.isSupply) entity else null,
            partialTick = partial,
        ) { nodes -> if (seat != null && hands != null) hands.draw(seat, reload, pose, buffers, light, nodes) }

        pose.popPose()
        // The pose is already popped at this point, so the base renderer works from the
        // untransformed entity pose.
        super.render(entity, yaw, partial, pose, buffers, light)
    }
}
