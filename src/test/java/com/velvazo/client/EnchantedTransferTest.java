/*
 * Checks the amount screen used when a search's matches include an enchanted item: which screen
 * opens, where the vertical one draws its amount, and that its transfer takes enchanted stacks
 * before plain ones. It uses SearchScreenTest's helpers to search, read the open screen and list
 * slots.
 */
package com.velvazo.client;

import static com.velvazo.client.SearchScreenTest.contents;
import static com.velvazo.client.SearchScreenTest.currentScreen;
import static com.velvazo.client.SearchScreenTest.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.Game;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Transfer of an item with an enchanted match: its own amount screen, enchanted stacks taken first. */
class EnchantedTransferTest {
    @TempDir
    Path dir;

    @Test
    void enchantedMatchOpensTheEnchantedScreenWhoseTransferTakesEnchantedStacksFirst() {
        Game game = new Game(dir);
        // Two plain swords go into slots 0 and 1, and the Sharpness III sword into slot 2.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond_sword 1", "give 2 64 0 diamond_sword 1",
                "give 2 64 0 diamond_sword 1 ench sharpness 3");
        search(game, "sword");

        String screen = game.run("click Transfer", "tick", "screen");
        assertEquals("EnchantedTransferAmountScreenHorizontal", currentScreen(game).getClass().getSimpleName());
        // Screen lines are drawn strings as "[x,y] text", so these checks find the enchantment
        // name and the starting amount 1.
        assertTrue(screen.contains("] Sharpness\n") && screen.contains("] 1\n"), screen);

        // +1 makes the amount 2. The enchanted sword is taken, then the plain one in slot 0, which
        // leaves the plain sword in slot 1.
        assertTrue(game.run("click +1", "click CONFIRM", "tick 5").contains("[chat] Transferred: 2"));
        assertEquals("slot 1: 1 x Diamond Sword [damage 0/1561]", contents(game, "2 64 0"));
        assertEquals("slot 7: 1 x Diamond Sword [damage 0/1561], slot 8: 1 x Diamond Sword [damage 0/1561] [Sharpness III]",
                contents(game, "player"));
    }

    @Test
    void verticalScreenDrawsTheAmountAboveTheSlider() throws Exception {
        Game game = new Game(dir);
        Object items = game.type("net.minecraft.class_7923").getField("field_41178").get(null);
        Object id = game.callStatic("net.minecraft.class_2960", "parse", "minecraft:diamond_sword");
        Object sword = game.create("net.minecraft.class_1799", Game.call(items, "get", id), 1);
        // The vertical screen is built and opened directly on the client, with no search before
        // it.
        Game.call(game.get("client"), "method_1507", game.create("com.velvazo.client.EnchantedTransferAmountScreen", null,
                game.create("net.minecraft.class_2338", 2, 64, 0), game.callStatic("net.minecraft.class_2960", "parse", "minecraft:chest"),
                id, sword, "Diamond Sword", 7));

        // The y of the drawn line that shows the amount 1.
        int amountY = Integer.parseInt(game.screen().replaceAll("(?s).*\\[\\d+,(\\d+)\\] 1\n.*", "$1"));
        int sliderY = (int) Game.call(SearchScreenTest.field(currentScreen(game), "slider"), "method_46427");
        // The amount line plus 9 must stay at or above the value method_46427 returns for the
        // slider.
        assertTrue(amountY + 9 <= sliderY, amountY + " is under the slider at " + sliderY);
    }

    @Test
    void storedEnchantmentsOfABookCountAsEnchanted() {
        Game game = new Game(dir);
        // One plain book and one with stored Mending; only the stored enchantment makes a match
        // count as enchanted.
        game.run("setblock -2 64 0 barrel", "give -2 64 0 enchanted_book 1", "give -2 64 0 enchanted_book 1 stored mending 1");
        search(game, "book");

        game.run("click Transfer", "tick");
        assertEquals("EnchantedTransferAmountScreenHorizontal", currentScreen(game).getClass().getSimpleName());
        // With the default amount of 1, the Mending book moves and the plain one stays.
        assertTrue(game.run("click CONFIRM", "tick 5").contains("[chat] Transferred: 1"));
        assertEquals("slot 0: 1 x Enchanted Book", contents(game, "-2 64 0"));
        assertEquals("slot 8: 1 x Enchanted Book [Mending]", contents(game, "player"));
    }
}
