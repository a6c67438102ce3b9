/*
 * Runs random-teleport searches spread over repeated update calls so that waiting for a chunk to
 * load happens between calls instead of in one long step. start registers one Search per player.
 * Each update call advances every active search by one step: it picks a random point and adds a
 * chunk ticket for that point's chunk, waits until the chunk is present, or checks the chunk's
 * centre column for a landing spot. A rejected spot releases the ticket and a new pick follows on
 * a later call. After the timeout or the pick limit, fallbackTeleport moves the player without a
 * safety check, or to the world's respawn position. All state is held in static maps shared by
 * every caller.
 */
package teleport.commands.teleport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import teleport.commands.command.Messages;

public class RtpSearchManager {
    private static final Random RANDOM = new Random();
    /**
     * At most one search per player, because start cancels any earlier search first.
     */
    private static final Map<UUID, Search> ACTIVE = new HashMap<>();
    /**
     * Each player's most recent random-teleport destination. Entries are overwritten but never
     * removed here.
     */
    private static final Map<UUID, BlockPos> LAST_RTP = new HashMap<>();
    private static final long TIMEOUT_MS = 10000L;
    private static final int MAX_ATTEMPTS = 128;

    /**
     * qx and qz are chunk coordinates. A non-null queued means this search currently holds a chunk
     * ticket.
     */
    private static class Search {
        ServerLevel world;
        UUID playerId;
        int minDist;
        int maxDist;
        boolean safeMode;
        long deadline;
        int attemptsLeft = MAX_ATTEMPTS;
        int qx;
        int qz;
        ChunkPos queued;
    }

    public static void start(ServerPlayer player, ServerLevel world, int minDist, int maxDist, boolean safeMode) {
        // Cancelling first releases the ticket held by any previous search for this player.
        cancel(player.getUUID());
        Search s = new Search();
        s.world = world;
        s.playerId = player.getUUID();
        s.minDist = minDist;
        s.maxDist = maxDist;
        s.safeMode = safeMode;
        s.deadline = System.currentTimeMillis() + TIMEOUT_MS;
        ACTIVE.put(s.playerId, s);
        player.sendSystemMessage(Messages.info("Searching for a location..."), false);
    }

    public static void cancel(UUID playerId) {
        Search s = ACTIVE.remove(playerId);
        if (s != null) unticket(s);
    }

