/*
 * Checks the client search screen opened with key 71: the range it takes from the reach, which
 * containers a search opens and reads, and how query tokens, the range slider and the type
 * checkboxes filter the result cards. It also checks how checkbox states are saved to the config
 * file and read back. The helpers read private fields of the fresh game's objects by reflection,
 * and screen text is parsed as lines of drawn strings, each "[x,y] text".
 */
package com.velvazo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.Game;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Key G, the local search of the horizontal screen, its filters and the saved type checkboxes. */
class SearchScreenTest {
    @TempDir
    Path dir;

    /** A field of a game object, declared by its class or a superclass, whatever its access. */
    static Object field(Object target, String name) {
        // Walks from the object's class up through its superclasses. The first class that declares
        // the name wins, and setAccessible lets private fields be read.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " on " + target.getClass());
    }

    /** The target's filled slots as the contents command lists them: "slot 1: 4 x Diamond, ...". */
    static String contents(Game game, String target) {
        // An empty container gives an empty string.
        return game.run("contents " + target).lines().filter(l -> l.startsWith("  slot ")).map(String::trim)
                .collect(java.util.stream.Collectors.joining(", "));
    }

    static Object currentScreen(Game game) {
        return field(game.get("client"), "field_1755");
    }

    /** The open search screen's result cards in list order: "count name type (x, y, z)". */
    static List<String> cards(Game game) {
        List<String> out = new ArrayList<>();
        // results holds the card entries in list order; pos prints itself as "(x, y, z)".
        for (Object entry : (List<?>) field(currentScreen(game), "results")) {
            out.add(field(entry, "count") + " " + field(entry, "displayName") + " " + field(entry, "containerTypeId") + " " + field(entry, "pos"));
        }
        return out;
    }

    /** Opens the search screen with G and searches for the query with Enter, leaving the scan time to finish. */
    static void search(Game game, String query) {
        // The tick lets the screen open before typing, and a blank query types nothing.
        game.run("key 71", "tick");
        if (!query.isEmpty()) game.run("type " + query);
        game.run("key 257", "tick 40");
    }

    /** Whether the screen draws a tick mark just left of the checkbox label. */
    static boolean ticked(String screen, String label) {
        // Finds each drawn label line, then a tick mark on the same y at most 20 to its left. For
        // example, a label at [140,60] and a mark at [128,60] are 12 apart, so the box counts as
        // ticked. A label drawn more than once counts if any copy has a mark; a label never drawn
        // fails the test.
        Matcher m = Pattern.compile("\\[(\\d+),(\\d+)\\] " + Pattern.quote(label) + "\\R").matcher(screen);
        boolean found = false;
        while (m.find()) {
            found = true;
            int x = Integer.parseInt(m.group(1));
            Matcher tick = Pattern.compile("\\[(\\d+)," + m.group(2) + "\\] \u2713").matcher(screen);
            while (tick.find()) {
                int tx = Integer.parseInt(tick.group(1));
                if (tx < x && x - tx <= 20) return true;
            }
        }
        assertTrue(found, "no checkbox " + label + " in\n" + screen);
        return false;
    }

    @Test
    void keyGOpensTheSameScreenWithTheReachRoundedUpAsRangeLimit() {
        Game game = new Game(dir);
        game.run("key 71", "tick");
        Object first = currentScreen(game);
        assertEquals("ContainerSearchScreenHorizontal", first.getClass().getSimpleName());
        assertTrue(game.screen().contains("] 5 blocks"), "reach 4.5 gives 5");

        // After key 256 the screen command reports no screen.
        assertTrue(game.run("key 256", "screen").contains("Screen: none"));
        game.run("reach 2.2", "key 71", "tick");
        // The reopened screen is the same object, kept between openings.
        assertSame(first, currentScreen(game));
        assertTrue(game.screen().contains("] 3 blocks"), "a reopen takes the new reach");

        game.run("reach 7.1", "tick");
        assertTrue(game.screen().contains("] 8 blocks"), "the open screen follows the reach");

        // A reach of 0 still shows a range of 1.
        game.run("key 256", "reach 0", "key 71", "tick");
        assertSame(first, currentScreen(game));
        assertTrue(game.screen().contains("] 1 blocks"), "at least 1");
    }

