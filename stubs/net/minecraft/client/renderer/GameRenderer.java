// Stand-in for Minecraft's GameRenderer: holds the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    public final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }
}
