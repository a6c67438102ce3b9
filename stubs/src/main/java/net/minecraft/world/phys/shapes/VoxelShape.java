package net.minecraft.world.phys.shapes;

/**
 * Stand-in for Minecraft's VoxelShape: a block's collision shape, which is a full block or empty.
 */
public record VoxelShape(boolean isEmpty) {
}
