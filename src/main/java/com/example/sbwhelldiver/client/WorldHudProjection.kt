/*
 * Projection from the world onto the screen for HUD marks drawn over world points, taken from the
 * matrices of the frame being drawn, so view bobbing and FOV changes are included.
 */
package com.example.sbwhelldiver.client

import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import org.joml.Matrix4f

/** Camera-relative world point to clip space for the current frame. */
object WorldHudProjection {
    /**
     * The projection matrix after the view rotation. Applied to a point relative to the camera
     * (w = 1) it gives clip coordinates; dividing x and y by w gives normalised screen
     * coordinates, and w is not positive for points behind the camera. A fresh matrix is
     * returned, so the event's matrices are left untouched.
     */
    fun matrix(event: RenderLevelStageEvent): Matrix4f =
        Matrix4f(event.projectionMatrix).mul(event.modelViewMatrix)
}
