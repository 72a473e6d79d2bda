/*
 * Draws loaded machine models by name through a PoseStack, picking a low-detail variant when
 * asked, posing nodes from an animation clip plus extra per-node motions, and hiding chosen nodes.
 * Nearly every method looks its model up in the private models map and quietly draws nothing, or
 * returns null or an empty list, when that name is absent. The specialised methods build node
 * motions first, call Model.pose once, and pass the same matrices both to draw and to callbacks
 * such as exhaust or hands. Emitted effects therefore line up with the drawn pose.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.survival.MachineDeployment
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

/** Machine meshes (animated ones too), keyed by model name. */
object MachineMesh : ResourceManagerReloadListener {
    /**
     * Model name to model. While it holds no entry for a name, every lookup of that name misses.
     */
    private var models: Map<String, Model> = emptyMap()

    /** Draws the hover pack posed at [time] in [clip]; while [thrust] is on, hands each exhaust's
     *  position and direction to [exhaust]. */
    fun drawHoverPack(
        clip: String, time: Float, pose: PoseStack, buffers: MultiBufferSource,
        light: Int, thrust: Boolean, exhaust: (Vector3f, Vector3f) -> Unit,
    ) {
        val model = models["hover_pack"] ?: return
        // Posed once and reused, so exhaust positions come from exactly the matrices that were
        // drawn.
        val matrices = model.pose(clip, time)
        draw(model, clip, time, pose, buffers, light, matrices = matrices)
        if (thrust) {
            model.exhausts.forEach { nozzle ->
                val transform = matrices[nozzle.node]
                // Origin and axis are copied because JOML transforms write into their argument.
                // The position takes the node's translation and the direction does not, and the
                // direction is renormalised in case the matrix scales.
                exhaust(
                    transform.transformPosition(Vector3f(nozzle.origin)),
                    transform.transformDirection(Vector3f(nozzle.axis)).normalize())
            }
        }
    }

    fun jumpPackNozzles(): List<Vec3> = models["jump_pack"]?.nozzles ?: emptyList()

    /** Draws the warp pack idle and returns its nozzle, if it has exactly one. */
    fun drawWarpPack(
        pose: PoseStack, buffers: MultiBufferSource, light: Int,
    ): Vec3? {
        val model = models["warp_pack"] ?: return null
        draw(model, "idle", 0f, pose, buffers, light)
        // singleOrNull gives null for zero nozzles and for more than one.
        return model.nozzles.singleOrNull()
    }

    /** Draws the Pelican's release animation with its thrusters tilted by [tilt] degrees
     *  and its turret aimed by [turret] (degrees). */
    fun drawPelican(
        time: Float, tilt: Float, turret: Vec2,
        pose: PoseStack, buffers: MultiBufferSource, light: Int,
    ) {
        val model = models["pelican_delivery"] ?: return
        val rad = 0.017453292f
        // Every exhaust node gets the same tilt, e.g. 90 degrees becomes about 1.571 rad.
        val angles = model.exhausts.associate { it.node to tilt * rad }
        // Angles are negated: turret.x yaws about Y on gun_yaw, and turret.y pitches about X on
        // gun_pitch.
        val turretMotion = mapOf(
            "gun_yaw" to NodeMotion(rotation = Quaternionf().rotationY(-turret.x * rad)),
            "gun_pitch" to NodeMotion(rotation = Quaternionf().rotationX(-turret.y * rad)))
        val matrices = model.pose("release", time, angles, transforms = turretMotion)
        draw(model, "release", time, pose, buffers, light, matrices = matrices)
    }

    /**
     * Uses only each exhaust node's own translation t, not matrices posed from a clip. The outlet
     * is the origin rotated about X by the negated tilt plus the mount, and the heading is the
     * rotated axis; tilt 0 gives origin plus mount and the unchanged axis.
     */
    fun pelicanExhausts(tilt: Float): List<Pair<Vec3, Vec3>> =
        models["pelican_delivery"]?.let { model ->
            val angle = tilt * 0.017453292f
            model.exhausts.map { nozzle ->
                val mount = model.nodes[nozzle.node].t
                val outlet = Vec3(
                    nozzle.origin.x.toDouble(), nozzle.origin.y.toDouble(), nozzle.origin.z.toDouble(),
                ).xRot(-angle).add(mount.x.toDouble(), mount.y.toDouble(), mount.z.toDouble())
                val heading = Vec3(
                    nozzle.axis.x.toDouble(), nozzle.axis.y.toDouble(), nozzle.axis.z.toDouble(),
                ).xRot(-angle)
                outlet to heading
            }
        } ?: emptyList()

