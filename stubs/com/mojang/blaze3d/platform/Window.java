// Stand-in for Minecraft's Window: a handle and GUI-scaled size held as plain fields.
package com.mojang.blaze3d.platform;

public class Window {
    private long window = 1L;
    private int guiScaledWidth = 480;
    private int guiScaledHeight = 270;

    public long getWindow() { return window; }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }
}
