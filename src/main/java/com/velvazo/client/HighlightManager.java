/*
 * Keeps a static list of timed highlights at positions and, on each tick call, counts every entry
 * down by one, dropping expired ones and spawning six particles around the rest. Entries come only
 * from addHighlight and are aged only by tick.
 */
package com.velvazo.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class HighlightManager {
    private static final List<Highlight> highlights = new ArrayList<>();

    private HighlightManager() {}

    /**
     * Duplicates are kept as separate entries, so one position added twice gets twice the
     * particles; ticks of 1 or less is removed on the next tick before any particle appears.
     */
    public static void addHighlight(class_2338 pos, int ticks) {
        highlights.add(new Highlight(pos, ticks));
    }

    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        // With no world loaded, all pending highlights are discarded rather than paused.
        if (world == null) {
            highlights.clear();
            return;
        }
        Iterator<Highlight> it = highlights.iterator();
        while (it.hasNext()) {
            Highlight h = it.next();
            h.remainingTicks--;
            if (h.remainingTicks <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
                continue;
            }
            // Spawn a few particles scattered around the centre of the highlighted block
            class_243 base = class_243.method_24953(h.pos);
            for (int i = 0; i < 6; i++) {
                double ox = (client.field_1687.field_9229.method_43058() - 0.5) * 1.4;
                double oy = (client.field_1687.field_9229.method_43058() - 0.5) * 1.4;
                double oz = (client.field_1687.field_9229.method_43058() - 0.5) * 1.4;
                // Each particle gets a small upward velocity of 0.02 on the y axis.
                world.method_8406(class_2398.field_11207, base.field_1352 + ox, base.field_1351 + oy, base.field_1350 + oz, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Mutable per-highlight state whose position never changes while only tick decrements the
     * remaining count.
     */
    @Environment(EnvType.CLIENT)
    private static final class Highlight {
        private final class_2338 pos;
        private int remainingTicks;

        private Highlight(class_2338 pos, int remainingTicks) {
            this.pos = pos;
            this.remainingTicks = remainingTicks;
        }
    }
}
