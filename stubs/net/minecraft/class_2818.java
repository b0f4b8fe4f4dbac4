package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Minecraft's WorldChunk (class_2818): one 16x16 column, listing its block entity positions. */
public class class_2818 {
    private final Set<class_2338> blockEntityPositions = new LinkedHashSet<>();

    public class_2818(class_1937 world, int chunkX, int chunkZ) {
        for (class_2338 pos : world.blockEntityPositions()) {
            if (pos.method_10263() >> 4 == chunkX && pos.method_10260() >> 4 == chunkZ) blockEntityPositions.add(pos);
        }
    }

    public Set<class_2338> method_12021() {
        return blockEntityPositions;
    }
}
