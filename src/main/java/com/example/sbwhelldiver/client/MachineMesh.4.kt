/*
 * Renders machine models through Minecraft's buffer sources, with each node posed from a named
 * animation and time. drawGuardDog picks a guard dog variant, works out engine tilt for unarmed
 * exhausts, poses the nodes, and reports muzzle and engine transforms to the optional observers
 * kept in the companion object. It then draws the model and calls the jet callback once per
 * exhaust. Every public draw path ends in the private draw, which caches one matrix per node and
 * groups batches by render type. Models are looked up in a map shared by all instances, and a
 * missing model means nothing is drawn.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.GuardDogEntity
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f

class MachineMesh : ResourceManagerReloadListener {

    // Returns the magazine node transform, or null when the model has no magazine node.
    fun drawGuardDog(
        animation: String,
        time: Float,
        p: PoseStack,
        b: MultiBufferSource,
        light: Int,
        enginePitch: (Boolean) -> Float,
        overlay: String? = null,
        overlayTime: Float = 0f,
        hideMagazine: Boolean = false,
        laser: Boolean = false,
        stun: Boolean = false,
        flame: Boolean = false,
        gas: Boolean = false,
        motion: Vector3f? = null,
        spin: Float? = null,
        reducedModel: Boolean = false,
        jet: (Matrix4f, Vector3f, Vector3f) -> Unit,
    ): Matrix4f? {
        val model = guardDogMesh(guardDogModel(laser, stun, flame, gas), reducedModel) ?: return null
        // Setting any weapon flag makes the variant armed, which turns off engine tilt and lets
        // motion and spin reach the pose.
        val armed = laser || stun || flame || gas
        // Engine tilt only applies to the unarmed variant's exhausts.
        val engineOffsets = (if (!armed) model.exhausts else emptyList()).mapNotNull {
            // The pitch callback gets true for exhausts whose node t.x is below zero, so each side
            // can tilt differently, and a zero angle drops that node from the map.
            val radians = enginePitch(model.nodes[it.node].t.x < 0f)
            if (radians == 0f) null else it.node to radians
        }.toMap()
        // The trailing predicate matches nodes whose names start with "gun".
        val transforms = model.pose(
            animation,
            time,
            engineOffsets,
            overlay,
            overlayTime,
            if (armed) motion else null,
            if (armed) spin else null,
        ) { it.startsWith("gun") }
        // indexOfFirst gives -1 when the node is absent, so the return below yields null in that
        // case.
        val mag = model.nodes.indexOfFirst { it.name == "gun_magazine" }
        val gun = model.nodes.indexOfFirst { it.name == "gun_mount" }
        // The muzzle position is only worked out when a gun mount exists and someone is observing
        // it.
        if (gun >= 0 && guardDogMuzzleObserver != null) {
            // The branches are checked in order, so gas wins over flame, flame over stun, and stun
            // over laser when several flags are set.
            val marker = when {
                gas -> GuardDogEntity.GAS_MUZZLE.toVector3f()
                flame -> GuardDogEntity.FLAME_MUZZLE.toVector3f()
                stun -> Vector3f(-0.00026283492f, -0.24237362f, -0.6240689f)
                laser -> Vector3f(-0.000246375f, -0.28766742f, -0.3124045f)
                else -> Vector3f(0f, -0.21247344f, -0.34720564f)
            }
            // Move the muzzle marker from rest pose into the animated gun pose, then into view space.
            Matrix4f(model.pose("", 0f)[gun]).invert().transformPosition(marker)
            transforms[gun].transformPosition(marker)
            p.last().pose().transformPosition(marker)
            // The observer gets the laser flag and the marker in view space, after the pose
            // stack's matrix has been applied.
            guardDogMuzzleObserver?.invoke(laser, marker)
        }
        draw(
            model,
            animation,
            time,
            p,
            b,
            light,
            matrices = transforms,
            hiddenNodes = if (hideMagazine) setOf(mag) else emptySet(),
        )
        // Engine transforms are reported only for armed variants in the "flight" animation, but
        // the jet callback gets every exhaust's model-space transform with its origin and axis.
        for (exhaust in model.exhausts) {
            if (armed && animation == "flight") {
                guardDogEngineObserver?.invoke(model.nodes[exhaust.node].name, transforms[exhaust.node])
            }
            jet(transforms[exhaust.node], exhaust.origin, exhaust.axis)
        }
        // The matrix leaves out the pose stack, so drawGuardDogMagazine can reuse it under a
        // different pose.
        return if (mag >= 0) transforms[mag] else null
    }

    /**
     * Draws only the magazine node of the "guard_dog" model and gives that node the supplied
     * transform.
     */
    fun drawGuardDogMagazine(
        transform: Matrix4f,
        p: PoseStack,
        b: MultiBufferSource,
        light: Int,
    ) {
        val model = models["guard_dog"] ?: return
        val mag = model.nodes.indexOfFirst { it.name == "gun_magazine" }
        draw(
            model,
            "",
            0f,
            p,
            b,
            light,
            matrices = List(model.nodes.size) { transform },
            onlyNode = mag,
        )
    }

    fun drawContainerItem(name: String, p: PoseStack, b: MultiBufferSource, light: Int) =
        drawModelItem("${name}_container", p, b, light)

    fun drawModelItem(name: String, p: PoseStack, b: MultiBufferSource, light: Int) {
        val model = models[name] ?: return
        // The model is scaled by s around its fit centre c, which is moved to the block centre:
        // with c=(0,1,0) and s=0.5, c lands at (0.5,0.5,0.5).
        val (c, s) = model.itemFit
        p.pushPose()
        p.translate(.5, .5, .5)
        p.scale(s, s, s)
        p.translate(-c.x, -c.y, -c.z)
        draw(model, "deploy", 0f, p, b, light)
        p.popPose()
    }

    /**
     * Nodes are posed only when some batch is bound to a node, and batches with node -1 use the
     * pose stack's matrices directly.
     */
    private fun draw(
        model: Model,
        animation: String,
        time: Float,
        p: PoseStack,
        b: MultiBufferSource,
        light: Int,
        nodeYOffsets: Map<String, Float> = emptyMap(),
        matrices: List<Matrix4f> = if (model.batches.any { it.node >= 0 }) model.pose(animation, time) else emptyList(),
        hiddenNodes: Set<Int> = emptySet(),
        onlyNode: Int? = null,
        armedGlow: Boolean = false,
        blockEntity: Boolean = false,
    ) {
        val types = if (blockEntity) model.blockEntitySurfaceTypes else model.surfaceTypes
        val v = Vector3f()
        val n = Vector3f()
        val pose = p.last()
        // These arrays are filled lazily, so each node's matrices are built at most once per call.
        val nodeMatrices = arrayOfNulls<Matrix4f>(model.nodes.size)
        val normalMatrices = arrayOfNulls<Matrix3f>(model.nodes.size)
        var currentType: RenderType? = null
        var vc: VertexConsumer? = null
        var bulk: PackedEntityVertices? = null
        for (batch in model.batches) {
            if (batch.node in hiddenNodes || onlyNode != null && batch.node != onlyNode) continue
            // Glow batches on nodes ending in "_armed_light" are skipped unless armedGlow is set.
            if (batch.glow && !armedGlow && model.nodes.getOrNull(batch.node)?.name?.endsWith("_armed_light") == true) continue
            val M: Matrix4f
            val N: Matrix3f
            if (batch.node >= 0) {
                if (nodeMatrices[batch.node] == null) {
                    // A Y offset is looked up by node name and applied in pose space, before the
                    // node's own matrix.
                    val offset = nodeYOffsets[model.nodes[batch.node].name]
                    val ctx = if (offset == null) Matrix4f(pose.pose()) else Matrix4f(pose.pose()).translate(0f, offset, 0f)
                    nodeMatrices[batch.node] = ctx.mul(matrices[batch.node])
                    // The node part uses the inverse transpose, which keeps normals perpendicular
                    // to surfaces under non-uniform scale.
                    normalMatrices[batch.node] = Matrix3f(pose.normal()).mul(Matrix3f(matrices[batch.node]).invert().transpose())
                }
                M = nodeMatrices[batch.node]!!
                N = normalMatrices[batch.node]!!
            } else {
                M = pose.pose()
                N = pose.normal()
            }
            val type = if (batch.glow) model.glowTypes[batch.material] else types[batch.material]
            // Render types are compared by identity, and pending packed vertices are flushed
            // before switching to another buffer.
            if (type !== currentType) {
                bulk?.flush()
                currentType = type
                vc = b.getBuffer(type)
                bulk = PackedEntityVertices.create(vc)
            }
            val out = vc!!
            val d = batch.vertices
            // Glowing batches use full-bright packed light.
            val vertexLight = if (batch.glow) 15728880 else light
            // The planar path draws the whole batch itself and skips the per-vertex loop below.
            if (PlanarMeshQuads.ENABLED) {
                batch.geometry.draw(M, N, out, bulk, vertexLight, OverlayTexture.NO_OVERLAY)
                continue
            }
            var i = 0
            // Each vertex takes 8 floats (position, UV, normal) and each quad takes 4 vertices, so
            // 32 floats: an array of 64 floats gives two quads.
            while (i < d.size) {
                // The first vertex's normal is used for the whole quad.
                n.set(d[i + 5], d[i + 6], d[i + 7]).mul(N).normalize()
                val packedNormal = PackedEntityVertices.packNormal(n.x, n.y, n.z)
                for (j in 0 until 4) {
                    val k = i + j * 8
                    v.set(d[k], d[k + 1], d[k + 2]).mulPosition(M)
                    // Without a packed writer, the standard vertex call is used with white colour.
                    val packedVertices = bulk
                    if (packedVertices != null) packedVertices.vertexPackedNormal(
                        v.x,
                        v.y,
                        v.z,
                        -1,
                        d[k + 3],
                        d[k + 4],
                        OverlayTexture.NO_OVERLAY,
                        vertexLight,
                        packedNormal,
                    ) else out.vertex(
                        v.x,
                        v.y,
                        v.z,
                        1f,
                        1f,
                        1f,
                        1f,
                        d[k + 3],
                        d[k + 4],
                        OverlayTexture.NO_OVERLAY,
                        vertexLight,
                        n.x,
                        n.y,
                        n.z,
                    )
                }
                i += 32
            }
        }
        // The last render type's vertices are flushed here, since the loop only flushes when the
        // type changes.
        bulk?.flush()
    }

    /**
     * Returns the source face count paired with the number of drawn quads, or null for an unknown
     * model.
     */
    fun faceCounts(name: String): Pair<Int, Int>? = models[name]?.let { model ->
        model.sourceFaceCount to model.batches.sumOf { it.vertices.size / 32 }
    }

    private class Batch(
        val node: Int,
        val material: Int,
        val glow: Boolean,
        val vertices: FloatArray,
    ) {
        val geometry = MachineVertexBatch(vertices)
    }

    companion object {
        /**
         * These are companion state, so every MachineMesh instance shares the same models and
         * observers.
         */
        private var models = emptyMap<String, Model>()
        private var guardDogEngineObserver: ((String, Matrix4f) -> Unit)? = null
        private var guardDogMuzzleObserver: ((Boolean, Vector3f) -> Unit)? = null
    }
}
