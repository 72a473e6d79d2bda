/*
 * Joins pairs of triangles into single quads. Baked meshes store every face as a quad of 4
 * vertices (8 floats each: position, uv, normal), a triangle repeating its last corner. Two
 * triangles that share an edge (same positions and uvs, opposite direction), lie in one plane,
 * map the texture with one affine mapping and together form a convex outline become one quad, so
 * the pair costs 4 vertices instead of 8. [ENABLED] switches the batched draw path that goes
 * with the packed geometry.
 */
package com.example.sbwhelldiver.client

import kotlin.math.abs
import org.joml.Vector3f

object PlanarMeshQuads {
    /** When set, machine batches are drawn through their prepared geometry in one pass. */
    @JvmField
    var ENABLED = true

    private const val EPSILON = 1e-4f

    /** [quads] with joinable triangle pairs merged; other faces are kept, in their order. */
    @JvmStatic
    fun packQuads(quads: FloatArray): FloatArray {
        val count = quads.size / 32
        fun corner(face: Int, c: Int) = face * 32 + c * 8
        fun same(a: Int, b: Int, floats: Int) = (0 until floats).all { quads[a + it] == quads[b + it] }
        val triangle = BooleanArray(count) { same(corner(it, 2), corner(it, 3), 8) }
        // Directed edges (start and end position + uv) of every triangle, to the triangles having them.
        val edges = HashMap<List<Float>, MutableList<Int>>()
        fun key(start: Int, end: Int) = (0 until 5).map { quads[start + it] } + (0 until 5).map { quads[end + it] }
        for (face in 0 until count) if (triangle[face]) for (c in 0 until 3) {
            edges.getOrPut(key(corner(face, c), corner(face, (c + 1) % 3))) { mutableListOf() } += face
        }
        val used = BooleanArray(count)
        val out = ArrayList<Float>(quads.size)
        fun emit(vararg corners: Int) = corners.forEach { start -> for (i in 0 until 8) out += quads[start + i] }
        for (face in 0 until count) {
            if (used[face]) continue
            used[face] = true
            if (!triangle[face]) {
                emit(corner(face, 0), corner(face, 1), corner(face, 2), corner(face, 3))
                continue
            }
            var merged = false
            for (c in 0 until 3) {
                val a = corner(face, c)
                val b = corner(face, (c + 1) % 3)
                val third = corner(face, (c + 2) % 3)
                val partner = edges[key(b, a)]?.firstOrNull { !used[it] } ?: continue
                // The partner's corner off the shared edge.
                val other = (0 until 3).map { corner(partner, it) }
                    .first { !same(it, a, 5) && !same(it, b, 5) }
                if (!joinable(quads, a, b, third, other)) continue
                used[partner] = true
                // Winding third -> a -> other -> b keeps both triangles' direction.
                emit(third, a, other, b)
                merged = true
                break
            }
            if (!merged) emit(corner(face, 0), corner(face, 1), corner(face, 2), corner(face, 3))
        }
        return out.toFloatArray()
    }

    // Whether triangle (a, b, c) and the triangle over its edge b -> a with corner d make one flat,
    // convex, evenly textured quad; arguments are offsets of corners in q.
    private fun joinable(q: FloatArray, a: Int, b: Int, c: Int, d: Int): Boolean {
        fun pos(i: Int) = Vector3f(q[i], q[i + 1], q[i + 2])
        val normal = Vector3f(q[a + 5], q[a + 6], q[a + 7])
        if (normal.dot(q[d + 5], q[d + 6], q[d + 7]) < 1f - EPSILON) return false
        val pa = pos(a)
        val e1 = pos(b).sub(pa)
        val e2 = pos(c).sub(pa)
        val w = pos(d).sub(pa)
        if (abs(normal.dot(w)) > EPSILON) return false
        // Every corner of c -> a -> d -> b must turn the same way as the normal.
        val ring = listOf(pos(c), pa, pos(d), pos(b))
        for (i in 0 until 4) {
            val edge = Vector3f(ring[(i + 1) % 4]).sub(ring[i])
            val next = Vector3f(ring[(i + 2) % 4]).sub(ring[(i + 1) % 4])
            if (edge.cross(next).dot(normal) <= EPSILON * EPSILON) return false
        }
        // d's uv must be what the first triangle's texture mapping gives at d's position.
        val d00 = e1.dot(e1)
        val d01 = e1.dot(e2)
        val d11 = e2.dot(e2)
        val d20 = w.dot(e1)
        val d21 = w.dot(e2)
        val denominator = d00 * d11 - d01 * d01
        if (denominator == 0f) return false
        val s = (d11 * d20 - d01 * d21) / denominator
        val r = (d00 * d21 - d01 * d20) / denominator
        for (k in 3..4) {
            val predicted = q[a + k] + s * (q[b + k] - q[a + k]) + r * (q[c + k] - q[a + k])
            if (abs(predicted - q[d + k]) > EPSILON) return false
        }
        return true
    }
}
