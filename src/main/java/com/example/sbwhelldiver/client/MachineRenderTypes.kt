/*
 * Render types for machine meshes drawn by block entities. Deployed machines are closed meshes,
 * so, unlike the no-cull type used for entities and items, their back faces are culled.
 */
package com.example.sbwhelldiver.client

import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation

object MachineRenderTypes {
    /** Cutout, back-face culled surface type for [texture]. */
    @JvmStatic
    fun blockEntity(texture: ResourceLocation): RenderType = RenderType.entityCutout(texture)
}
