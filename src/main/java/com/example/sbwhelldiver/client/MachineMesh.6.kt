/*
 * Builds render-ready geometry for machine models from a node tree, per-mesh primitives and
 * animation clips. The Model constructor walks every node that owns a mesh and finds its nearest
 * independently posed ancestor. It bakes the vertices into that ancestor's local space and merges
 * them into batches keyed by ancestor, material and glow flag. Cutout surface and eyes-style glow
 * render types are prepared per texture, in texture order, and item display sizing is derived
 * lazily from the deployed, non-glow batches.
 */
package com.example.sbwhelldiver.client

import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.phys.Vec3
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f

internal object MachineMesh : ResourceManagerReloadListener {
    /**
     * Matches names such as steering_wheel, l_front_steering or r_b_spring, so these parts get
     * their own batches instead of being merged into a parent.
     */
    private val frvMovingNode = Regex("steering_wheel|[lr]_(?:(?:front|rear)_(?:translation|steering|rotation)|[fb]_(?:lower_wishbone|upper_wishbone|powercoupling|upper_shocks|lower_shocks|spring))")
    /**
     * Matches mags_l_01_scale through mags_r_04_scale.
     */
    private val spareNode = Regex("mags_[lr]_0[1-4]_scale")
    private val c4AmmoNode = Regex("ammo_box_0[1-6]")

    /**
     * node is the index of the independent ancestor the vertices are expressed against, or -1 for
     * the model root; vertices are read with an 8-float stride (position, uv, normal).
     */
    private class Batch(val node: Int, val material: Int, val glow: Boolean, val vertices: FloatArray) {
        val geometry = MachineVertexBatch(vertices)
    }

