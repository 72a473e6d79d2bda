/*
 * Holds models by name and turns their animated node poses into draws and transforms for the
 * guard-dog drone and its backpack. Each entry point looks up a model by name and a node by name,
 * and returns early or null when either lookup fails. Poses come from Model.pose, where animation
 * "" at time 0 serves as the bind pose. Drawing goes through draw, which takes optional per-node
 * override transforms and a set of hidden nodes. drawGuardDogPack sizes gauges or hides magazine
 * slots from the spare count and reload state, and returns the socket and magazine transforms for
 * the caller.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.config.GuardDogConfigs
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

object MachineMesh : ResourceManagerReloadListener {
    /**
     * Starts empty. While a name is absent, drawing does nothing and the lookups return null.
     */
    private var models: Map<String, Model> = emptyMap()

    internal var guardDogEngineObserver: ((String, Matrix4f) -> Unit)? = null

    internal var guardDogMuzzleObserver: ((Boolean, Vector3f) -> Unit)? = null

    /** Draws one model node. */
    fun drawNode(name: String, node: String, pose: PoseStack, buffers: MultiBufferSource, light: Int) {
        val model = models[name] ?: return
        val index = model.nodes.indexOfFirst { it.name == node }
        if (index < 0) return
        // Animation "" at time 0 is the same pose that applyNodePose inverts as the bind pose. The
        // found index is passed as node.
        draw(model, "", 0f, pose, buffers, light, node = index)
    }

    /**
     * Applies only a node's animation delta, relative to its bind pose, to the given pose.
     */
    fun applyNodePose(
        name: String,
        node: String,
        animation: String,
        time: Float,
        pose: PoseStack,
    ) {
        val model = models[name] ?: return
        val index = model.nodes.indexOfFirst { it.name == node }
        if (index < 0) return
        // Computes animated times inverse bind, so only the motion away from the bind pose
        // remains. If the bind translation is (0,1,0) and the animated one is (0,1.5,0) with no
        // rotation, delta moves by (0,0.5,0).
        val delta = Matrix4f(model.pose(animation, time)[index]).mul(Matrix4f(model.pose("", 0f)[index]).invert())
        val translation = delta.getTranslation(Vector3f())
        val scale = delta.getScale(Vector3f())
        // Applying translation, then rotation, then scale rebuilds delta when it has no shear. The
        // unnormalized rotation still gives a correct quaternion when the matrix is scaled.
        pose.translate(translation.x.toDouble(), translation.y.toDouble(), translation.z.toDouble())
        pose.mulPose(delta.getUnnormalizedRotation(Quaternionf()))
        pose.scale(scale.x, scale.y, scale.z)
    }

    /** The model name of the selected guard-dog variant. */
    internal fun guardDogModel(laser: Boolean, stun: Boolean, flame: Boolean, gas: Boolean = false): String =
        when {
            // The first true flag wins, in the order gas, flame, stun, laser. With both laser and
            // flame set, the result is "flame_guard_dog".
            gas -> "gas_guard_dog"
            flame -> "flame_guard_dog"
            stun -> "stun_guard_dog"
            laser -> "laser_guard_dog"
            else -> "guard_dog"
        }

    /**
     * Model-space position of the visible muzzle of the selected variant at [time] of the flight animation.
     */
    internal fun guardDogMuzzle(
        laser: Boolean,
        time: Float,
        stun: Boolean = false,
        flame: Boolean = false,
        gas: Boolean = false,
    ): Vector3f? {
        // Returns null when the variant's model or its "gun_mount" node is missing.
        val model = models[guardDogModel(laser, stun, flame, gas)] ?: return null
        val gun = model.nodes.indexOfFirst { it.name == "gun_mount" }
        if (gun < 0) return null
        val bind = model.pose("", 0f)[gun]
        // Bind-space muzzle marker for the selected weapon, moved into the gun node's local space, then posed.
        val origin = if (gas) {
            GuardDogEntity.GAS_MUZZLE.toVector3f()
        } else if (flame) {
            GuardDogEntity.FLAME_MUZZLE.toVector3f()
        } else if (stun) {
            Vector3f(-0.00026283492f, -0.24237362f, -0.6240689f)
        } else if (laser) {
            Vector3f(-0.0002463750f, -0.28766742f, -0.3124045f)
        } else {
            Vector3f(0f, -0.21247344f, -0.34720564f)
        }
        // transformPosition writes its result back into origin. The vector therefore now holds the
        // gun-local position that the flight pose below consumes.
        Matrix4f(bind).invert().transformPosition(origin)
        // The flight time wraps at 0.15 for the weapon variants and at 0.4 for the plain drone.
        // For example, time 0.5 becomes 0.05 for the laser variant and 0.1 for the plain one.
        return model.pose("flight", time % if (laser || stun || flame || gas) 0.15f else 0.4f)[gun]
            .transformPosition(origin)
    }

    /**
     * The reduced (`_lod`) model when requested and available, otherwise the full model.
     */
    private fun guardDogMesh(name: String, reducedModel: Boolean): Model? =
        if (reducedModel) models["${name}_lod"] ?: models[name] else models[name]

    /**
     * Draws the backpack of the selected variant and returns the drone socket transform at [socketTime],
     * plus the magazine transfer and carrier transforms while a magazine is in transit.
     */
    fun drawGuardDogPack(
        animation: String,
        time: Float,
        socketTime: Float,
        p: PoseStack,
        b: MultiBufferSource,
        light: Int,
        spares: Int,
        reload: String?,
        reloadTime: Float,
        magazineInTransit: Boolean,
        laser: Boolean = false,
        stun: Boolean = false,
        flame: Boolean = false,
        gas: Boolean = false,
        reducedModel: Boolean = false,
    ): GuardDogPackPose? {
        // Uses the variant name plus "_backpack", preferring its "_lod" form when reducedModel is
        // set. Returns null when neither is loaded.
        val model = guardDogMesh("${guardDogModel(laser, stun, flame, gas)}_backpack", reducedModel) ?: return null
        if (flame || gas) {
            // One reserve gauge per side, hidden or scaled by the spent fraction of that side.
            val sample = reload?.takeIf { reloadTime >= 1f }
            // Only the "reset" track and tracks starting with "thermal_" from the reload animation
            // are applied.
            val transforms = model.pose(animation, time, reload = reload, reloadInterpolation = reloadTime) { track ->
                track == "reset" || track.startsWith("thermal_")
            }.toMutableList()
            val hidden = mutableSetOf<Int>()
            val variant = if (gas) GuardDogConfigs.Variant.GAS else GuardDogConfigs.Variant.FLAME
            val total = GuardDogConfigs.reserveCapacity(variant)
            val sampleSpend = if (sample != null) 1 else 0
            // With total 5, spares 2 and no sample, spent is 5 - 2 = 3. The result is clamped to
            // 0..total.
            val spent = (total - (spares - sampleSpend)).coerceIn(0, total)
            for (side in listOf("r", "l")) {
                // The right side takes the odd bay. With total 5 and spent 3, right has 3 bays and
                // filled (4/2)/3 = 2/3; left has 2 bays and filled (3/2)/2 = 0.5. A side with zero
                // bays counts as full.
                val spareBays = (total + (if (side == "r") 1 else 0)) / 2
                val filled = if (spareBays == 0) 1f else ((spent + (if (side == "r") 1 else 0)) / 2).toFloat() / spareBays
                val nodeIndex = model.nodes.indexOfFirst { it.name == "fuel_gauge_$side" }
                if (nodeIndex < 0) continue
                if (filled == 0f) hidden.add(nodeIndex) else {
                    // span is twice the mesh center's height. Shifting by span*(1-filled) before
                    // scaling y by filled shrinks the gauge toward one end.
                    val span = model.meshCenter(nodeIndex).y * 2f
                    transforms[nodeIndex] = Matrix4f(transforms[nodeIndex])
                        .translate(0f, span * (1f - filled), 0f).scale(1f, filled, 1f)
                }
            }
            draw(model, animation, time, p, b, light, override = transforms, hide = hidden)
            // The socket is posed at socketTime without reload tracks, and no magazine transforms
            // are returned for these variants.
            val socket = model.nodes.indexOfFirst { it.name == "drone_attach" }
            return GuardDogPackPose(
                model.pose(animation, socketTime)[socket],
                null,
                null,
            )
        } else if (laser || stun) {
            // Laser and stun packs have no reserve display and are drawn with their plain
            // animation pose.
            val transforms = model.pose(animation, time)
            draw(model, animation, time, p, b, light, override = transforms)
            return GuardDogPackPose(
                model.pose(animation, socketTime)[model.nodes.indexOfFirst { it.name == "drone_attach" }],
                null,
                null,
            )
        }
        // The last character of reload names the reloading side and is compared with 'r' and 'l'.
        val sample = reload?.lastOrNull()
        // From 0.6 of the reload on, the magazines of the reloading side are reindexed.
        val reindex = sample != null && reloadTime >= 0.6f
        // Only tracks of the reloading side are applied: "load_in_" ones before 0.6 and
        // "load_out_" ones after. A track name is matched on its part before '@' and '?'.
        val transforms = model.pose(animation, time, reload = reload, reloadInterpolation = reloadTime) { track ->
            Reload.sideOf(track) == sample && run {
                val local = track.substringBefore('@').substringBefore('?')
                (reindex && local.startsWith("load_out_")) || (!reindex && local.startsWith("load_in_"))
            }
        }

        // Up to four magazines per side; the right side gives up the odd spent one. While a magazine
        // is in transit, the first slot of the reloading side stays hidden until it is reindexed.
        val hidden = mutableSetOf<Int>()
        for (side in listOf('r', 'l')) {
            // For spares 5, three are spent: right gives up (3+1)/2 = 2 columns and shows 2, left
            // gives up 1 and shows 3. The reindexing side shows one fewer.
            val spareColumns = (8 - spares + (if (side == 'r') 1 else 0)) / 2
            val columns = 4 - spareColumns - (if (side == sample && reindex) 1 else 0)
            for (column in 1..4) if (
                column > columns ||
                (column == 1 && side == sample && magazineInTransit && !reindex)
            ) hidden.add(drawGuardDogPackIndex(model, "mags_${side}_0${column}_scale"))
        }

        var transfer: Matrix4f? = null
        var carrier: Matrix4f? = null
        if (magazineInTransit && sample != null) {
            // The drone's gun magazine mesh is placed at the first spare slot of the reloading
            // side, centered there and turned -90 degrees about X.
            val drone = models["guard_dog"]!!
            val magazine = drone.nodes.indexOfFirst { it.name == "gun_magazine" }
            val spare = drawGuardDogPackIndex(model, "mags_${sample}_01_scale")
            val spareForm = model.pose(animation, time)[spare]
            val world = Matrix4f(spareForm).translate(model.meshCenter(spare)).rotateX(-1.5707964f)
            // Move the drone magazine's mesh center onto the spare slot.
            transfer = world.translate(Vector3f(drone.meshCenter(magazine)).negate())
            val arm = drawGuardDogPackIndex(model, "loading_${sample}_arm_03")
            val loadingCycle = model.pose(animation, time, reload = reload, reloadInterpolation = 0.30f) { track ->
                track.substringBefore('@').substringBefore('?').startsWith("load_in_")
            }[arm]
            // Multiplies the arm's current pose by the inverse of its pose at 0.30 of the load-in,
            // then applies transfer. The magazine thus follows the arm's motion relative to that
            // point.
            carrier = Matrix4f(transforms[arm]).mul(Matrix4f(loadingCycle).invert()).mul(transfer)
        }

        draw(model, animation, time, p, b, light, override = transforms, hide = hidden)
        val socket = drawGuardDogPackIndex(model, "drone_attach")
        // When socketTime equals time, the already computed transforms are reused, which include
        // the reload tracks. Otherwise the socket is posed again without them.
        return GuardDogPackPose(
            if (socketTime == time) transforms[socket] else model.pose(animation, socketTime)[socket],
            transfer,
            carrier,
        )
    }

}
