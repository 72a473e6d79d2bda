/*
 * Holds machine models in a name-keyed map and answers statistics and node lookups against them,
 * with helpers that turn Gson arrays into floats and vectors. Vertex data sits in per-node,
 * per-material batches, and counts are summed over them. Node names resolve through lazily built
 * maps over each model's node list. Unknown model names give null or zero instead of failing.
 */
package com.example.sbwhelldiver.client

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.phys.Vec3
import org.joml.Matrix4f
import org.joml.Vector3f

object MachineMesh : ResourceManagerReloadListener {
    /**
     * Starts empty, so every query below returns null or 0 until this is assigned.
     */
    private var models: Map<String, Model> = emptyMap()

    // One vertex batch for one material inside one model node.
    private class Batch(
        val node: Int,
        val material: Int,
        val glow: Boolean,
        val vertices: FloatArray,
    ) {
        val geometry = MachineVertexBatch(vertices)
    }

    private data class Channel(
        val node: Int,
        val path: String,
        val times: FloatArray,
        val values: List<FloatArray>,
        val step: Boolean,
    )

    private data class Exhaust(
        val node: Int,
        val origin: Vector3f,
        val axis: Vector3f,
    )

    // A loaded model: its nodes, animation clips, textures and render batches.
    private class Model(
        val nodes: List<Node>,
        val clips: Map<String, List<Channel>>,
        val textures: List<ResourceLocation>,
        val nozzles: List<Vec3>,
        val exhausts: List<Exhaust>,
        val feedSkin: FrvFeedSkin?,
        val independentlyRenderedNodes: Set<String>,
        val sourceFaceCount: Int,
        val batches: List<Batch>,
        val meshCenters: List<Vector3f>,
        val stationaryClips: Set<String>,
        val surfaceTypes: List<RenderType>,
        val glowTypes: List<RenderType>,
    ) {
        /**
         * If two nodes share a name, the last index wins here, while index() returns the first.
         */
        val nodeIndices: Map<String, Int> by lazy { nodes.withIndex().associate { (index, node) -> node.name to index } }
        val nodesByName: Map<String, Node> by lazy { nodes.associateBy { it.name } }
    }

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
