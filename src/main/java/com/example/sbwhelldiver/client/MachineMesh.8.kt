/*
 * Computes world matrices for a node hierarchy with mesh primitives, from per-node translation,
 * rotation and scale plus an optional extra transform found by node name. The outer class is a
 * resource reload listener, and the nested types hold the model data and per-frame motion. Posing
 * walks from each node up to its root and caches results, so each node is computed once.
 */
package com.example.sbwhelldiver.client

import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

class MachineMesh : ResourceManagerReloadListener {

    private class Model(
        val nodes: List<Node>,
        val primitives: List<Primitive>,
        val lines: Map<String, List<String>>,
    ) {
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

    /** A node with its parent index (negative for a root), mesh index and local translation, rotation and scale. */
    private data class Node(
        val parent: Int,
        val mesh: Int,
        val t: Vector3f,
        val r: Quaternionf,
        val s: Vector3f,
        val name: String,
    )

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

    private data class Primitive(val material: Int, val vertices: FloatArray)
}
