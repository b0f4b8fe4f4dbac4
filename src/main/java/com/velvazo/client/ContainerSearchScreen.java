/*
 * Searches nearby containers for items on the client side. Typing a query, picking a distance and
 * a scan delay, and toggling container types sends a scan request through
 * VelvaZoClient.sendScanRequest; the ScanResponsePayload that comes back is then filtered locally
 * by the player's current distance and the query words. The periodic method_25393 drives the rest:
 * it debounces rescans keyed by a hash of the request settings, rescans automatically after the
 * player moves 8 blocks, debounces local re-filtering, and drains a throttled queue of per-item
 * preview requests. Server answers arrive through applyScanData, onPreview and applyLocalTransfer,
 * and each of them ends in rebuildResults, which recreates every row button. Rendering hides the
 * row buttons during the base widget pass and then draws them itself, clipped to the list along
 * with the cards.
 */
package com.velvazo.client;

import com.velvazo.VelvaZo;
import com.velvazo.VelvaZoClient;
import com.velvazo.net.ContainerSearchPayloads;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ContainerSearchScreen extends class_437 {
    /**
     * Lowest distance anywhere on this screen: the server maximum, clampRange and RangeSlider's
     * minimum all use it.
     */
    private static final int MIN_RANGE = 1;

    /**
     * Outer margin used when sizing the panel against the window; updateLayout also subtracts it
     * twice from the panel width to get usableW.
     */
    private static final int PANEL_MARGIN = 20;
    private static final int PANEL_PADDING = 20;

    /**
     * Vertical slot each result takes in the list. Cards are drawn 10 px into the slot and are 96
     * - 14 = 82 px tall; the scroll, cull and scrollbar math all divide by this value.
     */
    private static final int RESULT_ROW_HEIGHT = 96;

    private static final int COLOR_OVERLAY = 0x40000000;

    private static final int COLOR_PANEL_BG = 0xB01F1F2E;
    private static final int COLOR_PANEL_BORDER = 0xFF4A4A6A;

    private static final int COLOR_CONTROLS_BG = 0xB0252535;
    private static final int COLOR_RESULTS_BG = 0xB01A1A2A;

    private static final int COLOR_BOX_BORDER = 0xFF3A3A5A;

    private static final int COLOR_LABEL = 0xFF64FFDA;
    private static final int COLOR_VALUE = 0xFF64D2FF;

    private static final int COLOR_WHITE = 0xFFE8E8E8;

    /**
     * Always at least MIN_RANGE, because both the constructor and setServerMaxRange clamp with
     * Math.max.
     */
    private int serverMaxRange;

    /**
     * The search box, range slider and delay slider are null until method_25426 builds them;
     * layoutWidgets, computeScanRequestHash and the tick code check for that.
     */
    private class_342 searchBox;
    private RangeSlider rangeSlider;
    private IntSlider delayMsSlider;

    /**
     * Built once per screen instance by buildDefaultTypeGroups. Its order is the order of the
     * checkbox rows.
     */
    private final List<TypeGroup> typeGroups = new ArrayList<>();
    /**
     * TypeGroup does not override equals or hashCode, so lookups here match the exact group
     * instances held in typeGroups.
     */
    private final Map<TypeGroup, class_4286> typeCheckboxes = new HashMap<>();

    /**
     * Last accepted scan. It is null until the first matching response, and while it is null
     * rebuildResults leaves the list empty. applyScanData replaces it, and applyLocalTransfer
     * swaps in an edited copy.
     */
    private ContainerSearchPayloads.ScanResponsePayload lastScan;

    /**
     * Entries that passed the local filter, sorted. resultRows is filled from this list in the
     * same order, so row i belongs to entry i.
     */
    private final List<ResultEntry> results = new ArrayList<>();
    private final List<ResultRow> resultRows = new ArrayList<>();

    /**
     * resultsScrollPx is the offset actually drawn and eases toward resultsScrollTargetPx.
     * rebuildResults resets both to 0.
     */
    private double resultsScrollPx = 0;
    private double resultsScrollTargetPx = 0;

    /**
     * Raw search text. It outlives closing the screen because method_25426 restores it, and
     * computeScanRequestHash reads it, not the box, so the tick updates it before hashing.
     */
    private String lastQuery = "";

    // computed layout
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    private int controlsX;
    private int controlsY;
    private int controlsW;
    private int controlsH;

    private int resultsX;
    private int resultsY;
    private int resultsW;
    private int resultsH;

    /**
     * Preview stacks from the server, keyed by container position and item id. A new scan clears
     * it, and a local transfer drops the affected key.
     */
    private final Map<PreviewKey, class_1799> previewCache = new HashMap<>();
    /**
     * Keys waiting to be requested. queuePreviews caps it at 24, and the tick sends one entry at
     * most every 2 ticks.
     */
    private final Deque<PreviewKey> previewQueue = new ArrayDeque<>();

    /**
     * Ticks left before the next preview request may go out.
     */
    private int previewCooldownTicks = 0;

    // Auto-rescan when player moves too far from last scan origin.
    private class_2338 lastScanOrigin;
    /**
     * After a movement-triggered rescan this is set to 20, so the 8-block distance check is
     * skipped for the next 20 ticks.
     */
    private int autoRescanCooldownTicks = 0;

    // Debounce local filtering when origin/range changes (prevents lag while moving).
    private class_2338 lastFilterOrigin;
    /**
     * Set to 4 whenever the player's position or the chosen range changes. The local rebuild runs
     * when it counts down to 0, so each new change restarts the wait.
     */
    private int filterRebuildDebounceTicks = 0;
    /**
     * Starts at -1 so the first tick with a scan always differs from the slider value and
     * schedules one rebuild.
     */
    private int lastFilterRange = -1;

    // Loading state while waiting for server scan results.
    private boolean scanInProgress = false;

    /**
     * Ids start at 1 and rise by one per request. lastRequestedScanId is the only id applyScanData
     * will accept.
     */
    private long nextScanId = 1;
    private long lastRequestedScanId = 0;

    /**
     * Countdown for the debounced rescan. When it reaches 0 the tick sends a scan if the pending
     * hash still differs from the last sent one.
     */
    private int rescanDebounceTicks = 0;

    /**
     * A hash of 0 means there is nothing to send, either a blank query or sliders not yet built.
     * hasLastSentRequestHash is false while the last sent hash was 0, so any real hash counts as
     * new.
     */
    private int pendingRequestHash = 0;
    private int lastSentRequestHash = 0;
    private boolean hasLastSentRequestHash = false;

    /**
     * The stored maximum is at least 1: a server value of 0 or below becomes MIN_RANGE.
     */
    public ContainerSearchScreen(int serverMaxRange) {
        super(class_2561.method_43470("Search Item"));
        this.serverMaxRange = Math.max(MIN_RANGE, serverMaxRange);
    }

    /**
     * May run before or after the widgets exist. savedRange is clamped either way, so a slider
     * built later starts within bounds. Example: with the maximum dropping from 100 to 30 and
     * savedRange 50, savedRange becomes 30 and an existing slider gets setMax(30) and then
     * setRange(30).
     */
    public void setServerMaxRange(int serverMaxRange) {
        this.serverMaxRange = Math.max(MIN_RANGE, serverMaxRange);

        // If widgets already exist, update their bounds and clamp values.
        savedRange = clampRange(savedRange);
        if (rangeSlider != null) {
            rangeSlider.setMax(this.serverMaxRange);
            rangeSlider.setRange(savedRange);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * These defaults of 50 only apply until the tick or a close copies values from the sliders.
     * method_25426 builds the sliders from them, so the values survive the screen being built
     * again.
     */
    private int savedRange = 50;
    private int savedDelayMs = 50;

    /**
     * Builds every widget from the saved state, in dependency order. The layout comes first so
     * positions exist, groups come before checkboxes, and the sliders are built before
     * rebuildResults and doScanNow, which read them. If a restored query is not blank, a scan is
     * sent immediately instead of waiting for the tick debounce.
     */
    @Override
    protected void method_25426() {
        updateLayout();

        // The search box spans the panel's inner width, never less than 140 px; layoutWidgets
        // repeats the same math every tick.
        int left = panelX + PANEL_PADDING;
        int contentW = panelW - PANEL_PADDING * 2;

        int searchBoxY = panelY + PANEL_PADDING;
        this.searchBox = new class_342(this.field_22793, left, searchBoxY, Math.max(140, contentW), 20, class_2561.method_43470("Search item"));
        this.searchBox.method_1880(64);
        this.searchBox.method_1852(this.lastQuery);
        this.method_37063(this.searchBox);

        // Make sure the text field actually accepts keyboard input.
        this.searchBox.method_25365(true);
        this.method_48265(this.searchBox);

        // The inset of 15 and the slider offsets must match layoutWidgets: range at controlsY + 15
        // + 12 and delay at controlsY + 15 + 44 + 12 = controlsY + 71, which layoutWidgets writes
        // as 15 + 56. The 12 px above each slider is where drawSliderLabel writes its label.
        int controlsInset = 15;
        int controlsLeft = controlsX + controlsInset;
        int controlsContentW = controlsW - controlsInset * 2;

        int slider1Y = controlsY + controlsInset;
        int sliderGap = 44;

        this.rangeSlider = new RangeSlider(controlsLeft, slider1Y + 12, controlsContentW, 20, clampRange(savedRange), serverMaxRange);
        this.method_37063(this.rangeSlider);

        // The delay slider is fixed to 0..1000 and sent as the scan's delay value; the label shows
        // it as milliseconds.
        this.delayMsSlider = new IntSlider(controlsLeft, slider1Y + sliderGap + 12, controlsContentW, 20, 0, 1000, savedDelayMs);
        this.method_37063(this.delayMsSlider);

        // Checkboxes are created at 0,0 and only get real positions from repositionTypeCheckboxes.
        buildDefaultTypeGroups();
        rebuildTypeCheckboxes();

        repositionTypeCheckboxes();

        rebuildResults();

        // A blank query would give a zero hash and an empty needle, so no request is made then.
        if (!normalize(lastQuery).isBlank()) {
            doScanNow();
        }
    }

    /**
     * The early return keeps the groups from the first build, so when the screen is built again
     * the user's toggles stay and the checkboxes are recreated from them. Each group starts
     * enabled, and a value stored in ClientConfig under the group's label, which is also the
     * checkbox text, overrides that when it is non-null.
     */
    private void buildDefaultTypeGroups() {
        if (!typeGroups.isEmpty()) {
            return;
        }

        TypeGroup chest = new TypeGroup(
            "Chest",
            Set.of(class_2960.method_60655("minecraft", "chest"), class_2960.method_60655("minecraft", "trapped_chest")),
            true
        );
        Boolean saved = ClientConfig.getTypeEnabled(chest.label);
        if (saved != null) {
            chest.enabled = saved;
        }
        typeGroups.add(chest);

        TypeGroup shulker = new TypeGroup(
            "Shulker Box",
            Set.of(class_2960.method_60655("minecraft", "shulker_box")),
            true
        );
        Boolean savedShulker = ClientConfig.getTypeEnabled(shulker.label);
        if (savedShulker != null) {
            shulker.enabled = savedShulker;
        }
        typeGroups.add(shulker);

        TypeGroup enderChest = new TypeGroup(
            "Ender Chest",
            Set.of(class_2960.method_60655("minecraft", "ender_chest")),
            true
        );
        Boolean savedEc = ClientConfig.getTypeEnabled(enderChest.label);
        if (savedEc != null) {
            enderChest.enabled = savedEc;
        }
        typeGroups.add(enderChest);

        TypeGroup barrel = new TypeGroup(
            "Barrel",
            Set.of(class_2960.method_60655("minecraft", "barrel")),
            true
        );
        Boolean savedBarrel = ClientConfig.getTypeEnabled(barrel.label);
        if (savedBarrel != null) {
            barrel.enabled = savedBarrel;
        }
        typeGroups.add(barrel);

        TypeGroup hopper = new TypeGroup(
            "Hopper",
            Set.of(class_2960.method_60655("minecraft", "hopper")),
            true
        );
        Boolean savedHopper = ClientConfig.getTypeEnabled(hopper.label);
        if (savedHopper != null) {
            hopper.enabled = savedHopper;
        }
        typeGroups.add(hopper);

        // This group covers two entity ids; containerLabel maps both to the same label.
        TypeGroup minecartChest = new TypeGroup(
            "Minecart Chest",
            Set.of(class_2960.method_60655("minecraft", "chest_minecart"), class_2960.method_60655("minecraft", "hopper_minecart")),
            true
        );
        Boolean savedMc = ClientConfig.getTypeEnabled(minecartChest.label);
        if (savedMc != null) {
            minecartChest.enabled = savedMc;
        }
        typeGroups.add(minecartChest);
    }

    /**
     * One row in the type filter: a label and the set of type ids it adds to a request. enabled
     * mirrors the checkbox and is written by syncTypeOptionsFromCheckboxes.
     */
    @Environment(EnvType.CLIENT)
    private static final class TypeGroup {
        private final String label;
        private final Set<class_2960> ids;
        private boolean enabled;

        private TypeGroup(String label, Set<class_2960> ids, boolean enabled) {
            this.label = label;
            this.ids = ids;
            this.enabled = enabled;
        }
    }

    /**
     * With serverMaxRange 64, an input of 0 becomes 1 and 100 becomes 64.
     */
    private int clampRange(int v) {
        return Math.min(Math.max(MIN_RANGE, v), serverMaxRange);
    }

    /**
     * Each call counts as one tick for every countdown on this screen, and the order of steps
     * matters. The layout is refreshed first so later repositioning uses current sizes, slider
     * values are saved, and local rebuilds happen before the request hash is computed. The scroll
     * animation and the preview queue come last.
     */
    @Override
    public void method_25393() {
        super.method_25393();

        updateLayout();
        layoutWidgets();

        if (autoRescanCooldownTicks > 0) {
            autoRescanCooldownTicks--;
        }

        // The countdown is checked here, before the hash step below can restart it. On expiry the
        // hash is compared again, because an Enter scan in between sets the pending hash equal to
        // the sent one and this step then sends nothing.
        if (rescanDebounceTicks > 0) {
            rescanDebounceTicks--;
            if (rescanDebounceTicks == 0) {
                if (!hasLastSentRequestHash || pendingRequestHash != lastSentRequestHash) {
                    doScanNow();
                }
            }
        }

        // Persist current slider values continuously (so closing the menu keeps them).
        if (rangeSlider != null) {
            // Copying every tick means the values survive even if the screen goes away without
            // method_25419.
            savedRange = rangeSlider.getRange();
        }
        if (delayMsSlider != null) {
            savedDelayMs = delayMsSlider.getIntValue();
        }

        // If the player moved since rebuild, debounce filtering to avoid lag.
        if (this.field_22787 != null && this.field_22787.field_1724 != null && lastScan != null) {
            class_2338 now = this.field_22787.field_1724.method_24515();
            if (lastFilterOrigin == null) {
                lastFilterOrigin = now;
            }

            // Falls back to the scan's own range until the slider exists.
            int currentRange = (rangeSlider == null) ? lastScan.range() : rangeSlider.getRange();

            // Either a move or a range change restarts the 4-tick wait, so rebuilds don't run
            // every tick while the player keeps moving or dragging.
            if (!now.equals(lastFilterOrigin) || lastFilterRange != currentRange) {
                lastFilterOrigin = now;
                lastFilterRange = currentRange;
                filterRebuildDebounceTicks = 4;
            }
        }

        if (filterRebuildDebounceTicks > 0) {
            filterRebuildDebounceTicks--;
            if (filterRebuildDebounceTicks == 0) {
                rebuildResults();
            }
        }

        // Rebuild results as the user types (client-side filter over last scan).
        String q = (searchBox == null) ? "" : searchBox.method_1882();
        // Typing rebuilds the local list at once. The matching server scan for the new text goes
        // through the hash debounce further down.
        if (!q.equals(lastQuery)) {
            lastQuery = q;
            rebuildResults();
        }

        // Type toggles are client-side filters over the last scan.
        if (syncTypeOptionsFromCheckboxes()) {
            // A checkbox change also alters the included type set, so the hash step below
            // schedules a rescan as well.
            rebuildResults();
        }

        // Only trigger a server rescan when we moved far enough from the last scan origin.
        // This avoids tiny movements invalidating your current scan.
        if (autoRescanCooldownTicks <= 0 && this.field_22787 != null && this.field_22787.field_1724 != null && lastScanOrigin != null) {
            // Uses the squared straight-line distance from where the last scan was sent. Example:
            // a move of (6, 0, 6) gives 72, which is at least 64, so it rescans; (5, 0, 5) gives
            // 50 and does not.
            class_2338 now = this.field_22787.field_1724.method_24515();

            int ddx = now.method_10263() - lastScanOrigin.method_10263();
            int ddy = now.method_10264() - lastScanOrigin.method_10264();
            int ddz = now.method_10260() - lastScanOrigin.method_10260();

            int dist2 = ddx * ddx + ddy * ddy + ddz * ddz;
            if (dist2 >= (8 * 8)) {
                autoRescanCooldownTicks = 20;
                doScanNow();
            }
        }

        // Debounced auto scan: if query/options changed, wait a few ticks then scan.
        int currentHash = computeScanRequestHash();
        // A new differing hash restarts the 8-tick countdown. Seeing the same pending hash again
        // leaves the countdown alone so it can finish. A hash equal to the last sent one schedules
        // nothing.
        if (currentHash != 0 && (!hasLastSentRequestHash || currentHash != lastSentRequestHash)) {
            if (currentHash != pendingRequestHash) {
                pendingRequestHash = currentHash;
                rescanDebounceTicks = 8;
            }
        }

        repositionTypeCheckboxes();
        animateResultsScroll();
        repositionResultRows();

        if (previewCooldownTicks > 0) {
            previewCooldownTicks--;
        }

        // Keys come out in result order, so the largest stacks are previewed first, and one
        // request goes out per 2 ticks.
        if (previewCooldownTicks <= 0 && !previewQueue.isEmpty()) {
            PreviewKey key = previewQueue.pollFirst();
            if (key != null) {
                VelvaZoClient.sendTransferPreviewRequest(key.pos, key.itemId);
                previewCooldownTicks = 2;
            }
        }
    }

    /**
     * Saves the query, slider values and type toggles before handing off to the base close, so
     * reopening this instance restores them. syncTypeOptionsFromCheckboxes writes to the config
     * only for toggles that changed.
     */
    @Override
    public void method_25419() {
        // Remember current settings when closing
        if (this.searchBox != null) {
            this.lastQuery = this.searchBox.method_1882();
        }
        if (this.rangeSlider != null) {
            this.savedRange = this.rangeSlider.getRange();
        }
        if (this.delayMsSlider != null) {
            this.savedDelayMs = this.delayMsSlider.getIntValue();
        }
        syncTypeOptionsFromCheckboxes(); // Saves type toggles to config

        super.method_25419();
    }

    /**
     * Covers 35% of the remaining distance per tick. Example: a gap of 100 px closes by 35, then
     * by 22.75, and so on, and snaps once the gap is under 0.25 px.
     */
    private void animateResultsScroll() {
        // Ease toward the target offset for smooth wheel scrolling.
        // Keep it subtle to avoid laggy feeling.
        double diff = resultsScrollTargetPx - resultsScrollPx;
        if (Math.abs(diff) < 0.25) {
            resultsScrollPx = resultsScrollTargetPx;
            return;
        }

        resultsScrollPx += diff * 0.35;
        // Clamping the drawn offset keeps it inside the list even if the list shrank since the
        // target was set.
        resultsScrollPx = clamp(resultsScrollPx, 0, getResultsMaxScrollPx());
    }

    /**
     * When the search box exists, it gets focus instead of the base behaviour's first widget.
     */
    @Override
    protected void method_56131() {
        // Ensure the first focused widget is the search box, so typing works immediately.
        if (this.searchBox != null) {
            this.method_48265(this.searchBox);
        } else {
            super.method_56131();
        }
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Both Enter keys send a scan at once, skipping the debounce, and are consumed so the base
        // handler never sees them.
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            doScanNow();
            return true;
        }

        // Extra safety: if text keys are hit, always make the search box active.
        if (this.searchBox != null) {
            // Letters, digits, space and backspace pull focus back to the search box before the
            // key reaches the base handler, which then delivers it there.
            int k = event.comp_4795();
            boolean isLetter = k >= GLFW.GLFW_KEY_A && k <= GLFW.GLFW_KEY_Z;
            boolean isDigit = k >= GLFW.GLFW_KEY_0 && k <= GLFW.GLFW_KEY_9;
            boolean isBackspace = k == GLFW.GLFW_KEY_BACKSPACE;
            boolean isSpace = k == GLFW.GLFW_KEY_SPACE;

            if ((isLetter || isDigit || isSpace || isBackspace) && !this.searchBox.method_25370()) {
                this.searchBox.method_25365(true);
                this.method_48265(this.searchBox);
            }
        }

        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Character input does the same refocusing, so typed characters reach the box even after a
        // slider or checkbox was clicked.
        if (this.searchBox != null && !this.searchBox.method_25370()) {
            int codePoint = input.comp_4793();
            if (isTypeableCodePoint(codePoint)) {
                this.searchBox.method_25365(true);
                this.method_48265(this.searchBox);
            }
        }
        return super.method_25400(input);
    }

    /**
     * Rejects zero, negative values and control characters such as tab or newline.
     */
    private static boolean isTypeableCodePoint(int codePoint) {
        if (codePoint <= 0) {
            return false;
        }
        return !Character.isISOControl(codePoint);
    }

    /**
     * Copies each checkbox's state into its group and stores every changed label in ClientConfig,
     * with one save at the end only if something changed. Groups without a checkbox are skipped.
     * The return value tells the tick whether to rebuild.
     */
    private boolean syncTypeOptionsFromCheckboxes() {
        boolean changed = false;
        for (TypeGroup group : this.typeGroups) {
            class_4286 cb = this.typeCheckboxes.get(group);
            if (cb == null) {
                continue;
            }

            boolean next = cb.method_20372();
            if (group.enabled != next) {
                group.enabled = next;
                ClientConfig.setTypeEnabled(group.label, next);
                changed = true;
            }
        }
        if (changed) {
            ClientConfig.save();
        }
        return changed;
    }

    /**
     * Prefers the live checkbox over the stored flag, so a request built before the next sync
     * already reflects a click.
     */
    private boolean isGroupEnabled(TypeGroup group) {
        class_4286 cb = this.typeCheckboxes.get(group);
        return (cb == null) ? group.enabled : cb.method_20372();
    }

    /**
     * An empty set means no type filter; it is returned when every group is checked. With none
     * checked, the set holds only an id no container has.
     */
    private Set<class_2960> getIncludedTypesForRequest() {
        // With only Barrel and Hopper checked, the result is {minecraft:barrel, minecraft:hopper};
        // Chest alone contributes two ids.
        boolean anyUnchecked = this.typeGroups.stream().anyMatch(g -> !isGroupEnabled(g));
        if (!anyUnchecked) {
            // All checked: don't filter.
            return Set.of();
        }
        if (this.typeGroups.stream().noneMatch(this::isGroupEnabled)) {
            return Set.of(class_2960.method_60655(VelvaZo.MOD_ID, "none"));
        }

        return this.typeGroups.stream()
            .filter(this::isGroupEnabled)
            .flatMap(g -> g.ids.stream())
            .collect(Collectors.toSet());
    }

    /**
     * Sends one scan request with the current settings. The old list is rebuilt right away without
     * previews and stays visible, marked as scanning, until applyScanData accepts the matching
     * answer. Both sliders must exist here, since they are read without a null check.
     */
    private void doScanNow() {
        if (this.searchBox != null) {
            this.lastQuery = this.searchBox.method_1882();
        }

        String needle = normalize(lastQuery);
        Set<class_2960> included = getIncludedTypesForRequest();

        // Cleared only by applyScanData for the matching id; the render shows the scanning line
        // while this is set.
        this.scanInProgress = true;

        // Clear icon cache immediately; new results will come.
        this.previewCache.clear();
        this.previewQueue.clear();
        rebuildResults();

        // Remember current player origin to trigger auto-rescan when you move.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // Becomes the reference point for the 8-block auto-rescan check in the tick.
            this.lastScanOrigin = this.field_22787.field_1724.method_24515();
        }

        // Each request gets a new id, so answers to earlier requests are ignored.
        long scanId = nextScanId++;
        lastRequestedScanId = scanId;
        // Recording the hash of what was sent stops the tick debounce from sending the same
        // request again.
        this.lastSentRequestHash = computeScanRequestHash();
        this.hasLastSentRequestHash = (this.lastSentRequestHash != 0);
        // The sent state is no longer pending, so editing back to an earlier pending state
        // starts a new countdown.
        this.pendingRequestHash = this.lastSentRequestHash;
        // No client-side cap on this value.
        VelvaZoClient.sendScanRequest(scanId, needle, rangeSlider.getRange(), Integer.MAX_VALUE, delayMsSlider.getIntValue(), included);
    }

    /**
     * Folds the normalized query, range, delay, type count and type ids into one value with a
     * multiplier of 31. Comparing it with the last sent value decides whether a new scan is
     * needed. Text that normalizes the same, such as "Chest" and " chest ", gives the same hash
     * and causes no rescan.
     */
    private int computeScanRequestHash() {
        String q = (lastQuery == null) ? "" : lastQuery;
        String needle = normalize(q);
        if (needle.isBlank()) {
            return 0;
        }
        if (rangeSlider == null || delayMsSlider == null) {
            return 0;
        }

        // Values like the range and delay enter the fold in a fixed order, so swapping values
        // between fields changes the result.
        int h = needle.hashCode();
        h = (31 * h) + rangeSlider.getRange();
        h = (31 * h) + delayMsSlider.getIntValue();

        Set<class_2960> included = getIncludedTypesForRequest();
        h = (31 * h) + included.size();
        // Hash included ids in sorted order so the result doesn't depend on set iteration order.
        for (Iterator<class_2960> it = included.stream().sorted(Comparator.comparing(class_2960::toString)).iterator(); it.hasNext(); ) {
            // Ids come out of a sort on their string form, so equal sets always hash the same.
            class_2960 id = it.next();
            h = (31 * h) + id.hashCode();
        }
        return h;
    }

    /**
     * Called with server scan data. Only the answer to the latest request is applied, and it
     * replaces the whole list. Previews are cleared because they belong to the previous result
     * set.
     */
    public void applyScanData(ContainerSearchPayloads.ScanResponsePayload data) {
        // Ignore stale scan responses.
        if (data.scanId() != this.lastRequestedScanId) {
            return;
        }

        this.scanInProgress = false;

        this.lastScan = data;
        this.previewCache.clear();
        this.previewQueue.clear();
        rebuildResults();
    }

    /**
     * Stores the server's example stack for a container slot, which renderResultCards uses for the
     * enchanted icon, durability and enchantment line. Calls missing a position or item id are
     * ignored. A null stack is stored as class_1799.field_8037, and for any other stack
     * method_7939(1) is applied to the stored value.
     */
    public void onPreview(class_2338 pos, class_2960 itemId, class_1799 exampleStack) {
        if (pos == null || itemId == null) {
            return;
        }

        class_1799 safe = (exampleStack == null) ? class_1799.field_8037 : exampleStack.method_7972();
        if (!safe.method_7960()) {
            safe.method_7939(1);
        }
        this.previewCache.put(new PreviewKey(pos, itemId), safe);
    }

    /**
     * Updates the shown data locally after a transfer without waiting for a rescan. Calls with no
     * position, no item, a non-positive amount or no scan yet do nothing. Only the first container
     * at the position that holds a positive count of the item is changed.
     */
    public void applyLocalTransfer(class_2338 pos, class_2960 itemId, int transferred) {
        if (pos == null || itemId == null || transferred <= 0) {
            return;
        }
        if (this.lastScan == null) {
            return;
        }

        // Edits go into new lists and maps, and the payload is then rebuilt from them, so the
        // received payload's collections are not modified.
        List<ContainerSearchPayloads.ContainerData> next = new ArrayList<>(this.lastScan.containers());
        boolean changed = false;

        for (int i = 0; i < next.size(); i++) {
            ContainerSearchPayloads.ContainerData c = next.get(i);
            if (!pos.equals(c.pos())) {
                continue;
            }

            Map<class_2960, Integer> items = new HashMap<>(c.items());
            Integer have = items.get(itemId);
            if (have == null || have <= 0) {
                continue;
            }

            // Example: holding 64 with 20 transferred leaves 44; transferring 64 or more removes
            // the item from that container.
            int left = have - transferred;
            if (left > 0) {
                items.put(itemId, left);
            } else {
                items.remove(itemId);
            }

            next.set(i, new ContainerSearchPayloads.ContainerData(c.pos(), c.typeId(), items));
            changed = true;
            break;
        }

        if (!changed) {
            return;
        }

        // Every other field of the scan, including its id, is carried over, so a later answer to
        // the same request id is still accepted.
        this.lastScan = new ContainerSearchPayloads.ScanResponsePayload(
            this.lastScan.scanId(),
            this.lastScan.range(),
            this.lastScan.done(),
            this.lastScan.scanned(),
            this.lastScan.total(),
            this.lastScan.foundTypes(),
            next
        );

        // Keep preview cache for remaining items, but drop the consumed slot so a new
        // preview packet can refresh counts/icon from server.
        this.previewCache.remove(new PreviewKey(pos, itemId));
        rebuildResults();
    }

    /**
     * Old checkboxes are removed before new ones are made, so building the screen again does not
     * stack duplicates. Each new box starts from the group's enabled flag.
     */
    private void rebuildTypeCheckboxes() {
        for (class_4286 cb : this.typeCheckboxes.values()) {
            this.method_37066(cb);
        }
        this.typeCheckboxes.clear();

        for (TypeGroup group : this.typeGroups) {
            class_4286 cb = class_4286.method_54787(class_2561.method_43470(group.label), this.field_22793)
                .method_54789(0, 0)
                .method_54794(group.enabled)
                .method_54788();
            this.typeCheckboxes.put(group, cb);
            this.method_37063(cb);
        }
    }

    /**
     * Lays the checkboxes out in 20 px rows below the "Container Types:" title. A row that would
     * end less than 12 px above the bottom of the controls box is hidden and disabled. With the
     * smallest panel, 420 px tall, the controls box is 342 px tall and the sixth row ends 239 px
     * below its top, inside the 330 px limit.
     */
    private void repositionTypeCheckboxes() {
        int inset = 15;
        int x = controlsX + inset;
        int y = filtersTitleY() + 14;
        int w = controlsW - inset * 2;

        int rowH = 20;
        for (int i = 0; i < this.typeGroups.size(); i++) {
            TypeGroup group = this.typeGroups.get(i);
            class_4286 cb = this.typeCheckboxes.get(group);
            if (cb == null) {
                continue;
            }

            int rowY = y + i * rowH;
            boolean visible = (rowY + rowH) <= (controlsY + controlsH - 12);
            cb.field_22764 = visible;
            cb.field_22763 = visible;
            if (visible) {
                cb.method_46421(x);
                cb.method_46419(rowY);
                cb.method_25358(w);
            }
        }
    }

    /**
     * One result: one item id in one container, with the amount the scan reported there.
     */
    @Environment(EnvType.CLIENT)
    private static final class ResultEntry {
        private final class_2338 pos;
        private final class_2960 containerTypeId;
        private final class_2960 itemId;
        private final class_1799 iconStack;
        private final String displayName;
        private final int count;

        private ResultEntry(class_2338 pos, class_2960 containerTypeId, class_2960 itemId, class_1799 iconStack, String displayName, int count) {
            this.pos = pos;
            this.containerTypeId = containerTypeId;
            this.itemId = itemId;
            this.iconStack = iconStack;
            this.displayName = displayName;
            this.count = count;
        }
    }

    /**
     * One result together with its two buttons, which rebuildResults creates and removes as a set.
     */
    @Environment(EnvType.CLIENT)
    private static final class ResultRow {
        private final ResultEntry entry;
        private final StyledButton highlight;
        private final StyledButton transfer;

        private ResultRow(ResultEntry entry, StyledButton highlight, StyledButton transfer) {
            this.entry = entry;
            this.highlight = highlight;
            this.transfer = transfer;
        }
    }

    /**
     * Recreates the whole list from lastScan. Old buttons are removed and the scroll is reset.
     * Each container is then kept only if it lies within the slider's range of the player's
     * current position, and each item only if the query words match. Entries are sorted, buttons
     * are created, and previews are queued. Without a player position the distance check is
     * skipped.
     */
    private void rebuildResults() {
        // Clear old rows
        this.results.clear();
        for (ResultRow row : this.resultRows) {
            this.method_37066(row.highlight);
            this.method_37066(row.transfer);
        }
        this.resultRows.clear();

        // Reset scroll immediately to avoid offset bugs / flicker.
        this.resultsScrollPx = 0;
        // Without this reset, an offset from the previous list could point past the end of a
        // shorter new one.
        this.resultsScrollTargetPx = 0;

        // With no scan yet, the list stays empty and no buttons exist.
        if (lastScan == null) {
            return;
        }

        class_2338 origin = null;
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            origin = this.field_22787.field_1724.method_24515();
        }

        // The slider can narrow the distance below what the scan covered without asking the server
        // again.
        int currentRange = lastScan.range();
        if (rangeSlider != null) {
            currentRange = rangeSlider.getRange();
        }

        // Use long to avoid overflow when range is large.
        long range2 = (long) currentRange * currentRange;

        // Filter containers client-side.
        // The UI selected range can be smaller than the range the scan data covers.
        String needle = normalize(lastQuery);
        // Example: "iron ingot" becomes two words, and an item must match both. A blank query
        // matches everything.
        String[] tokens = needle.isBlank() ? new String[0] : needle.split("\\s+");
        for (ContainerSearchPayloads.ContainerData c : lastScan.containers()) {
            if (origin != null) {
                int dx = c.pos().method_10263() - origin.method_10263();
                int dy = c.pos().method_10264() - origin.method_10264();
                int dz = c.pos().method_10260() - origin.method_10260();
                // Squares are summed in long, so ranges above about 46,000 blocks don't overflow
                // int, which the comparison with range2 depends on.
                long dist2 = (long) dx * dx + (long) dy * dy + (long) dz * dz;
                if (dist2 > range2) {
                    continue;
                }
            }

            class_2960 typeId = c.typeId();

            for (Map.Entry<class_2960, Integer> e : c.items().entrySet()) {
                class_2960 itemId = e.getKey();
                int count = e.getValue();

                // Ids the registry lookup cannot resolve are skipped, so they never show up as
                // results.
                class_6880.class_6883<class_1792> itemRef = class_7923.field_41178.method_10223(itemId).orElse(null);
                if (itemRef == null) {
                    continue;
                }

                class_1799 icon = new class_1799(itemRef.comp_349());
                String displayName = icon.method_7964().getString();
                // Matching uses the translated name as well as the id, so the same query can find
                // items by either.
                if (tokens.length > 0 && !matchesTokens(tokens, displayName, itemId)) {
                    continue;
                }
                this.results.add(new ResultEntry(c.pos(), typeId, itemId, icon, displayName, count));
            }
        }

        // Largest amounts first, then by name.
        this.results.sort(Comparator.comparingInt((ResultEntry r) -> -r.count)
            .thenComparing(r -> r.displayName.toLowerCase(Locale.ROOT)));

        // Each button's action captures its own entry, so the Highlight and Transfer presses act
        // on that row's container and item.
        for (ResultEntry entry : this.results) {
            StyledButton highlight = new StyledButton(0, 0, 92, 20, class_2561.method_43470("Highlight"), ButtonStyle.HIGHLIGHT,
                () -> doHighlight(entry.pos));

            StyledButton transfer = new StyledButton(0, 0, 92, 20, class_2561.method_43470("Transfer"), ButtonStyle.TRANSFER,
                () -> openTransferModal(entry));

            this.method_37063(highlight);
            this.method_37063(transfer);

            this.resultRows.add(new ResultRow(entry, highlight, transfer));
        }

        // Previews are queued after sorting, so the largest stacks are asked for first.
        queuePreviews();

        repositionResultRows();
    }

    /**
     * Example: 10 rows take 960 px; in a 400 px box the offset can go up to 560. A list shorter
     * than the box gives 0.
     */
    private double getResultsMaxScrollPx() {
        int h = resultsBoxH();
        int contentH = this.resultRows.size() * RESULT_ROW_HEIGHT;
        int viewportH = Math.max(1, h);
        return Math.max(0, contentH - viewportH);
    }

    private static double clamp(double v, double min, double max) {
        return Math.min(Math.max(min, v), max);
    }

    /**
     * Places each row's buttons for the current offset and marks off-screen rows hidden and
     * disabled. Example: an offset of 150 gives startIndex 1 and offsetY 54, so row 0's card
     * starts 140 px above the list and is hidden, and row 1's card starts 44 px above and stays
     * visible, with its buttons at 16 px into the list.
     */
    private void repositionResultRows() {
        int x = resultsBoxX();
        int y = resultsBoxY();
        int w = resultsBoxW();
        int h = resultsBoxH();

        int startIndex = (int) Math.floor(resultsScrollPx / RESULT_ROW_HEIGHT);
        int offsetY = (int) Math.floor(resultsScrollPx - (startIndex * (double) RESULT_ROW_HEIGHT));

        int btnGap = 8;
        int btnW = 96;

        int cardInsetX = 10;
        int cardInsetY = 10;

        for (int i = 0; i < this.resultRows.size(); i++) {
            ResultRow row = this.resultRows.get(i);
            int rowIndex = i - startIndex;
            int cardY = y + rowIndex * RESULT_ROW_HEIGHT + cardInsetY - offsetY;

            // The same card height and insets as renderResultCards, so the buttons line up with
            // the drawn cards.
            int cardH = RESULT_ROW_HEIGHT - 14;
            boolean visible = (cardY + cardH) > y && cardY < (y + h);
            row.highlight.field_22764 = visible;
            row.highlight.field_22763 = visible;
            row.transfer.field_22764 = visible;
            row.transfer.field_22763 = visible;

            if (visible) {
                // Buttons sit 22 px above the card's bottom edge, and the pair, 96 + 8 + 96 = 200
                // px wide, is centred in the card.
                int by = cardY + cardH - 22;

                int cardX = x + cardInsetX;
                int cardW = w - cardInsetX * 2;

                int totalW = btnW * 2 + btnGap;
                int baseX = cardX + (cardW - totalW) / 2;

                row.highlight.method_46421(baseX);
                row.highlight.method_46419(by);
                row.highlight.method_25358(btnW);

                row.transfer.method_46421(baseX + btnW + btnGap);
                row.transfer.method_46419(by);
                row.transfer.method_25358(btnW);
            }
        }
    }

    /**
     * Passes the container position and a fixed 80 to HighlightManager.addHighlight.
     */
    private void doHighlight(class_2338 pos) {
        HighlightManager.addHighlight(pos, 80);
    }

    /**
     * Opens the transfer screen with this screen as its first argument, along with everything the
     * row knows about the item.
     */
    private void openTransferModal(ResultEntry entry) {
        this.field_22787.method_1507(new TransferPreviewLoadingScreen(
            this,
            entry.pos,
            entry.containerTypeId,
            entry.itemId,
            entry.iconStack,
            entry.displayName,
            entry.count
        ));
    }

    /**
     * Wheel input over the results box moves the target offset by 12 px per unit and is consumed;
     * anything else goes to the base handler. Example: at offset 0, wheel-up (+1) asks for -12,
     * which clamps back to 0.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scroll the results panel (pixel scrolling).
        // Positive verticalAmount is wheel-up (content moves down).
        if (inside(mouseX, mouseY, resultsBoxX(), resultsBoxY(), resultsBoxW(), resultsBoxH())) {
            double step = 12; // pixels per wheel notch
            resultsScrollTargetPx = clamp(resultsScrollTargetPx - (verticalAmount * step), 0, getResultsMaxScrollPx());
            repositionResultRows();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The rectangle is half-open: its right and bottom edges are outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Recomputed every tick and every frame, so a resized window takes effect at once. Example: a
     * 1000 px wide window gives a 900 px panel at x 50, a 380 px controls column and a results
     * column 460 px wide.
     */
    private void updateLayout() {
        // Taller + wider panel (still responsive).
        this.panelW = Math.min(900, Math.max(700, this.field_22789 - PANEL_MARGIN * 2));
        this.panelH = Math.min(560, Math.max(420, this.field_22790 - PANEL_MARGIN * 2));
        this.panelX = (this.field_22789 - panelW) / 2;
        this.panelY = (this.field_22790 - panelH) / 2;

        // The main boxes start below the padding, the 20 px search box and an 18 px gap.
        int mainTop = panelY + PANEL_PADDING + 20 + 18;
        int usableW = this.panelW - PANEL_MARGIN * 2;
        this.controlsX = panelX + PANEL_PADDING;
        this.controlsY = mainTop;
        this.controlsW = Math.min(380, Math.max(260, usableW / 2));

        this.resultsX = controlsX + controlsW + 20;
        this.resultsY = mainTop;
        this.resultsW = (panelX + panelW - PANEL_PADDING) - resultsX;

        // Both columns share one height, from mainTop to the panel's inner bottom edge.
        this.controlsH = (panelY + panelH - PANEL_PADDING) - controlsY;
        this.resultsH = controlsH;

        // Safety clamp for narrow screens
        if (this.resultsW < 240) {
            int want = 240;
            int delta = want - resultsW;
            this.controlsW = Math.max(260, this.controlsW - delta);
            this.resultsX = controlsX + controlsW + 20;
            this.resultsW = (panelX + panelW - PANEL_PADDING) - resultsX;
        }
    }

    /**
     * Moves the three main widgets to the layout just computed, using the same offsets as
     * method_25426. It does nothing until they exist, because the tick can run this before they
     * are built.
     */
    private void layoutWidgets() {
        if (this.searchBox == null || this.rangeSlider == null || this.delayMsSlider == null) {
            return;
        }

        int left = panelX + PANEL_PADDING;
        int contentW = panelW - PANEL_PADDING * 2;

        this.searchBox.method_46421(left);
        this.searchBox.method_46419(panelY + PANEL_PADDING);
        this.searchBox.method_25358(Math.max(140, contentW));

        int controlsInset = 15;
        int controlsLeft = controlsX + controlsInset;
        int controlsContentW = controlsW - controlsInset * 2;

        this.rangeSlider.method_46421(controlsLeft);
        this.rangeSlider.method_46419(controlsY + controlsInset + 12);
        this.rangeSlider.method_25358(controlsContentW);

        this.delayMsSlider.method_46421(controlsLeft);
        this.delayMsSlider.method_46419(controlsY + controlsInset + 56);
        this.delayMsSlider.method_25358(controlsContentW);
    }

    private int resultsBoxX() {
        return resultsX;
    }

    /**
     * The 26 px header strip holds the results title, the total and the scanning line.
     */
    private int resultsBoxY() {
        // make room for the right-side header text label
        return resultsY + 26;
    }

    private int resultsBoxW() {
        return resultsW;
    }

    /**
     * The list area is never shorter than 80 px, even if the results column is.
     */
    private int resultsBoxH() {
        return Math.max(80, resultsH - 26);
    }

    /**
     * Draws in a fixed order: backgrounds, the base widget pass with row buttons hidden, the cards
     * and row buttons inside the list rectangle, the scrollbar, and then the labels on top.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        updateLayout();
        layoutWidgets();

        // Light dimming overlay.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_OVERLAY);

        // Main panels
        fillBordered(graphics, panelX, panelY, panelW, panelH, COLOR_PANEL_BG, COLOR_PANEL_BORDER);
        fillBordered(graphics, controlsX, controlsY, controlsW, controlsH, COLOR_CONTROLS_BG, COLOR_BOX_BORDER);
        fillBordered(graphics, resultsX, resultsY, resultsW, resultsH, COLOR_RESULTS_BG, COLOR_BOX_BORDER);

        // Hide row buttons so the vanilla widget pass doesn't draw them outside the list.
        for (ResultRow row : this.resultRows) {
            // Turning both flags off here also keeps hidden row buttons from taking clicks until
            // repositionResultRows sets them again.
            row.highlight.field_22764 = false;
            row.highlight.field_22763 = false;
            row.transfer.field_22764 = false;
            row.transfer.field_22763 = false;
        }

        // Row buttons are skipped by this pass because of the flags set just above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Redraw our custom scan cards + buttons on top of vanilla, using the same scroll/cull math.
        repositionResultRows();
        int listLeft = resultsBoxX() + 1;
        int listTop = resultsBoxY() + 1;
        int listRight = resultsBoxX() + resultsBoxW() - 1;
        int listBottom = resultsBoxY() + resultsBoxH() - 1;
        // The area passed to method_44379 sits 1 px inside the box border; method_44380 closes it
        // after the cards and buttons are drawn.
        graphics.method_44379(listLeft, listTop, listRight, listBottom);

        renderResultCards(graphics, mouseX, mouseY);
        // Both buttons in a row always share visibility, so checking the highlight button's flag
        // covers both.
        for (ResultRow row : this.resultRows) {
            if (!row.highlight.field_22764) {
                continue;
            }
            row.highlight.method_48579(graphics, mouseX, mouseY, partialTick);
            row.transfer.method_48579(graphics, mouseX, mouseY, partialTick);
        }

        graphics.method_44380();

        // Draw our own scrollbar (visible when scrollable)
        renderResultsScrollbar(graphics);

        // Slider labels: icon, title on the left, value on the right
        drawSliderLabel(
            graphics,
            class_1802.field_27070.method_7854(),
            class_2561.method_43470("Distance Range"),
            class_2561.method_43470(rangeSlider.getRange() + " blocks"),
            rangeSlider.method_46426(),
            rangeSlider.method_46427() - 12,
            rangeSlider.method_25368()
        );

        // The delay label sits 12 px above its slider, in the space reserved in method_25426.
        drawSliderLabel(
            graphics,
            class_1802.field_8725.method_7854(),
            class_2561.method_43470("Scan Speed"),
            class_2561.method_43470(delayMsSlider.getIntValue() + "ms delay"),
            delayMsSlider.method_46426(),
            delayMsSlider.method_46427() - 12,
            delayMsSlider.method_25368()
        );

        int filtersTitleY = filtersTitleY();

        graphics.method_51439(this.field_22793, class_2561.method_43470("Container Types:"), controlsX + 15, filtersTitleY, COLOR_LABEL, false);

        // Results title (left) and total (right aligned)
        int total = this.results.stream().mapToInt(r -> r.count).sum();
        // The count in brackets is the number of container-and-item entries, not of containers;
        // the total beside it sums their amounts.
        graphics.method_51439(this.field_22793, class_2561.method_43470("Results Found (" + this.results.size() + "):"), resultsX + 12, resultsY + 8, COLOR_LABEL, false);

        class_2561 totalComp = class_2561.method_43470("Total: " + total);
        graphics.method_51439(this.field_22793, totalComp, resultsX + resultsW - 12 - this.field_22793.method_27525(totalComp), resultsY + 8, COLOR_VALUE, false);

        // Shown from the moment a request is sent until its matching answer is applied.
        if (this.scanInProgress) {
            class_2561 scanning = class_2561.method_43470("Scanning...");
            graphics.method_51439(this.field_22793, scanning, resultsX + 12, resultsY + 20, COLOR_VALUE, false);
        }
    }

    /**
     * The title sits 34 px below the delay slider's top. The fallback of controlsY + 150 only
     * applies before the slider exists.
     */
    private int filtersTitleY() {
        if (delayMsSlider != null) {
            return delayMsSlider.method_46427() + 34;
        }
        return controlsY + 150;
    }

    /**
     * Rebuilds the queue from scratch in result order. Entries that don't need a preview, or
     * already have one, are skipped. Once 24 keys are queued the rest wait for a later rebuild.
     */
    private void queuePreviews() {
        this.previewQueue.clear();
        for (ResultEntry entry : this.results) {
            if (!shouldRequestPreview(entry)) {
                continue;
            }

            PreviewKey key = new PreviewKey(entry.pos, entry.itemId);
            if (this.previewCache.containsKey(key)) {
                continue;
            }

            this.previewQueue.addLast(key);
            if (this.previewQueue.size() >= 24) {
                break;
            }
        }
    }

    /**
     * A preview is requested for single-count entries, for icons where method_7963 holds, and for
     * icons where method_7914 is 1. A stack of 64 of a plain item gets none.
     */
    private boolean shouldRequestPreview(ResultEntry entry) {
        if (entry == null) {
            return false;
        }
        if (entry.count <= 1) {
            return true;
        }

        if (entry.iconStack != null && entry.iconStack.method_7963()) {
            return true;
        }

        return entry.iconStack != null && entry.iconStack.method_7914() == 1;
    }

    /**
     * Joins enchantment names from two components of the stack, lists the first three and counts
     * the rest. Example: five names give "A, B, C +2". An empty or missing stack gives "".
     */
    private static String enchantSummary(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "";
        }

        List<String> names = new ArrayList<>();
        addEnchantNames(names, stack.method_58694(class_9334.field_49633));
        addEnchantNames(names, stack.method_58694(class_9334.field_49643));

        if (names.isEmpty()) {
            return "";
        }

        int max = Math.min(3, names.size());
        String joined = String.join(", ", names.subList(0, max));
        if (names.size() > max) {
            joined = joined + " +" + (names.size() - max);
        }
        return joined;
    }

    /**
     * Each name comes from class_1887.method_8179 with the holder and its level, and names are
     * added in the component's own iteration order.
     */
    private static void addEnchantNames(List<String> out, class_9304 ench) {
        if (ench == null || ench.method_57543()) {
            return;
        }

        for (Object2IntMap.Entry<class_6880<class_1887>> e : ench.method_57539()) {
            class_6880<class_1887> holder = e.getKey();
            int lvl = e.getIntValue();
            out.add(class_1887.method_8179(holder, lvl).getString());
        }
    }

    /**
     * True if either of the two enchantment components is present and not empty; the card draws
     * the preview as its icon only then.
     */
    private static boolean hasAnyEnchantments(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_9304 direct = stack.method_58694(class_9334.field_49633);
        if (direct != null && !direct.method_57543()) {
            return true;
        }

        class_9304 stored = stack.method_58694(class_9334.field_49643);
        return stored != null && !stored.method_57543();
    }

    /**
     * Draws the icon 2 px above the text line, the title 18 px to the right of the icon, and the
     * value right-aligned to the slider's width.
     */
    private void drawSliderLabel(
        class_332 graphics,
        class_1799 icon,
        class_2561 left,
        class_2561 right,
        int x,
        int y,
        int w
    ) {
        graphics.method_51427(icon, x, y - 2);
        graphics.method_51431(this.field_22793, icon, x, y - 2);

        int textX = x + 18;
        graphics.method_51439(this.field_22793, left, textX, y, COLOR_LABEL, false);

        graphics.method_51439(this.field_22793, right, x + w - this.field_22793.method_27525(right), y, COLOR_VALUE, false);
    }


    /**
     * Draws the cards with the same scroll math as repositionResultRows. Only rows from startIndex
     * onward are visited, up to (h + offsetY) / 96 + 1 of them. Example: a 400 px box with offsetY
     * 54 visits 454 / 96 + 1 = 5 rows.
     */
    private void renderResultCards(class_332 graphics, int mouseX, int mouseY) {
        int x = resultsBoxX();
        int y = resultsBoxY();
        int w = resultsBoxW();
        int h = resultsBoxH();

        int startIndex = (int) Math.floor(resultsScrollPx / RESULT_ROW_HEIGHT);
        int offsetY = (int) Math.floor(resultsScrollPx - (startIndex * (double) RESULT_ROW_HEIGHT));

        int maxVisible = Math.max(1, ((h + offsetY) / RESULT_ROW_HEIGHT) + 1);

        int end = Math.min(this.resultRows.size(), startIndex + maxVisible);
        for (int i = Math.max(0, startIndex); i < end; i++) {
            ResultRow row = this.resultRows.get(i);
            int rowIndex = i - startIndex;
            int cardX = x + 10;
            int cardY = y + rowIndex * RESULT_ROW_HEIGHT + 10 - offsetY;
            int cardW = w - 20;
            int cardH = RESULT_ROW_HEIGHT - 14;

            // clip to list
            if ((cardY + cardH) <= y || cardY >= y + h) {
                // Rows that fall completely outside the list are skipped; partly visible ones are
                // drawn and cut by the clip area.
                continue;
            }

            // Hover is tested against the card rectangle only, independent of the buttons drawn on
            // it.
            boolean hovered = mouseX >= cardX && mouseX < cardX + cardW
                && mouseY >= cardY && mouseY < cardY + cardH;

            int border = hovered ? 0xFF00D4FF : COLOR_BOX_BORDER;
            int fill = hovered ? 0xFF2A2A3E : 0xFF252535;

            fillBordered(graphics, cardX, cardY, cardW, cardH, fill, border);

            PreviewKey previewKey = new PreviewKey(row.entry.pos, row.entry.itemId);
            class_1799 preview = this.previewCache.get(previewKey);

            int iconX = cardX + 12;
            int iconY = cardY + 6;

            // The enchanted preview replaces the plain icon only when it has enchantments;
            // otherwise the registry icon is kept.
            class_1799 icon = row.entry.iconStack;
            if (preview != null && !preview.method_7960() && hasAnyEnchantments(preview)) {
                icon = preview;
            }

            graphics.method_51427(icon, iconX, iconY);
            graphics.method_51431(this.field_22793, icon, iconX, iconY);

            int textX = cardX + 38;
            graphics.method_51439(this.field_22793, class_2561.method_43470(row.entry.displayName), textX, cardY + 8, COLOR_WHITE, false);

            String countLine = "Amount: " + row.entry.count + (row.entry.count == 1 ? " item" : " items");
            // Example: a maximum of 250 with 50 damage leaves 200, which prints as 80%. A maximum
            // of 0 adds nothing, which avoids dividing by zero.
            if (preview != null && !preview.method_7960() && preview.method_7963()) {
                int maxD = preview.method_7936();
                if (maxD > 0) {
                    int remaining = Math.max(0, maxD - preview.method_7919());
                    int pct = (int) Math.round((remaining * 100.0D) / maxD);
                    countLine = countLine + " (Durability: " + pct + "%)";
                }
            }
            graphics.method_51439(this.field_22793, class_2561.method_43470(countLine), textX, cardY + 22, COLOR_VALUE, false);

            String enchLine = "";
            if (preview != null && !preview.method_7960()) {
                enchLine = enchantSummary(preview);
            }

            // When an enchantment line is shown, the location line moves 12 px down to make room.
            int locY = cardY + 36;
            if (!enchLine.isBlank()) {
                graphics.method_51439(this.field_22793, class_2561.method_43470("✨ " + enchLine), textX, cardY + 36, 0xFFC77DFF, false);
                locY = cardY + 48;
            }

            String loc = "📍 " + containerLabel(row.entry.containerTypeId)
                + " at (X: " + row.entry.pos.method_10263()
                + ", Y: " + row.entry.pos.method_10264()
                + ", Z: " + row.entry.pos.method_10260() + ")";

            graphics.method_51439(this.field_22793, class_2561.method_43470(loc), textX, locY, 0xFF00FF88, false);
        }
    }

    /**
     * The track sits 4 px in from the list's right edge, and there is no scrollbar when everything
     * fits. The thumb size is the visible share of the content, at least 18 px. Example: a 400 px
     * box with 960 px of rows gives a 388 px track and a thumb of round(388 × 400 / 960) = 162 px.
     */
    private void renderResultsScrollbar(class_332 graphics) {
        int x = resultsBoxX();
        int y = resultsBoxY();
        int h = resultsBoxH();
        int w = resultsBoxW();

        double maxScrollPx = getResultsMaxScrollPx();
        if (maxScrollPx <= 0) {
            return;
        }

        int trackW = 6;
        int trackX = x + w - trackW - 4;
        int trackY = y + 6;
        int trackH = h - 12;

        // subtle track
        graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0x801A1A2A);

        double contentH = this.resultRows.size() * (double) RESULT_ROW_HEIGHT;
        double viewportH = Math.max(1, h);
        int thumbH = Math.max(18, (int) Math.round(trackH * (viewportH / contentH)));

        // The thumb follows the drawn offset, not the target, so it moves with the eased scroll.
        double t = clamp(resultsScrollPx / maxScrollPx, 0, 1);
        int thumbY = trackY + (int) Math.round((trackH - thumbH) * t);

        // thumb
        graphics.method_25294(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xCC3A3D52);
    }

    /**
     * Turns a container type id into the same labels the type filter uses. Ids outside the
     * minecraft namespace, or unknown paths, show the full id; null shows "Container".
     */
    private static String containerLabel(class_2960 typeId) {
        if (typeId == null) {
            return "Container";
        }

        String ns = typeId.method_12836();
        String path = typeId.method_12832();

        if ("minecraft".equals(ns)) {
            return switch (path) {
                case "chest", "trapped_chest" -> "Chest";
                case "barrel" -> "Barrel";
                case "shulker_box" -> "Shulker Box";
                case "ender_chest" -> "Ender Chest";
                case "hopper" -> "Hopper";
                case "chest_minecart", "hopper_minecart" -> "Minecart Chest";
                default -> typeId.toString();
            };
        }

        return typeId.toString();
    }

    /**
     * Fills the rectangle, then draws 1 px edges inside it on all four sides.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.method_25294(x, y, x + w, y + h, fill);
        graphics.method_25294(x, y, x + w, y + 1, border);
        graphics.method_25294(x, y + h - 1, x + w, y + h, border);
        graphics.method_25294(x, y, x + 1, y + h, border);
        graphics.method_25294(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * Lowercases, trims, splits accented letters into base letter plus mark, and drops the marks.
     * Example: " Épée " becomes "epee", so typing without accents still matches.
     */
    private static String normalize(String s) {
        if (s == null) return "";
        String t = s.toLowerCase(Locale.ROOT).trim();
        String n = Normalizer.normalize(t, Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "");
    }

    /**
     * Every non-blank word must appear somewhere in the display name, the full id, or the id path
     * with underscores turned into spaces. Example: "gold ing" matches minecraft:gold_ingot,
     * because "gold" appears in all three and "ing" appears in "gold ingot".
     */
    private boolean matchesTokens(String[] tokens, String displayName, class_2960 itemId) {
        String dn = normalize(displayName);
        String id = normalize(itemId.toString());
        String path = normalize(itemId.method_12832().replace('_', ' '));

        for (String token : tokens) {
            if (token.isBlank()) {
                continue;
            }
            String t = normalize(token);

            boolean ok = dn.contains(t)
                || id.contains(t)
                || path.contains(t);

            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * A record compares by its two components, so a key built fresh at lookup time finds entries
     * stored under an equal position and id.
     */
    @Environment(EnvType.CLIENT)
    private record PreviewKey(class_2338 pos, class_2960 itemId) {
    }

    /**
     * A flat slider that stores a whole number between MIN_RANGE and a maximum that can change.
     * Its fraction, field_22753, is kept in step with the stored value both ways.
     */
    @Environment(EnvType.CLIENT)
    private static final class RangeSlider extends class_357 {
        private final int min;
        private int max;
        private int range;

        private RangeSlider(int x, int y, int width, int height, int initialRange, int maxRange) {
            super(x, y, width, height, class_2561.method_43473(), 0.0);
            this.min = MIN_RANGE;
            this.max = Math.max(min, maxRange);
            setRange(initialRange);
        }

        /**
         * The message is kept empty; drawSliderLabel draws the text above the slider.
         */
        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43473());
        }

        @Override
        protected void method_25344() {
            // Example: with bounds 1..101, a fraction of 0.5 rounds to 51.
            int v = (int) Math.round(min + this.field_22753 * (max - min));
            setRange(v);
        }

        /**
         * Draws a 4 px track, a filled part up to the knob's centre, and a 10 px square knob.
         * Example: on a 300 px slider at fraction 0.5, the knob starts 145 px in and the fill is
         * 150 px wide.
         */
        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            // Skip vanilla slider texture and draw a flat slider.
            if (!this.field_22764) {
                return;
            }

            int x = this.method_46426();
            int y = this.method_46427();
            int w = this.method_25368();
            int h = this.method_25364();

            // track
            int trackX = x;
            int trackY = y + h / 2 - 2;
            int trackW = w;
            int trackH = 4;
            graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF1A1A2A);

            // filled portion
            int knobX = trackX + (int) Math.round(this.field_22753 * (trackW - 10));
            int filledW = Math.max(0, (knobX - trackX) + 5);
            graphics.method_25294(trackX, trackY, trackX + filledW, trackY + trackH, 0xFF00D4FF);

            // knob
            int knobY = y + h / 2 - 5;
            graphics.method_25294(knobX, knobY, knobX + 10, knobY + 10, 0xFF00D4FF);
        }

        /**
         * Clamps the value and writes the fraction back from it, so the knob snaps to the nearest
         * whole-number position after a drag.
         */
        private void setRange(int r) {
            this.range = Math.min(Math.max(min, r), max);
            this.field_22753 = (this.range - min) / (double) (max - min);
            method_25346();
        }

        /**
         * Lowering the maximum clamps the current value down to it, and the knob moves to match.
         */
        private void setMax(int maxRange) {
            this.max = Math.max(this.min, maxRange);
            setRange(this.range);
        }

        /**
         * The tick, doScanNow, the hash and rebuildResults all read the range from here.
         */
        private int getRange() {
            return this.range;
        }
    }

    /**
     * The same slider with fixed bounds, used for the scan delay. Example: with 0..1000, a
     * fraction of 0.25 gives 250.
     */
    @Environment(EnvType.CLIENT)
    private static final class IntSlider extends class_357 {
        private final int min;
        private final int max;
        private int current;

        private IntSlider(int x, int y, int width, int height, int min, int max, int initial) {
            super(x, y, width, height, class_2561.method_43473(), 0.0);
            this.min = min;
            this.max = Math.max(min, max);
            setIntValue(initial);
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43473());
        }

        @Override
        protected void method_25344() {
            // Rounding to the nearest whole number, with setIntValue clamping the result to the
            // bounds.
            int v = (int) Math.round(min + this.field_22753 * (max - min));
            setIntValue(v);
        }

        /**
         * Drawn like RangeSlider: a 4 px track, a fill up to the knob's centre, and a 10 px knob.
         */
        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            // Skip vanilla slider texture and draw a flat slider.
            if (!this.field_22764) {
                return;
            }

            int x = this.method_46426();
            int y = this.method_46427();
            int w = this.method_25368();
            int h = this.method_25364();

            // track
            int trackX = x;
            int trackY = y + h / 2 - 2;
            int trackW = w;
            int trackH = 4;
            graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF1A1A2A);

            // filled portion
            int knobX = trackX + (int) Math.round(this.field_22753 * (trackW - 10));
            int filledW = Math.max(0, (knobX - trackX) + 5);
            graphics.method_25294(trackX, trackY, trackX + filledW, trackY + trackH, 0xFF00D4FF);

            // knob
            int knobY = y + h / 2 - 5;
            graphics.method_25294(knobX, knobY, knobX + 10, knobY + 10, 0xFF00D4FF);
        }

        /**
         * Clamps to the bounds and updates the fraction, so the stored value and the knob always
         * agree.
         */
        private void setIntValue(int v) {
            this.current = Math.min(Math.max(min, v), max);
            this.field_22753 = (this.current - min) / (double) (max - min);
            method_25346();
        }

        private int getIntValue() {
            return this.current;
        }
    }

    /**
     * Each style gives a button its border and text colour; the colour also fills the button while
     * it is hovered.
     */
    @Environment(EnvType.CLIENT)
    private enum ButtonStyle {
        HIGHLIGHT(0xFFFFA500, 0xFFFFA500),
        TRANSFER(0xFF00FF88, 0xFF00FF88),
        SORT(0xFF00D4FF, 0xFF00D4FF);

        private final int borderColor;
        private final int textColor;

        ButtonStyle(int borderColor, int textColor) {
            this.borderColor = borderColor;
            this.textColor = textColor;
        }
    }

    /**
     * A button drawn by hand. It responds only while both of its state flags are set, which is how
     * the list hides and disables off-screen rows.
     */
    @Environment(EnvType.CLIENT)
    private static final class StyledButton extends class_339 {
        private final ButtonStyle style;
        private final Runnable onPress;

        private StyledButton(int x, int y, int w, int h, class_2561 message, ButtonStyle style, Runnable onPress) {
            super(x, y, w, h, message);
            this.style = style;
            this.onPress = onPress;
        }

        /**
         * Drawing returns early when the visibility flag is off. A disabled button gets a grey
         * border and grey text. A hovered, enabled one is filled with its style colour and shows
         * dark text.
         */
        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) {
                return;
            }

            boolean hovered = this.method_25367();

            int border = this.field_22763 ? style.borderColor : 0xFF3A3A5A;
            int fill = (hovered && this.field_22763) ? style.borderColor : 0x00252535;

            int text = (hovered && this.field_22763) ? 0xFF1A1A2A : (this.field_22763 ? style.textColor : 0xFF888888);

            int x = this.method_46426();
            int y = this.method_46427();
            int w = this.method_25368();
            int h = this.method_25364();

            graphics.method_25294(x, y, x + w, y + h, fill);
            graphics.method_25294(x, y, x + w, y + 1, border);
            graphics.method_25294(x, y + h - 1, x + w, y + h, border);
            graphics.method_25294(x, y, x + 1, y + h, border);
            graphics.method_25294(x + w - 1, y, x + w, y + h, border);

            class_310 mc = class_310.method_1551();
            class_327 font = mc.field_1772;
            // The label is centred both ways using the client font's width and height.
            int textX = x + (w - font.method_27525(this.method_25369())) / 2;
            int textY = y + (h - font.field_2000) / 2;
            graphics.method_51439(font, this.method_25369(), textX, textY, text, false);
        }

        /**
         * Fires only for button 0, while the button is visible and enabled, and only inside its
         * bounds. It calls class_339.method_62888 with the client's method_1483 result, then runs
         * the action and consumes the event.
         */
        @Override
        public boolean method_25402(class_11909 event, boolean focused) {
            if (!this.field_22764 || !this.field_22763) {
                return false;
            }
            if (event.method_74245() != 0) {
                return false;
            }
            if (!this.method_25405(event.comp_4798(), event.comp_4799())) {
                return false;
            }

            class_339.method_62888(class_310.method_1551().method_1483());
            onPress.run();
            return true;
        }

        /**
         * Routes this event through the same checks as method_25402, so every press passes the
         * same guards.
         */
        @Override
        public void method_25348(class_11909 event, boolean focused) {
            method_25402(event, focused);
        }

        @Override
        protected void method_47399(class_6382 output) {
            // No narration for these buttons.
        }
    }
}
