/*
 * The FRV's ammo feed skin, read from a bake's "feedSkin" block: a flexible strip from the
 * magazine to the gun that follows the posed feed nodes. "sections" lists its cross-sections as
 * [node, ax, ay, az, au, av, bx, by, bz, bu, bv] (two edge points with uvs, in the space of that
 * node, -1 meaning the magazine node); "material" picks the texture; "stops" is the tint curve
 * along the strip, each stop a "solid" colour and a "hi" colour shown while the feed moves.
 */
package com.example.sbwhelldiver.client

import com.google.gson.JsonObject
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import org.joml.Matrix4f
import org.joml.Vector3f

class FrvFeedSkin(json: JsonObject) {
    /** One tint stop: RGB (0 to 1) at rest and while moving. */
    class Stop(val solid: FloatArray, val hi: FloatArray)

    val stops: List<Stop> = json.getAsJsonArray("stops").map { raw ->
        val stop = raw.asJsonObject
        Stop(floats(stop, "solid"), floats(stop, "hi"))
    }

    private val material = json.get("material")?.asInt ?: 0

    private val sections: List<FloatArray> = json.getAsJsonArray("sections").map { raw ->
        raw.asJsonArray.map { it.asFloat }.toFloatArray()
    }

    /**
     * Draws the strip under [pose] with the node [matrices], sections on -1 following node
     * [magazine]; segments touching a [hidden] node are left out, and [moving] picks the "hi" tint.
     */
    fun draw(
        pose: PoseStack.Pose, buffers: MultiBufferSource, light: Int, types: List<RenderType>,
        matrices: List<Matrix4f>, magazine: Int, hidden: Set<Int>, moving: Boolean,
    ) {
        if (sections.size < 2 || stops.isEmpty()) return
        val out = buffers.getBuffer(types[material])
        // Both edge points of every section, in pose space.
        val points = sections.mapIndexed { i, s ->
            val m = Matrix4f(pose.pose()).mul(matrices[node(i, magazine)])
            m.transformPosition(Vector3f(s[1], s[2], s[3])) to m.transformPosition(Vector3f(s[6], s[7], s[8]))
        }
        for (i in 0 until sections.size - 1) {
            if (node(i, magazine) in hidden || node(i + 1, magazine) in hidden) continue
            val (a0, b0) = points[i]
            val (a1, b1) = points[i + 1]
            val normal = Vector3f(b0).sub(a0).cross(Vector3f(a1).sub(a0))
            if (normal.lengthSquared() > 1e-12f) normal.normalize() else normal.set(0f, 1f, 0f)
            // Corners a0, a1, b1, b0 with the tint of their own section.
            for ((section, edge) in listOf(i to 0, i + 1 to 0, i + 1 to 5, i to 5)) {
                val p = if (edge == 0) points[section].first else points[section].second
                val s = sections[section]
                val tint = tint(section.toFloat() / (sections.size - 1), moving)
                out.vertex(p.x, p.y, p.z, tint[0], tint[1], tint[2], 1f, s[4 + edge], s[5 + edge],
                    OverlayTexture.NO_OVERLAY, light, normal.x, normal.y, normal.z)
            }
        }
    }

    private fun node(section: Int, magazine: Int): Int =
        sections[section][0].let { if (it < 0f) magazine else it.toInt() }

    // The stop colour at [fraction] of the strip, blended linearly between neighbouring stops.
    private fun tint(fraction: Float, moving: Boolean): FloatArray {
        val at = fraction * (stops.size - 1)
        val low = at.toInt().coerceAtMost(stops.size - 1)
        val high = (low + 1).coerceAtMost(stops.size - 1)
        val mix = at - low
        val a = if (moving) stops[low].hi else stops[low].solid
        val b = if (moving) stops[high].hi else stops[high].solid
        return FloatArray(3) { a[it] + (b[it] - a[it]) * mix }
    }

    private fun floats(o: JsonObject, name: String): FloatArray = o.getAsJsonArray(name).map { it.asFloat }.toFloatArray()
}
