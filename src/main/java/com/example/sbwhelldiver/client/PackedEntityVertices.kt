/*
 * Bulk vertex writer for entity-format buffers. Vertices are packed as they come (position,
 * ARGB colour, uv, overlay, light and a byte-packed normal, [STRIDE] ints each) and handed to the
 * target buffer together by [flush]. Only plain buffers take it; [create] gives null for any
 * other consumer, which then gets ordinary per-vertex calls.
 */
package com.example.sbwhelldiver.client

import com.mojang.blaze3d.vertex.BufferBuilder
import com.mojang.blaze3d.vertex.VertexConsumer

class PackedEntityVertices private constructor(private val target: VertexConsumer) {
    private var data = IntArray(STRIDE * 256)
    private var size = 0

    /** Adds one vertex with a normal given as three floats. */
    fun vertex(x: Float, y: Float, z: Float, color: Int, u: Float, v: Float, overlay: Int, light: Int,
               nx: Float, ny: Float, nz: Float) =
        vertexPackedNormal(x, y, z, color, u, v, overlay, light, packNormal(nx, ny, nz))

    /** Adds one vertex whose normal is already packed by [packNormal]. */
    fun vertexPackedNormal(x: Float, y: Float, z: Float, color: Int, u: Float, v: Float, overlay: Int, light: Int,
                           normal: Int) {
        if (size + STRIDE > data.size) data = data.copyOf(data.size * 2)
        val d = data
        var i = size
        d[i++] = x.toRawBits()
        d[i++] = y.toRawBits()
        d[i++] = z.toRawBits()
        d[i++] = color
        d[i++] = u.toRawBits()
        d[i++] = v.toRawBits()
        d[i++] = overlay
        d[i++] = light
        d[i++] = normal
        size = i
    }

    /** Writes every pending vertex into the target buffer and empties the writer. */
    fun flush() {
        val d = data
        for (i in 0 until size step STRIDE) {
            val normal = d[i + 8]
            target.vertex(Float.fromBits(d[i]).toDouble(), Float.fromBits(d[i + 1]).toDouble(), Float.fromBits(d[i + 2]).toDouble())
                .color(d[i + 3])
                .uv(Float.fromBits(d[i + 4]), Float.fromBits(d[i + 5]))
                .overlayCoords(d[i + 6])
                .uv2(d[i + 7])
                .normal(unpack(normal), unpack(normal shr 8), unpack(normal shr 16))
                .endVertex()
        }
        size = 0
    }

    companion object {
        private const val STRIDE = 9

        /** A writer into [consumer], or null when it is not a plain buffer. */
        @JvmStatic
        fun create(consumer: VertexConsumer?): PackedEntityVertices? =
            if (consumer is BufferBuilder) PackedEntityVertices(consumer) else null

        /** Packs a unit normal as three signed bytes (x lowest), as the entity vertex format stores it. */
        @JvmStatic
        fun packNormal(x: Float, y: Float, z: Float): Int =
            (byte(x) and 0xFF) or ((byte(y) and 0xFF) shl 8) or ((byte(z) and 0xFF) shl 16)

        private fun byte(f: Float): Int = (f.coerceIn(-1f, 1f) * 127f).toInt()

        private fun unpack(bits: Int): Float = bits.toByte() / 127f
    }
}
