/*
 * Minecraft keeps the server's and client's worlds apart and keeps them in step by packets, rather
 * than sharing maps.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's World (class_1937): placed blocks (all full cubes), block entities, entities,
 * raycasts and particles. The integrated server's world and the client's world share one set of these.
 */
public class class_1937 {
    private static final class_2680 AIR = new class_2680(class_2248.AIR, class_2745.field_12569, class_2350.field_11043);

    private final Map<class_2338, class_2680> blocks;
    private final Map<class_2338, class_2586> blockEntities;
    private final Map<Integer, class_1297> entities;
    private final double[] particles;
    public final class_5819 field_9229;

    public class_1937() {
        this.blocks = new HashMap<>();
        this.blockEntities = new LinkedHashMap<>();
        this.entities = new LinkedHashMap<>();
        this.particles = new double[4];
        // Made from a fixed 0L here, so runs repeat; Minecraft creates a world's random with no
        // fixed seed.
        this.field_9229 = new class_5819(0L);
    }

    /** A view of the same world (the client's view of the integrated server's world). */
    public class_1937(class_1937 shared) {
        this.blocks = shared.blocks;
        this.blockEntities = shared.blockEntities;
        this.entities = shared.entities;
        this.particles = shared.particles;
        this.field_9229 = shared.field_9229;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Places a block (air removes it) with a new block entity where the block has one. */
    public void setBlockState(class_2338 pos, class_2680 state) {
        // The block entity is replaced even when the same block is set again and no neighbours are
        // updated; Minecraft keeps it while the block stays the same.
        blockEntities.remove(pos);
        if (state.method_26204() == class_2248.AIR) {
            blocks.remove(pos);
            return;
        }
        blocks.put(pos, state);
        class_2586 blockEntity = state.method_26204().createBlockEntity(pos);
        if (blockEntity != null) blockEntities.put(pos, blockEntity);
    }

    public java.util.Set<class_2338> blockEntityPositions() {
        return blockEntities.keySet();
    }

    public void spawnEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public <T> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && e.method_5829().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    /**
     * Type and velocity are ignored; particles are only counted and their positions summed for
     * drainParticles, and nothing is shown.
     */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles[0]++;
        particles[1] += x;
        particles[2] += y;
        particles[3] += z;
    }

    /** The particles added since the last call: count and average position, then cleared. */
    public String drainParticles() {
        if (particles[0] == 0) return null;
        int n = (int) particles[0];
        String s = n + " around " + new class_243(particles[1] / n, particles[2] / n, particles[3] / n);
        java.util.Arrays.fill(particles, 0);
        return s;
    }

    /** The first placed block the segment from start to end enters is a BLOCK hit on it; otherwise a MISS. */
    public class_3965 method_17742(class_3959 context) {
        // Every placed block counts as a full cube and the context's shape and fluid options are
        // never read; Minecraft tests each block's real outline or collision shape, and fluids
        // when asked.
        class_243 s = context.start();
        class_243 e = context.end();
        double dx = e.field_1352 - s.field_1352;
        double dy = e.field_1351 - s.field_1351;
        double dz = e.field_1350 - s.field_1350;
        int x = (int) Math.floor(s.field_1352);
        int y = (int) Math.floor(s.field_1351);
        int z = (int) Math.floor(s.field_1350);
        class_2338 start = new class_2338(x, y, z);
        if (blocks.containsKey(start)) return new class_3965(s, class_2350.field_11036, start, true);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double[] tMax = {boundary(s.field_1352, x, dx), boundary(s.field_1351, y, dy), boundary(s.field_1350, z, dz)};
        double[] tDelta = {dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx),
                dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy), dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz)};
        while (true) {
            int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            double t = tMax[axis];
            if (t > 1) break;
            tMax[axis] += tDelta[axis];
            class_2350 side;
            if (axis == 0) {
                x += stepX;
                side = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (axis == 1) {
                y += stepY;
                side = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                z += stepZ;
                side = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            class_2338 pos = new class_2338(x, y, z);
            if (blocks.containsKey(pos)) {
                return new class_3965(new class_243(s.field_1352 + dx * t, s.field_1351 + dy * t, s.field_1350 + dz * t), side, pos, false);
            }
        }
        return class_3965.createMissed(class_2338.method_49638(e));
    }

    /** The fraction of the segment at which it crosses the first block boundary along one axis. */
    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (start - cell) / -delta;
        return Double.POSITIVE_INFINITY;
    }
}
