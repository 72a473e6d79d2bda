// Stand-in for Minecraft's MultiBufferSource: hands back one recording BufferBuilder per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    class BufferSource implements MultiBufferSource {
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {}

        protected final ByteBufferBuilder sharedBuffer;
        /** Buffers being filled, by render type. */
        public final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        /** Every batch that endBatch has "drawn", in order. */
        public final List<Batch> drawn = new ArrayList<>();

        public BufferSource(ByteBufferBuilder sharedBuffer) { this.sharedBuffer = sharedBuffer; }

        /**
         * Keeps every type's builder open until endBatch, unlike Minecraft's immediate source,
         * which ends the previous shared batch on a type change.
         */
        @Override public VertexConsumer getBuffer(RenderType type) { return pending.computeIfAbsent(type, t -> new BufferBuilder()); }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(pending.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null && !builder.vertices.isEmpty()) drawn.add(new Batch(type, builder.vertices));
        }
    }
}