    /**
     * Looks up the model named after the deployment id with a _container suffix.
     */
    fun nozzles(machine: MachineDeployment): List<Vec3> =
        models["${machine.id}_container"]?.nozzles ?: emptyList()

    /** Draws model [name], or its `_lod` variant when [ModelLod] reduces detail at [distanceSquared]. */
    fun draw(
        name: String, animation: String, time: Float,
        p: PoseStack, b: MultiBufferSource, light: Int,
        distanceSquared: Double = 0.0, nodeYOffsets: Map<String, Float> = emptyMap(),
        hiddenNodeNames: Set<String> = emptySet(), armedGlow: Boolean = false, blockEntity: Boolean = false,
    ) {
        val selected = if (ModelLod.reduced(distanceSquared)) "${name}_lod" else name
        // Falls back to the full model when no _lod variant is loaded.
        val model = models[selected] ?: models[name] ?: return
        // Hidden names become node indices; names the model lacks are ignored.
        draw(model, animation, time, p, b, light, nodeYOffsets,
            hidden = model.nodes.indices.filter { model.nodes[it].name in hiddenNodeNames }.toSet(),
            armedGlow = armedGlow, blockEntity = blockEntity)
    }

    /** Draws the FRV (or its flamer or supply variant) with its suspension struts, belt links, supply crates
     *  and gauges posed; [hands] receives a lookup of posed node matrices by node name. */
    fun drawFrv(
        pose: PoseStack, buffers: MultiBufferSource, light: Int,
        suspension: Map<String, NodeMotion>, reloadTime: Float, feedTime: Float, rounds: Int,
        magazinePresent: Boolean, flatWheels: Set<String>, lightsOn: Boolean, flamer: Boolean,
        supply: FrvEntity?, partial: Float,
        hands: ((String) -> Matrix4f) -> Unit,
    ) {
        // flamer wins over supply, so a flamer with supply still draws frv_flamer.
        val modelName = when {
            flamer -> "frv_flamer"
            supply == null -> "frv"
            else -> "frv_supply"
        }
        val model = models[modelName] ?: return
        // Copied so the strut motions added below never change the caller's map.
        val transforms = suspension.toMutableMap()
        val nodes = model.nodesByName
        // Handles the four corners l_f, l_b, r_f and r_b. A corner is skipped if any of its four
        // nodes is missing or its lower wishbone has no rotation in suspension.
        listOf("l", "r").forEach { side ->
            listOf("f", "b").forEach { axle ->
                val prefix = "${side}_$axle"
                val lower = nodes["${prefix}_lower_wishbone"] ?: return@forEach
                val upper = nodes["${prefix}_upper_shocks"] ?: return@forEach
                val shock = nodes["${prefix}_lower_shocks"] ?: return@forEach
                if (!nodes.containsKey("${prefix}_spring")) return@forEach
                val spin = suspension[lower.name] ?: return@forEach
                val hinge = spin.rotation ?: return@forEach

                // Where the shock's lower eye ends up once the wishbone has swung.
                val eye = Vector3f(shock.t).sub(lower.t).rotate(hinge).add(lower.t)
                val rest = Vector3f(shock.t).sub(upper.t)
                val posed = Vector3f(eye).sub(upper.t)
                // Strut stretch ratio, e.g. rest length 0.5 and posed length 0.6 give 1.2.
                val stretched = posed.length() / rest.length()
                // Lengths are read first because normalize overwrites the vectors in place.
                rest.normalize()
                posed.normalize()
                val rotation = Quaternionf().rotationTo(rest, posed)
                // Maps local Y onto the strut's rest direction, so the scale below stretches along
                // the strut only.
                val frame = Quaternionf().rotationTo(Vector3f(0f, 1f, 0f), rest)

                // The cylinder's local Y axis is aligned with the joint axis, then scaled along it.
                val scale = Matrix4f().rotate(frame).scale(1f, stretched, 1f)
                    .rotate(Quaternionf(frame).invert())
                // The upper shock and the spring share this motion; the lower shock also moves its
                // origin onto the swung eye.
                val motion = NodeMotion(rotation = rotation, scale = scale)
                transforms[upper.name] = motion
                transforms[shock.name] = motion.copy(translation = Vector3f(eye).sub(shock.t))
                transforms["${prefix}_spring"] = motion
            }
        }
        // Seconds into the restock, from ticks left until refillAt. With 10 ticks left and partial
        // 0.5, (27 - 10 + 0.5) / 20 = 0.875. With no pending refill or no supply it is 2, past the
        // restock window.
        val resupply = if (supply != null && supply.refillAt >= 0L)
            (27L - (supply.refillAt - supply.level().gameTime) + partial) / 20f else 2f
        // The supply variant plays restock for its first 1.317 s. Otherwise reload runs while
        // reloadTime is non-negative, else the clip name is empty.
        val name = if (supply != null && resupply < 1.317f) "restock" else when {
            reloadTime >= 0f -> "reload"
            else -> ""
        }
        val poseTime = if (supply == null) reloadTime else resupply
        // Hides flat wheels, hides the magazine and all belt links when no magazine is present,
        // and hides links 1 to 6 numbered above rounds; rounds 4 hides links 5 and 6.
        val hidden = model.nodes.indices.filterTo(mutableSetOf()) {
            val node = model.nodes[it].name
            val loadedSlot = node.removePrefix("frv_belt_link_").toIntOrNull()
            node in flatWheels || (node == "attach_mag" || loadedSlot != null) && !magazinePresent ||
                loadedSlot != null && loadedSlot in 1..6 && loadedSlot > rounds
        }

        fun hide(nodeName: String) {
            // Names missing from the model are ignored.
            model.nodeIndices[nodeName]?.let { hidden += it }
        }

        if (supply != null) {
            val cases = supply.cases
            if (cases == 0) hide("supply_1")
            // The second crate stays hidden under two cases or until 0.74 s into the restock.
            if (cases < 2 || resupply < 0.74f) hide("supply_2")
            listOf("gauge_scale", "gauge_red").forEach { gauge ->
                val red = gauge == "gauge_red"
                // The red gauge shows for 1 to 3 cases and the scale gauge for 4 or more, with
                // width cases/8 (6 cases give 0.75). Zero cases hides both.
                if (cases != 0 && red == (cases < 4)) {
                    transforms[gauge] = NodeMotion(scale = Matrix4f().scale(cases / 8f, 1f, 1f))
                } else hide(gauge)
            }
        }
        // The feed overlay runs only while not reloading and feedTime is non-negative. The
        // predicate selects nodes named with the frv_belt_link_ prefix.
        val matrices = model.pose(name, poseTime,
            overlayClip = if (reloadTime < 0f && feedTime >= 0f) "feed" else null,
            overlayTime = feedTime, transforms = transforms) { it.startsWith("frv_belt_link_") }
        draw(model, name, poseTime, pose, buffers, light,
            matrices = matrices, hidden = hidden, armedGlow = lightsOn)

        // Flat tyres reveal the bare rims, posed like the matching FRV nodes.
        if (flatWheels.isNotEmpty()) {
            // getValue throws if frv_bare_rims or a matching FRV node is missing, unlike the quiet
            // lookups elsewhere.
            val rims = models.getValue("frv_bare_rims")
            val hiddenRims = rims.nodes.indices.filterTo(mutableSetOf()) { rims.nodes[it].name !in flatWheels }
            // Each rim reuses the matrix of the FRV node with the same name, so rims follow the
            // posed wheels.
            val rimMatrices = rims.nodes.map { node -> matrices[model.nodeIndices.getValue(node.name)] }
            draw(rims, "", 0f, pose, buffers, light, matrices = rimMatrices, hidden = hiddenRims)
        }

        // The last argument is true while reloading or feeding.
        if (magazinePresent) model.feedSkin?.draw(
            pose.last(), buffers, light, model.surfaceTypes, matrices,
            model.nodeIndices.getValue("attach_mag"), hidden,
            reloadTime >= 0f || feedTime >= 0f)
        // Each matrix is copied, so the callback cannot alter the posed array.
        hands { nodeName -> Matrix4f(matrices[model.nodeIndices.getValue(nodeName)]) }
    }

}
