/*
 * Checks that starting a game runs both of the mod's entry points and that each payload is
 * registered in one direction only, reaching the registry through Game's reflection.
 */
package com.velvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    @TempDir
    Path dir;

    @Test
    void bothEntrypointsRunFromFabricModJson() {
        Game game = new Game(dir);
        // This line is printed while the Game constructor runs, so it is read from output() rather
        // than from a run.
        assertTrue(game.output().contains("main com.velvazo.VelvaZo, client com.velvazo.VelvaZoClient"), game.output());
        // One full path through the client: a chest with five diamonds, key 71 to open the screen,
        // a typed query, Search, then ten ticks for the scan.
        String out = game.run("setblock 1 64 0 chest", "give 1 64 0 diamond 5", "key 71", "tick", "type diam", "click Search", "tick 10", "screen");
        assertTrue(out.contains("5 items"), out);
    }

    @Test
    void requestsAreRegisteredClientToServerOnlyAndResponsesServerToClientOnly() {
        Game game = new Game(dir);
        String registry = "net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry";
        Object c2s = game.callStatic(registry, "playC2S");
        Object s2c = game.callStatic(registry, "playS2C");
        for (String name : List.of("request_caps", "scan_request", "transfer_request", "transfer_preview_request", "sort_request",
                "caps", "scan_response", "transfer_response", "transfer_preview_response", "sort_response")) {
            Object id = game.callStatic("net.minecraft.class_2960", "method_60655", "container_indexer", name);
            // A name holding "request" must be client-to-server only, as request_caps is; caps and
            // every response name must be server-to-client only.
            boolean request = name.contains("request");
            assertEquals(request, Game.call(c2s, "isRegistered", id), name + " client-to-server");
            assertEquals(!request, Game.call(s2c, "isRegistered", id), name + " server-to-client");
        }

        // A server-to-client id sent from the client must fail with the registry's error and never
        // appear as sent.
        String out = game.run("send container_indexer:caps int:5", "tick");
        assertTrue(out.contains("Error: java.lang.IllegalArgumentException: Payload container_indexer:caps is not registered client-to-server"), out);
        assertFalse(out.contains("[c2s]") || out.contains("[s2c]"), out);
    }
}
