/*
 * Checks that warps set by operators are global and others personal. It also covers who may see,
 * delete and rename each kind, and how one name used in both scopes is handled.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class WarpCommandTest extends ServerTestBase {

    @Test
    void warpsAreGlobalForOperatorsAndPersonalOtherwise() {
        run("join Op", "join A", "join B", "op Op", "tp Op 10 64 10");
        // Names are stored in lower case. An operator's warp is Global.
        assertEquals("[Op] ✔ Warp 'market' (Global) set!", last("Op /setwarp Market"));
        assertEquals("[A] ✔ Warp 'den' (Personal) set!", last("tp A 20 64 20", "A /setwarp den"));
        // B sees the global market but not A's personal den.
        assertEquals("[B] ✦ ✦ Warps ✦\n★ market (Global) </warp market>", last("B /warp"));
        assertEquals("[B] ✖ Warp 'den' not found!", last("B /warp den"));
        assertEquals("[B] ✔ Warped to 'market'", last("B /warp market"));
        assertEquals("minecraft:overworld 10.5 64.0 10.5", at("B"));
        // Tab for A offers its own personal warp as well as the global one, for all three
        // commands.
        assertEquals(Set.of("market", "den"), tab("A", "/warp "));
        assertEquals(Set.of("market", "den"), tab("A", "/renamewarp "));
        assertEquals(Set.of("market", "den"), tab("A", "/delwarp "));
    }

    @Test
    void onlyOperatorsDeleteGlobalWarpsAndRenamingKeepsScope() {
        run("join Op", "join A", "op Op", "Op /setwarp town", "A /setwarp old den");
        // The old name has a space, so it is quoted. The new name takes the rest of the line and
        // is lower-cased to new den.
        assertEquals("[A] ✔ Warp renamed from 'old den' to 'new den'", last("A /renamewarp \"old den\" New den"));
        run("Op /renamewarp town city");
        String list = last("A /warp");
        // Lines are compared as a set because the order of global and personal entries is not
        // fixed here.
        assertEquals(Set.of("[A] ✦ ✦ Warps ✦", "★ city (Global) </warp city>", "➥ new den (Personal) </warp new den>"),
            Set.of(list.split("\n")));
        // A non-operator cannot delete a global warp, but can delete its own personal one.
        assertEquals("[A] ✖ Cannot delete global warps!", last("A /delwarp city"));
        assertEquals("[A] ✔ Warp 'new den' deleted!", last("A /delwarp new den"));
        assertEquals("[Op] ✔ Warp 'city' deleted!", last("Op /delwarp city"));
        assertEquals("[A] ℹ No warps available.", last("A /warp"));
    }

    @Test
    void aGlobalAndAPersonalWarpOfOneNameListOnceAsTheGlobal() {
        run("join Op", "join A", "op Op", "A /setwarp spot", "Op /setwarp spot");
        // With the same name in both scopes, the list shows only the global entry.
        assertEquals("[A] ✦ ✦ Warps ✦\n★ spot (Global) </warp spot>", last("A /warp"));
    }

    @Test
    void anOperatorRenamingAWarpLeavesEveryOtherWarpOfThatName() {
        // A and B each have a personal den and Op a global den, and then A becomes an operator.
        // Op's rename touches only the global den. A's rename touches only A's personal one, so
        // B's den keeps its name.
        run("join A", "join B", "join Op", "A /setwarp den", "B /setwarp den", "op Op", "Op /setwarp den", "op A",
            "Op /renamewarp den hall", "A /renamewarp den lair");
        assertEquals(Set.of("[B] ✦ ✦ Warps ✦", "★ hall (Global) </warp hall>", "➥ den (Personal) </warp den>"),
            Set.of(last("B /warp").split("\n")));
        assertEquals(Set.of("[A] ✦ ✦ Warps ✦", "★ hall (Global) </warp hall>", "➥ lair (Personal) </warp lair>"),
            Set.of(last("A /warp").split("\n")));
    }
}
