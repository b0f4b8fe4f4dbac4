/*
 * Client entry point that registers a key binding, two network receivers and an end-of-tick
 * handler, and exposes static senders used by the search screens. Transfer requests are not sent
 * to the server: they queue TransferJob objects, and the tick handler runs at most one job at a
 * time through activeTransfer, ticking it until it marks itself done. A job opens the target
 * container, waits for a new menu, moves matching stacks out of it, closes it and reports the
 * count to whichever search screen is open. Scan, preview and sort requests go straight to the
 * server as payloads. Scan and preview responses are routed to the open screen on the client
 * thread.
 */
package com.velvazo;

import com.velvazo.client.ClientConfig;
import com.velvazo.client.ClientScanHooks;
import com.velvazo.client.ContainerSearchScreen;
import com.velvazo.client.ContainerSearchScreenHorizontal;
import com.velvazo.client.HighlightManager;
import com.velvazo.net.ContainerSearchPayloads;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1693;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class VelvaZoClient implements ClientModInitializer {
    private static class_304 openKey;
    /**
     * Built once and reused on every key press so the screen keeps its state; later presses only
     * refresh its range.
     */
    private static ContainerSearchScreenHorizontal cachedSearchScreen;

    /**
     * FIFO of pending jobs, filled by sendTransferRequest and drained one job at a time by the
     * tick handler.
     */
    private static final Deque<TransferJob> transferQueue = new ArrayDeque<>();

    /**
     * Job currently being ticked, or null when idle.
     */
    private static TransferJob activeTransfer;

    @Override
    public void onInitializeClient() {
        // Fills ClientConfig's toggle map from disk before any screen is built.
        ClientConfig.load();
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.container_indexer.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_G,
                class_304.class_11900.field_62556
        ));

        // The handler hops onto the client thread with execute before touching screens. Both
        // instanceof checks run, so either screen type gets the data, and the payload is dropped
        // if neither is open.
        ClientPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.SCAN_RESPONSE, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1755 instanceof ContainerSearchScreenHorizontal s) s.applyScanData(payload);
            if (context.client().field_1755 instanceof ContainerSearchScreen s) s.applyScanData(payload);
        }));

        ClientPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.TRANSFER_PREVIEW_RESPONSE, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1755 instanceof ContainerSearchScreenHorizontal s) s.onPreview(payload.pos(), payload.itemId(), payload.exampleStack());
            if (context.client().field_1755 instanceof ContainerSearchScreen s) s.onPreview(payload.pos(), payload.itemId(), payload.exampleStack());
        }));

        // Highlights and scan hooks tick first, then the transfer queue, then key presses.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            HighlightManager.tick(client);
            ClientScanHooks.tick();

            if (activeTransfer != null) {
                activeTransfer.tick(client);
                // A finished job is cleared and the next one polled in the same tick, but the new
                // job's first tick happens only on the following client tick.
                if (activeTransfer.done) {
                    activeTransfer = null;
                }
            }

            if (activeTransfer == null && !transferQueue.isEmpty()) {
                activeTransfer = transferQueue.pollFirst();
            }

            // Loops while method_1436 reports true, so every press pending for this tick is
            // handled.
            while (openKey.method_1436()) {
                // The range defaults to 5 with no player. Otherwise the attribute value is rounded
                // up, and a failed read keeps 5. The result is clamped to at least 1, e.g. 4.5
                // gives 5 and 0.3 gives 1.
                int maxRange = 5;
                if (client.field_1724 != null) {
                    try {
                        maxRange = (int) Math.ceil(client.field_1724.method_45325(class_5134.field_47758));
                    } catch (Throwable ignored) {
                    }
                    maxRange = Math.max(1, maxRange);
                }
                if (cachedSearchScreen == null) {
                    cachedSearchScreen = new ContainerSearchScreenHorizontal(maxRange);
                } else {
                    cachedSearchScreen.setServerMaxRange(maxRange);
                }
                client.method_1507(cachedSearchScreen);
            }
        });
    }

    /**
     * These overloads fill in a null containerTypeId and preferEnchanted false, then delegate to
     * the five-argument form.
     */
    public static void sendTransferRequest(class_2338 pos, class_2960 itemId, int amount) {
        sendTransferRequest(pos, null, itemId, amount, false);
    }

    public static void sendTransferRequest(class_2338 pos, class_2960 itemId, int amount, boolean preferEnchanted) {
        sendTransferRequest(pos, null, itemId, amount, preferEnchanted);
    }

    public static void sendTransferRequest(class_2338 pos, class_2960 containerTypeId, class_2960 itemId, int amount) {
        sendTransferRequest(pos, containerTypeId, itemId, amount, false);
    }

    public static void sendTransferRequest(class_2338 pos, class_2960 containerTypeId, class_2960 itemId, int amount, boolean preferEnchanted) {
        // Only queues the job. An amount of 0 or less becomes 1.
        transferQueue.addLast(new TransferJob(pos, containerTypeId, itemId, Math.max(1, amount), preferEnchanted));
    }

    public static void sendScanRequest(long scanId, String query, int range, int containerLimit, int delayMs, Set<class_2960> includedContainerTypes) {
        ClientPlayNetworking.send(new ContainerSearchPayloads.ScanRequestPayload(scanId, range, containerLimit, delayMs, query, List.copyOf(includedContainerTypes)));
    }

    public static void sendTransferPreviewRequest(class_2338 pos, class_2960 itemId) {
        ClientPlayNetworking.send(new ContainerSearchPayloads.TransferPreviewRequestPayload(pos, itemId));
    }

    public static void sendSortRequest(class_2338 pos) {
        ClientPlayNetworking.send(new ContainerSearchPayloads.SortRequestPayload(pos));
    }

    /**
     * One queued transfer run as a tick-driven state machine. The first tick opens the target.
     * Later ticks wait up to 20 ticks for a new menu. Then a single tick moves the items, closes
     * the menu and finishes.
     */
    @Environment(EnvType.CLIENT)
    private static final class TransferJob {
        private final class_2338 pos;
        private final class_2960 containerTypeId;
        private final class_2960 itemId;
        private final boolean preferEnchanted;

        private boolean started = false;
        /**
         * Menu snapshot taken before opening; a menu that differs from it counts as the newly
         * opened container.
         */
        private class_1703 prevMenu;
        private int openTimeoutTicks = 0;

        /**
         * Items still wanted; decremented by each successful move across both passes.
         */
        private int remaining;

        private boolean done = false;

        private TransferJob(class_2338 pos, class_2960 containerTypeId, class_2960 itemId, int amount, boolean preferEnchanted) {
            this.pos = pos;
            this.containerTypeId = containerTypeId;
            this.itemId = itemId;
            this.preferEnchanted = preferEnchanted;
            this.remaining = amount;
        }

        private void tick(class_310 client) {
            if (done) return;
            // Without a player, world or interaction manager the job ends at once with no chat
            // message.
            if (client.field_1724 == null || client.field_1687 == null || client.field_1761 == null) {
                done = true;
                return;
            }

            class_746 player = client.field_1724;

            if (!started) {
                // The first tick locks the current screen, snapshots the menu, starts a 20-tick
                // window and sends the open request. It then returns, so the menu is checked no
                // earlier than the next tick.
                started = true;
                ClientScanHooks.lockScreen(client.field_1755);
                prevMenu = player.field_7512;
                openTimeoutTicks = 20;
                openTarget(client, player);
                return;
            }

            // Opened means the current menu differs from both the snapshot and the player's own
            // menu field_7498.
            boolean opened = player.field_7512 != prevMenu && player.field_7512 != player.field_7498;
            if (!opened) {
                // The counter starts at 20, so the job fails on the twentieth tick that shows no
                // new menu.
                openTimeoutTicks--;
                if (openTimeoutTicks <= 0) {
                    player.method_7353(class_2561.method_43470("Transfer failed."), false);
                    done = true;
                    ClientScanHooks.unlockScreen(client.field_1755);
                }
                return;
            }

            // All moving happens within this one tick, while the menu is open.
            int transferred = transferFromMenu(client, player);

            // The menu is closed straight after the move. The count is reported in chat and
            // applied to the open screen even when it is 0.
            player.method_7346();
            player.method_7353(class_2561.method_43470("Transferred: " + transferred), false);

            if (client.field_1755 instanceof ContainerSearchScreenHorizontal s) {
                s.applyLocalTransfer(pos, itemId, transferred);
            }
            if (client.field_1755 instanceof ContainerSearchScreen s) {
                s.applyLocalTransfer(pos, itemId, transferred);
            }

            done = true;
            ClientScanHooks.unlockScreen(client.field_1755);
        }

        /**
         * Minecart container types go through the entity route. Everything else is treated as a
         * block at pos. A failed open here only returns, and tick's timeout then ends the job.
         */
        private void openTarget(class_310 client, class_746 player) {
            if (client.field_1687 == null || client.field_1761 == null) return;

            // Matches only the minecraft namespace with a path ending in _minecart. The search box
            // is the block at pos grown by 2 on every side.
            if (containerTypeId != null && "minecraft".equals(containerTypeId.method_12836()) && containerTypeId.method_12832().endsWith("_minecart")) {
                class_238 box = new class_238(pos).method_1014(2.0);
                class_1693 closest = null;
                double best = Double.MAX_VALUE;
                for (class_1693 m : client.field_1687.method_18467(class_1693.class, box)) {
                    if (!ClientScanHooks.canLegitInteractEntity(client, m)) continue;
                    // The nearest cart is chosen by squared distance from its block position to
                    // pos, among carts that pass canLegitInteractEntity.
                    double d2 = m.method_24515().method_10262(pos);
                    if (d2 < best) {
                        best = d2;
                        closest = m;
                    }
                }
                if (closest == null) return;

                // Try main hand then off hand, each with a plain interaction and an at-location interaction
                try {
                    class_1269 r = client.field_1761.method_2905(player, closest, class_1268.field_5808);
                    // Each fallback runs only while the last result is null or method_23665 is
                    // false. The first success ends the chain.
                    if (r == null || !r.method_23665()) {
                        r = client.field_1761.method_2917(player, closest, new class_3966(closest, closest.method_5829().method_1005()), class_1268.field_5808);
                    }
                    if (r == null || !r.method_23665()) {
                        r = client.field_1761.method_2905(player, closest, class_1268.field_5810);
                    }
                    if (r == null || !r.method_23665()) {
                        client.field_1761.method_2917(player, closest, new class_3966(closest, closest.method_5829().method_1005()), class_1268.field_5810);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }

            // If makeLegitUseHit returns null, nothing is sent, and the job times out in tick.
            ClientScanHooks.suppressOpenAnimation(pos);
            class_3965 hit = ClientScanHooks.makeLegitUseHit(client, pos);
            if (hit == null) return;
            client.field_1761.method_2896(player, class_1268.field_5808, hit);
        }

        /**
         * Walks every menu slot outside the player's inventory whose item registry id equals
         * itemId, and stops once remaining reaches 0. The return value is the total moved.
         */
        private int transferFromMenu(class_310 client, class_746 player) {
            class_1703 menu = player.field_7512;
            int moved = 0;

            // With preferEnchanted, the first pass takes enchanted stacks and the second the rest
            for (int pass = 0; pass < 2; pass++) {
                if (remaining <= 0) break;
                // Without preferEnchanted both passes accept any matching stack, so the second
                // pass only picks up what the first left.
                for (int i = 0; i < menu.field_7761.size() && remaining > 0; i++) {
                    class_1735 slot = menu.field_7761.get(i);
                    if (slot.field_7871 == player.method_31548()) continue;
                    class_1799 stack = slot.method_7677();
                    if (stack.method_7960()) continue;
                    class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                    if (id == null || !id.equals(itemId)) continue;

                    if (preferEnchanted) {
                        boolean enchanted = hasAnyEnchantments(stack);
                        if (pass == 0 && !enchanted) continue;
                        if (pass == 1 && enchanted) continue;
                    }

                    int before = stack.method_7947();
                    // A stack no larger than remaining is moved whole; a larger one is split. With
                    // remaining 10, a 64 stack moves 10 through movePartialStack, while an 8 stack
                    // moves 8 whole and leaves 2.
                    if (before <= remaining) {
                        int delta = quickMoveFullStack(client, menu, i, player);
                        if (delta > 0) {
                            remaining -= delta;
                            moved += delta;
                        }
                    } else {
                        int delta = movePartialStack(client, menu, i, player, remaining);
                        if (delta > 0) {
                            remaining -= delta;
                            moved += delta;
                        }
                    }
                }
            }

            return moved;
        }

        /**
         * Counts the move as the drop in the slot's count after a method_2906 click in mode
         * field_7794, floored at 0. Exceptions are swallowed, so only the effect that actually
         * landed is counted.
         */
        private int quickMoveFullStack(class_310 client, class_1703 menu, int slotId, class_746 player) {
            if (client.field_1761 == null) return 0;
            int before = menu.method_7611(slotId).method_7677().method_7947();
            try {
                client.field_1761.method_2906(menu.field_7763, slotId, 0, class_1713.field_7794, player);
            } catch (Throwable ignored) {
            }
            int after = menu.method_7611(slotId).method_7677().method_7947();
            return Math.max(0, before - after);
        }

        // Picks up the whole stack, drops single items into the player inventory, then puts the rest back
        private int movePartialStack(class_310 client, class_1703 menu, int containerSlotId, class_746 player, int count) {
            if (client.field_1761 == null) return 0;
            int want = Math.max(0, count);
            if (want <= 0) return 0;

            try {
                // If the first pickup click throws, nothing was picked up and 0 is returned.
                client.field_1761.method_2906(menu.field_7763, containerSlotId, 0, class_1713.field_7790, player);
            } catch (Throwable ignored) {
                return 0;
            }

            int moved = 0;
            // At most want single clicks with button 1. Each one must lower the carried count, or
            // the loop stops. With 64 carried and want 10, ten clicks move 10.
            for (int k = 0; k < want; k++) {
                class_1799 carried = menu.method_34255();
                if (carried == null || carried.method_7960()) break;
                int dest = findPlayerInsertSlot(menu, player, carried);
                if (dest < 0) break;
                int before = carried.method_7947();
                try {
                    client.field_1761.method_2906(menu.field_7763, dest, 1, class_1713.field_7790, player);
                } catch (Throwable ignored) {
                    break;
                }
                class_1799 afterStack = menu.method_34255();
                int after = afterStack == null ? 0 : afterStack.method_7947();
                if (after >= before) break;
                moved++;
            }

            try {
                // The final click on the source slot puts the leftover carried items back, e.g.
                // the remaining 54.
                client.field_1761.method_2906(menu.field_7763, containerSlotId, 0, class_1713.field_7790, player);
            } catch (Throwable ignored) {
            }

            return moved;
        }

        /**
         * Scans only slots backed by the player's inventory that accept the carried stack. A
         * matching stack with the most free space wins, where space is the smaller of the item and
         * slot limits minus the current count. The first empty slot is used only if no matching
         * stack has space. Returns -1 when nothing fits.
         */
        private int findPlayerInsertSlot(class_1703 menu, class_746 player, class_1799 carried) {
            int best = -1;
            int bestSpace = 0;
            for (int i = 0; i < menu.field_7761.size(); i++) {
                class_1735 slot = menu.field_7761.get(i);
                if (slot.field_7871 != player.method_31548()) continue;
                if (!slot.method_7680(carried)) continue;
                class_1799 in = slot.method_7677();
                if (in.method_7960()) {
                    if (best < 0) best = i;
                    continue;
                }
                if (!class_1799.method_31577(in, carried)) continue;
                int max = Math.min(in.method_7914(), slot.method_7675());
                int space = max - in.method_7947();
                if (space > bestSpace) {
                    bestSpace = space;
                    best = i;
                }
            }
            return best;
        }

        /**
         * True when either of the two component types is present and method_57543 reports false
         * for it.
         */
        private boolean hasAnyEnchantments(class_1799 stack) {
            class_9304 direct = stack.method_58694(class_9334.field_49633);
            if (direct != null && !direct.method_57543()) return true;
            class_9304 stored = stack.method_58694(class_9334.field_49643);
            return stored != null && !stored.method_57543();
        }
    }
}
