package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;

/**
 * Stand-in for Minecraft's ServerLevel: a flat world, stone from the bottom up to y 63 and air
 * above, where single blocks can be set; its world spawn stands on the ground at 0, 0.
 */
public class ServerLevel {
    public static final int GROUND_Y = 63;

    private final ResourceKey<ServerLevel> dimension;
    private final DimensionType dimensionType;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ServerLevel(ResourceKey<ServerLevel> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        boolean ground = pos.getY() >= dimensionType.minY() && pos.getY() <= GROUND_Y;
        return (ground ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always reports success, unlike Minecraft, which gives false when the block is unchanged
        // or outside the build height.
        blocks.put(pos.immutable(), state);
        return true;
    }

    /**
     * The first free y above the column's top block that blocks motion: a solid block or a fluid.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type argument is ignored here; in Minecraft each type has its own heightmap.
        int minY = dimensionType.minY();
        for (int y = minY + dimensionType.height() - 1; y >= minY; y--) {
            Block block = getBlockState(new BlockPos(x, y, z)).getBlock();
            if (block.isSolid() || block.isFluid()) {
                return y + 1;
            }
        }
        return minY;
    }

    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(dimension,
            new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0));
    }
}
