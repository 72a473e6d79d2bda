/*
 * Level-of-detail choice for the baked meshes: beyond [DISTANCE] blocks from the camera the
 * reduced ("_lod" / low quality) variant of a model is drawn instead of the full one.
 */
package com.example.sbwhelldiver.client

object ModelLod {
    /** Camera distance, in blocks, from which the reduced model is used. */
    const val DISTANCE = 48.0

    /** True when a model [distanceSquared] (squared blocks) away from the camera should use its reduced variant. */
    fun reduced(distanceSquared: Double): Boolean = distanceSquared > DISTANCE * DISTANCE
}
