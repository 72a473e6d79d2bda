// Stand-in for Minecraft's ByteBufferBuilder: only keeps its requested capacity (no native memory).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    @Override public void close() {}
}
