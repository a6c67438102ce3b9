package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's Blocks: the blocks the stand-in worlds are made of.
 */
public class Blocks {
    public static final Block AIR = new Block(false, false);
    public static final Block STONE = new Block(true, false);
    public static final Block WATER = new Block(false, true);
    public static final Block LAVA = new Block(false, true);
    public static final Block FIRE = new Block(false, false);
}
