package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's ServerChunkManager (class_3215): chunk lookups and counted chunk tickets; every chunk is loaded. */
public class class_3215 {
    private final class_3218 world;
    private final Map<String, Integer> tickets = new HashMap<>();

    public class_3215(class_3218 world) {
        this.world = world;
    }

    /**
     * Never null and a new chunk on each call, whereas the game gives null for a chunk that is not
     * loaded.
     */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return new class_2818(world, chunkX, chunkZ);
    }

    public void method_66009(class_3230 type, class_1923 center, int radius) {
        tickets.merge(type + "@" + center + "/" + radius, 1, Integer::sum);
    }

    public void method_66010(class_3230 type, class_1923 center, int radius) {
        tickets.computeIfPresent(type + "@" + center + "/" + radius, (k, n) -> n > 1 ? n - 1 : null);
    }

    /** The number of tickets held. */
    public int ticketCount() {
        return tickets.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** All chunks are loaded, so the future is already complete. */
    public CompletableFuture<Void> method_72267(class_3230 type, class_1923 center, int radius) {
        return CompletableFuture.completedFuture(null);
    }
}
