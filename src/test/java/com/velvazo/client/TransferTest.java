/*
 * Checks the Transfer flow on a search result card. A loading screen shows while the preview is
 * fetched, then an amount screen with +1, +10, MAX and CONFIRM, then a job that reports in chat.
 * Inventories are read through SearchScreenTest's contents helper and result cards through cards.
 * The tests assert what moved and that the card's count is corrected to what really left. Failure
 * cases cover a container that cannot be opened, a full player inventory, and a container
 * minecart.
 */
package com.velvazo.client;

import static com.velvazo.client.SearchScreenTest.cards;
import static com.velvazo.client.SearchScreenTest.contents;
import static com.velvazo.client.SearchScreenTest.currentScreen;
import static com.velvazo.client.SearchScreenTest.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.Game;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Transfer on a result card: preview, amount screen, CONFIRM and the transfer job. */
class TransferTest {
    /**
     * JUnit gives each test a fresh empty directory, and every Game here is built on it.
     */
    @TempDir
    Path dir;

    @Test
    void transferMovesTheChosenAmountByWholeStacksThenItemByItemAndCorrectsTheCard() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 74");
        search(game, "diamond");
        // Kept to check later that the transfer returns to this same search screen instance.
        Object searchScreen = currentScreen(game);

        game.run("click Transfer");
        assertEquals("TransferPreviewLoadingScreen", currentScreen(game).getClass().getSimpleName());
        // One tick is enough for the preview answer to replace the loading screen with the amount
        // screen.
        game.run("tick");
        assertEquals("TransferAmountScreen", currentScreen(game).getClass().getSimpleName());
        // The amount starts at half of the 74 available, which is 37, and three +10 and three +1
        // clicks add 33 to reach 70.
        String chosen = game.run("click +10", "click +10", "click +10", "click +1", "click +1", "click +1", "screen");
        assertTrue(chosen.contains("] 70\n") && chosen.contains("Available: 74"), chosen);

        assertTrue(game.run("click CONFIRM", "tick 5").contains("[chat] Transferred: 70"));
        // slot 0 (64) is quick-moved whole; 6 of slot 1's 10 are split off and the other 4 put back
        assertEquals("slot 1: 4 x Diamond", contents(game, "2 64 0"));
        // The 70 that left arrive as the whole 64 stack in slot 8 and the 6 split off in slot 9.
        assertEquals("slot 8: 64 x Diamond, slot 9: 6 x Diamond", contents(game, "player"));
        // No [drop] line may appear anywhere in the output of this transfer.
        assertFalse(game.output().contains("[drop]"));
        assertSame(searchScreen, currentScreen(game));
        // The card is corrected to the 4 that stayed in the chest.
        assertEquals(List.of("4 Diamond minecraft:chest (2, 64, 0)"), cards(game));
    }

    @Test
    void containerThatNoLongerOpensEndsWithTransferFailedAndMovesNothing() {
        Game game = new Game(dir);
        game.run("setblock -3 64 0 barrel", "give -3 64 0 diamond 3");
        search(game, "diamond");
        // The stone is placed after the search, so the card still points at the barrel while the
        // barrel no longer opens.
        game.run("setblock -2 64 0 stone", "setblock -2 65 0 stone", "click Transfer", "tick 10");
        // Ten ticks pass with no preview answer, and the amount screen comes up anyway.
        assertEquals("TransferAmountScreen", currentScreen(game).getClass().getSimpleName(), "the preview gives up");

        // Nothing is reported for 19 ticks after CONFIRM, and the failure only arrives in the 5
        // ticks after that.
        assertFalse(game.run("click CONFIRM", "tick 19").contains("[chat]"));
        String done = game.run("tick 5");
        assertTrue(done.contains("[chat] Transfer failed.") && !done.contains("Transferred"), done);
        // Nothing moved: the barrel keeps all 3, the player holds none, and the card is unchanged.
        assertEquals("slot 0: 3 x Diamond", contents(game, "-3 64 0"));
        assertEquals("", contents(game, "player"));
        assertEquals(List.of("3 Diamond minecraft:barrel (-3, 64, 0)"), cards(game));
    }

    @Test
    void onlyWhatReallyLeavesTheContainerIsCountedAndTheRestStaysInIt() {
        Game game = new Game(dir);
        // 2240 stone is 35 stacks of 64, so with the 60 diamonds the only room left is 4 more on
        // that stack.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 74", "give player stone 2240", "give player diamond 60");
        search(game, "diamond");

        // 37 asked of the 64 stack: the split stops when the player's diamonds are full
        assertTrue(game.run("click Transfer", "tick 3", "click CONFIRM", "tick 5").contains("[chat] Transferred: 4"));
        // The 4 came off slot 0's 64, and slot 1's 10 are untouched.
        assertEquals("slot 0: 60 x Diamond, slot 1: 10 x Diamond", contents(game, "2 64 0"));
        // The card drops from 74 to 70, by what actually moved and not by the 37 asked.
        assertEquals(List.of("70 Diamond minecraft:chest (2, 64, 0)"), cards(game));

        // all 70 asked: the whole-stack moves find no room
        assertTrue(game.run("click Transfer", "tick 3", "click MAX", "click CONFIRM", "tick 5").contains("[chat] Transferred: 0"));
        // Nothing moved, so the chest and the card both stay at 70.
        assertEquals("slot 0: 60 x Diamond, slot 1: 10 x Diamond", contents(game, "2 64 0"));
        assertEquals(List.of("70 Diamond minecraft:chest (2, 64, 0)"), cards(game));
        assertFalse(game.output().contains("[drop]"));
    }

    @Test
    void transferFromAMinecartOpensTheCartItself() {
        Game game = new Game(dir);
        // The summon output carries the new entity's id after "as entity", and the regex keeps
        // only those digits.
        String cart = game.run("summon chest_minecart 2 64 -1").replaceAll("(?s).*as entity (\\d+).*", "$1");
        game.run("give entity " + cart + " diamond 5");
        search(game, "diamond");
        // The card gives the cart's type and the block position it was summoned at.
        assertEquals(List.of("5 Diamond minecraft:chest_minecart (2, 64, -1)"), cards(game));

        assertTrue(game.run("click Transfer", "tick 3", "click MAX", "click CONFIRM", "tick 5").contains("[chat] Transferred: 5"));
        // The cart is emptied, and its card is removed because nothing matching is left.
        assertEquals("", contents(game, "entity " + cart));
        assertEquals(List.of(), cards(game));
    }
}
