/*
 * Checks that /spawn uses the player's respawn point in the chosen level or else that level's
 * world spawn. Also checks that /worldspawn searches for a safe block unless true is given.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SpawnCommandTest extends ServerTestBase {

    @Test
    void spawnTakesTheSafeRespawnPointInTheLevelElseItsWorldSpawn() {
        // The respawn point at 30 62 30 lies inside the ground, so /spawn lands at a safe block
        // nearby, 28.5 64.0 28.5.
        run("join A", "spawnpoint A 30 62 30", "tp A 100 64 100");
        assertEquals("[A] ✔ Teleported to spawn!", last("A /spawn"));
        assertEquals("minecraft:overworld 28.5 64.0 28.5", at("A"));
        run("A /spawn minecraft:the_nether");
        // A has no respawn point in the nether, so the nether's world spawn is used.
        assertEquals("minecraft:the_nether 0.5 64.0 0.5", at("A"));
        assertEquals("[A] ✖ Dimension not found!", last("A /spawn minecraft:nowhere"));
        assertEquals(Set.of("minecraft:the_nether", "minecraft:the_end"), tab("A", "/spawn minecraft:the"));
    }

    @Test
    void worldSpawnSearchesForASafeBlockUnlessTrueIsGiven() {
        // Lava on the spawn block makes the default search move to -0.5 64.0 -0.5. With true the
        // check is skipped and A lands at 0.5 65.0 0.5.
        host.server.overworld().setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.LAVA.defaultBlockState());
        assertEquals("[A] ✔ Teleported to world spawn!", last("join A", "tp A 100 64 100", "A /worldspawn"));
        assertEquals("minecraft:overworld -0.5 64.0 -0.5", at("A"));
        run("A /worldspawn true");
        assertEquals("minecraft:overworld 0.5 65.0 0.5", at("A"));
    }
}
