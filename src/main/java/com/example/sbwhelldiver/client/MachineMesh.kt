/*
 * Loads a fixed set of gzip-compressed JSON mesh bakes on every resource reload and keeps them by
 * name in `models`. Each bake becomes a node list, per-mesh primitives flattened into quad vertex
 * arrays, animation channels per clip, a texture location per material index, nozzle and exhaust
 * emitter points, and an optional feed-skin block. The public queries look a model up by name,
 * sometimes preferring its "_lod" variant, and carry model-space points into world space with a
 * caller-supplied matrix. Until the first reload has run, `models` is empty and every query
 * returns null.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.config.GuardDogConfigs
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.survival.MachineDeployment
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import java.util.zip.GZIPInputStream
import kotlin.math.abs
import kotlin.math.min
import kotlin.text.Charsets
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Loads baked meshes: models/mesh/<name>.mesh.json.gz (nodes, per-material
 * meshes, animation clips), textures/mesh/<textureBase>_<material>.png.
 */
object MachineMesh : ResourceManagerReloadListener {
    // FRV steering wheel and per-side suspension, steering and wheel nodes.
    private val frvMovingNode = Regex("""steering_wheel|[lr]_(?:(?:front|rear)_(?:translation|steering|rotation)|[fb]_(?:lower_wishbone|upper_wishbone|powercoupling|upper_shocks|lower_shocks|spring))""")

    /**
     * Replaced as a whole on each reload and never edited in place, so queries see either the old
     * map or the new one.
     */
    private var models: Map<String, Model> = emptyMap()

    // Spare magazine scale nodes, left and right, 01 to 04.
    private val spareNode = Regex("""mags_[lr]_0[1-4]_scale""")

    // C4 pack ammo box nodes, 01 to 06.
    private val c4AmmoNode = Regex("""ammo_box_0[1-6]""")

    // Optional hooks for observing guard dog engine and muzzle transforms.
    internal var guardDogEngineObserver: ((String, Matrix4f) -> Unit)? = null

    internal var guardDogMuzzleObserver: ((Boolean, Vector3f) -> Unit)? = null

