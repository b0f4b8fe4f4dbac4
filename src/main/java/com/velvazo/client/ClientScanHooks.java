/*
 * Client-side helpers for automated block and entity interaction. They keep shared static
 * countdown state that tick() ages each call: a window that lets the next container screen be
 * swallowed, a short token allowing a null screen, a nested lock on one screen, and per-position
 * timers for hiding open animations. Alongside these it turns the local player toward points and
 * builds block hit results that pass reach and line-of-sight traces. Callers must invoke tick()
 * regularly or every window stays open until it is consumed.
 */
package com.velvazo.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_5134;

@Environment(EnvType.CLIENT)
public final class ClientScanHooks {
    /**
     * Ticks left in which consumeSuppressNextContainerScreen() answers true; zero means no
     * suppression pending.
     */
    private static int suppressContainerScreensTicks = 0;
    /**
     * Ticks left in which consumeAllowNextNullScreen() answers true; cleared whenever a lock
     * starts or fully ends.
     */
    private static int allowNextNullScreenTicks = 0;

    // Depth-based lock so nested screen guards are reentrant.
    private static int screenLockDepth = 0;
    /**
     * Screen captured by the outermost lockScreen call; nested calls never replace it.
     */
    private static class_437 lockedScreen = null;

    // Per-position suppression of open animations, counted down in ticks.
    private static final Map<class_2338, Integer> suppressOpenAnimationTicks = new HashMap<>();

    private ClientScanHooks() {
    }

    /**
     * Raises the window to at least 20 ticks and never shortens a longer one already pending.
     */
    public static void requestSuppressNextContainerScreen() {
        suppressContainerScreensTicks = Math.max(suppressContainerScreensTicks, 20);
    }

    /**
     * One-shot: the first call inside the window returns true and zeroes it, so a second call in
     * the same window returns false.
     */
    public static boolean consumeSuppressNextContainerScreen() {
        if (suppressContainerScreensTicks <= 0) {
            return false;
        }
        suppressContainerScreensTicks = 0;
        return true;
    }

    /**
     * Must run once per client tick, since every countdown here moves only through this method.
     */
    public static void tick() {
        // Safety valve: if the locked screen is no longer the current screen, clear the lock state.
        if (screenLockDepth > 0) {
            class_310 client = null;

            // Any failure fetching the client leaves it null, which the check below treats as a
            // mismatch and so clears the lock.
            try {
                client = class_310.method_1551();
            } catch (Throwable ignored) {
            }

            // A lock whose screen is no longer field_1755 is dropped with both pending tokens, so
            // a screen closed without unlockScreen cannot leave the lock stuck.
            if (lockedScreen == null || client == null || client.field_1755 != lockedScreen) {
                screenLockDepth = 0;
                lockedScreen = null;
                suppressContainerScreensTicks = 0;
                allowNextNullScreenTicks = 0;
            }
        }

        if (suppressContainerScreensTicks > 0) {
            suppressContainerScreensTicks--;
        }

        if (allowNextNullScreenTicks > 0) {
            allowNextNullScreenTicks--;
        }

        if (!suppressOpenAnimationTicks.isEmpty()) {
            // Decrement before removal: an entry put with 20 counts 19, 18 and so on, and is
            // removed on the twentieth tick when it reaches 0.
            suppressOpenAnimationTicks.replaceAll((key, value) -> value - 1);
            suppressOpenAnimationTicks.values().removeIf(value -> value <= 0);
        }
    }

    /**
     * Reentrant: only the depth-0 call records the screen, and each call must be matched by one
     * unlockScreen.
     */
    public static void lockScreen(class_437 screen) {
        if (screenLockDepth == 0) {
            lockedScreen = screen;
        }

        screenLockDepth++;

        // Entering GUI should immediately block a stale allow-null token from the previous close.
        allowNextNullScreenTicks = 0;
    }

