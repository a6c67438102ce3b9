/*
 * Checks /tpa and /tpahere: who moves, what each side is told, the cooldown between requests,
 * answering by name, and what happens once the sender has left.
 */
package teleport.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import teleport.commands.data.DataManager;

class TpaCommandTest extends ServerTestBase {

    @Test
    void tpaBringsTheSenderAndTpahereTheTarget() {
        run("join A", "join B", "join C", "tp B 40 64 40", "tp C 70 64 70");
        // The target's prompt is printed before the sender's confirmation.
        assertEquals(List.of("[B] ⚠ Teleport Request ⚠\nA wants to teleport to you!\n"
            + "[ACCEPT] </tpaaccept A>     [DENY] </tpadeny A>", "[A] ✔ Request sent to B"), run("A /tpa B"));
        // With no name, /tpaaccept takes the only pending request.
        assertEquals("[A] ✔ B accepted your request!", last("B /tpaaccept"));
        assertEquals("minecraft:overworld 40.5 64.0 40.5", at("A"));
        // With /tpahere the target A is asked to come to B, so the prompt wording is reversed.
        assertEquals("[A] ⚠ Teleport Request ⚠\nB wants you to teleport to them!\n"
            + "[ACCEPT] </tpaaccept B>     [DENY] </tpadeny B>", run("B /tpahere A").get(0));
        // Denying moves no one and tells both players.
        assertEquals(List.of("[B] ✔ A denied your request!", "[A] ✔ Request denied!"), run("A /tpadeny B"));
        assertEquals("minecraft:overworld 40.5 64.0 40.5", at("A"));
        // Accepting a /tpahere request moves the accepter, B, to the sender, C.
        assertEquals("[B] ✔ Teleported to C", last("C /tpahere B", "B /tpaaccept C"));
        assertEquals("minecraft:overworld 70.5 64.0 70.5", at("B"));
    }

    @Test
    void requestsAreRefusedToOneselfToUnknownPlayersAndDuringTheCooldown() {
        run("join A", "join B");
        assertEquals("[A] ✖ Cannot tpa to yourself!", last("A /tpa A"));
        assertEquals("[A] ✖ Player not found!", last("A /tpahere Nobody"));
        run("A /tpa B");
        // A second request soon after the first is refused, even though its kind and target
        // differ.
        assertEquals("[A] ✖ Wait before sending another request!", last("A /tpahere B"));
        // The cooldown is kept in DataManager's tpaData under the sender's UUID string. Writing
        // the current time there lets the next request through without waiting.
        DataManager.getInstance().tpaData.cooldowns.put(player("A").getUUID().toString(), System.currentTimeMillis());
        assertEquals("[A] ✔ Request sent to B", last("A /tpahere B"));
    }

    @Test
    void requestsAreAnsweredByNameWhileTheSenderIsOnline() {
        // A at 10 64 10 and C at 30 64 30 both ask to go to B, who stays at spawn.
        run("join A", "join B", "join C", "join D", "tp A 10 64 10", "tp C 30 64 30", "A /tpa B", "C /tpa B");
        assertEquals(Set.of("A", "C"), tab("B", "/tpaaccept "));
        assertEquals("[B] ✖ No request from D", last("B /tpaaccept D"));
        run("B /tpaaccept C");
        assertEquals("minecraft:overworld 0.5 64.0 0.5", at("C"));
        // A was only placed with tp, which keeps exact coordinates, so 10.0 shows A was not moved
        // by the mod.
        assertEquals("minecraft:overworld 10.0 64.0 10.0", at("A"));
        run("leave A");
        // Once A has left, Tab offers nothing, and splitting the empty answer gives a single empty
        // string.
        assertEquals(Set.of(""), tab("B", "/tpadeny "));
        assertEquals("[B] ✖ Player not found!", last("B /tpaaccept A"));
        // A's request is still pending but cannot be carried out. /tpadeny then removes it,
        // leaving no requests.
        assertEquals("[B] ✖ Sender no longer online!", last("B /tpaaccept"));
        assertEquals("[B] ✔ Request denied!", last("B /tpadeny"));
        assertEquals("[B] ✖ No pending requests!", last("B /tpadeny"));
    }
}
