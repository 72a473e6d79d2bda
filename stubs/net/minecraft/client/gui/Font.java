// Stand-in for Minecraft's Font: fixed 6-pixel glyph advance, 9-pixel line height.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }

    public int width(Component text) { return width(text.getString()); }
}
