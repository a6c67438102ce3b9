package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's Heightmap, whose types name what counts as the top of a column.
 */
public class Heightmap {
    public enum Types { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
