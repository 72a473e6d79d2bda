// Stand-in for Minecraft's VertexConsumer: only the members sbw_helldiver calls (chained vertex builder).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int red, int green, int blue, int alpha);

    VertexConsumer uv(float u, float v);

    VertexConsumer overlayCoords(int u, int v);

    VertexConsumer uv2(int u, int v);

    VertexConsumer normal(float x, float y, float z);

    void endVertex();

    default VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
        Vector4f p = pose.transform(new Vector4f(x, y, z, 1f));
        return vertex(p.x, p.y, p.z);
    }

    default VertexConsumer color(float red, float green, float blue, float alpha) {
        return color((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    default VertexConsumer color(int argb) {
        return color(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer overlayCoords(int packed) { return overlayCoords(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    default VertexConsumer uv2(int packed) { return uv2(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    default VertexConsumer normal(Matrix3f normal, float x, float y, float z) {
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        return normal(n.x, n.y, n.z);
    }

    default void vertex(float x, float y, float z, float red, float green, float blue, float alpha,
                        float u, float v, int overlay, int light, float nx, float ny, float nz) {
        vertex(x, y, z);
        color(red, green, blue, alpha);
        uv(u, v);
        overlayCoords(overlay);
        uv2(light);
        normal(nx, ny, nz);
        endVertex();
    }
}