    /**
     * The whole map is built before the assignment. If any file fails to open or parse, the
     * exception leaves before `models` changes, so the previous map stays.
     */
    override fun onResourceManagerReload(manager: ResourceManager) {
        // Each of the 5 dog names gets a "_backpack" twin, giving 10 names.
        val dogs = listOf("guard_dog", "laser_guard_dog", "stun_guard_dog", "flame_guard_dog", "gas_guard_dog")
            .flatMap { listOf(it, it + "_backpack") }
        // 4 machine names plus the 10 dog names give 14 bases that also have a "_lod" bake.
        val withLod = listOf("bioprocessor", "refinery", "bioprocessor_container", "refinery_container") + dogs
        // 14 bases times 2 give 28 names, and the 25 single names bring the total to 53 models.
        // Each name is both the map key and the file name.
        models = (withLod.flatMap { listOf(it, it + "_lod") } + listOf(
            "tactical_terminal", "sample_container", "item_delivery_rack", "resupply_rack", "supply_case",
            "supply_backpack", "hellbomb", "hellbomb_backpack", "jump_pack", "hover_pack", "warp_pack",
            "shield_pack", "directional_shield", "ballistic_shield", "c4_backpack", "c4_charge", "c4_remote",
            "solo_silo", "silo_designator", "solo_silo_missile", "frv", "frv_bare_rims", "frv_supply",
            "frv_flamer", "pelican_delivery",
        )).associateWith { name ->

            // The stream is gunzipped and decoded as UTF-8 before parsing, and `use` closes both
            // readers even when parsing throws.
            val json = manager.open(ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "models/mesh/$name.mesh.json.gz")).use {
                GZIPInputStream(it).reader(Charsets.UTF_8).use(JsonParser::parseReader)
            }.asJsonObject

            // The array order fixes the node indices that `parent`, channel `node` and exhaust
            // `node` refer to.
            val nodes = json.getAsJsonArray("nodes").map { raw ->
                val n = raw.asJsonObject
                // The four floats go to the Quaternionf constructor in x, y, z, w order.
                val r = floats(n.getAsJsonArray("r"))
                Node(
                    n.get("parent").asInt,
                    n.get("mesh").asInt,
                    vector(n.getAsJsonArray("t")),
                    Quaternionf(r[0], r[1], r[2], r[3]),
                    vector(n.getAsJsonArray("s")),
                    n.get("name").asString,
                )
            }

            // The outer list is indexed by a node's `mesh` value, and each entry holds that mesh's
            // primitives.
            val meshes = json.getAsJsonArray("meshes").map { raw ->
                raw.asJsonArray.map { value ->
                    val p = value.asJsonObject
                    val positions = p.getAsJsonArray("p").map { vector(it.asJsonArray) }
                    val uv = p.getAsJsonArray("uv").map { floats(it.asJsonArray) }
                    // `uv` is indexed by the same vertex index as `positions`.
                    val ids = p.getAsJsonArray("indices").map { it.asInt }
                    // Explicit faces when present, otherwise triangles from the index list.
                    val faces = p.getAsJsonArray("faces")?.map { it.asJsonArray.map { v -> v.asInt } } ?: ids.chunked(3)
                    // Every face becomes a quad of 4 vertices x (position, uv, normal) = 32 floats;
                    // triangles repeat their last vertex.
                    val data = FloatArray(faces.size * 32)
                    var cursor = 0
                    // Each face needs at least three indices. Only its first four are used.
                    for (face in faces) {
                        val a = positions[face[0]]
                        val b = positions[face[1]]
                        val c = positions[face[2]]
                        // The normal comes from the first three corners, (b−a)×(c−a), and all four
                        // emitted corners share it, which gives flat shading.
                        val normal = Vector3f(b).sub(a).cross(Vector3f(c).sub(a))
                        // A near-zero cross product (a degenerate face) falls back to +Y, so
                        // normalize never divides by zero.
                        if (normal.lengthSquared() > 1e-15f) {
                            normal.normalize()
                        } else {
                            normal.set(0f, 1f, 0f)
                        }
                        for (j in 0 until 4) {
                            // For a triangle [4,5,6], j=3 clamps to lastIndex 2, so vertex 6 is
                            // written twice.
                            val index = face[minOf(j, face.lastIndex)]
                            val v = positions[index]
                            // Each corner is written as x, y, z, u, v, nx, ny, nz, which is 8
                            // floats.
                            for (f in floatArrayOf(v.x, v.y, v.z, uv[index][0], uv[index][1], normal.x, normal.y, normal.z)) {
                                data[cursor++] = f
                            }
                        }
                    }
                    // `material` picks the entry of the model's texture list.
                    Primitive(p.get("material").asInt, data)
                }
            }

            val clips = json.getAsJsonObject("clips").entrySet().associate { (key, value) ->
                key to value.asJsonArray.map { raw ->
                    val c = raw.asJsonObject
                    val times = floats(c.getAsJsonArray("times"))
                    val values = c.getAsJsonArray("values").map { floats(it.asJsonArray) }
                    // Channels whose keyframes are all equal collapse to a single key.
                    val constant = values.all { it.contentEquals(values.first()) }
                    // `step` is true only when interpolation is exactly "STEP", and any other
                    // string counts as non-step.
                    Channel(
                        c.get("node").asInt,
                        c.get("path").asString,
                        if (constant) floatArrayOf(times.first()) else times,
                        if (constant) listOf(values.first()) else values,
                        c.get("interpolation").asString == "STEP",
                    )
                }
            }

            // This is the highest material index in the bake. When there are no primitives it
            // falls back to 0.
            val maxMaterial = meshes.flatten().maxOfOrNull { it.material } ?: 0

            // "exhausts" is optional, and a missing axis defaults to +Z.
            val exhausts = json.getAsJsonArray("exhausts")?.map { raw ->
                val exhaust = raw.asJsonObject
                Exhaust(
                    exhaust.get("node").asInt,
                    vector(exhaust.getAsJsonArray("origin")),
                    exhaust.getAsJsonArray("axis")?.let(::vector) ?: Vector3f(0f, 0f, 1f),
                )
            } ?: emptyList()

            // Without an explicit base, "refinery_lod" strips the suffix and uses the "refinery_N"
            // textures.
            val textureBase = json.get("textureBase")?.asString ?: name.removeSuffix("_lod")

            // Materials 0 and 2 give maxMaterial 2, so three textures are built: _0, _1 and _2.
            Model(
                nodes,
                meshes,
                clips,
                List(maxMaterial + 1) { ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/mesh/${textureBase}_$it.png") },
                json.getAsJsonArray("nozzles").map { raw ->
                    val a = raw.asJsonArray
                    // Nozzles are required and kept as doubles. They are narrowed to float only
                    // when queried.
                    Vec3(a[0].asDouble, a[1].asDouble, a[2].asDouble)
                },
                exhausts,
                json.getAsJsonObject("feedSkin")?.let(::FrvFeedSkin),
            )
        }
    }