    @Test
    void searchOpensEveryContainerInReachOnceReadsAndClosesItAndSortsTheCards() {
        Game game = new Game(dir);
        // One of each container type; the last two lines place the two halves of one double chest
        // at (-2, 64, 2) and (-2, 64, 3).
        game.run("setblock 2 64 0 chest", "setblock 0 64 2 trapped_chest", "setblock -2 64 0 barrel",
                "setblock 0 64 -2 shulker_box", "setblock 2 64 2 hopper", "setblock -2 64 -2 ender_chest",
                "setblock -2 64 2 chest left south", "setblock -2 64 3 chest right north");
        String carts = game.run("summon chest_minecart 2 64 -2", "summon hopper_minecart 1 64 -3");
        // Cart ids are read in summon order from the "as entity N" text.
        Matcher id = Pattern.compile("as entity (\\d+)").matcher(carts);
        assertTrue(id.find());
        String chestCart = id.group(1);
        assertTrue(id.find());
        String hopperCart = id.group(1);
        // Diamond counts 1 to 9 tell the containers apart. The double chest's 7 go into its (-2,
        // 64, 3) half, yet its card shows (-2, 64, 2). The bread does not match the query.
        game.run("give 2 64 0 diamond 1", "give 0 64 2 diamond 2", "give -2 64 0 diamond 3", "give -2 64 0 diamond_sword 1",
                "give 0 64 -2 diamond 4", "give 2 64 2 diamond 5", "give ender diamond 6", "give -2 64 3 diamond 7",
                "give entity " + chestCart + " diamond 8", "give entity " + hopperCart + " diamond 9", "give 2 64 0 bread 4");

        game.run("key 71", "tick", "type diamond", "click Search", "tick 60");

        // Cards come in falling count order; the sword, also 1, follows the diamond card with 1.
        assertEquals(List.of(
                "9 Diamond minecraft:hopper_minecart (1, 64, -3)",
                "8 Diamond minecraft:chest_minecart (2, 64, -2)",
                "7 Diamond minecraft:chest (-2, 64, 2)",
                "6 Diamond minecraft:ender_chest (-2, 64, -2)",
                "5 Diamond minecraft:hopper (2, 64, 2)",
                "4 Diamond minecraft:shulker_box (0, 64, -2)",
                "3 Diamond minecraft:barrel (-2, 64, 0)",
                "2 Diamond minecraft:trapped_chest (0, 64, 2)",
                "1 Diamond minecraft:chest (2, 64, 0)",
                "1 Diamond Sword minecraft:barrel (-2, 64, 0)"), cards(game));
        String screen = game.screen();
        assertTrue(screen.contains("] 10 found") && screen.contains("] 9 items") && !screen.contains("Scanning..."), screen);

        Object player = field(game.get("client"), "field_1724");
        assertSame(field(player, "field_7498"), field(player, "field_7512"), "the last container is closed");
        Object world = field(game.get("server"), "world");
        // The two single chests, the barrel and both halves of the double chest must each be back
        // to 0 viewers.
        for (int[] p : new int[][] {{2, 64, 0}, {-2, 64, 2}, {-2, 64, 3}, {-2, 64, 0}}) {
            Object blockEntity = Game.call(world, "method_8321", game.create("net.minecraft.class_2338", p[0], p[1], p[2]));
            assertEquals(0, field(blockEntity, "viewers"), "left open at " + p[0] + " " + p[2]);
        }
    }

