// Stand-in for Minecraft's MouseHandler: only the grab state.
package net.minecraft.client;

public class MouseHandler {
    public boolean mouseGrabbed;

    public boolean isMouseGrabbed() { return mouseGrabbed; }
}
