// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunkAt(BlockPos.containing(chunkX * 16.0, 0.0, chunkZ * 16.0)) ? level.getChunk(chunkX, chunkZ) : null;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.add(new Ticket<>(type, pos, distance, value));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.remove(new Ticket<>(type, pos, distance, value));
    }

    public boolean hasTicket(ChunkPos pos) {
        return tickets.stream().anyMatch(ticket -> ticket.pos().equals(pos));
    }

    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Ticket<?> ticket && ticket.type == type && ticket.distance == distance
                && ticket.pos.equals(pos) && Objects.equals(ticket.value, value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, pos, distance, value);
        }
    }
}
