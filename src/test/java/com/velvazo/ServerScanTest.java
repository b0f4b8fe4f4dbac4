/*
 * Checks the server's answers to scan_request. Each scan first reports its total, then progress as
 * containers are read, and a last response with done true lists the non-empty containers and every
 * type found. scan builds the request line, responses and progress pick the scan_response lines
 * apart, and tickets reads how many chunk tickets the server world still holds, which must drop to
 * 0 once a scan ends.
 */
package com.velvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's scan: scan_request in, scan_response progress out, the player standing on block (0, 64, 0). */
class ServerScanTest {
    /**
     * Captures scanId, range, done, scanned and total from the printed record; the id may be
     * negative since it is any long.
     */
    private static final Pattern PROGRESS = Pattern.compile("scanId=(-?\\d+), range=(\\d+), done=(\\w+), scanned=(\\d+), total=(\\d+)");

    @TempDir
    Path dir;

    static String scan(long scanId, int range, int limit, int delayMs, String... types) {
        // For example, scan(1, 4, 10, 0) gives "... long:1 int:4 int:10 int:0 str:diamond int:0".
        // With no types, every type is kept, as the first test shows.
        StringBuilder sb = new StringBuilder("send container_indexer:scan_request long:" + scanId + " int:" + range + " int:" + limit
                + " int:" + delayMs + " str:diamond int:" + types.length);
        for (String type : types) sb.append(" id:minecraft:").append(type);
        return sb.toString();
    }

    static List<String> responses(String out) {
        List<String> lines = new ArrayList<>();
        for (String line : out.split("\n")) if (line.startsWith("[s2c] container_indexer:scan_response")) lines.add(line);
        return lines;
    }

    /** scanId, range, done, scanned and total of each response, e.g. "1 4 false 0/2". */
    static List<String> progress(String out) {
        List<String> list = new ArrayList<>();
        for (String line : responses(out)) {
            Matcher m = PROGRESS.matcher(line);
            // A response without the five fields fails the test instead of being skipped.
            assertTrue(m.find(), line);
            list.add(m.group(1) + " " + m.group(2) + " " + m.group(3) + " " + m.group(4) + "/" + m.group(5));
        }
        return list;
    }

    static String last(String out) {
        List<String> lines = responses(out);
        // Needs at least one response; with none, get fails.
        return lines.get(lines.size() - 1);
    }

    static String[] chestWithDiamonds(int x, int y, int z) {
        return new String[] {"setblock " + x + " " + y + " " + z + " chest", "give " + x + " " + y + " " + z + " diamond 3"};
    }

    static int tickets(Game game) throws ReflectiveOperationException {
        Object server = game.get("server");
        Object world = server.getClass().getField("world").get(server);
        // ticketCount is read by name on the object that method_14178 returns for the world.
        return (int) Game.call(Game.call(world, "method_14178"), "ticketCount");
    }

    @Test
    void aScanIsAnsweredWithProgressUpToDone() throws Exception {
        Game game = new Game(dir);
        game.run(chestWithDiamonds(2, 64, 0));
        game.run("setblock 0 64 3 barrel", "give 0 64 3 diamond 70", "give 0 64 3 stone 5", "setblock -2 64 0 chest");

        // Three containers are in reach; the empty chest counts in total 3 and scanned 3 but is
        // left out of the list.
        String out = game.run(scan(1, 4, 10, 0), "tick");

        assertEquals(List.of("1 4 false 0/3", "1 4 true 3/3"), progress(out));
        String done = last(out);
        assertFalse(done.contains("pos=(-2, 64, 0)"), "an empty container is scanned but not listed");
        assertTrue(done.contains("ContainerData[pos=(2, 64, 0), typeId=minecraft:chest, items={minecraft:diamond=3}]"), done);
        assertTrue(done.contains("ContainerData[pos=(0, 64, 3), typeId=minecraft:barrel, items={"), done);
        assertTrue(done.contains("minecraft:diamond=70") && done.contains("minecraft:stone=5"), done);
        assertTrue(responses(game.run("tick 3")).isEmpty(), "nothing more once done");
        assertEquals(0, tickets(game), "the chunk ticket is released");
    }

