// Stand-in for Minecraft's BufferBuilder: a vertex consumer that records every finished vertex.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex: position, packed ARGB colour, uv, overlay and light (u | v << 16), normal. */
    public record Vertex(double x, double y, double z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private int color = -1, overlay, light;
    private float u, v, nx, ny, nz;

    @Override public VertexConsumer vertex(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }

    @Override public VertexConsumer color(int r, int g, int b, int a) {
        color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    @Override public VertexConsumer uv(float u, float v) { this.u = u; this.v = v; return this; }

    @Override public VertexConsumer overlayCoords(int u, int v) { overlay = u & 0xFFFF | v << 16; return this; }

    @Override public VertexConsumer uv2(int u, int v) { light = u & 0xFFFF | v << 16; return this; }

    @Override public VertexConsumer normal(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }

    /**
     * Keeps each vertex as a record in vertices, unlike Minecraft's builder, which writes the
     * vertex bytes into native memory.
     */
    @Override public void endVertex() {
        vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
        color = -1;
    }
}
