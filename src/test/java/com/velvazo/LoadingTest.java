package com.velvazo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    @TempDir
    Path dir;

    @Test
    void bothEntrypointsRunFromFabricModJson() {
        Game game = new Game(dir);
        assertTrue(game.output().contains("main com.velvazo.VelvaZo, client com.velvazo.VelvaZoClient"), game.output());
        String out = game.run("setblock 1 64 0 chest", "give 1 64 0 diamond 5", "key 71", "tick", "type diam", "click Search", "tick 10", "screen");
        assertTrue(out.contains("5 items"), out);
    }
}
