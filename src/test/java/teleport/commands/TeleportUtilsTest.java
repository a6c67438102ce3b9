/*
 * Checks TeleportUtils.isSafeLocation block by block. Feet and head must be free of solid blocks,
 * fluid and fire, the floor must be solid, and the position must be inside the world height.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import teleport.commands.teleport.TeleportUtils;

class TeleportUtilsTest extends ServerTestBase {

    @Test
    void aSafePlaceHasAFloorThatHoldsRoomForTheHeadAndNoFluidOrFire() {
        ServerLevel level = host.server.overworld();
        BlockPos feet = new BlockPos(5, 64, 5);
        // The ground's top block is at y 63, so feet at 64 stand on it with air above.
        assertTrue(TeleportUtils.isSafeLocation(level, feet));
        assertFalse(TeleportUtils.isSafeLocation(level, feet.above()), "floor of air");
        assertFalse(TeleportUtils.isSafeLocation(level, feet.below()), "inside the ground");
        level.setBlockAndUpdate(new BlockPos(5, 319, 5), Blocks.STONE.defaultBlockState());
        // Stone at 319 gives a floor, yet feet at 320 are past the build height and still fail.
        assertFalse(TeleportUtils.isSafeLocation(level, new BlockPos(5, 320, 5)), "above the world");
        // Each blocker is placed at the feet and then at the head, and the spot is reset to air
        // afterwards. Every case therefore differs from the safe start by one block.
        for (BlockPos at : new BlockPos[] {feet, feet.above()}) {
            for (Block block : new Block[] {Blocks.STONE, Blocks.WATER, Blocks.LAVA, Blocks.FIRE}) {
                level.setBlockAndUpdate(at, block.defaultBlockState());
                assertFalse(TeleportUtils.isSafeLocation(level, feet), at + " " + block);
            }
            level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(feet.below(), Blocks.WATER.defaultBlockState());
        // Water in the floor fails too, not only in the two air blocks.
        assertFalse(TeleportUtils.isSafeLocation(level, feet), "floor of water");
    }
}
