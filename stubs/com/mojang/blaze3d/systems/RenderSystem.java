// Stand-in for Minecraft's RenderSystem: render state kept as plain fields, no GPU.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static float shaderFogStart = 0f;
    private static float shaderFogEnd = 1f;

    private RenderSystem() {}

    public static float getShaderFogStart() { return shaderFogStart; }

    public static void setShaderFogStart(float start) { shaderFogStart = start; }

    public static float getShaderFogEnd() { return shaderFogEnd; }

    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
}
