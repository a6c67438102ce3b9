/*
 * Checks the start-up work: the default settings file, the storage folder and the set of
 * registered commands. It also checks that a partial settings file overrides only the keys it
 * names, and that homes, warps, back places and pending tpa requests are read back after a
 * restart. A malformed file resets only its own part, and the console is refused by every command.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import teleport.commands.config.Config;

/**
 * The start, the settings, saving, and the console.
 */
class ServerLifecycleTest extends ServerTestBase {

    @Test
    void startWritesDefaultSettingsMakesStorageAndRegistersEveryCommand() throws Exception {
        // The settings file is JSON with a top-level commands object, and each command has its own
        // object inside it.
        JsonObject commands = JsonParser.parseString(Files.readString(Path.of(Config.CONFIG_FILE)))
            .getAsJsonObject().getAsJsonObject("commands");
        assertEquals(1000, commands.getAsJsonObject("rtp").get("min_distance").getAsInt());
        assertTrue(Files.isDirectory(Path.of("config/teleport-commands/storage")));
        // Set equality means Tab on / from the console offers exactly these 18 commands and no
        // others.
        assertEquals(Set.of("home", "sethome", "delhome", "homes", "defaulthome", "warp", "setwarp", "delwarp",
            "renamewarp", "tpa", "tpahere", "tpaaccept", "tpadeny", "back", "spawn", "worldspawn", "rtp", "wild"),
            tab("console", "/"));
    }

    @Test
    void settingsFromTheFileChangeTheCommandsAndMissingKeysKeepDefaults() throws Exception {
        // Only rtp and back are named, so wild and worldspawn must keep their defaults, as the
        // last two assertions check.
        Files.writeString(Path.of(Config.CONFIG_FILE), "{\"commands\": {"
            + "\"rtp\": {\"min_distance\": 0, \"max_distance\": 20, \"safe_mode\": false},"
            + "\"back\": {\"default_safety_check\": false}}}");
        start();
        floodChunkCentres();
        // With default_safety_check false, plain /back goes straight to the unsafe y 40 death
        // place, which BackCommandTest shows is rejected by default.
        run("join A", "tp A 10 40 10", "kill A", "A /back");
        assertEquals("minecraft:overworld 10.5 40.0 10.5", at("A"));
        run("A /rtp");
        // With safe_mode off, a flooded centre is acceptable. The bound of 32 is max 20 plus the
        // 12-block margin from the centre column.
        assertTrue(Math.hypot(player("A").getX(), player("A").getZ()) < 32, at("A"));
        assertEquals(2000, Config.getInstance().commands.wild.min_distance);
        assertTrue(Config.getInstance().commands.worldspawn.default_safety_check);
    }

    @Test
    void dataIsSavedAndReadBackByTheNextStart() throws Exception {
        // A is an operator, so gate is a global warp. Kill A stores 20 64 20 as the back place.
        // The loop that follows checks that all three storage files exist before the restart.
        run("join A", "join B", "op A", "tp A 10 64 10", "A /sethome base", "A /setwarp gate", "tp A 20 64 20",
            "kill A");
        for (String file : List.of("homes.json", "warps.json", "back_locations.json")) {
            assertTrue(Files.exists(Path.of("config/teleport-commands/storage", file)), file);
        }
        // B's request to A is sent before the restart and accepted after it, so pending requests
        // are persisted. Accepting sends B to A's new place at 30 64 30.
        run("B /tpa A");
        restart();
        run("join A", "join B", "tp A 30 64 30", "A /tpaaccept");
        assertEquals("minecraft:overworld 30.5 64.0 30.5", at("B"));
        // Each pair is a command and the coordinate expected on both x and z after running it from
        // 50 64 50.
        for (String[] check : new String[][] {{"/home base", "10.5"}, {"/warp gate", "10.5"}, {"/back", "20.5"}}) {
            run("tp A 50 64 50", "A " + check[0]);
            assertEquals("minecraft:overworld " + check[1] + " 64.0 " + check[1], at("A"), check[0]);
        }
    }

    @Test
    void aMalformedFileLeavesOnlyItsOwnPartAtTheDefaults() throws Exception {
        run("join A", "op A", "tp A 10 64 10", "A /sethome base", "A /setwarp gate");
        host.stop();
        // A truncated settings file falls back to the default rtp minimum of 1000. A warps file
        // holding a number array gives no warps, while homes.json still loads.
        Files.writeString(Path.of(Config.CONFIG_FILE), "{\"commands\": ");
        Files.writeString(Path.of("config/teleport-commands/storage/warps.json"), "[1, 2]");
        start();
        assertEquals(1000, Config.getInstance().commands.rtp.min_distance);
        run("join A", "A /home base");
        assertEquals("minecraft:overworld 10.5 64.0 10.5", at("A"));
        assertEquals("[A] ℹ No warps available.", last("A /warp"));
    }

    @Test
    void everyCommandRefusesTheConsole() {
        for (String command : List.of("/home", "/home a", "/sethome a", "/delhome a", "/homes", "/defaulthome a",
                "/warp", "/warp a", "/setwarp a", "/delwarp a", "/renamewarp a b", "/tpa A", "/tpahere A",
                "/tpaaccept", "/tpaaccept A", "/tpadeny", "/tpadeny A", "/back", "/back true", "/spawn",
                "/spawn minecraft:the_end", "/worldspawn", "/worldspawn true", "/rtp", "/wild", "/wild minecraft:the_end")) {
            // Commands with and without arguments are all refused before doing any work.
            assertEquals("[console] ✖ Player only!", last("console " + command), command);
        }
        // An unknown word gets the dispatcher's own error, not the mod's message.
        assertEquals("[console] Unknown command: nosuch", last("console /nosuch"));
    }
}
