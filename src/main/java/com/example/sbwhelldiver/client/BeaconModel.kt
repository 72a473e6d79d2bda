/*
 * Textures shared by the beacon-style glow geometry: [WHITE] is a plain white texture, so the
 * vertex colour alone decides what a glow or untextured part looks like.
 */
package com.example.sbwhelldiver.client

import net.minecraft.resources.ResourceLocation

object BeaconModel {
    val WHITE: ResourceLocation = ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/misc/white.png")
}