    @Test
    void theRangeIsClampedToTheReachAndToAtLeastOneBlock() {
        Game game = new Game(dir);
        game.run(chestWithDiamonds(-4, 64, 0));
        game.run(chestWithDiamonds(3, 64, 3));
        game.run(chestWithDiamonds(1, 64, 0));

        // Range 10 is cut to 4. (-4, 64, 0) is kept, while (3, 64, 3) is dropped although each
        // axis is within 4, so a spot is not judged by one axis at a time.
        String out = game.run(scan(1, 10, 10, 0), "tick");
        assertTrue(last(out).contains("range=4, done=true, scanned=2, total=2"), out);
        assertTrue(last(out).contains("pos=(-4, 64, 0)") && last(out).contains("pos=(1, 64, 0)"), out);

        // Range 0 is raised to 1, which still reaches (1, 64, 0).
        out = game.run(scan(2, 0, 10, 0), "tick");
        assertTrue(last(out).contains("range=1, done=true, scanned=1, total=1"), out);
        assertTrue(last(out).contains("pos=(1, 64, 0)"), out);
    }

    @Test
    void theTypeFilterKeepsOnlyIncludedTypesAndStillReportsEveryTypeFound() {
        Game game = new Game(dir);
        game.run(chestWithDiamonds(2, 64, 0));
        game.run("setblock 0 64 3 barrel", "give 0 64 3 diamond 4");
        String cart = game.run("summon chest_minecart -2 64 0").replaceAll("(?s).*entity (\\d+).*", "$1");
        game.run("give entity " + cart + " diamond 5");

        // Only the barrel is listed, yet foundTypes names all three types seen, the cart's
        // included.
        String done = last(game.run(scan(1, 4, 10, 0, "barrel"), "tick"));
        assertTrue(done.contains("total=1"), done);
        assertTrue(done.contains("containers=[ContainerData[pos=(0, 64, 3), typeId=minecraft:barrel"), done);
        // The found list is compared as a set, so its order does not matter.
        String found = done.replaceAll(".*foundTypes=\\[(.*?)].*", "$1");
        assertEquals(Set.of("minecraft:chest", "minecraft:barrel", "minecraft:chest_minecart"), Set.of(found.split(", ")), done);

        done = last(game.run(scan(2, 4, 10, 0, "chest_minecart"), "tick"));
        assertTrue(done.contains("total=1") && done.contains("containers=[ContainerData[pos=(-2, 64, 0), typeId=minecraft:chest_minecart"), done);
    }

    @Test
    void theContainerLimitKeepsTheNearestAndIsAtLeastOne() {
        Game game = new Game(dir);
        game.run(chestWithDiamonds(3, 64, 0));
        game.run(chestWithDiamonds(0, 64, 1));
        game.run(chestWithDiamonds(0, 64, -2));

        // The two nearest survive: (0, 64, 1) at 1 and (0, 64, -2) at 2 beat (3, 64, 0) at 3.
        String done = last(game.run(scan(1, 4, 2, 0), "tick"));
        assertTrue(done.contains("total=2"), done);
        assertTrue(done.contains("pos=(0, 64, 1)") && done.contains("pos=(0, 64, -2)") && !done.contains("pos=(3, 64, 0)"), done);

        // A limit of 0 is raised to 1 and keeps only the nearest, (0, 64, 1).
        done = last(game.run(scan(2, 4, 0, 0), "tick"));
        assertTrue(done.contains("total=1") && done.contains("pos=(0, 64, 1)"), done);
    }

