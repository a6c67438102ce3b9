package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's FluidState: the fluid in a block, if any.
 */
public record FluidState(boolean isEmpty) {
}
