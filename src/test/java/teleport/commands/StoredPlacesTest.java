/*
 * Checks that homes, warps and death places read back from storage keep their exact block and
 * report a missing dimension.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Homes, warps and death places taken back from storage.
 */
class StoredPlacesTest extends ServerTestBase {

    @Test
    void negativeCoordinatesKeepTheirBlock() {
        // -3.7 lies in block -4, whose centre is -3.5. Truncating toward zero would give block -3
        // and -2.5 instead.
        run("join A", "tp A -3.7 64 -3.7", "A /sethome neg", "A /setwarp neg", "kill A");
        for (String command : List.of("/home neg", "/warp neg", "/back true")) {
            run("tp A 50 64 50", "A " + command);
            assertEquals("minecraft:overworld -3.5 64.0 -3.5", at("A"), command);
        }
    }

    @Test
    void aPlaceInAnUnloadedDimensionAnswersTheErrorAlone() throws Exception {
        run("join A", "A /sethome gone", "kill A");
        host.stop();
        for (String file : List.of("homes.json", "back_locations.json")) {
            Path path = Path.of("config/teleport-commands/storage", file);
            // The stored dimension id is rewritten, while the server is stopped, to one the server
            // does not have.
            Files.writeString(path, Files.readString(path).replace("minecraft:overworld", "minecraft:nowhere"));
        }
        start();
        run("join A");
        for (String command : List.of("/home gone", "/home", "/back")) {
            // The whole output must be that one line, so no teleport or other message follows the
            // error. /home with no name also picks the only home, gone.
            assertEquals(List.of("[A] ✖ Dimension not found!"), run("A " + command), command);
        }
    }
}
