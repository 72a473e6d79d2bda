// Stand-in for Minecraft's InputConstants: key types/codes; key-down state kept in a plain set (no GLFW).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);
    /** Keys currently held down, by GLFW key code. */
    public static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    /**
     * Ignores the window handle and reads the DOWN set, unlike Minecraft, which asks GLFW for the
     * key state of that window.
     */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return value == -1 ? UNKNOWN : new Key(this, value); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }

        public int getValue() { return value; }

        @Override public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }

        @Override public int hashCode() { return type.hashCode() * 31 + value; }
    }
}
