/*
 * TACZ aiming as the local client sees it, for window-seat passengers holding a TACZ gun. TACZ
 * aims while its aim binding, the right mouse button by default, is held, so the button is read
 * from GLFW the way HmgClient reads it for pods. Callers check first that TACZ is loaded and that
 * the player holds a TACZ gun; no TACZ class is touched here.
 */
package com.example.sbwhelldiver.client

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import org.lwjgl.glfw.GLFW

/** Whether a player aims a TACZ gun. */
object TaczDirectionalShield {
    /**
     * Only the local player can be judged; any other player is reported as not aiming. Aiming
     * also needs no open screen and a grabbed mouse.
     */
    fun aiming(player: Player): Boolean {
        val mc = Minecraft.getInstance()
        return player === mc.player && mc.screen == null && mc.mouseHandler.isMouseGrabbed &&
            GLFW.glfwGetMouseButton(mc.window.window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS
    }
}
