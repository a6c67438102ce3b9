package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's BlockState: a block as it stands in the world.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public VoxelShape getCollisionShape(ServerLevel level, BlockPos pos) {
        // Solid means a full cube here; Minecraft gives slabs and such their own shapes.
        return new VoxelShape(!block.isSolid());
    }

    public FluidState getFluidState() {
        return new FluidState(!block.isFluid());
    }
}