    /**
     * Each call takes at most one step per search: queue, wait, or validate.
     */
    public static void update(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        long now = System.currentTimeMillis();

        // Iterates over a copy because cancel, fallbackTeleport and the success path remove
        // entries from ACTIVE while the loop runs.
        for (Search s : new ArrayList<>(ACTIVE.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(s.playerId);
            if (player == null) {
                cancel(s.playerId);
                continue;
            }

            // Checked before waiting on the chunk, so a chunk that never arrives still ends the
            // search once the deadline passes.
            if (now > s.deadline || s.attemptsLeft <= 0) {
                fallbackTeleport(s, player);
                continue;
            }

            if (s.queued == null) {
                queueChunk(s);
                continue;
            }

            // Keep waiting for the ticketed chunk. The attempt is only validated once the chunk
            // source reports it present.
            if (!s.world.getChunkSource().hasChunk(s.qx, s.qz)) continue;

            BlockPos spot = validateChunk(s);
            if (spot != null) {
                unticket(s);
                ACTIVE.remove(s.playerId);
                TeleportUtils.teleportPlayer(player, s.world, spot, player.getYRot(), player.getXRot());
                LAST_RTP.put(s.playerId, spot);
                player.sendSystemMessage(Messages.teleportedRandom(spot.getX(), spot.getY(), spot.getZ()), false);
            } else {
                // Releases the chunk and clears queued, so the next update call picks a new point.
                unticket(s);
                s.queued = null;
            }
        }
    }

    private static void queueChunk(Search s) {
        // Keep new picks away from this player's previous random teleport
        int avoidR = Math.min(s.maxDist / 2, Math.max(256, s.minDist));
        // Example: minDist 500 and maxDist 5000 give avoidR = min(2500, max(256, 500)) = 500, so a
        // pick within 500 blocks of the last destination is rejected.
        long avoidRSq = (long) avoidR * avoidR;
        int bx = 0, bz = 0;
        double minDistSq = (double) s.minDist * s.minDist;

        BlockPos last = LAST_RTP.get(s.playerId);
        for (int i = 0; i < 9; i++) {
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            // The angle and the distance are each drawn uniformly, with the distance between
            // minDist and maxDist, measured from the world origin.
            double distance = s.minDist + (RANDOM.nextDouble() * (s.maxDist - s.minDist));
            int x = (int) (Math.cos(angle) * distance);
            int z = (int) (Math.sin(angle) * distance);
            // Truncating to int can pull a point slightly inside minDist, so such picks are
            // rejected again here.
            if (((double) x * x + (double) z * z) < minDistSq) continue;
            if (last != null) {
                long dx = (long) x - last.getX();
                long dz = (long) z - last.getZ();
                if (dx * dx + dz * dz < avoidRSq) continue;
            }
            bx = x;
            bz = z;
            break;
        }

        // If all 9 tries were rejected, bx and bz are still 0, and one pick is taken with neither
        // check. A pick that lands exactly on 0,0 also ends up here.
        if (bx == 0 && bz == 0) {
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            double distance = s.minDist + (RANDOM.nextDouble() * (s.maxDist - s.minDist));
            bx = (int) (Math.cos(angle) * distance);
            bz = (int) (Math.sin(angle) * distance);
        }

        // An arithmetic shift floors, so negative block coordinates map to the right chunk, for
        // example x = -1 gives chunk -1.
        s.qx = bx >> 4;
        s.qz = bz >> 4;
        s.queued = new ChunkPos(s.qx, s.qz);
        // A radius-0 ticket covers only this chunk. unticket removes it with the same type,
        // position and radius.
        s.world.getChunkSource().addTicketWithRadius(TicketType.UNKNOWN, s.queued, 0);
        s.attemptsLeft--;
    }

    /**
     * Only the centre column of the chunk is checked, at block x = qx * 16 + 8.
     */
    private static BlockPos validateChunk(Search s) {
        int x = s.qx * 16 + 8;
        int z = s.qz * 16 + 8;
        int minY = s.world.dimensionType().minY();

        if (!s.safeMode) {
            int y = s.world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
            // Rejects columns whose surface height is at or just above the world bottom, which
            // happens in columns with no blocks.
            return y > minY + 1 ? new BlockPos(x, y, z) : null;
        }

        int topY = s.world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int lowY = Math.max(topY - 16, minY);

        // Scans down at most 16 blocks. The first block that is not air, water or lava decides the
        // result: the spot above it passes or fails, and the scan stops either way.
        for (int y = topY; y > lowY; y--) {
            BlockPos groundPos = new BlockPos(x, y, z);
            BlockState ground = s.world.getBlockState(groundPos);
            if (ground.isAir() || ground.getBlock() == Blocks.WATER || ground.getBlock() == Blocks.LAVA) {
                continue;
            }
            BlockPos stand = new BlockPos(x, y + 1, z);
            return TeleportUtils.isSafeLocation(s.world, stand) ? stand : null;
        }

        return null;
    }

    /**
     * Picks a fresh point without waiting for its chunk and uses its surface height with no safety
     * check. The respawn position is used if that height is at or near the world bottom.
     */
    private static void fallbackTeleport(Search s, ServerPlayer player) {
        unticket(s);
        ACTIVE.remove(s.playerId);
        int minY = s.world.dimensionType().minY();

        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        double distance = s.minDist + (RANDOM.nextDouble() * (s.maxDist - s.minDist));
        int x = (int) (Math.cos(angle) * distance);
        int z = (int) (Math.sin(angle) * distance);
        int y = s.world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;

        if (y > minY + 1) {
            BlockPos pos = new BlockPos(x, y, z);
            TeleportUtils.teleportPlayer(player, s.world, pos, player.getYRot(), player.getXRot());
            LAST_RTP.put(s.playerId, pos);
            player.sendSystemMessage(Messages.teleportedRandom(x, y, z), false);
        } else {
            BlockPos pos = s.world.getRespawnData().pos();
            TeleportUtils.teleportPlayer(player, s.world, pos, player.getYRot(), player.getXRot());
            LAST_RTP.put(s.playerId, pos);
            player.sendSystemMessage(Messages.warning("No safe location found, teleported to spawn."), false);
        }
    }

    /**
     * Clears queued after removing the ticket, so a second call does nothing.
     */
    private static void unticket(Search s) {
        if (s.queued == null) return;
        s.world.getChunkSource().removeTicketWithRadius(TicketType.UNKNOWN, s.queued, 0);
        s.queued = null;
    }
}