    /**
     * The screen argument is not consulted; each call pops one level, and an unbalanced call at
     * depth 0 just resets all lock state.
     */
    public static void unlockScreen(class_437 screen) {
        if (screenLockDepth <= 0) {
            screenLockDepth = 0;
            lockedScreen = null;
            suppressContainerScreensTicks = 0;
            allowNextNullScreenTicks = 0;
            return;
        }

        screenLockDepth--;

        // Leaving the outermost level also cancels pending suppression and null-screen tokens so
        // they cannot leak into later screens.
        if (screenLockDepth == 0) {
            lockedScreen = null;
            suppressContainerScreensTicks = 0;
            allowNextNullScreenTicks = 0;
        }
    }

    /**
     * Depth alone is not enough: lockScreen(null) raises the depth but stays inactive, and the
     * next tick() resets it.
     */
    public static boolean isScreenLockActive() {
        return screenLockDepth > 0 && lockedScreen != null;
    }

    public static class_437 lockedScreen() {
        return lockedScreen;
    }

    public static void suppressOpenAnimation(class_2338 pos) {
        if (pos == null) {
            return;
        }

        // Stores the key from method_10062 with a 20-tick life; a repeat call restarts the count
        // rather than adding to it.
        suppressOpenAnimationTicks.put(pos.method_10062(), 20);
    }

    public static boolean shouldSuppressOpenAnimation(class_2338 pos) {
        if (pos == null) {
            return false;
        }

        // Lookup relies on the position's equals, so any equal position matches the stored key.
        Integer ticks = suppressOpenAnimationTicks.get(pos);
        return ticks != null && ticks > 0;
    }

    public static void requestAllowNextNullScreen() {
        // Two ticks gives the allow token a narrow window; a longer pending window is kept.
        allowNextNullScreenTicks = Math.max(allowNextNullScreenTicks, 2);
    }

    public static boolean consumeAllowNextNullScreen() {
        if (allowNextNullScreenTicks <= 0) {
            return false;
        }

        allowNextNullScreenTicks = 0;
        return true;
    }

    /**
     * Yaw is the angle of dz against dx from method_15349, scaled by 180/π and shifted by -90;
     * pitch is the negated scaled angle of dy against the horizontal distance, so a target above
     * the eye yields a negative pitch. For dx=3, dz=4 the horizontal distance is 5.
     */
    public static void rotatePlayerToward(class_310 client, class_243 target) {
        if (client == null || client.field_1724 == null || target == null) {
            return;
        }

        class_1657 player = client.field_1724;
        class_243 eye = player.method_33571();

        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;

        double horizontal = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float) (class_3532.method_15349(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) (-(class_3532.method_15349(dy, horizontal) * (180.0D / Math.PI)));

        // The same yaw and pitch are also written to field_5982, field_6004, method_5847 and
        // method_5636, so every rotation value the player holds agrees.
        player.method_36456(yaw);
        player.method_36457(pitch);
        player.field_5982 = yaw;
        player.field_6004 = pitch;
        player.method_5847(yaw);
        player.method_5636(yaw);
    }

    /**
     * Same writes as rotatePlayerToward but with caller-supplied angles.
     */
    public static void setPlayerRotation(class_310 client, float yaw, float pitch) {
        if (client == null || client.field_1724 == null) {
            return;
        }

        class_1657 player = client.field_1724;
        player.method_36456(yaw);
        player.method_36457(pitch);
        player.field_5982 = yaw;
        player.field_6004 = pitch;
        player.method_5847(yaw);
        player.method_5636(yaw);
    }

    public static class_3965 makeBestHit(class_310 client, class_2338 pos) {
        // No block, no hit.
        if (pos == null) {
            return null;
        }
        // Without player or world there is nothing to trace, so a fallback hit at
        // method_24953(pos) facing field_11036 is returned.
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        }

        class_243 eye = client.field_1724.method_33571();

        // Clamping the eye into the block's unit cube gives its nearest point: eye (10.5, 65.6,
        // 3.2) and pos (12, 64, 3) give (12, 65, 3.2).
        double x = clamp(eye.field_1352, pos.method_10263(), pos.method_10263() + 1.0D);
        double y = clamp(eye.field_1351, pos.method_10264(), pos.method_10264() + 1.0D);
        double z = clamp(eye.field_1350, pos.method_10260(), pos.method_10260() + 1.0D);

        class_243 closest = new class_243(x, y, z);

        class_3965 trace = client.field_1687.method_17742(new class_3959(
                eye,
                closest,
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                client.field_1724
        ));