    @Test
    void everyQueryTokenMustMatchNameOrIdWithAccentsAndCaseIgnored() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 5", "give 2 64 0 diamond_sword 1", "give 2 64 0 iron_ingot 4",
                "give 2 64 0 iron_axe 1", "give 2 64 0 gold_block 3");
        search(game, "");
        assertEquals(5, cards(game).size(), "a blank query lists everything");

        // Each row holds a query and the cards it should leave, as count and name. The accent in
        // Diamônd is ignored, minecraft:gold matches the id, and "gold diamond" leaves none
        // because both tokens must match one item.
        String[][] expected = {
                {"Diamônd", "5 Diamond", "1 Diamond Sword"},
                {"iron ing", "4 Iron Ingot"},
                {"minecraft:gold", "3 Gold Block"},
                {"IRON", "4 Iron Ingot", "1 Iron Axe"},
                {"gold diamond"}};
        for (String[] row : expected) {
            game.run(java.util.Collections.nCopies(20, "key 259").toArray(String[]::new));
            game.run("type " + row[0], "tick");
            // Cutting at " minecraft:" keeps the count and name and drops the type and position.
            List<String> names = cards(game).stream().map(c -> c.substring(0, c.indexOf(" minecraft:"))).toList();
            assertEquals(List.of(row).subList(1, row.length), names, row[0]);
        }
    }

    @Test
    void rangeSliderAndTypeCheckboxesFilterTheCardsAndAnUncheckedTypeIsNotOpened() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "setblock -3 64 0 barrel", "setblock 0 64 -4 trapped_chest",
                "give 2 64 0 diamond 3", "give -3 64 0 diamond 2", "give 0 64 -4 diamond 1");
        search(game, "diamond");
        assertEquals(3, cards(game).size());

        // The slider runs from x 118 (range 1) to 325 (range 5) at y 138 to 158.
        game.run("clickat 172 148", "tick");
        // At x 172 the slider is 54 of its 207 pixels along, about one of the four steps from 1 to
        // 5, so range 2 keeps only the chest.
        assertEquals(List.of("3 Diamond minecraft:chest (2, 64, 0)"), cards(game));
        assertTrue(game.screen().contains("] 2 blocks"));
        // x 222 is 104 pixels along, about two steps, so range 3 adds the barrel.
        game.run("drag 222 148", "release 222 148", "tick");
        assertEquals(List.of("3 Diamond minecraft:chest (2, 64, 0)", "2 Diamond minecraft:barrel (-3, 64, 0)"), cards(game));
        // x 324 is at the far end, range 5, so all three cards return.
        game.run("clickat 324 148", "release 324 148", "tick");
        assertEquals(3, cards(game).size());

        // One Chest checkbox covers both the chest and the trapped chest.
        game.run("click Chest");
        assertFalse(ticked(game.screen(), "Chest"));
        assertEquals(List.of("2 Diamond minecraft:barrel (-3, 64, 0)"), cards(game), "the group holds chest and trapped chest");

        // The search runs while Barrel is unchecked, so the barrel is never opened, and checking
        // it again brings no card back.
        game.run("click Barrel", "click Chest", "key 257", "tick 40");
        assertEquals(List.of("3 Diamond minecraft:chest (2, 64, 0)", "1 Diamond minecraft:trapped_chest (0, 64, -4)"), cards(game));
        game.run("click Barrel");
        assertEquals(2, cards(game).size(), "the barrel was left shut while unchecked");

        // All six types are unchecked before the search and two are checked again afterwards;
        // nothing was read, so nothing shows.
        game.run("click Chest", "click Barrel", "click Shulker Box", "click Hopper", "click Ender Chest", "click Minecart Chest", "key 257", "tick 40");
        game.run("click Chest", "click Barrel");
        assertEquals(List.of(), cards(game), "nothing was opened while every type was unchecked");
    }

    @Test
    void containerBehindStoneOrOutOfReachIsSkipped() {
        Game game = new Game(dir);
        // Only (2, 64, 0) is both in reach and unobstructed; the barrel at (-3, 64, 0) sits behind
        // two stone blocks at x -2.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 1",
                // within range 5 but farther than the reach from every point the player could aim at
                "setblock 4 64 3 chest", "give 4 64 3 diamond 2",
                "setblock -3 64 0 barrel", "give -3 64 0 diamond 3", "setblock -2 64 0 stone", "setblock -2 65 0 stone");
        // within the block reach, but beyond the entity reach of 3
        String cart = game.run("summon chest_minecart 0 64 -4").replaceAll("(?s).*entity (\\d+).*", "$1");
        game.run("give entity " + cart + " diamond 4");
        search(game, "diamond");
        assertEquals(List.of("1 Diamond minecraft:chest (2, 64, 0)"), cards(game));

        // With the stone gone and reach 6, the far chest and the barrel join the first chest.
        game.run("setblock -2 65 0 air", "setblock -2 64 0 air", "reach 6", "key 257", "tick 60");
        assertEquals(3, cards(game).size(), "both open once clear and reachable, the cart stays out of reach");
    }

    @Test
    void toggledTypeCheckboxIsSavedAndRestoredAtTheNextStart() throws Exception {
        Game game = new Game(dir);
        game.run("key 71", "tick", "click Chest");
        // Toggling a checkbox writes the config file at once, while the game is still running.
        Path file = dir.resolve("config/container_indexer-client.json");
        assertTrue(Files.readString(file).replaceAll("\\s", "").contains("\"Chest\":false"), Files.readString(file));

        // A second Game on the same dir reads the saved file.
        Game next = new Game(dir);
        next.run("setblock 2 64 0 chest", "setblock -2 64 0 barrel", "give 2 64 0 diamond 1", "give -2 64 0 diamond 2");
        search(next, "diamond");
        String screen = next.screen();
        assertFalse(ticked(screen, "Chest"), screen);
        assertTrue(ticked(screen, "Barrel"), screen);
        assertEquals(List.of("2 Diamond minecraft:barrel (-2, 64, 0)"), cards(next));
    }

    @Test
    void unreadableConfigEntriesKeepTheDefaults() throws Exception {
        Path file = dir.resolve("config/container_indexer-client.json");
        Files.createDirectories(file.getParent());
        // Barrel "no" and Shulker Box 0 are not booleans, so both keep their defaults. Hopper
        // false is taken, and Chest, which is missing, stays at its default.
        Files.writeString(file, "{\"typeEnabled\":{\"Barrel\":\"no\",\"Hopper\":false,\"Shulker Box\":0}}");
        Game game = new Game(dir);
        game.run("key 71", "tick");
        String screen = game.screen();
        assertTrue(ticked(screen, "Barrel") && ticked(screen, "Shulker Box") && ticked(screen, "Chest"), screen);
        assertFalse(ticked(screen, "Hopper"), screen);

        // A truncated file leaves every default in place; the next toggle rewrites the file, which
        // then holds only the Barrel entry.
        Files.writeString(file, "{\"typeEnabled\":");
        Game broken = new Game(dir);
        broken.run("key 71", "tick", "click Barrel");
        screen = broken.screen();
        assertFalse(ticked(screen, "Barrel"), screen);
        assertTrue(ticked(screen, "Hopper"), screen);
        assertTrue(Files.readString(file).replaceAll("\\s", "").equals("{\"typeEnabled\":{\"Barrel\":false}}"), Files.readString(file));
    }
}
