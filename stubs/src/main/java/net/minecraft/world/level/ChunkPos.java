package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's ChunkPos: a chunk's coordinates, a sixteenth of the block's.
 */
public record ChunkPos(int x, int z) {

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