        // The trace result is used only if its type is field_1332 and it lands on pos itself;
        // otherwise another block stood in the way.
        if (trace != null && trace.method_17783() == class_239.class_240.field_1332 && pos.equals(trace.method_17777())) {
            return trace;
        }

        // The face comes from the eye-minus-point vector; in the example above, (-1.5, 0.6, 0)
        // picks field_11039.
        class_2350 side = nearestDirection(eye.field_1352 - closest.field_1352, eye.field_1351 - closest.field_1351, eye.field_1350 - closest.field_1350);

        return new class_3965(closest, side, pos, false);
    }

    public static class_3965 makeLegitUseHit(class_310 client, class_2338 pos) {
        if (client == null || pos == null || client.field_1724 == null || client.field_1687 == null) {
            return null;
        }

        // Default of 5 is used only when the attribute lookup throws.
        double reach = 5.0D;

        try {
            reach = client.field_1724.method_45325(class_5134.field_47758);
        } catch (Throwable ignored) {
        }

        // Floor of 1 keeps a zero or negative attribute from rejecting every target.
        reach = Math.max(1.0D, reach);

        class_243 eye = client.field_1724.method_33571();
        // The margin of 0.25 widens the limit: reach 4.5 allows squared distance up to 4.75² =
        // 22.5625.
        double reachSq = (reach + 0.25D) * (reach + 0.25D);

        class_243 center = class_243.method_24953(pos);
        // Seven sample points, the center and 0.1 or 0.9 along each axis, tried in order; the
        // first within reach whose trace reaches pos wins, else null.
        class_243[] targets = new class_243[]{
                center,
                new class_243(center.field_1352, pos.method_10264() + 0.10D, center.field_1350),
                new class_243(center.field_1352, pos.method_10264() + 0.90D, center.field_1350),
                new class_243(pos.method_10263() + 0.10D, center.field_1351, center.field_1350),
                new class_243(pos.method_10263() + 0.90D, center.field_1351, center.field_1350),
                new class_243(center.field_1352, center.field_1351, pos.method_10260() + 0.10D),
                new class_243(center.field_1352, center.field_1351, pos.method_10260() + 0.90D)
        };

        for (class_243 target : targets) {
            if (eye.method_1025(target) > reachSq) {
                continue;
            }

            class_3965 trace = client.field_1687.method_17742(new class_3959(
                    eye,
                    target,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    client.field_1724
            ));

            if (trace != null && trace.method_17783() == class_239.class_240.field_1332 && pos.equals(trace.method_17777())) {
                return trace;
            }
        }

        return null;
    }

    public static boolean canLegitInteractEntity(class_310 client, class_1297 entity) {
        if (client == null || client.field_1724 == null || client.field_1687 == null || entity == null) {
            return false;
        }

        double reach = 5.0D;

        try {
            reach = client.field_1724.method_45325(class_5134.field_47759);
        } catch (Throwable ignored) {
        }

        reach = Math.max(1.0D, reach);

        class_243 eye = client.field_1724.method_33571();
        // The entity is aimed at the center of its method_5829 box, with a looser 0.5 margin than
        // blocks.
        class_243 target = entity.method_5829().method_1005();

        if (eye.method_1025(target) > (reach + 0.5D) * (reach + 0.5D)) {
            return false;
        }

        class_3965 trace = client.field_1687.method_17742(new class_3959(
                eye,
                target,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                client.field_1724
        ));

        // Only a null trace or type field_1333 counts as clear; any other result returns false.
        return trace == null || trace.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Ties prefer x, then y, so a zero vector gives field_11034.
     */
    private static class_2350 nearestDirection(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);

        if (ax >= ay && ax >= az) {
            return x >= 0.0D ? class_2350.field_11034 : class_2350.field_11039;
        }

        if (ay >= ax && ay >= az) {
            return y >= 0.0D ? class_2350.field_11036 : class_2350.field_11033;
        }

        return z >= 0.0D ? class_2350.field_11035 : class_2350.field_11043;
    }

    /**
     * Expects min not above max, which holds for every call here since max is min plus 1.
     */
    private static double clamp(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }
}
