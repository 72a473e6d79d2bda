// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
// A named, per-texture memoized render type (compared by identity).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    public final String name;
    public final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + ":" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture); }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", texture); }

    public static RenderType eyes(ResourceLocation texture) { return of("eyes", texture); }

    @Override public String toString() { return "RenderType[" + name + ", " + texture + "]"; }
}
