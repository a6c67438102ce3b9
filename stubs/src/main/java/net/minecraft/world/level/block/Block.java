package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's Block: a kind of block, solid (players collide with it) or a fluid or
 * neither.
 */
public class Block {
    private final boolean solid;
    private final boolean fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean solid, boolean fluid) {
        this.solid = solid;
        this.fluid = fluid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isFluid() {
        return fluid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
