/*
 * Drives a Game through scenarios that cross from client to server and back, checking both what
 * was sent and what the client made of the answer. It reads the tagged log lines that Game.run
 * returns ([c2s], [s2c], [chat]) and the text that game.screen() renders. Each test first builds
 * its world with setblock and give, then acts through clicks, keys and ticks. The ticks between
 * steps are what let requests go out and answers come back.
 */
package com.velvazo.client;

import static com.velvazo.client.SearchScreenTest.contents;
import static com.velvazo.client.SearchScreenTest.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.Game;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's requests to the server half and what it does with the answers. */
class ServerCallsTest {
    /**
     * JUnit gives each test a fresh empty directory, and every Game here is built on it.
     */
    @TempDir
    Path dir;

    @Test
    void verticalScreenHasItsQueryScannedByTheServerAndListsTheMatches() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 5", "give 2 64 0 bread 3", "setblock -2 64 0 barrel", "give -2 64 0 diamond 7");
        // Opens the search screen directly by calling method_1507 on the client reflectively,
        // passing a ContainerSearchScreen that Game builds with argument 5.
        Game.call(game.get("client"), "method_1507", game.create("com.velvazo.client.ContainerSearchScreen", 5));

        // Key 257 is what sends the typed query here, and the log returned for these steps must
        // show a scan request carrying it.
        String sent = game.run("type diam", "key 257");
        assertTrue(sent.contains("[c2s] container_indexer:scan_request ") && sent.contains("query=diam"), sent);
        // Five ticks give the server time to answer, and done=true marks the final response.
        String answered = game.run("tick 5");
        assertTrue(answered.contains("[s2c] container_indexer:scan_response ") && answered.contains("done=true"), answered);

        String listed = game.screen();
        assertTrue(listed.contains("] Results Found (2):\n"), listed);
        // Cards are listed largest amount first, so the barrel's 7 diamonds come before the
        // chest's 5, and bread never matches "diam".
        assertTrue(listed.indexOf("Amount: 7 items") < listed.indexOf("Amount: 5 items"), listed);
        assertFalse(listed.contains("Bread"), listed);

        // an edit undone before its rescan, then made again, is scanned
        game.run("type o", "tick 2", "key 259", "tick 10");
        // After the first o and key 259 the field reads diam again, so the second o must still
        // produce a scan for diamo within ten ticks.
        assertTrue(game.run("type o", "tick 10").contains("query=diamo"));

        // Six clicks toggle every type filter off, since the message says none is left checked,
        // and a rescan then finds nothing.
        game.run("click Chest", "click Barrel", "click Shulker Box", "click Hopper", "click Ender Chest", "click Minecart Chest", "key 257", "tick 5");
        assertTrue(game.screen().contains("] Results Found (0):\n"), "no type checked lists nothing");
    }

    @Test
    void transferFromADamageableStackHasThatRowsPreviewAnsweredAndShowsItsDurability() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 iron_axe 1 damage 30", "give 2 64 0 iron_axe 1 damage 100");
        search(game, "axe");
        // The first axe has 250 - 30 = 220 of 250 left, which is 88%.
        assertTrue(game.screen().contains("] 2 items (Durability: 88%)\n"), "the scan's sample is the first axe");

        // With two axes available and no amount clicked, one axe moves. The card loses its
        // durability because its sample was the stack that left.
        assertTrue(game.run("click Transfer", "tick 3", "click CONFIRM", "tick 3").contains("[chat] Transferred: 1"));
        assertTrue(game.screen().contains("] 1 item\n"), "the first axe's durability no longer holds");
        // The preview request names the card's container and item, and its answer gives the card a
        // new sample stack.
        String asked = game.run("tick 5");
        assertTrue(asked.contains("[c2s] container_indexer:transfer_preview_request TransferPreviewRequestPayload[pos=(2, 64, 0), itemId=minecraft:iron_axe]")
                && asked.contains("[s2c] container_indexer:transfer_preview_response "), asked);
        // the axe left behind has 150 of 250
        assertTrue(game.screen().contains("] 1 item (Durability: 60%)\n"));
    }

    @Test
    void sortRequestSortsTheContainer() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 4", "give 2 64 0 bread 2", "give 2 64 0 iron_helmet 1",
                "give 2 64 0 iron_shovel 1", "give 2 64 0 apple 3", "give 2 64 0 diamond_sword 1", "give 2 64 0 stone 5", "give 2 64 0 iron_axe 1");

        // Calls sendSortRequest statically through Game with a class_2338 built at the chest's
        // coordinates.
        game.callStatic("com.velvazo.VelvaZoClient", "sendSortRequest", game.create("net.minecraft.class_2338", 2, 64, 0));
        String answered = game.run("tick");
        assertTrue(answered.contains("[s2c] container_indexer:sort_response SortResponsePayload[pos=(2, 64, 0), ok=true"), answered);
        // The eight stacks end up one per slot from 0 in a fixed order, and damageable items show
        // damage 0 of their maximum.
        assertEquals("slot 0: 5 x Stone, slot 1: 1 x Iron Axe [damage 0/250], slot 2: 1 x Iron Shovel [damage 0/250], "
                + "slot 3: 1 x Diamond Sword [damage 0/1561], slot 4: 1 x Iron Helmet [damage 0/165], slot 5: 3 x Apple, "
                + "slot 6: 2 x Bread, slot 7: 4 x Diamond", contents(game, "2 64 0"));
    }
}
