/*
 * Checks that /rtp and /wild land within their distance ranges from 0, 0 in the right dimension.
 * Also checks that safe mode, with a config file written before start, skips water and still
 * teleports once no chunk passes.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import teleport.commands.config.Config;

class RtpCommandTest extends ServerTestBase {

    /**
     * The distance from 0, 0 is checked on the chunk's centre column, up to 12 blocks from the
     * point picked.
     */
    private void assertDistance(String name, int min, int max) {
        ServerPlayer player = player(name);
        double distance = Math.hypot(player.getX(), player.getZ());
        // With min 1000 and max 5000, any distance strictly between 988 and 5012 passes.
        assertTrue(distance > min - 12 && distance < max + 12, at(name));
    }

    @Test
    void rtpAndWildLandWithinTheirRange() {
        List<String> printed = run("join A", "A /rtp");
        // The search notice is the second line printed. The last line names the landing block,
        // always at y 64 in this world.
        assertEquals("[A] ℹ Searching for a location...", printed.get(1));
        ServerPlayer player = player("A");
        assertEquals("[A] ✔ Teleported to " + player.blockPosition().getX() + ", 64, "
            + player.blockPosition().getZ(), printed.get(printed.size() - 1));
        assertEquals(64.0, player.getY());
        assertDistance("A", 1000, 5000);
        run("A /wild minecraft:the_nether");
        assertTrue(at("A").startsWith("minecraft:the_nether "), at("A"));
        // /wild takes its own range, 2000 to 10000 here, and the dimension that was given.
        assertDistance("A", 2000, 10000);
        assertEquals("[A] ✖ Dimension not found!", last("A /wild minecraft:nowhere"));
        // Unlike home names, dimension ids are narrowed to the typed prefix minecraft:o.
        assertEquals(Set.of("minecraft:overworld"), tab("A", "/wild minecraft:o"));
    }

    @Test
    void safeModeRejectsWaterAndFallsBackWhenNoChunkPasses() throws Exception {
        // Limiting rtp to 20 blocks leaves only the chunks whose centres floodChunkCentres covers
        // with water. start() must then rerun so the file is read.
        Files.writeString(Path.of(Config.CONFIG_FILE),
            "{\"commands\": {\"rtp\": {\"min_distance\": 0, \"max_distance\": 20}}}");
        start();
        floodChunkCentres();
        run("join A", "A /rtp");
        // The search advances with server ticks. At tick 100 the player is still at spawn, so no
        // flooded chunk was accepted. By tick 300 the fallback must have placed the player within
        // range.
        for (int tick = 0; tick < 300; tick++) {
            if (tick == 100) {
                assertEquals("minecraft:overworld 0.5 64.0 0.5", at("A"), "a chunk passed");
            }
            host.server.tick();
        }
        assertTrue(out.get(out.size() - 1).startsWith("[A] ✔ Teleported to "), out.toString());
        assertDistance("A", 0, 20);
    }
}
