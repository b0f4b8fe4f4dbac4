/*
 * Checks that View on a result card shows particles around that card's container only for a
 * limited time. The [particles] line that Game.run returns for a run of ticks gives the total
 * count and the centre point. The test parses both from that line.
 */
package com.velvazo.client;

import static com.velvazo.client.SearchScreenTest.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.Game;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View on a result card: particles at that card's container. */
class ViewTest {
    @TempDir
    Path dir;

    @Test
    void viewShowsSixParticlesATickAroundThatContainerUntilTheHighlightLapsesAtTick80() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "setblock -2 64 1 barrel", "give 2 64 0 diamond 5", "give -2 64 1 diamond 3");
        search(game, "diamond");

        // View 2 is the second card, the barrel with 3 diamonds, which is listed after the chest's
        // 5.
        String shown = game.run("click View 2", "tick 79");
        Matcher m = Pattern.compile("\\[particles\\] (\\d+) around \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)").matcher(shown);
        assertTrue(m.find(), shown);
        // Six particles a tick over 79 ticks is 474.
        assertEquals(79 * 6, Integer.parseInt(m.group(1)));
        // the barrel's middle is (-1.5, 64.5, 1.5); the particles scatter evenly around it
        assertEquals(-1.5, Double.parseDouble(m.group(2)), 0.1);
        assertEquals(64.5, Double.parseDouble(m.group(3)), 0.1);
        assertEquals(1.5, Double.parseDouble(m.group(4)), 0.1);
        // The 80th tick shows no particles at all.
        assertFalse(game.run("tick").contains("[particles]"), "over at tick 80");
    }
}
