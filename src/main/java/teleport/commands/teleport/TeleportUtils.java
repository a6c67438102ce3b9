/*
 * Position helpers and the teleport call used by the teleport commands. isSafeLocation is the
 * shared test behind findSafePosition's cube search and spawn-column scan, findRandomPosition's
 * safe mode, and RtpSearchManager's chunk checks. findSafePosition and findRandomPosition search
 * synchronously on the calling thread, while preloadChunksAsync requests chunks around a point and
 * returns a future. The search methods share one static MutableBlockPos and return an immutable
 * copy of it rather than the shared object.
 */
package teleport.commands.teleport;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class TeleportUtils {
    private static final Random RANDOM = new Random();
    /**
     * The next search call overwrites this object, so every result is copied with immutable()
     * before it is returned.
     */
    private static final BlockPos.MutableBlockPos MUTABLE_POS = new BlockPos.MutableBlockPos();
    
    /**
     * A spot passes only if its Y is strictly above the world's minimum and below its top, the
     * block below has a collision shape, and neither the feet nor the head block has a collision
     * shape, a fluid, lava or fire.
     */
    public static boolean isSafeLocation(ServerLevel world, BlockPos pos) {
        if (pos.getY() <= world.dimensionType().minY() || 
            pos.getY() >= world.dimensionType().minY() + world.dimensionType().height()) {
            return false;
        }
        
        BlockPos downPos = pos.below();
        BlockState below = world.getBlockState(downPos);
        // An empty collision shape below, such as air or short grass, leaves nothing to stand on.
        if (below.getCollisionShape(world, downPos).isEmpty()) {
            return false;
        }
        
        BlockState legs = world.getBlockState(pos);
        if (!legs.getCollisionShape(world, pos).isEmpty()) {
            return false;
        }
        
        if (!world.getFluidState(pos).isEmpty()) {
            return false;
        }
        
        if (legs.getBlock() == Blocks.LAVA || legs.getBlock() == Blocks.FIRE) {
            return false;
        }
        
        BlockPos headPos = pos.above();
        BlockState head = world.getBlockState(headPos);
        if (!head.getCollisionShape(world, headPos).isEmpty()) {
            return false;
        }
        
        if (!world.getFluidState(headPos).isEmpty()) {
            return false;
        }
        
        if (head.getBlock() == Blocks.LAVA || head.getBlock() == Blocks.FIRE) {
            return false;
        }
        
        return true;
    }
    
    public static BlockPos findSafePosition(ServerLevel world, BlockPos pos) {
        return findSafePosition(world, pos, 10);
    }
    
    /**
     * Each radius rescans the whole cube, including inner positions, and the first hit in dx, dz,
     * dy order wins rather than the nearest one. At radius 10 this can mean 27 + 125 + ... + 9261
     * = 29160 checks.
     */
    public static BlockPos findSafePosition(ServerLevel world, BlockPos pos, int maxRadius) {
        if (isSafeLocation(world, pos)) {
            return pos;
        }
        
        for (int radius = 1; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        MUTABLE_POS.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                        if (isSafeLocation(world, MUTABLE_POS)) {
                            return MUTABLE_POS.immutable();
                        }
                    }
                }
            }
        }
        
        // Otherwise scans the spawn column from the top down, so the highest passing spot is
        // chosen.
        BlockPos spawnPos = world.getRespawnData().pos();
        int maxY = world.dimensionType().minY() + world.dimensionType().height();
        int minY = world.dimensionType().minY();
        
        for (int y = maxY; y >= minY; y--) {
            MUTABLE_POS.set(spawnPos.getX(), y, spawnPos.getZ());
            if (isSafeLocation(world, MUTABLE_POS)) {
                return MUTABLE_POS.immutable();
            }
        }
        
        // Last resort: the respawn position is returned without being checked.
        return world.getRespawnData().pos();
    }
    
    public static BlockPos findRandomPosition(ServerLevel world, int minDist, int maxDist, boolean safeMode) {
        int minY = world.dimensionType().minY();
        
        // Without safe mode, the surface point is returned with no bottom-of-world check.
        if (!safeMode) {
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            double distance = minDist + (RANDOM.nextDouble() * (maxDist - minDist));
            
            int x = (int)(Math.cos(angle) * distance);
            int z = (int)(Math.sin(angle) * distance);
            int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
            
            return new BlockPos(x, y, z);
        }
        
        double minDistSq = (double) minDist * minDist;
        // Up to 24 picks. A column is abandoned after its first solid block, whether or not the
        // spot above it passes.
        for (int attempts = 0; attempts < 24; attempts++) {
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            double distance = minDist + (RANDOM.nextDouble() * (maxDist - minDist));
            int x = (int)(Math.cos(angle) * distance);
            int z = (int)(Math.sin(angle) * distance);
            
            if (((double) x * x + (double) z * z) < minDistSq) continue;
            
            int topY = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            int lowY = Math.max(topY - 16, minY);
            for (int y = topY; y > lowY; y--) {
                MUTABLE_POS.set(x, y, z);
                BlockState ground = world.getBlockState(MUTABLE_POS);
                if (ground.isAir() || ground.getBlock() == Blocks.WATER || ground.getBlock() == Blocks.LAVA) {
                    continue;
                }
                MUTABLE_POS.set(x, y + 1, z);
                if (isSafeLocation(world, MUTABLE_POS)) {
                    return MUTABLE_POS.immutable();
                }
                break;
            }
        }
        
        // Same fallback as RtpSearchManager.fallbackTeleport: an unchecked surface point, or the
        // respawn position near the world bottom.
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        double distance = minDist + (RANDOM.nextDouble() * (maxDist - minDist));
        int x = (int)(Math.cos(angle) * distance);
        int z = (int)(Math.sin(angle) * distance);
        int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
        if (y > minY + 1) {
            return new BlockPos(x, y, z);
        }
        return world.getRespawnData().pos();
    }
    
    public static BlockPos findRandomPosition(ServerLevel world, int minDist, int maxDist) {
        return findRandomPosition(world, minDist, maxDist, true);
    }
    
    /**
     * Adds a radius-3 ticket around the chunk containing pos and completes when loading finishes.
     * The ticket is not removed here.
     */
    public static CompletableFuture<Void> preloadChunksAsync(ServerLevel world, BlockPos pos) {
        return world.getChunkSource().addTicketAndLoadWithRadius(
            TicketType.UNKNOWN,
            ChunkPos.containing(pos),
            3
        ).thenApply(c -> null);
    }
    
    /**
     * Adding 0.5 to X and Z centres the player on the block. An empty relative set makes every
     * coordinate absolute.
     */
    public static void teleportPlayer(Player player, ServerLevel world, BlockPos pos, float yaw, float pitch) {
        player.teleportTo(
            world,
            pos.getX() + 0.5,
            pos.getY(),
            pos.getZ() + 0.5,
            Set.of(),
            yaw,
            pitch,
            false
        );
    }
}
