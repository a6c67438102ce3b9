package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Minecraft's LevelData, which holds the respawn data of a level or a player.
 */
public interface LevelData {
    record RespawnData(ResourceKey<ServerLevel> dimension, BlockPos pos) {
    }
}
