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

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.util.zip.GZIPInputStream
import kotlin.text.Charsets
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.phys.Vec3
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
    private var guardDogEngineObserver: ((String, org.joml.Matrix4f) -> Unit)? = null
    private var guardDogMuzzleObserver: ((Boolean, org.joml.Vector3f) -> Unit)? = null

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
            fun floats(a: JsonArray): FloatArray = FloatArray(a.size()) { a[it].asFloat }
            // Only the first three entries are read, and any extra entries are ignored.
            fun vector(a: JsonArray): Vector3f = Vector3f(a[0].asFloat, a[1].asFloat, a[2].asFloat)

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
            val count = meshes.flatten().maxOfOrNull { it.material } ?: 0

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

            // Materials 0 and 2 give count 2, so three textures are built: _0, _1 and _2.
            Model(
                nodes,
                meshes,
                clips,
                List(count + 1) { ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/mesh/${textureBase}_$it.png") },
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
     * t, r and s are the node's local translation, rotation and scale, in the same form `mat`
     * takes.
     */
    private class Node(val parent: Int, val mesh: Int, val t: Vector3f, val r: Quaternionf, val s: Vector3f, val name: String)
    private class Channel(val node: Int, val path: String, val times: FloatArray, val values: List<FloatArray>, val step: Boolean)
    private class Primitive(val material: Int, val vertices: FloatArray)
    private class Model(
        val nodes: List<Node>,
        val primitives: List<List<Primitive>>,
        val clips: Map<String, List<Channel>>,
        val textures: List<ResourceLocation>,
        /** Nozzle origins in model space, by index. */
        val nozzles: List<Vec3>,
        val exhausts: List<Exhaust>,
        val feedSkin: FrvFeedSkin?,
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
            org.joml.Vector3f(ex.origin.x.toFloat(), ex.origin.y.toFloat(), ex.origin.z.toFloat()))
        val axis = transform.transformDirection(
            org.joml.Vector3f(ex.axis.x.toFloat(), ex.axis.y.toFloat(), ex.axis.z.toFloat())).normalize()
        return origin to axis
    }

    /** Rest origin + axis for the `index`-th exhaust on
     *  `model` (or its _lod fallback), transformed by `transform`. */
    fun exhaustWorld(model: String, index: Int, transform: Matrix4f): Pair<org.joml.Vector3f, org.joml.Vector3f>? {
        val mesh = models[model + "_lod"] ?: models[model] ?: return null
        // A negative or out-of-range index returns null.
        val ex = mesh.exhausts.getOrNull(index) ?: return null
        val origin = transform.transformPosition(
            org.joml.Vector3f(ex.origin.x.toFloat(), ex.origin.y.toFloat(), ex.origin.z.toFloat()))
        val axis = transform.transformDirection(
            org.joml.Vector3f(ex.axis.x.toFloat(), ex.axis.y.toFloat(), ex.axis.z.toFloat())).normalize()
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
    private class Exhaust(val node: Int, val origin: Vector3f, val axis: Vector3f)

}