    @Test
    void theDelayIsRoundedUpToWholeTicksAndNoDelayScansTenContainersATick() {
        Game game = new Game(dir);
        // Twelve containers one row up: seven chests at z 2 and five barrels at z -2.
        for (int x = -3; x <= 3; x++) game.run("setblock " + x + " 65 2 chest");
        for (int x = -2; x <= 2; x++) game.run("setblock " + x + " 65 -2 barrel");

        List<String> perTick = new ArrayList<>();
        // With a 60 ms delay and a limit of 3, the first tick gives the total and the first
        // container. After that, one container comes every second tick, and the scan is done on
        // the fifth tick.
        game.run(scan(1, 4, 3, 60));
        for (int i = 0; i < 6; i++) perTick.add(String.join(",", progress(game.run("tick"))));
        assertEquals(List.of("1 4 false 0/3,1 4 false 1/3", "", "1 4 false 2/3", "", "1 4 true 3/3", ""), perTick);

        // With no delay, ten containers are read per tick, so 12 take two ticks.
        assertEquals(List.of("2 4 false 0/12", "2 4 false 10/12"), progress(game.run(scan(2, 4, 20, 0), "tick")));
        assertEquals(List.of("2 4 true 12/12"), progress(game.run("tick")));
    }

    @Test
    void onlyTheNearestEnderChestIsScannedAndItShowsThePlayersEnderInventory() {
        Game game = new Game(dir);
        // Of three ender chests only the nearest, (0, 64, 2), is listed, and its items are those
        // given to the player's ender inventory.
        game.run("setblock 4 64 0 ender_chest", "setblock 0 64 2 ender_chest", "setblock 0 64 3 ender_chest", "give ender diamond 9");

        String done = last(game.run(scan(1, 4, 10, 0), "tick"));

        assertTrue(done.contains("total=1, foundTypes=[minecraft:ender_chest]"), done);
        assertTrue(done.contains("containers=[ContainerData[pos=(0, 64, 2), typeId=minecraft:ender_chest, items={minecraft:diamond=9}]]"), done);
    }

    @Test
    void storageMinecartsInRangeAreScannedByTheirEntity() {
        Game game = new Game(dir);
        // The hopper cart 3 blocks away is in range; the chest cart 5 away is not.
        String near = game.run("summon hopper_minecart 0 64 3").replaceAll("(?s).*entity (\\d+).*", "$1");
        String far = game.run("summon chest_minecart 5 64 0").replaceAll("(?s).*entity (\\d+).*", "$1");
        game.run("give entity " + near + " diamond 2", "give entity " + far + " diamond 6");

        String done = last(game.run(scan(1, 4, 10, 0), "tick"));

        assertTrue(done.contains("total=1"), done);
        assertTrue(done.contains("containers=[ContainerData[pos=(0, 64, 3), typeId=minecraft:hopper_minecart, items={minecraft:diamond=2}]]"), done);
    }

    @Test
    void aNewerScanFromThePlayerDropsTheOlderOne() throws Exception {
        Game game = new Game(dir);
        game.run(chestWithDiamonds(2, 64, 0));
        game.run(chestWithDiamonds(0, 64, 2));
        game.run(chestWithDiamonds(-2, 64, 0));

        // A 1000 ms delay stops scan 1 after one container. Scan 2 then replaces it, and across 60
        // ticks nothing more of scan 1 is sent.
        assertEquals(List.of("1 4 false 0/3", "1 4 false 1/3"), progress(game.run(scan(1, 4, 10, 1000), "tick")));
        String out = game.run(scan(2, 4, 10, 1000), "tick 60");
        assertFalse(out.contains("scanId=1,"), out);
        assertTrue(last(out).contains("scanId=2, range=4, done=true, scanned=3"), out);
        assertEquals(0, tickets(game), "the older scan's chunk ticket is released too");

        // When two scans are sent before one tick, scan 3 never answers and scan 4 runs to done.
        out = game.run(scan(3, 4, 10, 0), scan(4, 4, 10, 0), "tick");
        assertEquals(List.of("4 4 false 0/3", "4 4 true 3/3"), progress(out));
    }
}
