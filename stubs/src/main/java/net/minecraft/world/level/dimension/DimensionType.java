package net.minecraft.world.level.dimension;

/**
 * Stand-in for Minecraft's DimensionType: the lowest y of a level and its height in blocks.
 */
public record DimensionType(int minY, int height) {
}
