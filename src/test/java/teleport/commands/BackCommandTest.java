/*
 * Checks that a death stores its place for /back, across dimensions, and that plain /back first
 * tests that place for safety. Killing respawns the player at the overworld spawn, 0.5 64 0.5.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BackCommandTest extends ServerTestBase {

    @Test
    void backReturnsToTheDeathPlace() {
        assertEquals("[A] ✖ No back location!", last("join A", "A /back"));
        run("tp A 120.5 64 -40.5 minecraft:the_nether", "kill A");
        assertEquals("minecraft:overworld 0.5 64.0 0.5", at("A"));
        assertEquals("[A] ✔ Teleported back!", last("A /back"));
        assertEquals("minecraft:the_nether 120.5 64.0 -40.5", at("A"));
    }

    @Test
    void backSearchesForASafeBlockUnlessTrueIsGiven() {
        // The death happens at y 40, below the ground at y 63, so plain /back fails the safety
        // check and lands at 0.5 64 0.5. With true, the player goes to the stored block itself.
        run("join A", "tp A 10 40 10", "kill A", "tp A 50 64 50", "A /back");
        assertEquals("minecraft:overworld 0.5 64.0 0.5", at("A"));
        run("A /back true");
        assertEquals("minecraft:overworld 10.5 40.0 10.5", at("A"));
        assertEquals("[A] Invalid bool, expected true or false but found 'maybe'", last("A /back maybe"));
    }
}