    /**
     * A node with its parent index (negative for a root), mesh index and local translation, rotation and scale.
     * t, r and s are the node's local translation, rotation and scale, in the same form `mat`
     * takes.
     */
    private data class Node(
        val parent: Int,
        val mesh: Int,
        val t: Vector3f,
        val r: Quaternionf,
        val s: Vector3f,
        val name: String,
    )
    private data class Channel(
        val node: Int,
        val path: String,
        val times: FloatArray,
        val values: List<FloatArray>,
        val step: Boolean,
    )
    private data class Primitive(val material: Int, val vertices: FloatArray)

    /**
     * One render batch: the vertices of one node drawn with one material.
     * node is the index of the independent ancestor the vertices are expressed against, or -1 for
     * the model root; vertices are read with an 8-float stride (position, uv, normal).
     */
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

    /*
     * Builds render-ready geometry for machine models from a node tree, per-mesh primitives and
     * animation clips. The Model constructor walks every node that owns a mesh and finds its nearest
     * independently posed ancestor. It bakes the vertices into that ancestor's local space and merges
     * them into batches keyed by ancestor, material and glow flag. Cutout surface and eyes-style glow
     * render types are prepared per texture, in texture order, and item display sizing is derived
     * lazily from the deployed, non-glow batches.
     *
     * Holds a baked machine model and computes its per-node animation pose. Each model keeps a node
     * list, named animation clips, render batches and derived lookups, some built lazily on first
     * read. A pose starts from copies of every node's rest translation, rotation and scale. It then
     * applies the main clip, an optional overlay, thrust blending, rotor spin, per-node motion and
     * engine wobble, in that order. Finally it turns the result into one matrix per node through
     * the node-list pose. Plain clip poses are stored in a per-model cache keyed by clip and time.
     *
     * Computes world matrices for a node hierarchy with mesh primitives, from per-node translation,
     * rotation and scale plus an optional extra transform found by node name. The outer object is a
     * resource reload listener, and the nested types hold the model data and per-frame motion. Posing
     * walks from each node up to its root and caches results, so each node is computed once.
     */
    private class Model(
        val nodes: List<Node>,
        meshes: List<List<Primitive>>,
        val clips: Map<String, List<Channel>>,
        val textures: List<ResourceLocation>,
        /** Nozzle origins in model space, by index. */
        val nozzles: List<Vec3>,
        val exhausts: List<Exhaust>,
        /** The feed skin, or null when the model has none. */
        val feedSkin: FrvFeedSkin?,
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
         * If two nodes share a name, the last index wins here, while index() returns the first.
         */
        val nodeIndices: Map<String, Int> by lazy { nodes.withIndex().associate { (index, node) -> node.name to index } }
        val nodesByName: Map<String, Node> by lazy { nodes.associateBy { it.name } }
        val sourceFaceCount: Int
        val batches: List<Batch>
        /** Center of each mesh, indexed by the node's mesh. */
        private val meshCenters: List<Vector3f>
        /** Clips that are always sampled at time 0. */
        private val stationaryClips: Set<String>
        val surfaceTypes = textures.map { RenderType.entityCutoutNoCull(it) }
        val blockEntitySurfaceTypes: List<RenderType> by lazy { textures.map(MachineRenderTypes::blockEntity) }
        val glowTypes = textures.map {
            // A texture at textures/x.png gets its glow layer from textures/x_glow.png.
            RenderType.eyes(ResourceLocation.fromNamespaceAndPath(it.namespace, it.path.removeSuffix(".png") + "_glow.png"))
        }
        // Center of the deployed model and the scale that fits it into an item slot.
        val itemFit by lazy {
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
            fun world(index: Int): Matrix4f = initWorld(bind, index)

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
         * Pose per (clip, time); only plain clip poses are stored.
         * An anonymous LinkedHashMap with no overrides, so entries keep insertion order and are
         * never evicted by the map itself.
         */
        private val poseCache = object : LinkedHashMap<Any, List<Matrix4f>>() {}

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
            spin?.let { spinTime ->
                clips["spin"].orEmpty()
                    .filter { nodes[it.node].name.endsWith("_rotor") }
                    .forEach { poseApply(t, r, s, it, spinTime) }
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
            return pose(t, r, s, nodeMotion)
                .also { if (cacheable) poseCache[key] = it }
        }

        /**
         * Samples [animation] at [time], then plays every clip (track) that [tracks] accepts on
         * top of it at [reloadInterpolation] of that clip's length while a [reload] is running.
         */
        fun pose(
            animation: String,
            time: Float,
            reload: String?,
            reloadInterpolation: Float,
            tracks: (String) -> Boolean
        ): List<Matrix4f> {
            val t = nodes.map { Vector3f(it.t) }
            val r = nodes.map { Quaternionf(it.r) }
            val s = nodes.map { Vector3f(it.s) }
            clips[animation].orEmpty().forEach { poseApply(t, r, s, it, time) }
            if (reload != null) clips.filterKeys(tracks).values.forEach { track ->
                val length = track.maxOfOrNull { it.times.last() } ?: 0f
                track.forEach { poseApply(t, r, s, it, reloadInterpolation * length) }
            }
            return pose(t, r, s, emptyMap())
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

        /** Evaluate one world transform per node from its local translation/rotation/scale,
         *  with the node's [NodeMotion.axialStretch] applied on top of the local transform. */
        fun pose(
            translations: List<Vector3f>,
            rotations: List<Quaternionf>,
            scales: List<Vector3f>,
            nodeMotion: Map<String, NodeMotion>,
        ): List<Matrix4f> {
            // Cache slots: when a node is reached again as another node's parent, its stored
            // matrix is returned instead of rebuilding the chain.
            val result = arrayOfNulls<Matrix4f>(nodes.size)
            fun world(i: Int): Matrix4f {
                result[i]?.let { return it }
                val node = nodes[i]
                val matrix = Matrix4f().translationRotateScale(translations[i], rotations[i], scales[i])
                // Because mul multiplies on the right, the stretch acts on vertices before the
                // node's scale, rotation and translation; with no entry or a null stretch the node
                // keeps its plain transform.
                nodeMotion[node.name]?.axialStretch?.let { matrix.mul(it) }
                // Parent transform goes on the left: world = parentWorld * local
                if (node.parent >= 0) matrix.mulLocal(world(node.parent))
                result[i] = matrix
                return matrix
            }
            // Parent indices must lie inside nodes and form no cycle, and each input list needs at
            // least nodes.size entries.
            return nodes.indices.map { world(it) }
        }

        data class PoseKey(val clip: String, val time: Float)
    }

    /**
     * Per-frame motion of a node.
     *   [axialStretch] a full local-space transform multiplied onto the node's local transform.
     */
    data class NodeMotion(
        val lift: Float = 0f,
        val rotation: Quaternionf = Quaternionf(),
        val translation: Vector3f? = null,
        val axialStretch: Matrix4f? = null,
    )

    /** Nozzle origin for `atIndex` under `transform` (world), or null
     *  when the baked model carries no such emitter. */
    fun nozzleWorld(model: String, atIndex: Int, transform: Matrix4f): org.joml.Vector3f? {
        /**
         * The base model must exist and hold `atIndex`, even when the lod bake is the one used.
         */
        val m = models[model] ?: return null
        if (atIndex !in m.nozzles.indices) return null
        val mesh = models[model + "_lod"] ?: m
        /**
         * The lod point is used only when the lod bake also has that index. If the base has 3
         * nozzles and the lod has 2, index 2 comes from the base.
         */
        if (mesh !== m && atIndex in mesh.nozzles.indices) {
            val origin = mesh.nozzles[atIndex]
            return transform
                .transformPosition(org.joml.Vector3f(origin.x.toFloat(), origin.y.toFloat(), origin.z.toFloat()))
        }
        val origin = m.nozzles[atIndex]
        return transform
            .transformPosition(org.joml.Vector3f(origin.x.toFloat(), origin.y.toFloat(), origin.z.toFloat()))
    }

    /** Rest origin + axis for the first exhaust on `model`
     *  (or its _lod fallback), transformed by `transform`. Null when the
     *  baked model carries no such emitter. */
    fun exhaustWorld(model: String, transform: Matrix4f): Pair<org.joml.Vector3f, org.joml.Vector3f>? {
        // Unlike nozzleWorld, the lod bake comes first and the base is only the fallback.
        val mesh = models[model + "_lod"] ?: models[model] ?: return null
        // Only exhaust 0 is considered.
        val ex = mesh.exhausts.firstOrNull() ?: return null
        val origin = transform.transformPosition(
            org.joml.Vector3f(ex.origin.x, ex.origin.y, ex.origin.z))
        val axis = transform.transformDirection(
            org.joml.Vector3f(ex.axis.x, ex.axis.y, ex.axis.z)).normalize()
        return origin to axis
    }

    /** Rest origin + axis for the `index`-th exhaust on
     *  `model` (or its _lod fallback), transformed by `transform`. */
    fun exhaustWorld(model: String, index: Int, transform: Matrix4f): Pair<org.joml.Vector3f, org.joml.Vector3f>? {
        val mesh = models[model + "_lod"] ?: models[model] ?: return null
        // A negative or out-of-range index returns null.
        val ex = mesh.exhausts.getOrNull(index) ?: return null
        val origin = transform.transformPosition(
            org.joml.Vector3f(ex.origin.x, ex.origin.y, ex.origin.z))
        val axis = transform.transformDirection(
            org.joml.Vector3f(ex.axis.x, ex.axis.y, ex.axis.z)).normalize()
        return origin to axis
    }

    /** Tint table of a baked model (or its _lod fallback) as
     *  (solid, hi) RGB pairs — null when the bake
     *  carries no "feedSkin" block. */
    fun feedSkinCurve(model: String): List<Pair<FloatArray, FloatArray>>? {
        // The lod bake comes first here too. A missing model or a missing feedSkin both return
        // null.
        val skin = (models[model + "_lod"] ?: models[model])?.feedSkin ?: return null
        return skin.stops.map { it.solid to it.hi }
    }

    /**
     * Writes into `m` in place and allocates nothing. The quaternion is expected to be unit length
     * for the rotation part to be correct.
     */
    private fun mat(m: Matrix4f, t: Vector3f, r: Quaternionf, s: Vector3f) {
        // Translation * Rotation * Scale written out as a column-major affine matrix.
        val xx = r.x * r.x
        val yy = r.y * r.y
        val zz = r.z * r.z
        val xy = r.x * r.y
        val xz = r.x * r.z
        val yz = r.y * r.z
        val wx = r.w * r.x
        val wy = r.w * r.y
        val wz = r.w * r.z
        // JOML's 16-float set is column-major, so each row of arguments below is one column, with
        // scale applied per column. With identity rotation, s=(2,2,2) and t=(1,0,0), the diagonal
        // is 2 and the last column is (1,0,0,1).
        m.set(
            s.x * (1f - 2f * (yy + zz)), s.x * (2f * (xy + wz)), s.x * (2f * (xz - wy)), 0f,
            s.y * (2f * (xy - wz)), s.y * (1f - 2f * (xx + zz)), s.y * (2f * (yz + wx)), 0f,
            s.z * (2f * (xz + wy)), s.z * (2f * (yz - wx)), s.z * (1f - 2f * (xx + yy)), 0f,
            t.x, t.y, t.z, 1f,
        )
    }

    /**
     * `origin` is a point in model space and `axis` is a direction. `node` is an index into the
     * model's node list.
     */
    private data class Exhaust(
        val node: Int,
        val origin: Vector3f,
        val axis: Vector3f,
    )

    /*
     * Draws loaded machine models by name through a PoseStack, picking a low-detail variant when
     * asked, posing nodes from an animation clip plus extra per-node motions, and hiding chosen nodes.
     * Nearly every method looks its model up in the private models map and quietly draws nothing, or
     * returns null or an empty list, when that name is absent. The specialised methods build node
     * motions first, call Model.pose once, and pass the same matrices both to draw and to callbacks
     * such as exhaust or hands. Emitted effects therefore line up with the drawn pose.
     */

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
        // Every exhaust node gets the same tilt, e.g. 90 degrees becomes about 1.571 rad.
        val angles = model.exhausts.associate { it.node to tilt * Mth.DEG_TO_RAD }
        // Angles are negated: turret.x yaws about Y on gun_yaw, and turret.y pitches about X on
        // gun_pitch.
        val turretMotion = mapOf(
            "gun_yaw" to NodeMotion(rotation = Quaternionf().rotationY(-turret.x * Mth.DEG_TO_RAD)),
            "gun_pitch" to NodeMotion(rotation = Quaternionf().rotationX(-turret.y * Mth.DEG_TO_RAD)))
        val matrices = model.pose("release", time, angles, nodeMotion = turretMotion)
        draw(model, "release", time, pose, buffers, light, matrices = matrices)
    }

    /**
     * Uses only each exhaust node's own translation t, not matrices posed from a clip. The outlet
     * is the origin rotated about X by the negated tilt plus the mount, and the heading is the
     * rotated axis; tilt 0 gives origin plus mount and the unchanged axis.
     */
    fun pelicanExhausts(tilt: Float): List<Pair<Vec3, Vec3>> =
        models["pelican_delivery"]?.let { model ->
            val angle = tilt * Mth.DEG_TO_RAD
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

    /** Draws model [name], or its `_lod` variant when [ModelLod] reduces detail at [distanceSquared].
     *  Nodes named in [gauges] are left out. */
    fun draw(
        name: String, animation: String, time: Float,
        p: PoseStack, b: MultiBufferSource, light: Int,
        distanceSquared: Double = 0.0, nodeYOffsets: Map<String, Float> = emptyMap(),
        gauges: Set<String> = emptySet(), armedGlow: Boolean = false, blockEntity: Boolean = false,
    ) {
        val selected = if (ModelLod.reduced(distanceSquared)) "${name}_lod" else name
        // Falls back to the full model when no _lod variant is loaded.
        val model = models[selected] ?: models[name] ?: return
        // Hidden names become node indices; names the model lacks are ignored.
        draw(model, animation, time, p, b, light, nodeYOffsets,
            hiddenNodes = model.nodes.indices.filter { model.nodes[it].name in gauges }.toSet(),
            armedGlow = armedGlow, blockEntity = blockEntity)
    }

    /** Draws the FRV (or its flamer or supply variant) with its suspension struts, belt links, supply crates
     *  and gauges posed; [hands] receives a lookup of posed node matrices by node name. */
    fun drawFrv(
        pose: PoseStack, buffers: MultiBufferSource, light: Int,
        suspension: Map<String, NodeMotion>, reloadTime: Float, feedTime: Float, rounds: Int,
        magazinePresent: Boolean, flatWheels: Set<String>, lightsOn: Boolean, flamer: Boolean,
        supply: FrvEntity?, partialTick: Float,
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
                val wishboneMotion = suspension[lower.name] ?: return@forEach
                val hinge = wishboneMotion.rotation ?: return@forEach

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
                val motion = NodeMotion(rotation = rotation, axialStretch = scale)
                transforms[upper.name] = motion
                transforms[shock.name] = motion.copy(translation = Vector3f(eye).sub(shock.t))
                transforms["${prefix}_spring"] = motion
            }
        }
        // Seconds into the restock, from ticks left until refillAt. With 10 ticks left and partial
        // 0.5, (27 - 10 + 0.5) / 20 = 0.875. With no pending refill or no supply it is 2, past the
        // restock window.
        val resupply = if (supply != null && supply.refillAt >= 0L)
            (FrvEntity.SUPPLY_REFILL_TICKS - (supply.refillAt - supply.level().gameTime) + partialTick) / 20f else 2f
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
                    transforms[gauge] = NodeMotion(axialStretch = Matrix4f().scale(cases / FrvEntity.SPARE_CASES.toFloat(), 1f, 1f))
                } else hide(gauge)
            }
        }
        // The feed overlay runs only while not reloading and feedTime is non-negative. The
        // predicate selects nodes named with the frv_belt_link_ prefix.
        val matrices = model.pose(name, poseTime,
            overlay = if (reloadTime < 0f && feedTime >= 0f) "feed" else null,
            overlayTime = feedTime, nodeMotion = transforms) { it.startsWith("frv_belt_link_") }
        draw(model, name, poseTime, pose, buffers, light,
            matrices = matrices, hiddenNodes = hidden, armedGlow = lightsOn)

        // Flat tyres reveal the bare rims, posed like the matching FRV nodes.
        if (flatWheels.isNotEmpty()) {
            // getValue throws if frv_bare_rims or a matching FRV node is missing, unlike the quiet
            // lookups elsewhere.
            val rims = models.getValue("frv_bare_rims")
            val hiddenRims = rims.nodes.indices.filterTo(mutableSetOf()) { rims.nodes[it].name !in flatWheels }
            // Each rim reuses the matrix of the FRV node with the same name, so rims follow the
            // posed wheels.
            val rimMatrices = rims.nodes.map { node -> matrices[model.nodeIndices.getValue(node.name)] }
            draw(rims, "", 0f, pose, buffers, light, matrices = rimMatrices, hiddenNodes = hiddenRims)
        }

        // The last argument is true while reloading or feeding.
        if (magazinePresent) model.feedSkin?.draw(
            pose.last(), buffers, light, model.surfaceTypes, matrices,
            model.nodeIndices.getValue("attach_mag"), hidden,
            reloadTime >= 0f || feedTime >= 0f)
        // Each matrix is copied, so the callback cannot alter the posed array.
        hands { nodeName -> Matrix4f(matrices[model.nodeIndices.getValue(nodeName)]) }
    }

    /*
     * Holds models by name and turns their animated node poses into draws and transforms for the
     * guard-dog drone and its backpack. Each entry point looks up a model by name and a node by name,
     * and returns early or null when either lookup fails. Poses come from Model.pose, where animation
     * "" at time 0 serves as the bind pose. Drawing goes through draw, which takes optional per-node
     * override transforms and a set of hidden nodes. drawGuardDogPack sizes gauges or hides magazine
     * slots from the spare count and reload state, and returns the socket and magazine transforms for
     * the caller.
     */

    /** Draws one model node. */
    fun drawNode(name: String, node: String, pose: PoseStack, buffers: MultiBufferSource, light: Int) {
        val model = models[name] ?: return
        val index = model.nodes.indexOfFirst { it.name == node }
        if (index < 0) return
        // Animation "" at time 0 is the same pose that applyNodePose inverts as the bind pose. The
        // found index is passed as node.
        draw(model, "", 0f, pose, buffers, light, onlyNode = index)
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
            val finishedReload = reload?.takeIf { reloadTime >= 1f }
            // Only the "reset" track and tracks starting with "thermal_" from the reload animation
            // are applied.
            val transforms = model.pose(animation, time, reload = reload, reloadInterpolation = reloadTime) { track ->
                track == "reset" || track.startsWith("thermal_")
            }.toMutableList()
            val hidden = mutableSetOf<Int>()
            val variant = if (gas) GuardDogConfigs.Variant.GAS else GuardDogConfigs.Variant.FLAME
            val total = GuardDogConfigs.reserveCapacity(variant)
            val finishedSpend = if (finishedReload != null) 1 else 0
            // With total 5, spares 2 and no finished reload, spent is 5 - 2 = 3. The result is
            // clamped to 0..total.
            val spent = (total - (spares - finishedSpend)).coerceIn(0, total)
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
            draw(model, animation, time, p, b, light, matrices = transforms, hiddenNodes = hidden)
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
            draw(model, animation, time, p, b, light, matrices = transforms)
            return GuardDogPackPose(
                model.pose(animation, socketTime)[model.nodes.indexOfFirst { it.name == "drone_attach" }],
                null,
                null,
            )
        }
        // The last character of reload names the reloading side and is compared with 'r' and 'l'.
        val reloadSide = reload?.lastOrNull()
        // From 0.6 of the reload on, the magazines of the reloading side are reindexed.
        val reindex = reloadSide != null && reloadTime >= 0.6f
        // Only tracks of the reloading side are applied: "load_in_" ones before 0.6 and
        // "load_out_" ones after. A track name is matched on its part before '@' and '?'.
        val transforms = model.pose(animation, time, reload = reload, reloadInterpolation = reloadTime) { track ->
            Reload.sideOf(track) == reloadSide && run {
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
            val spentColumns = (8 - spares + (if (side == 'r') 1 else 0)) / 2
            val columns = 4 - spentColumns - (if (side == reloadSide && reindex) 1 else 0)
            for (column in 1..4) if (
                column > columns ||
                (column == 1 && side == reloadSide && magazineInTransit && !reindex)
            ) hidden.add(index(model, "mags_${side}_0${column}_scale"))
        }

        var transfer: Matrix4f? = null
        var carrier: Matrix4f? = null
        if (magazineInTransit && reloadSide != null) {
            // The drone's gun magazine mesh is placed at the first spare slot of the reloading
            // side, centered there and turned -90 degrees about X.
            val drone = models["guard_dog"]!!
            val magazine = drone.nodes.indexOfFirst { it.name == "gun_magazine" }
            val spare = index(model, "mags_${reloadSide}_01_scale")
            val spareForm = model.pose(animation, time)[spare]
            val world = Matrix4f(spareForm).translate(model.meshCenter(spare)).rotateX(-1.5707964f)
            // Move the drone magazine's mesh center onto the spare slot.
            transfer = world.translate(Vector3f(drone.meshCenter(magazine)).negate())
            val arm = index(model, "loading_${reloadSide}_arm_03")
            val armAtPickup = model.pose(animation, time, reload = reload, reloadInterpolation = 0.30f) { track ->
                track.substringBefore('@').substringBefore('?').startsWith("load_in_")
            }[arm]
            // Multiplies the arm's current pose by the inverse of its pose at 0.30 of the load-in,
            // then applies transfer. The magazine thus follows the arm's motion relative to that
            // point.
            carrier = Matrix4f(transforms[arm]).mul(Matrix4f(armAtPickup).invert()).mul(transfer)
        }

        draw(model, animation, time, p, b, light, matrices = transforms, hiddenNodes = hidden)
        val socket = index(model, "drone_attach")
        // When socketTime equals time, the already computed transforms are reused, which include
        // the reload tracks. Otherwise the socket is posed again without them.
        return GuardDogPackPose(
            if (socketTime == time) transforms[socket] else model.pose(animation, socketTime)[socket],
            transfer,
            carrier,
        )
    }

    /*
     * Renders machine models through Minecraft's buffer sources, with each node posed from a named
     * animation and time. drawGuardDog picks a guard dog variant, works out engine tilt for unarmed
     * exhausts, poses the nodes, and reports muzzle and engine transforms to the optional observers
     * kept in this object. It then draws the model and calls the jet callback once per
     * exhaust. Every public draw path ends in the private draw, which caches one matrix per node and
     * groups batches by render type. Models are looked up in the one shared map, and a
     * missing model means nothing is drawn.
     */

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

    /*
     * Holds machine models in a name-keyed map and answers statistics and node lookups against them,
     * with helpers that turn Gson arrays into floats and vectors. Vertex data sits in per-node,
     * per-material batches, and counts are summed over them. Node names resolve through lazily built
     * maps over each model's node list. Unknown model names give null or zero instead of failing.
     */

    // Socket, magazine and loader matrices of a guard dog pack.
    data class GuardDogPackPose(
        val socket: Matrix4f,
        val magazine: Matrix4f?,
        val loader: Matrix4f?,
    )
    /**
     * The first count is source vertices and the second is unique positions, each summed over all
     * batches.
     */
    fun transformCounts(name: String): Pair<Int, Int>? = models[name]?.run {
        batches.sumOf { it.geometry.sourceVertices() } to batches.sumOf { it.geometry.uniquePositions() }
    }

    fun batchCount(name: String): Int = models[name]?.batches?.size ?: 0

    /** Number of glow faces in a model. */
    fun glowFaceCount(name: String): Int =
        models[name]?.let { m -> m.batches.filter { it.glow }.sumOf { it.vertices.size / 32 } } ?: 0

    /**
     * Fails on any element that Gson cannot read as a float.
     */
    private fun floats(a: JsonArray): FloatArray = a.map(JsonElement::getAsFloat).toFloatArray()

    /**
     * Reads only the first three values and ignores the rest; fewer than three throws an index
     * error.
     */
    private fun vector(a: JsonArray): Vector3f = floats(a).let { Vector3f(it[0], it[1], it[2]) }

    private fun hide(hiddenParts: MutableSet<Int>, model: Model, name: String) {
        // getValue throws for a name absent from the model, whereas matrixFor returns null.
        hiddenParts.add(model.nodeIndices.getValue(name))
    }

    private fun acceptNode(name: String): Boolean = true

    private fun matrixFor(model: Model, matrices: List<Matrix4f>, name: String): Matrix4f? =
        model.nodeIndices[name]?.let(matrices::get)

    private fun isFeedPart(name: String): Boolean =
        name.startsWith("feed_arm_") || name.startsWith("piston_") || name.startsWith("sleeve_")

    /**
     * && binds tighter than ||, so the boss name counts only when reindex is true, and a null side
     * gives "mags_null_boss".
     */
    private fun isLoadingPart(reindex: Boolean, side: Char?, name: String): Boolean =
        name.startsWith("loading_") || reindex && name == "mags_${side}_boss"

    /**
     * Returns -1 when no node has the name.
     */
    private fun index(model: Model, name: String): Int = model.nodes.indexOfFirst { it.name == name }

    private fun isLoader(name: String): Boolean = name.startsWith("loading_")

    private fun isGunMountPart(name: String): Boolean =
        name == "hinge" || name == "swing_arm" || name == "gun_mount"
}
