package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's ServerChunkCache: chunk tickets, and the chunks they keep loaded. A
 * ticket added now loads its chunks at the next tick; the last ticket removed unloads them.
 */
public class ServerChunkCache {
    private final Map<ChunkPos, Integer> tickets = new HashMap<>();
    private final Set<ChunkPos> loaded = new HashSet<>();

    /**
     * The type is ignored here, but tickets in the game are matched by type.
     */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        forEachChunk(pos, radius, chunk -> tickets.merge(chunk, 1, Integer::sum));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        forEachChunk(pos, radius, chunk -> {
            if (tickets.merge(chunk, -1, Integer::sum) <= 0) {
                tickets.remove(chunk);
                // The chunk unloads at once here; the game unloads a chunk some ticks after its
                // last ticket goes.
                loaded.remove(chunk);
            }
        });
    }

    /**
     * Adds the ticket and loads its chunks at once.
     */
    public CompletableFuture<ChunkPos> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        addTicketWithRadius(type, pos, radius);
        forEachChunk(pos, radius, loaded::add);
        return CompletableFuture.completedFuture(pos);
    }

    public boolean hasChunk(int x, int z) {
        return loaded.contains(new ChunkPos(x, z));
    }

    public void tick() {
        loaded.addAll(tickets.keySet());
    }

    private static void forEachChunk(ChunkPos pos, int radius, Consumer<ChunkPos> action) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                action.accept(new ChunkPos(pos.x() + dx, pos.z() + dz));
            }
        }
    }
}
