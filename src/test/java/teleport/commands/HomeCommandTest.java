/*
 * Covers setting, listing, Tab-completing and deleting homes. It also covers the order in which
 * /home with no name picks a home, and checks that the default home survives a restart through
 * storage.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class HomeCommandTest extends ServerTestBase {

    @Test
    void homesAreSetListedUsedAndDeleted() {
        assertEquals("[A] ✖ No homes. Use /sethome <name>", last("join A", "A /home"));
        run("tp A 10 64 20", "A /sethome Base", "tp A 30 64 40", "A /sethome other");
        // Names are stored in lower case and looked up without regard to case, so "Base" is saved
        // as base and "BASE" finds it.
        assertEquals("[A] ✔ Teleported to home 'base'", last("A /home BASE"));
        // The home holds the block, and the teleport lands on its centre: tp 10 64 20 comes back
        // as 10.5 64.0 20.5.
        assertEquals("minecraft:overworld 10.5 64.0 20.5", at("A"));
        String list = last("A /homes");
        assertTrue(list.startsWith("[A] ✦ ⌂ Your Homes ✦"), list);
        assertTrue(list.contains("\n➥ base [minecraft:overworld] </home base>"), list);
        assertEquals(Set.of("base", "other"), tab("A", "/home "));
        // Tab still offers both homes after the partial word b, so these suggestions are not
        // narrowed by what was typed.
        assertEquals(Set.of("base", "other"), tab("A", "/delhome b"));
        assertEquals("[A] ✔ Home 'base' deleted!", last("A /delhome base"));
        assertEquals("[A] ✖ Home 'base' not found!", last("A /home base"));
    }

    @Test
    void homeWithoutNameTakesTheDefaultThenHomeThenTheFirst() throws Exception {
        // No default is set yet, so /home takes the home named home (at 20) over the first one, a.
        run("join A", "tp A 10 64 10", "A /sethome a", "tp A 20 64 20", "A /sethome home", "tp A 30 64 30",
            "A /sethome b", "A /home");
        assertEquals("minecraft:overworld 20.5 64.0 20.5", at("A"));
        assertEquals("[A] ✔ Default home set to 'b'", last("A /defaulthome B"));
        assertEquals("[A] ✖ Home 'nosuch' not found!", last("A /defaulthome nosuch"));
        assertEquals(Set.of("a", "b", "home"), tab("A", "/defaulthome "));
        // After the restart the default b must come back from storage, not from memory.
        restart();
        assertEquals("[A] ✔ Teleported to home 'b'", last("join A", "A /home"));
        assertEquals("minecraft:overworld 30.5 64.0 30.5", at("A"));
        // Deleting the default b falls back to home. Deleting home then leaves only the first
        // home, a, at 10.
        run("A /delhome b", "A /home");
        assertEquals("minecraft:overworld 20.5 64.0 20.5", at("A"));
        run("A /delhome home", "A /home");
        assertEquals("minecraft:overworld 10.5 64.0 10.5", at("A"));
    }
}
