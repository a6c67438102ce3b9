package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's Relative: the parts of a teleport taken relative to the entity. The mod
 * teleports to absolute places only.
 */
public enum Relative {
    X, Y, Z
}
