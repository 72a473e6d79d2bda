/*
 * Draw-ready form of one batch of quads (4 vertices of 8 floats: position, uv, normal). Corners
 * that share a position share one entry of a position table, so [draw] transforms each distinct
 * position once per draw and each quad's normal once, then writes the quads with white colour.
 */
package com.example.sbwhelldiver.client

import com.mojang.blaze3d.vertex.VertexConsumer
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f

class MachineVertexBatch(private val vertices: FloatArray) {
    // Distinct positions, 3 floats each, and per vertex the index of its position.
    private val positions: FloatArray
    private val positionOf: IntArray
    // Transformed positions of the current draw.
    private val transformed: FloatArray

    init {
        val index = HashMap<Triple<Float, Float, Float>, Int>()
        val unique = ArrayList<Float>()
        positionOf = IntArray(vertices.size / 8) { vertex ->
            val k = vertex * 8
            index.getOrPut(Triple(vertices[k], vertices[k + 1], vertices[k + 2])) {
                unique += vertices[k]
                unique += vertices[k + 1]
                unique += vertices[k + 2]
                index.size
            }
        }
        positions = unique.toFloatArray()
        transformed = FloatArray(positions.size)
    }

    /** Number of vertices the batch was built from. */
    fun sourceVertices(): Int = positionOf.size

    /** Number of distinct positions among them. */
    fun uniquePositions(): Int = positions.size / 3

    /**
     * Writes every quad, positions under [pose] and normals under [normal], into [bulk] when
     * given, otherwise into [out] vertex by vertex.
     */
    fun draw(pose: Matrix4f, normal: Matrix3f, out: VertexConsumer, bulk: PackedEntityVertices?, light: Int, overlay: Int) {
        val p = Vector3f()
        for (i in positions.indices step 3) {
            p.set(positions[i], positions[i + 1], positions[i + 2]).mulPosition(pose)
            transformed[i] = p.x
            transformed[i + 1] = p.y
            transformed[i + 2] = p.z
        }
        val n = Vector3f()
        val d = vertices
        for (quad in positionOf.indices step 4) {
            // The first corner's normal stands for the whole quad.
            val q = quad * 8
            n.set(d[q + 5], d[q + 6], d[q + 7]).mul(normal).normalize()
            val packedNormal = PackedEntityVertices.packNormal(n.x, n.y, n.z)
            for (vertex in quad until quad + 4) {
                val t = positionOf[vertex] * 3
                val k = vertex * 8
                if (bulk != null) {
                    bulk.vertexPackedNormal(transformed[t], transformed[t + 1], transformed[t + 2], -1,
                        d[k + 3], d[k + 4], overlay, light, packedNormal)
                } else {
                    out.vertex(transformed[t], transformed[t + 1], transformed[t + 2], 1f, 1f, 1f, 1f,
                        d[k + 3], d[k + 4], overlay, light, n.x, n.y, n.z)
                }
            }
        }
    }
}
