/*
 * Holds a baked machine model and computes its per-node animation pose. Each model keeps a node
 * list, named animation clips, render batches and derived lookups, some built lazily on first
 * read. A pose starts from copies of every node's rest translation, rotation and scale. It then
 * applies the main clip, an optional overlay, thrust blending, rotor spin, per-node motion and
 * engine wobble, in that order. Finally it turns the result into one matrix per node through
 * poseWorld. Plain clip poses are stored in a per-model cache keyed by clip and time.
 */
package com.example.sbwhelldiver.client

import kotlin.math.abs
import kotlin.math.min
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.phys.Vec3
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Implements ResourceManagerReloadListener so an instance can be registered for resource reload
 * callbacks.
 */
class MachineMesh : ResourceManagerReloadListener {
    /** One render batch: the vertices of one node drawn with one material. */
    private class Batch(
        val node: Int,
        val material: Int,
        /** Set for glowing parts. */
        val glow: Boolean,
        val vertices: FloatArray
    ) {
        /**
         * The vertex batch is built once, when the Batch is constructed, from the vertex array
         * passed in.
         */
        val geometry = MachineVertexBatch(vertices)
    }

    /** A baked model: node hierarchy, named clips, render batches. */
    private class Model(
        val nodes: List<Node>,
        val clips: Map<String, List<Channel>>,
        val textures: List<ResourceLocation>,
        val nozzles: List<Vec3>,
        val exhausts: List<Exhaust>,
        /** The feed skin, or null when the model has none. */
        val feedSkin: FrvFeedSkin?,
        private val nodeIndicesLazy: Lazy<Map<String, Int>>,
        private val nodesByNameLazy: Lazy<Map<String, Node>>,
        val sourceFaceCount: Int,
        val batches: List<Batch>,
        /** Center of each mesh, indexed by the node's mesh. */
        private val meshCenters: List<Vector3f>,
        /** Pose per (clip, time); only plain clip poses are stored. */
        private val poseCache: LinkedHashMap<PoseKey, List<Matrix4f>>,
        /** Clips that are always sampled at time 0. */
        private val stationaryClips: Set<String>,
        val surfaceTypes: List<RenderType>,
        private val blockEntitySurfaceTypesLazy: Lazy<List<RenderType>>,
        val glowTypes: List<RenderType>,
        private val itemFitLazy: Lazy<Pair<Vector3f, Float>>
    ) {
        /**
         * The lazy map and list accessors below compute their value on first read and reuse it
         * afterwards.
         */
        val nodeIndices: Map<String, Int>
            get() = nodeIndicesLazy.value
        val nodesByName: Map<String, Node>
            get() = nodesByNameLazy.value
        val blockEntitySurfaceTypes: List<RenderType>
            get() = blockEntitySurfaceTypesLazy.value
        val itemFit: Pair<Vector3f, Float>
            get() = itemFitLazy.value

        /** Center of the mesh drawn by [node]. */
        fun meshCenter(node: Int): Vector3f = meshCenters[nodes[node].mesh]

        /** Nodes named `..._window` or `..._light` glow. */
        private fun nodeNameGlow(i: Int): Boolean =
            nodes[i].name.endsWith("_window") || nodes[i].name.endsWith("_light")

        /**
         * Samples [animation] at [time], layers the overlay clip, thrust,
         * spin, node motion and engine offsets on top, and returns one
         * matrix per node, node i at index i.
         */
        fun pose(
            animation: String,
            time: Float,
            engineOffsets: Map<Int, Float> = emptyMap(),
            overlay: String? = null,
            overlayTime: Float = 0f,
            motion: Vector3f? = null,
            spin: Float? = null,
            nodeMotion: Map<String, NodeMotion> = emptyMap(),
            overlayNodes: (String) -> Boolean = { false }
        ): List<Matrix4f> {
            // Stationary clips and absent or empty clips use time 0 in the cache key, so every
            // frame shares one cache entry.
            val sampleTime = if (animation in stationaryClips || clips[animation].isNullOrEmpty()) 0f else time
            val key = PoseKey(animation, sampleTime)
            // Only the plain clip pose is cached.
            val cacheable = overlay == null && engineOffsets.isEmpty()
                    && motion == null && spin == null && nodeMotion.isEmpty()
            // A cache hit returns the stored list itself, so callers share its matrices and must
            // not modify them.
            if (cacheable) poseCache[key]?.let { return it }
            // These are fresh copies of each node's rest values, so animating them never changes
            // the model's node data.
            val t = nodes.map { Vector3f(it.t) }
            val r = nodes.map { Quaternionf(it.r) }
            val s = nodes.map { Vector3f(it.s) }
            // Channels apply in list order; a later channel for the same node and path overwrites
            // an earlier one.
            clips[animation].orEmpty().forEach { poseApply(t, r, s, it, time) }
            // The overlay clip plays on top, restricted to the nodes it accepts.
            overlay?.let { clip ->
                clips[clip].orEmpty()
                    .filter { overlayNodes(nodes[it.node].name) }
                    .forEach { poseApply(t, r, s, it, overlayTime) }
            }
            // Thrust clips blend in relative to the flight clip's rotations by
            // the motion's x and y; z tilts every exhaust node.
            motion?.let { blend ->
                val relative = clips["flight"].orEmpty()
                    .filter { it.path == "rotation" }
                    .associateBy { it.node }
                // Only one direction per axis plays: for example, blend.x = -0.4 selects
                // thrust_back at weight 0.4.
                poseThrust(
                    relative, r,
                    if (blend.x >= 0f) "thrust_forward" else "thrust_back",
                    abs(blend.x)
                )
                poseThrust(
                    relative, r,
                    if (blend.y >= 0f) "thrust_left" else "thrust_right",
                    abs(blend.y)
                )
                for (exhaust in exhausts) {
                    // This runs after both thrust blends, so the tilt stacks on top of any engine
                    // turn.
                    r[exhaust.node].rotateX(blend.z)
                }
            }
            // Spin plays the spin clip on rotor nodes only.
            spin?.let { t2 ->
                clips["spin"].orEmpty()
                    .filter { nodes[it.node].name.endsWith("_rotor") }
                    .forEach { poseApply(t, r, s, it, t2) }
            }
            // Per-node motion: lift, optional translation and rotation.
            if (nodeMotion.isNotEmpty()) {
                // Nodes with no entry in nodeMotion are skipped, and the map is matched by node
                // name.
                nodes.forEachIndexed { i, node ->
                    val m = nodeMotion[node.name] ?: return@forEachIndexed
                    t[i].add(0f, m.lift, 0f)
                    m.translation?.let { t[i].add(it) }
                    // Post-multiplying applies the extra rotation in the node's own local frame.
                    r[i].mul(m.rotation)
                }
            }
            // Engine offsets apply last, about each node's own X axis.
            engineOffsets.forEach { (node, wobble) -> r[node].rotateX(wobble) }
            // This single scratch array is shared by every poseWorld call for this pose.
            val world = arrayOfNulls<Matrix4f>(nodes.size)
            return nodes.indices.map { poseWorld(world, this, t, r, s, nodeMotion, it) }
                .also { if (cacheable) poseCache[key] = it }
        }

        /** Bind-pose world matrix of node [i], memoized in [bind]. */
        private fun initWorld(bind: Array<Matrix4f?>, i: Int): Matrix4f {
            // A memoized entry is returned at once, so each node's bind matrix is computed at most
            // once per array.
            bind[i]?.let { return it }
            val n = nodes[i]
            val m = Matrix4f().translationRotateScale(n.t, n.r, n.s)
            if (n.parent >= 0) {
                // The parent's matrix is copied before mul, so its memoized entry in bind stays
                // unchanged; a parent index below zero marks a root.
                m.set(Matrix4f(initWorld(bind, n.parent)).mul(m))
            }
            bind[i] = m
            return m
        }

        /** Samples channel [c] at [tt] into the matching translation, rotation or scale. */
        private fun poseApply(
            translations: List<Vector3f>,
            rotations: List<Quaternionf>,
            scales: List<Vector3f>,
            c: Channel,
            tt: Float
        ) {
            var i = 0
            // Finds the last key whose time is at or before tt, assuming ascending times. For
            // times [0, 1, 2] and tt = 1.5, this gives i = 1 and j = 2.
            while (i < c.times.lastIndex && c.times[i + 1] <= tt) i++
            val j = min(i + 1, c.times.lastIndex)
            // With tt = 1.5, mix is (1.5 - 1) / (2 - 1) = 0.5. Before the first key or after the
            // last, mix ends at 0, which holds the first or last value. Step channels also hold a.
            val mix = if (i != j && !c.step) {
                ((tt - c.times[i]) / (c.times[j] - c.times[i])).coerceIn(0f, 1f)
            } else 0f
            val a = c.values[i]
            val b = c.values[j]
            // Any other path is ignored. Translation and scale read three floats per key, and
            // rotation reads four.
            when (c.path) {
                "translation" -> translations[c.node].set(a[0], a[1], a[2])
                    .lerp(Vector3f(b[0], b[1], b[2]), mix)
                "rotation" -> rotations[c.node].set(a[0], a[1], a[2], a[3])
                    .slerp(Quaternionf(b[0], b[1], b[2], b[3]), mix)
                "scale" -> scales[c.node].set(a[0], a[1], a[2])
                    .lerp(Vector3f(b[0], b[1], b[2]), mix)
            }
        }

        /**
         * Rotates engine nodes (not rotors) by [weight] of the turn from their
         * [neutral] rotation to the first key of [clip].
         */
        private fun poseThrust(
            neutral: Map<Int, Channel>,
            rotations: List<Quaternionf>,
            clip: String,
            weight: Float
        ) {
            // Near-zero weights skip the clip entirely, which also happens for an axis with no
            // input.
            if (weight <= 0.0001f) return
            for (c in clips[clip].orEmpty()) {
                if (c.path == "rotation"
                    && nodes[c.node].name.startsWith("engine_")
                    && !nodes[c.node].name.endsWith("_rotor")
                ) {
                    // Engine nodes without a flight rotation channel have no neutral rotation and
                    // are left unturned.
                    val base = neutral[c.node]?.values?.first() ?: continue
                    val target = c.values.first()
                    // delta is base inverse times target, so base times delta equals target.
                    val delta = Quaternionf(base[0], base[1], base[2], base[3]).invert()
                        .mul(Quaternionf(target[0], target[1], target[2], target[3]))
                    // Slerping from identity gives that fraction of the turn, for example half at
                    // weight 0.5. Weights above 1 are clamped to the full turn.
                    rotations[c.node].mul(Quaternionf().slerp(delta, weight.coerceAtMost(1f)))
                }
            }
        }

    }
}