    private class Model(
        private val nodes: List<Node>,
        meshes: List<List<Primitive>>,
        private val clips: Map<String, List<Channel>>,
        private val textures: List<ResourceLocation>,
        private val nozzles: List<Vec3>,
        private val exhausts: List<Exhaust>,
        private val feedSkin: FrvFeedSkin?,
    ) {
        private val independentlyRenderedNodes = setOf(
            "supply_1",
            "supply_2",
            "frame_top",
            "frame_bottom",
            "gauge_scale",
            "gauge_red",
            "roof_traverse",
            "roof_elevation_01",
            "roof_elevation_02",
            "roof_sensor",
            "horizontal_axis",
            "vertical_axis",
            "gun_yaw",
            "gun_pitch",
            "rack_lift",
            "front_shield",
            "rear_shield",
            "td_arm",
            "td_cradle",
            "scope_glass",
            "scope_shell",
            "scope_front_rim",
        )
        /**
         * With duplicate node names, both lookups keep the last node of that name.
         */
        private val nodeIndices by lazy { nodes.withIndex().associate { (index, node) -> node.name to index } }
        private val nodesByName by lazy { nodes.associateBy { it.name } }
        private val sourceFaceCount: Int
        private val batches: List<Batch>
        private val meshCenters: List<Vector3f>
        private val stationaryClips: Set<String>
        private val surfaceTypes = textures.map { RenderType.entityCutoutNoCull(it) }
        private val blockEntitySurfaceTypes by lazy { textures.map(MachineRenderTypes::blockEntity) }
        private val glowTypes = textures.map {
            // A texture at textures/x.png gets its glow layer from textures/x_glow.png.
            RenderType.eyes(ResourceLocation.fromNamespaceAndPath(it.namespace, it.path.removeSuffix(".png") + "_glow.png"))
        }
        // Center of the deployed model and the scale that fits it into an item slot.
        private val itemFit by lazy {
            // Uses the deploy clip at time zero as the pose the item view is fitted to.
            val transforms = pose("deploy", 0f)
            val min = Vector3f(Float.POSITIVE_INFINITY)
            val max = Vector3f(Float.NEGATIVE_INFINITY)
            val point = Vector3f()
            for (batch in batches) {
                if (batch.glow) continue
                val data = batch.vertices
                for (i in data.indices step 8) {
                    point.set(data[i], data[i + 1], data[i + 2])
                    // Root batches (node -1) are already in model space and need no transform.
                    if (batch.node >= 0) point.mulPosition(transforms[batch.node])
                    min.min(point)
                    max.max(point)
                }
            }
            val size = Vector3f(max).sub(min)
            val center = Vector3f(min).add(max).mul(0.5f)
            // For extents 2 by 1 by 0.5 the scale is 0.9 / 2 = 0.45; the 0.01 floor caps the scale
            // at 90 for a flat or tiny model.
            center to (0.9f / maxOf(size.x, size.y, size.z, 0.01f))
        }

        init {
            val bind = arrayOfNulls<Matrix4f>(nodes.size)
            // Memoised model-space bind matrix, built recursively as parent world times the node's
            // own bind matrix.
            fun world(index: Int): Matrix4f = bind[index] ?: run {
                val node = nodes[index]
                val parent = if (node.parent < 0) Matrix4f() else world(node.parent)
                Matrix4f(parent).mul(node.bind).also { bind[index] = it }
            }

            // Nodes that are posed on their own instead of being baked into their ancestor's batch.
            val independent = clips.values.flatten().mapTo(mutableSetOf()) { it.node }
            // Exhaust nodes become independent only when some node name ends with _engine_vector.
            if (nodes.any { it.name.endsWith("_engine_vector") }) independent.addAll(exhausts.map { it.node })
            independent.addAll(nodes.indices.filter {
                nodes[it].name == "gun_magazine" || nodes[it].name.matches(spareNode) ||
                    nodes[it].name.matches(c4AmmoNode) || nodes[it].name.endsWith("_armed_light") ||
                    nodes[it].name.startsWith("fuel_gauge_") || nodes[it].name in independentlyRenderedNodes ||
                    nodes[it].name.matches(frvMovingNode) ||
                    nodes[it].name.matches(Regex("case_0[1-4]"))
            })
            // Each key is (independent ancestor, material, glow), so all meshes under the same
            // moving part and material share one buffer.
            val grouped = mutableMapOf<Triple<Int, Int, Boolean>, MutableList<Float>>()
            for (source in nodes.indices) {
                val sourceNode = nodes[source]
                if (sourceNode.mesh < 0) continue
                // Nearest independent ancestor (or -1 for the model root).
                var parent = source
                // A node that is itself independent stops here immediately, so its local matrix
                // becomes the identity.
                while (parent >= 0 && parent !in independent) parent = nodes[parent].parent
                // Expresses the source node relative to its independent ancestor, so posing only
                // that ancestor at render time still places the baked vertices correctly.
                val local = if (parent < 0) Matrix4f(world(source)) else Matrix4f(world(parent)).invert().mul(world(source))
                // The inverse-transpose keeps normals perpendicular to surfaces when the local
                // matrix scales unevenly.
                val normalMatrix = Matrix3f(local).invert().transpose()
                val position = Vector3f()
                val normal = Vector3f()
                val emissive = nodeNameGlow(source)
                for (primitive in meshes[sourceNode.mesh]) {
                    val data = primitive.vertices
                    // The frv_lamps_armed_light node is emitted only as glow; other emissive nodes
                    // get both a normal copy and a glow copy of the same vertices.
                    val glowValues = when {
                        sourceNode.name == "frv_lamps_armed_light" -> listOf(true)
                        emissive -> listOf(false, true)
                        else -> listOf(false)
                    }
                    for (glow in glowValues) {
                        val merged = grouped.getOrPut(Triple(parent, primitive.material, glow)) { mutableListOf() }
                        for (i in data.indices step 8) {
                            position.set(data[i], data[i + 1], data[i + 2]).mulPosition(local)
                            normal.set(data[i + 5], data[i + 6], data[i + 7]).mul(normalMatrix).normalize()
                            merged += position.x
                            merged += position.y
                            merged += position.z
                            merged += data[i + 3]
                            merged += data[i + 4]
                            merged += normal.x
                            merged += normal.y
                            merged += normal.z
                        }
                    }
                }
            }
            // 32 floats are four vertices of 8 floats, i.e. one quad, counted before packing; glow
            // copies are counted again.
            sourceFaceCount = grouped.values.sumOf { it.size / 32 }
            batches = grouped.map { (key, values) ->
                Batch(key.first, key.second, key.third, PlanarMeshQuads.packQuads(values.toFloatArray()))
            }.sortedWith(compareBy<Batch> { it.node }.thenBy { it.material })
            meshCenters = meshes.map { primitives ->
                val min = Vector3f(Float.POSITIVE_INFINITY)
                val max = Vector3f(Float.NEGATIVE_INFINITY)
                val point = Vector3f()
                for (primitive in primitives) {
                    val data = primitive.vertices
                    for (i in data.indices step 8) {
                        point.set(data[i], data[i + 1], data[i + 2])
                        min.min(point)
                        max.max(point)
                    }
                }
                // A mesh with no primitives is centered at the origin instead of at the infinite
                // sentinel bounds.
                if (primitives.isEmpty()) Vector3f() else Vector3f(min).add(max).mul(0.5f)
            }
            // A clip whose every channel has a single keyframe time is treated as a fixed pose; a
            // clip with no channels also qualifies.
            stationaryClips = clips.filterValues { channels -> channels.all { it.times.size == 1 } }.keys
        }

        /**
         * An anonymous LinkedHashMap with no overrides, so entries keep insertion order and are
         * never evicted by the map itself.
         */
        private val poseCache = object : LinkedHashMap<Any, List<Matrix4f>>() {}
    }
}
