/*
 * Searches the items held in containers around the player and lists where each one is. The screen
 * has a query box, a range slider, a delay slider, type checkboxes and a scrollable list of result
 * cards. A search starts a LocalScanSession that takes one target at a time: it interacts with a
 * container block or a minecart, waits for a different menu to open, counts the menu's non-player
 * slots and closes it. After each target it publishes the partial results as a ScanResponsePayload
 * in lastScan. rebuildResults turns lastScan into filtered, sorted rows with View and Transfer
 * buttons, and method_25393 reruns it when the query, the eye block or the range changes. Range,
 * delay and query are kept in static fields, so a new screen instance starts from the last values.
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1693;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2611;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_6382;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;

/**
 * Holds the layout, widget and scan state for one open screen. The statics below are the only
 * values shared with later instances.
 */
@Environment(EnvType.CLIENT)
public class ContainerSearchScreenHorizontal extends class_437 {

    // Panel design size
    private static final int DESIGN_GUI_WIDTH = 760;
    private static final int DESIGN_GUI_HEIGHT = 520;
    /**
     * Lower bound for every range value. The constructor, clampRange, setServerMaxRange and
     * RangeSlider all floor at it, and serverMaxRange is at least 1, so a range never drops below
     * 1 block.
     */
    private static final int MIN_RANGE = 1;

    // Colors
    private static final int COLOR_OVERLAY = 0x40000000;
    private static final int COLOR_BG = 0xB00F1420;
    private static final int COLOR_TOP_A = 0xFF7C3AED;
    private static final int COLOR_TOP_B = 0xFF2563EB;
    private static final int COLOR_SIDEBAR_BG = 0x60101420;
    private static final int COLOR_DIVIDER = 0x337C3AED;
    private static final int COLOR_SECTION = 0xFFA78BFA;
    private static final int COLOR_TEXT = 0xFFE2E8F0;
    private static final int COLOR_MUTED = 0xFF64748B;
    /**
     * COLOR_PRIMARY is reused as the Search button text, the checked checkbox fill, the Transfer
     * button fill and the filled part of both slider tracks.
     */
    private static final int COLOR_PRIMARY = 0xFF7C3AED;
    private static final int COLOR_PILL_BG = 0x337C3AED;

    // Results grid
    private static final int RESULT_CARD_H = 118;

    // Search bar icon padding
    private static final int SEARCH_ICON_PAD = 18;
    private static final int SEARCH_INNER_PAD = 10;

    // Session-persistent settings (survive menu open/close).
    private static int savedRangeDesired = 50;
    /**
     * savedRangeDesired is what the user last dragged the slider to, and savedRange is that value
     * clamped to the current limit. Keeping both means a limit that drops and rises again brings
     * the user's choice back. For example, desired 50 with a limit of 5 shows 5, and a later limit
     * of 60 shows 50 again.
     */
    private static int savedRange = 50;
    /**
     * Pause between targets in milliseconds. LocalScanSession rounds it up to whole 50 ms steps,
     * with at least one step.
     */
    private static int savedDelayMs = 50;
    /**
     * Copied from the search box in method_25393 and doScanNow. rebuildResults filters by this
     * static and not by the box, so a filter change takes effect once the copy happens.
     */
    private static String savedQuery = "";

    /**
     * Upper range limit, at least MIN_RANGE. The constructor sets it, and method_25393 replaces it
     * with the player's attribute value, rounded up, whenever the two differ.
     */
    private int serverMaxRange;
    /**
     * Panel geometry, recomputed by recomputeLayout from the screen size before each layout and
     * draw pass; every widget position is derived from these values.
     */
    private int leftPos;
    private int topPos;
    private int guiW;
    private int guiH;
    private int topBarH;
    private int sidebarW;

    private class_342 searchBox;
    private RectButton searchButton;
    private RangeSlider rangeSlider;
    private IntSlider delayMsSlider;

    /**
     * Filled once per instance by buildDefaultTypeGroups. The list order sets the checkbox grid
     * order.
     */
    private final List<TypeGroup> typeGroups = new ArrayList<>();
    private final Map<TypeGroup, StyledCheckbox> typeCheckboxes = new HashMap<>();

    /**
     * Results are built from this payload. It is replaced by applyScanData, by each scan step, by
     * doScanNow and by applyLocalTransfer. While it is null, rebuildResults produces nothing and
     * the refilter checks in method_25393 are skipped.
     */
    private ContainerSearchPayloads.ScanResponsePayload lastScan;
    /**
     * While true, drawResultsHeader shows the "Scanning..." line under the header.
     */
    private boolean scanInProgress = false;
    private int autoRescanCooldownTicks = 0;

    /**
     * Non-null only while a local scan is running. Every shown path that ends a scan (finish,
     * Escape, method_25419, a new search, a lost world) sets it back to null and unlocks the
     * screen.
     */
    private LocalScanSession localScan;

    // tracks the query used to rebuild results so we can rebuild if text changes after a scan
    private String lastRebuildQuery = "";

    /**
     * The eye block and range at the last refilter. method_25393 compares against them and reruns
     * rebuildResults only when the player enters another block or the range value changes.
     */
    private class_2338 lastFilterEyeBlockPos;
    private int lastFilterRange;

    /**
     * results and resultRows hold the same entries in the same order after each rebuild; each row
     * adds two buttons to the screen's widgets.
     */
    private final List<ResultEntry> results = new ArrayList<>();
    private final List<ResultRow> resultRows = new ArrayList<>();
    /**
     * resultsScrollPx is the offset actually drawn, and it eases toward resultsScrollTargetPx,
     * which is set by mouse wheel input.
     */
    private double resultsScrollPx = 0.0;
    private double resultsScrollTargetPx = 0.0;
    /**
     * Sample stacks keyed by container position and item id. onPreview and readCurrentMenu fill
     * it. It is cleared when a scan starts or a payload is accepted, and one key is dropped after
     * a local transfer.
     */
    private final Map<PreviewKey, class_1799> previewCache = new HashMap<>();
    /**
     * Keys waiting for a preview request. method_25393 sends at most one, then pauses for two
     * calls.
     */
    private final Deque<PreviewKey> previewQueue = new ArrayDeque<>();
    private int previewCooldownTicks = 0;
    /**
     * Each doScanNow takes the next id from nextScanId. applyScanData drops any payload whose id
     * is not lastRequestedScanId, so replies to replaced scans are ignored.
     */
    private long nextScanId = 1L;
    private long lastRequestedScanId = 0L;

    /**
     * The given limit is floored at MIN_RANGE, so the range slider's span can't become negative.
     */
    public ContainerSearchScreenHorizontal(int serverMaxRange) {
        super(class_2561.method_43470("Search Item"));
        this.serverMaxRange = Math.max(MIN_RANGE, serverMaxRange);
    }

    /**
     * An empty set means no type filter, because the scan only filters when includedTypes is
     * non-empty. So when every group is enabled, no ids are sent, and when none is, only an id
     * no container has.
     */
    private Set<class_2960> getIncludedTypesForRequest() {
        // For example, with only Chest and Barrel enabled, the result is minecraft:chest,
        // minecraft:trapped_chest and minecraft:barrel.
        boolean anyUnchecked = typeGroups.stream().anyMatch(g -> !g.enabled);
        if (!anyUnchecked) {
            return Set.of();
        }
        if (typeGroups.stream().noneMatch(g -> g.enabled)) {
            return Set.of(class_2960.method_60655(VelvaZo.MOD_ID, "none"));
        }
        return typeGroups.stream()
                .filter(g -> g.enabled)
                .flatMap(g -> g.ids.stream())
                .collect(Collectors.toSet());
    }

    /**
     * Public way to change the limit. It recomputes savedRange from the desired value, not the
     * current one, so a lowered and then raised limit restores the user's pick. The slider is
     * updated only once method_25426 has built it.
     */
    public void setServerMaxRange(int serverMaxRange) {
        this.serverMaxRange = Math.max(MIN_RANGE, serverMaxRange);
        savedRange = clampRange(savedRangeDesired);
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
     * Builds all widgets from the current layout: the edit field, the Search button, both sliders
     * and the type checkboxes. It then rebuilds the results, so a lastScan already on this
     * instance is listed straight away.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        recomputeLayout();
        int pad = 16;
        int barInnerW = Math.max(1, this.guiW - pad * 2);

        // Gap and button width scale with the bar width inside fixed bounds. For a 760 wide panel,
        // barInnerW is 728, the gap is min(12, max(6, 12)) = 12 and btnW is min(96, max(56, 145))
        // = 96, which leaves inputW at 620.
        int gap = Math.min(12, Math.max(6, barInnerW / 60));
        int btnW = Math.min(96, Math.max(56, barInnerW / 5));
        int inputH = 22;

        int inputX = this.leftPos + pad;
        int inputY = this.topPos + (this.topBarH - inputH) / 2;
        int inputW = Math.max(20, barInnerW - btnW - gap);

        int textInset = 28; // leaves room for an icon at the left
        // The edit field is one text line plus 2 px tall and is centred in the 22 px input, so it
        // sits inside the box that drawSearchBarBackground paints.
        int editH = Math.max(12, this.field_22793.field_2000 + 2);
        int editY = inputY + (inputH - this.field_22793.field_2000) / 2 + 1;
        searchBox = new class_342(this.field_22793, inputX + textInset, editY, Math.max(10, inputW - textInset), editH, class_2561.method_43470("Search items..."));
        searchBox.method_1880(64);
        searchBox.method_1852(savedQuery);
        try {
            searchBox.method_1858(false);
        } catch (Throwable ignored) {
            // keep functional even if the styling call fails
        }
        try {
            searchBox.method_47404(class_2561.method_43470("Search items..."));
        } catch (Throwable ignored) {
            // ignore
        }
        this.method_37063(searchBox);
        // Ensure the box can receive typing immediately.
        this.searchBox.method_25365(true);
        this.method_48265(this.searchBox);

        // Clicking this button and pressing Enter both run doScanNow.
        searchButton = this.method_37063(new RectButton(
            inputX + inputW + gap,
            inputY,
            btnW,
            inputH,
            class_2561.method_43470("Search"),
            0xFFFFFFFF,
            0xFFFFFFFF,
            COLOR_PRIMARY,
            0xFFF1F5F9,
            0xFFF1F5F9,
            0xFF5B21B6,
                this::doScanNow
        ));

        int sideInnerX = this.leftPos + 18;
        int sideInnerW = this.sidebarW - 36;
        int sideY = this.topPos + this.topBarH;

        // Clamped from the desired value, because serverMaxRange may differ from when the value
        // was stored.
        savedRange = clampRange(savedRangeDesired);
        rangeSlider = new RangeSlider(sideInnerX, sideY + 62, sideInnerW, 20, savedRange, serverMaxRange);
        this.method_37063(rangeSlider);

        // Throttle delay slider (ms). Default 50ms = 1 tick.
        delayMsSlider = new IntSlider(sideInnerX, sideY + 110, sideInnerW, 20, 0, 1000, savedDelayMs);
        this.method_37063(delayMsSlider);

        // Order matters here. Groups must exist before checkboxes are made, and the checkboxes are
        // placed after the delay slider exists because containersHeaderY reads its y.
        buildDefaultTypeGroups();
        rebuildTypeCheckboxes();
        repositionTypeCheckboxes();

        rebuildResults();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        recomputeLayout();
        layoutWidgets();

        // Follow the player's interaction range attribute as the range limit.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // Rounded up and floored at 1. An attribute of 4.5 gives a limit of 5, and the slider
            // span never collapses below MIN_RANGE.
            int max = (int) Math.ceil(this.field_22787.field_1724.method_45325(class_5134.field_47758));
            max = Math.max(1, max);
            if (max != this.serverMaxRange) {
                this.serverMaxRange = max;
                savedRange = clampRange(savedRangeDesired);
                if (rangeSlider != null) {
                    rangeSlider.setMax(this.serverMaxRange);
                    rangeSlider.setRange(savedRange);
                }
            }
        }

        // Copies the live widget values into the statics on every call, so a reopened screen
        // starts where this one left off. savedRangeDesired changes only when the slider is
        // dragged.
        if (rangeSlider != null) {
            savedRange = rangeSlider.getRange();
        }
        if (delayMsSlider != null) {
            savedDelayMs = delayMsSlider.getIntValue();
        }
        if (searchBox != null) {
            savedQuery = searchBox.method_1882();
        }

        // If the search text changed since the last rebuild,
        // rebuild the filtered results immediately so what you see always matches what you typed.
        if (lastScan != null && savedQuery != null && !savedQuery.equals(lastRebuildQuery)) {
            rebuildResults();
        }

        // Skipped while a scan runs, because each scan step already rebuilds. Otherwise distance
        // filtering is redone when the eye block or the slider range changes.
        if (lastScan != null && localScan == null && this.field_22787 != null && this.field_22787.field_1724 != null) {
            class_2338 eyePos = class_2338.method_49638(this.field_22787.field_1724.method_33571());
            int r = rangeSlider == null ? lastScan.range() : rangeSlider.getRange();
            if (lastFilterEyeBlockPos == null || !lastFilterEyeBlockPos.equals(eyePos) || lastFilterRange != r) {
                lastFilterEyeBlockPos = eyePos;
                lastFilterRange = r;
                rebuildResults();
            }
        }

        if (autoRescanCooldownTicks > 0) {
            autoRescanCooldownTicks--;
        }

        if (previewCooldownTicks > 0) {
            previewCooldownTicks--;
        }

        // Requests go out one at a time with a two-call pause, and queuePreviews caps the queue at
        // 24 keys.
        if (previewCooldownTicks <= 0 && !previewQueue.isEmpty()) {
            PreviewKey key = previewQueue.pollFirst();
            if (key != null) {
                VelvaZoClient.sendTransferPreviewRequest(key.pos, key.itemId);
                previewCooldownTicks = 2;
            }
        }

        // The scan advances only through these calls, so it moves one step per method_25393.
        if (localScan != null) {
            localScan.tick();
        }

        // Easing runs before repositioning, so the buttons follow the offset that is drawn next.
        animateResultsScroll();
        repositionResultRows();
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            // Always stop any in-progress scan when the user closes the screen.
            if (localScan != null) {
                localScan.cancel();
                scanInProgress = false;
                localScan = null;
                ClientScanHooks.unlockScreen(this);
            }
            // Requested on every Escape, whether or not a scan was running, before default
            // handling.
            ClientScanHooks.requestAllowNextNullScreen();
        }
        // Search when pressing Enter.
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter is consumed here, so the edit field does not receive it.
            doScanNow();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        // Prevent "zombie" scans when the UI is closed by any means.
        if (localScan != null) {
            localScan.cancel();
            scanInProgress = false;
            localScan = null;
            ClientScanHooks.unlockScreen(this);
        }
        // Called even when no scan was running, the same as on the Escape path.
        ClientScanHooks.requestAllowNextNullScreen();
        super.method_25419();
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Ensure the search box always receives typed characters (space, letters, etc.).
        if (this.searchBox != null && !this.searchBox.method_25370()) {
            final int codePoint = event.comp_4793();
            // Only printable code points move focus to the box. The focus change happens before
            // super handles the same event.
            if (isTypeableCodePoint(codePoint)) {
                this.searchBox.method_25365(true);
                this.method_48265(this.searchBox);
            }
        }
        return super.method_25400(event);
    }

    private static boolean isTypeableCodePoint(int codePoint) {
        // Zero and negative code points are rejected. Otherwise anything that is not an ISO
        // control character counts, so space (32) passes and tab (9) does not.
        if (codePoint <= 0) return false;
        // Avoid triggering on control characters, but allow common keys incl. space.
        return !Character.isISOControl(codePoint);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Ensure layout is current even if menu is reopened between ticks.
        recomputeLayout();

        // Background overlay (like container screen)
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_OVERLAY);

        // Main panel
        drawMainPanel(graphics);
        drawSearchBarBackground(graphics);

        // Hide results-row widgets before vanilla renders widgets; they are drawn inside the scissor below.
        repositionResultRows();
        // The result buttons are switched off for the default widget pass. The
        // repositionResultRows call after super turns rows in view back on; without it the buttons
        // would stay inactive and ignore clicks.
        for (ResultRow row : resultRows) {
            row.view.field_22764 = false;
            row.view.field_22763 = false;
            row.transfer.field_22764 = false;
            row.transfer.field_22763 = false;
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Re-layout visible rows and render custom widgets (with scissor).
        repositionResultRows();

        drawSidebarText(graphics);
        drawResultsHeader(graphics);
        renderResultCards(graphics, mouseX, mouseY, partialTick);
        renderResultsScrollbar(graphics);
    }

    /**
     * Repeats the bar geometry from method_25426 and layoutWidgets. All three must change
     * together, or the box, the edit field and the button drift apart.
     */
    private void drawSearchBarBackground(class_332 graphics) {
        int pad = 16;
        int barInnerW = Math.max(1, this.guiW - pad * 2);
        int gap = Math.min(12, Math.max(6, barInnerW / 60));
        int btnW = Math.min(96, Math.max(56, barInnerW / 5));
        int inputH = 22;

        int inputX = this.leftPos + pad;
        int inputY = this.topPos + (this.topBarH - inputH) / 2;
        int inputW = Math.max(20, barInnerW - btnW - gap);

        // Draw the bordered input box behind the text field.
        int bgFill = 0x1AFFFFFF;
        int bgBorder = 0x33FFFFFF;
        fillBordered(graphics, inputX, inputY, inputW, inputH, bgFill, bgBorder);

        // Small left icon
        int iconY = inputY + (inputH - this.field_22793.field_2000) / 2;
        // The icon is drawn at half alpha inside the 28 px space the edit field leaves free on the
        // left.
        graphics.method_51439(this.field_22793, class_2561.method_43470("\ud83d\udd0d"), inputX + 6, iconY, 0x80FFFFFF, false);
    }

    /**
     * Worked example for a 640x360 screen: maxW is 608 and maxH is 328, so guiW is 608 and guiH is
     * 328, with leftPos and topPos at 16. The desired sidebar is round(194.56) = 195 and clamps up
     * to sidebarMin 200. topBarH is min(60, max(44, 54)) = 54.
     */
    private void recomputeLayout() {
        int margin = 16;
        int maxW = Math.max(1, this.field_22789 - margin * 2);
        int maxH = Math.max(1, this.field_22790 - margin * 2);

        // Fit the panel to the screen, up to the design size.
        guiW = Math.min(DESIGN_GUI_WIDTH, maxW);
        guiH = Math.min(DESIGN_GUI_HEIGHT, maxH);

        leftPos = (this.field_22789 - guiW) / 2;
        topPos = (this.field_22790 - guiH) / 2;

        int desiredSidebar = (int) Math.round(guiW * 0.32);
        int maxSidebar = Math.max(160, guiW - 320);
        // sidebarMin is capped at maxSidebar so the clamp bounds stay ordered. For example, guiW
        // 400 gives maxSidebar 160, sidebarMin 160 and a sidebar of exactly 160.
        int sidebarMin = Math.min(200, maxSidebar);
        sidebarW = clampInt(desiredSidebar, sidebarMin, Math.min(260, maxSidebar));

        topBarH = Math.min(60, Math.max(44, guiH / 6));
    }

    /**
     * Applies the min first and the max second; if min exceeds max, the result is max.
     */
    private static int clampInt(int v, int min, int max) {
        return Math.min(Math.max(min, v), max);
    }

    private void drawMainPanel(class_332 graphics) {
        int x = leftPos;
        int y = topPos;
        int w = guiW;
        int h = guiH;

        graphics.method_25294(x, y, x + w, y + h, COLOR_BG);

        // Gradient top bar
        graphics.method_25296(x, y, x + w, y + topBarH, COLOR_TOP_A, COLOR_TOP_B);

        // Sidebar background + divider
        int bodyY = y + topBarH;
        graphics.method_25294(x, bodyY, x + sidebarW, y + h, COLOR_SIDEBAR_BG);
        graphics.method_25294(x + sidebarW, bodyY, x + w, y + h, 0x00000000);
        graphics.method_25294(x + sidebarW, bodyY, x + sidebarW + 1, y + h, COLOR_DIVIDER);
    }

    /**
     * Each label sits 18 px above its slider row set in layoutWidgets (62 and 110), for example
     * the Range label at 44. The values shown are the statics that method_25393 keeps in line with
     * the sliders.
     */
    private void drawSidebarText(class_332 graphics) {
        int sideX = leftPos;
        int sideY = topPos + topBarH;
        int x = sideX + 18;
        int w = sidebarW - 36;

        drawSectionHeader(graphics, x, sideY + 18, class_2561.method_43470("CONFIGURATION"));

        drawControlLabel(graphics, class_2561.method_43470("Range"), class_2561.method_43470(savedRange + " blocks"), x, sideY + 44, w);
        drawControlLabel(graphics, class_2561.method_43470("Speed"), class_2561.method_43470(savedDelayMs + "ms"), x, sideY + 92, w);

        drawSectionHeader(graphics, x, containersHeaderY(), class_2561.method_43470("CONTAINERS"));
    }

    /**
     * Anchored to the delay slider's current y, so the CONTAINERS section follows it. Before the
     * slider exists, a fixed offset of 200 px below the top bar is used.
     */
    private int containersHeaderY() {
        if (delayMsSlider != null) {
            return delayMsSlider.method_46427() + 34;
        }
        return topPos + topBarH + 200;
    }

    private int containersStartY() {
        return containersHeaderY() + 20;
    }

    private void drawSectionHeader(class_332 graphics, int x, int y, class_2561 title) {
        int icon = 8;
        fillBordered(graphics, x, y, icon, icon, 0x337C3AED, 0x66A78BFA);
        graphics.method_51439(this.field_22793, title, x + icon + 6, y, COLOR_SECTION, false);
    }

    /**
     * The right text is right-aligned by subtracting its measured width from the column's right
     * edge.
     */
    private void drawControlLabel(class_332 graphics, class_2561 left, class_2561 right, int x, int y, int w) {
        graphics.method_51439(this.field_22793, left, x, y, COLOR_TEXT, false);
        graphics.method_51439(this.field_22793, right, x + w - this.field_22793.method_27525(right), y, COLOR_PRIMARY, false);
    }

    /**
     * The pill is right-aligned 24 px inside the panel edge and is as wide as its text plus 10 px
     * on each side. The count is resultRows, meaning entries that passed the filters, not
     * everything the scan read.
     */
    private void drawResultsHeader(class_332 graphics) {
        int rightX = leftPos + sidebarW;
        int rightY = topPos + topBarH;

        graphics.method_51439(this.field_22793, class_2561.method_43470("Results"), rightX + 24, rightY + 18, 0xFFFFFFFF, false);

        String cnt = resultRows.size() + " found";
        int pillW = this.field_22793.method_1727(cnt) + 20;
        int pillX2 = leftPos + guiW - 24;
        int pillX1 = pillX2 - pillW;
        graphics.method_25294(pillX1, rightY + 14, pillX2, rightY + 34, COLOR_PILL_BG);
        graphics.method_51439(this.field_22793, class_2561.method_43470(cnt), pillX1 + 10, rightY + 20, COLOR_SECTION, false);

        if (scanInProgress) {
            graphics.method_51439(this.field_22793, class_2561.method_43470("Scanning..."), rightX + 24, rightY + 36, COLOR_MUTED, false);
        }
    }

    // ---- Network callbacks ----

    public void applyScanData(ContainerSearchPayloads.ScanResponsePayload data) {
        if (data.scanId() != lastRequestedScanId) {
            return;
        }
        scanInProgress = false;
        lastScan = data;
        previewCache.clear();
        previewQueue.clear();
        rebuildResults();
    }

    /** Update the current view immediately after a successful local transfer. */
    public void applyLocalTransfer(class_2338 pos, class_2960 itemId, int transferred) {
        if (pos == null || itemId == null || transferred <= 0) return;
        if (lastScan == null) return;

        // The payload's lists are not edited in place: copies are changed and a new payload is
        // built. Only the first container at pos that holds the item is changed, and every other
        // payload field is carried over.
        List<ContainerSearchPayloads.ContainerData> next = new ArrayList<>(lastScan.containers());
        boolean changed = false;

        for (int i = 0; i < next.size(); i++) {
            ContainerSearchPayloads.ContainerData c = next.get(i);
            if (!pos.equals(c.pos())) continue;

            Map<class_2960, Integer> items = new HashMap<>(c.items());
            Integer have = items.get(itemId);
            if (have == null || have <= 0) continue;

            // For example, 64 held and 10 moved leaves 54. Moving 64 or more removes the item, so
            // its card disappears on rebuild.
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

        if (!changed) return;
        lastScan = new ContainerSearchPayloads.ScanResponsePayload(
                lastScan.scanId(),
                lastScan.range(),
                lastScan.done(),
                lastScan.scanned(),
                lastScan.total(),
                lastScan.foundTypes(),
                next
        );

        // The cached preview may no longer match what the container holds.
        previewCache.remove(new PreviewKey(pos, itemId));
        rebuildResults();
    }

    /**
     * Entries with a null pos or item id are ignored. A null example is stored as field_8037, so
     * later lookups can rely on the empty checks in renderResultCards. A non-empty example goes
     * through method_7972 and method_7939(1) before caching.
     */
    public void onPreview(class_2338 pos, class_2960 itemId, class_1799 exampleStack) {
        if (pos == null || itemId == null) {
            return;
        }
        class_1799 safe = (exampleStack == null) ? class_1799.field_8037 : exampleStack.method_7972();
        if (!safe.method_7960()) {
            safe.method_7939(1);
        }
        previewCache.put(new PreviewKey(pos, itemId), safe);
    }

    // ---- Filters / layout ----

    private void buildDefaultTypeGroups() {
        if (!typeGroups.isEmpty()) {
            return;
        }

        addTypeGroup(new TypeGroup("Chest", Set.of(
                class_2960.method_60655("minecraft", "chest"),
                class_2960.method_60655("minecraft", "trapped_chest")
        ), true));

        addTypeGroup(new TypeGroup("Barrel", Set.of(
                class_2960.method_60655("minecraft", "barrel")
        ), true));

        addTypeGroup(new TypeGroup("Shulker Box", Set.of(
                class_2960.method_60655("minecraft", "shulker_box")
        ), true));

        addTypeGroup(new TypeGroup("Hopper", Set.of(
                class_2960.method_60655("minecraft", "hopper")
        ), true));

        addTypeGroup(new TypeGroup("Ender Chest", Set.of(
                class_2960.method_60655("minecraft", "ender_chest")
        ), true));

        // These two ids are compared with the id buildTargets gets for a minecart from
        // field_41177, while block containers are identified through field_41181.
        addTypeGroup(new TypeGroup("Minecart Chest", Set.of(
                class_2960.method_60655("minecraft", "chest_minecart"),
                class_2960.method_60655("minecraft", "hopper_minecart")
        ), true));
    }

    /**
     * A null from ClientConfig means no saved choice, so the group keeps its default.
     */
    private void addTypeGroup(TypeGroup group) {
        Boolean saved = ClientConfig.getTypeEnabled(group.label);
        if (saved != null) {
            group.enabled = saved;
        }
        typeGroups.add(group);
    }

    /**
     * Old checkboxes are removed with method_37066 before new ones are added, so repeated calls
     * don't stack widgets. New ones start at 0,0 with width 10 until repositionTypeCheckboxes
     * places them.
     */
    private void rebuildTypeCheckboxes() {
        for (StyledCheckbox cb : typeCheckboxes.values()) {
            this.method_37066(cb);
        }
        typeCheckboxes.clear();

        for (TypeGroup group : typeGroups) {
            StyledCheckbox cb = new StyledCheckbox(0, 0, 10, 20, group);
            typeCheckboxes.put(group, cb);
            this.method_37063(cb);
        }
    }

    /**
     * Uses two columns when the inner sidebar width is at least 160, else one. With width 164,
     * colW is (164 - 12) / 2 = 76, and index 3 lands in column 1, row 1, at leftInnerX + 88 and
     * startY + 20. Rows whose bottom would pass 16 px above the panel's bottom are hidden,
     * disabled and left where they were.
     */
    private void repositionTypeCheckboxes() {
        int leftInnerX = leftPos + 18;
        int leftInnerW = sidebarW - 36;
        int startY = containersStartY();
        int gap = 12;
        int cols = (leftInnerW >= 160) ? 2 : 1;
        int colW = (cols == 2) ? (leftInnerW - gap) / 2 : leftInnerW;
        int rowH = 20;

        int maxY = topPos + guiH - 16;
        for (int i = 0; i < typeGroups.size(); i++) {
            StyledCheckbox cb = typeCheckboxes.get(typeGroups.get(i));
            if (cb == null) continue;

            int col = (cols == 2) ? (i % 2) : 0;
            int row = (cols == 2) ? (i / 2) : i;
            int x = leftInnerX + col * (colW + gap);
            int y = startY + row * rowH;

            boolean fits = (y + rowH) <= maxY;
            cb.field_22764 = fits;
            cb.field_22763 = fits;
            if (fits) {
                cb.method_46421(x);
                cb.method_46419(y);
                cb.method_25358(colW);
            }
        }
    }

    // ---- Widgets ----

    @Environment(EnvType.CLIENT)
    private final class StyledCheckbox extends class_339 {
        private final TypeGroup group;

        private StyledCheckbox(int x, int y, int width, int height, TypeGroup group) {
            super(x, y, width, height, class_2561.method_43470(group.label));
            this.group = group;
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) {
                return;
            }

            final boolean hovered = this.method_25367();
            final int box = 12;
            final int bx = this.method_46426();
            final int by = this.method_46427() + (this.method_25364() - box) / 2;

            // A disabled checkbox gets a dim border and an unfilled box, though the glyph is still
            // drawn if its group is enabled.
            int border = this.field_22763 ? (hovered ? 0xFFBDA7FF : 0xFFA78BFA) : 0x403A3A5A;
            int fill = this.field_22763 ? (group.enabled ? COLOR_PRIMARY : 0x00101420) : 0x00101420;
            fillBordered(graphics, bx, by, box, box, fill, border);

            if (group.enabled) {
                int tx = bx + (box - field_22793.method_1727("\u2713")) / 2;
                int ty = by + (box - field_22793.field_2000) / 2;
                graphics.method_51439(field_22793, class_2561.method_43470("\u2713"), tx, ty, 0xFFFFFFFF, false);
            }

            int labelX = bx + box + 8;
            int labelY = this.method_46427() + (this.method_25364() - field_22793.field_2000) / 2;
            int labelColor = this.field_22763 ? 0xFFFFFFFF : 0x80FFFFFF;
            graphics.method_51439(field_22793, this.method_25369(), labelX, labelY, labelColor, false);
        }

        @Override
        public boolean method_25402(class_11909 event, boolean doubleClick) {
            // Hidden or inactive checkboxes ignore clicks. Only button 0 counts, and the point
            // must lie inside the widget.
            if (!this.field_22764 || !this.field_22763) return false;
            if (event.method_74245() != 0) return false;
            if (!this.method_25405(event.comp_4798(), event.comp_4799())) return false;

            // The choice is saved at once and the results are refiltered, but no new scan starts.
            // Unchecking hides rows from the last scan; checking a type that the last scan skipped
            // shows nothing new until the next search.
            group.enabled = !group.enabled;
            ClientConfig.setTypeEnabled(group.label, group.enabled);
            ClientConfig.save();
            rebuildResults();
            return true;
        }

        @Override
        public void method_25348(class_11909 event, boolean doubleClick) {
            method_25402(event, doubleClick);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class RectButton extends class_339 {
        private final int fill;
        private final int border;
        private final int text;
        private final int fillHover;
        private final int borderHover;
        private final int textHover;
        private final Runnable onPress;

        private RectButton(int x, int y, int w, int h, class_2561 message, int fill, int border, int text, int fillHover, int borderHover, int textHover, Runnable onPress) {
            super(x, y, w, h, message);
            this.fill = fill;
            this.border = border;
            this.text = text;
            this.fillHover = fillHover;
            this.borderHover = borderHover;
            this.textHover = textHover;
            this.onPress = onPress;
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) return;

            // Hover colours apply only when the button is also active, so an inactive button never
            // lights up.
            final boolean hovered = this.method_25367() && this.field_22763;
            final int f = hovered ? fillHover : fill;
            final int b = this.field_22763 ? (hovered ? borderHover : border) : 0x403A3A5A;
            final int t = this.field_22763 ? (hovered ? textHover : text) : 0x80A0A0C0;

            // Fill first, then 1 px top, bottom, left and right edges over it, the same scheme as
            // fillBordered.
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), f);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + 1, b);
            graphics.method_25294(this.method_46426(), this.method_46427() + this.method_25364() - 1, this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), b);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.method_25364(), b);
            graphics.method_25294(this.method_46426() + this.method_25368() - 1, this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), b);

            // The label is centred both ways using its measured width and the font's line height.
            int textX = this.method_46426() + (this.method_25368() - class_310.method_1551().field_1772.method_27525(this.method_25369())) / 2;
            int textY = this.method_46427() + (this.method_25364() - class_310.method_1551().field_1772.field_2000) / 2;
            graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), textX, textY, t, false);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {
        }

        @Override
        public boolean method_25402(class_11909 event, boolean doubleClick) {
            // Same gates as the checkbox: visible, active, button 0, and inside the bounds.
            // method_62888 runs before onPress.
            if (!this.field_22764 || !this.field_22763) return false;
            if (event.method_74245() != 0) return false;
            if (!this.method_25405(event.comp_4798(), event.comp_4799())) return false;

            class_339.method_62888(class_310.method_1551().method_1483());
            onPress.run();
            return true;
        }

        @Override
        public void method_25348(class_11909 event, boolean doubleClick) {
            method_25402(event, doubleClick);
        }
    }

    // ---- Results model ----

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

    @Environment(EnvType.CLIENT)
    private static final class ResultRow {
        private final ResultEntry entry;
        private final RectButton view;
        private final RectButton transfer;

        private ResultRow(ResultEntry entry, RectButton view, RectButton transfer) {
            this.entry = entry;
            this.view = view;
            this.transfer = transfer;
        }
    }

    /**
     * The results box starts 24 px right of the divider. Its width keeps 24 px margins on both
     * sides and never drops below 80.
     */
    private int resultsBoxX() {
        return leftPos + sidebarW + 24;
    }

    private int resultsBoxY() {
        // Leave space for the header count pill.
        return topPos + topBarH + 58;
    }

    private int resultsBoxW() {
        return Math.max(80, guiW - sidebarW - 48);
    }

    /**
     * The height leaves the 58 px header above and 18 px below, with a minimum of 60.
     */
    private int resultsBoxH() {
        return Math.max(60, guiH - topBarH - 76);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inside(mouseX, mouseY, resultsBoxX(), resultsBoxY(), resultsBoxW(), resultsBoxH())) {
            double step = 16.0;
            resultsScrollTargetPx = clamp(resultsScrollTargetPx - (verticalAmount * step), 0.0, getResultsMaxScrollPx());
            repositionResultRows();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * For example, 5 rows of 118 px make 590 px of content; in a 300 px box the maximum offset is
     * 290. When the content fits, the maximum is 0.
     */
    private double getResultsMaxScrollPx() {
        int contentH = resultRows.size() * RESULT_CARD_H;
        int viewportH = Math.max(1, resultsBoxH());
        return Math.max(0, contentH - viewportH);
    }

    private static double clamp(double v, double min, double max) {
        return Math.min(Math.max(min, v), max);
    }

    /**
     * The target is re-clamped first because a rebuild can shrink the list. Each call closes 35%
     * of the gap and snaps once the gap is under 0.25 px; going from 0 to 100 steps through 35,
     * 57.75, about 72.5 and so on.
     */
    private void animateResultsScroll() {
        resultsScrollTargetPx = clamp(resultsScrollTargetPx, 0.0, getResultsMaxScrollPx());
        double diff = resultsScrollTargetPx - resultsScrollPx;
        // Exponential easing toward the target.
        resultsScrollPx += diff * 0.35;
        if (Math.abs(diff) < 0.25) {
            resultsScrollPx = resultsScrollTargetPx;
        }
    }

    @Override
    protected void method_56131() {
        if (searchBox != null) {
            this.method_48265(searchBox);
        } else {
            super.method_56131();
        }
    }

    /**
     * Splits the offset into whole skipped cards and a pixel remainder. An offset of 300 gives
     * startIndex 2 and offsetY 64, so row 2 starts 64 px above the box top. Every row is checked,
     * so buttons scrolled out of view are hidden and disabled.
     */
    private void repositionResultRows() {
        int x = resultsBoxX();
        int y = resultsBoxY();
        int h = resultsBoxH();

        int contentW = resultsBoxW() - 18;
        // On a narrow box the scrollbar gutter is dropped; renderResultCards and
        // renderResultsScrollbar use the same rule.
        if (contentW < 80) contentW = resultsBoxW();

        int startIndex = (int) Math.floor(resultsScrollPx / RESULT_CARD_H);
        int offsetY = (int) Math.floor(resultsScrollPx - startIndex * (double) RESULT_CARD_H);

        // Place buttons near the bottom of each card.
        int btnYInset = 20;
        int btnH = 18;
        int btnGap = 10;

        int viewW = 110;
        int transferW = 140;
        int totalW = viewW + transferW + btnGap;
        // The two buttons, 260 px together, are centred in the card but kept at least 16 px from
        // its left edge.
        int baseX = x + Math.max(16, (contentW - totalW) / 2);

        for (int i = 0; i < resultRows.size(); i++) {
            ResultRow row = resultRows.get(i);

            int rowIndex = i - startIndex;
            int cardY = y + (rowIndex * RESULT_CARD_H) - offsetY;
            // Cards are 12 px shorter than their 118 px slot, which leaves a gap between them.
            int cardH = RESULT_CARD_H - 12;

            // A card counts as visible if any part of it overlaps the box vertically.
            boolean visible = cardY + cardH > y && cardY < y + h;
            row.view.field_22764 = visible;
            row.view.field_22763 = visible;
            row.transfer.field_22764 = visible;
            row.transfer.field_22763 = visible;

            if (!visible) {
                continue;
            }

            // Buttons sit 20 px above the card's bottom, at cardY + 86 for a 106 px card.
            int by = cardY + cardH - btnYInset;

            row.view.method_46421(baseX);
            row.view.method_46419(by);
            row.view.method_25358(viewW);
            row.view.method_53533(btnH);

            row.transfer.method_46421(baseX + viewW + btnGap);
            row.transfer.method_46419(by);
            row.transfer.method_25358(transferW);
            row.transfer.method_53533(btnH);
        }
    }

    /**
     * Removes old rows and their buttons, then keeps containers from lastScan that pass the type
     * and distance filters. Within those, it keeps items that exist in the registry and match
     * every query token. The entries are sorted, and each gets a View and a Transfer button. It
     * ends by queuing previews, placing rows and recording the query used.
     */
    private void rebuildResults() {
        results.clear();

        for (ResultRow row : resultRows) {
            this.method_37066(row.view);
            this.method_37066(row.transfer);
        }
        resultRows.clear();

        if (lastScan == null) return;

        class_243 eye = null;
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            eye = this.field_22787.field_1724.method_33571();
        }
        // The slider range takes precedence over the payload's range, so moving the slider narrows
        // or widens results without a rescan, though never beyond what was scanned.
        int currentRange = lastScan.range();
        if (rangeSlider != null) {
            currentRange = rangeSlider.getRange();
        }
        // Squared so it can be compared with squared distances without square roots; range 8 gives
        // 64.
        double range2 = (double) currentRange * currentRange;

        String normalizedQuery = normalize(savedQuery);
        // Splits on runs of whitespace. A blank query gives no tokens, and then every item
        // matches.
        String[] tokens = normalizedQuery.isBlank() ? new String[0] : normalizedQuery.split("\\s+");

        Set<class_2960> enabledTypes = typeGroups.stream()
                .filter(g -> g.enabled)
                .flatMap(g -> g.ids.stream())
                .collect(Collectors.toSet());

        final boolean anyUnchecked = typeGroups.stream().anyMatch(g -> !g.enabled);

        for (ContainerSearchPayloads.ContainerData c : lastScan.containers()) {
            // Filters only when some group is off. A container with a null type passes either way.
            if (anyUnchecked) {
                class_2960 typeId = c.typeId();
                if (typeId != null && !enabledTypes.contains(typeId)) {
                    continue;
                }
            }

            // Distance filtering needs the player's eye position; with no player, or a range of 0,
            // every container passes.
            if (eye != null && currentRange > 0) {
                double dist2 = distanceToContainerSqr(eye, c.pos(), c.typeId());
                if (dist2 > range2) {
                    continue;
                }
            }

            class_2960 typeId = c.typeId();
            for (Map.Entry<class_2960, Integer> e : c.items().entrySet()) {
                class_2960 itemId = e.getKey();
                int count = e.getValue();

                // Item ids missing from the registry are skipped and never listed.
                class_6880.class_6883<class_1792> itemRef = class_7923.field_41178.method_10223(itemId).orElse(null);
                if (itemRef == null) {
                    continue;
                }

                class_1799 icon = new class_1799(itemRef.comp_349());
                String displayName = icon.method_7964().getString();

                if (tokens.length > 0) {
                    if (!matchesTokens(tokens, displayName, itemId)) {
                        continue;
                    }
                }

                results.add(new ResultEntry(c.pos(), typeId, itemId, icon, displayName, count));
            }
        }

        // Highest count first, with ties ordered by lower-cased name, so 64 stone comes before 12
        // dirt, which comes before 12 sand.
        results.sort(Comparator
                .comparingInt((ResultEntry r) -> -r.count)
                .thenComparing(r -> r.displayName.toLowerCase(Locale.ROOT)));

        for (ResultEntry entry : results) {
            // View passes the entry's position and the value 80 to HighlightManager.addHighlight.
            RectButton view = new RectButton(
                    0, 0, 110, 18,
                    class_2561.method_43470("View"),
                    0xFF0F1420, 0x337C3AED,
                    COLOR_SECTION, 0xFF171A32, 0x667C3AED,
                    COLOR_SECTION,
                    () -> HighlightManager.addHighlight(entry.pos, 80)
            );
            RectButton transfer = new RectButton(
                    0, 0, 140, 18,
                    class_2561.method_43470("Transfer"),
                    COLOR_PRIMARY, COLOR_PRIMARY,
                    0xFFFFFFFF, 0xFF8B5CF6, 0xFF8B5CF6,
                    0xFFFFFFFF,
                    () -> {
                        // Transfer opens TransferPreviewLoadingScreen with this screen as parent
                        // and the entry's details. It does nothing if the client reference is
                        // null.
                        if (this.field_22787 == null) return;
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
            );
            // Buttons join the screen's widgets here and are removed at the start of the next
            // rebuild.
            this.method_37063(view);
            this.method_37063(transfer);
            resultRows.add(new ResultRow(entry, view, transfer));
        }

        queuePreviews();
        repositionResultRows();
        // Recorded last, so method_25393 compares against the query the current rows were built
        // from.
        lastRebuildQuery = (savedQuery == null) ? "" : savedQuery;
    }

    /**
     * For minecraft ids ending in _minecart, it looks for carts within 2 blocks of pos and uses
     * the nearest cart's box. If none is found, or for any other type, it measures to the unit
     * block at pos. A null eye or pos gives the largest double, which fails every range test.
     */
    private double distanceToContainerSqr(class_243 eye, class_2338 pos, class_2960 typeId) {
        if (eye == null || pos == null) return Double.MAX_VALUE;

        if (typeId != null && "minecraft".equals(typeId.method_12836()) && typeId.method_12832().endsWith("_minecart") && this.field_22787 != null && this.field_22787.field_1687 != null) {
            class_238 box = new class_238(pos).method_1014(2.0);
            double best = Double.MAX_VALUE;
            for (class_1693 m : this.field_22787.field_1687.method_18467(class_1693.class, box)) {
                best = Math.min(best, distanceToAabbSqr(eye, m.method_5829()));
            }
            if (best < Double.MAX_VALUE) {
                return best;
            }
        }

        return distanceToBlockAabbSqr(eye, pos);
    }

    /**
     * Squared distance from the point to the nearest point of the unit cube at pos, found by
     * clamping each axis; it is zero inside the cube. For an eye at (0.5, 2.5, 0.5) and pos (0, 0,
     * 0), the nearest point is (0.5, 1, 0.5), giving 1.5² = 2.25.
     */
    private static double distanceToBlockAabbSqr(class_243 p, class_2338 pos) {
        double cx = clamp(p.field_1352, pos.method_10263(), pos.method_10263() + 1.0);
        double cy = clamp(p.field_1351, pos.method_10264(), pos.method_10264() + 1.0);
        double cz = clamp(p.field_1350, pos.method_10260(), pos.method_10260() + 1.0);
        double dx = p.field_1352 - cx;
        double dy = p.field_1351 - cy;
        double dz = p.field_1350 - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Same clamping method as above, but against any box's min and max corners instead of a unit
     * cube.
     */
    private static double distanceToAabbSqr(class_243 p, class_238 aabb) {
        double cx = clamp(p.field_1352, aabb.field_1323, aabb.field_1320);
        double cy = clamp(p.field_1351, aabb.field_1322, aabb.field_1325);
        double cz = clamp(p.field_1350, aabb.field_1321, aabb.field_1324);
        double dx = p.field_1352 - cx;
        double dy = p.field_1351 - cy;
        double dz = p.field_1350 - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Record equality makes position plus item id a value key for both the cache and the queue.
     */
    @Environment(EnvType.CLIENT)
    private record PreviewKey(class_2338 pos, class_2960 itemId) {
    }

    /**
     * Refills the queue in result order, skipping entries that need no preview or are already
     * cached, and stops at 24 keys. Entries past that point can only be queued by a later rebuild.
     */
    private void queuePreviews() {
        previewQueue.clear();
        for (ResultEntry entry : results) {
            if (!shouldRequestPreview(entry)) {
                continue;
            }
            PreviewKey key = new PreviewKey(entry.pos, entry.itemId);
            if (previewCache.containsKey(key)) {
                continue;
            }
            previewQueue.addLast(key);
            if (previewQueue.size() >= 24) {
                break;
            }
        }
    }

    /**
     * For example, 1 item of anything qualifies, as do 5 stacks that pass method_7963 or 3 of an
     * item whose method_7914 is 1. Twenty items that pass neither test do not.
     */
    private boolean shouldRequestPreview(ResultEntry entry) {
        if (entry == null) {
            return false;
        }
        // Always preview single items; larger counts only for damageable or unstackable items.
        if (entry.count <= 1) {
            return true;
        }
        if (entry.iconStack != null && entry.iconStack.method_7963()) {
            return true;
        }
        return entry.iconStack != null && entry.iconStack.method_7914() == 1;
    }

    /**
     * Collects names from both component lookups and shows at most three, adding a +N suffix for
     * the rest; five names give the first three plus "+2". Returns empty for an empty stack or
     * when there are no names.
     */
    private static String enchantSummary(class_1799 stack) {
        if (stack == null || stack.method_7960()) return "";
        List<String> names = new ArrayList<>();
        addEnchantNames(names, stack.method_58694(class_9334.field_49633));
        addEnchantNames(names, stack.method_58694(class_9334.field_49643));

        if (names.isEmpty()) return "";
        int max = Math.min(3, names.size());
        String joined = String.join(", ", names.subList(0, max));
        if (names.size() > max) {
            joined += " +" + (names.size() - max);
        }
        return joined;
    }

    /**
     * Skips a null or empty component. Each entry is turned into a name with its level through
     * class_1887.method_8179.
     */
    private static void addEnchantNames(List<String> out, class_9304 ench) {
        if (ench == null || ench.method_57543()) return;
        for (Object2IntMap.Entry<class_6880<class_1887>> e : ench.method_57539()) {
            class_6880<class_1887> holder = e.getKey();
            int lvl = e.getIntValue();
            out.add(class_1887.method_8179(holder, lvl).getString());
        }
    }

    /**
     * True when either component lookup is present and non-empty. It is used to pick the card icon
     * and to choose between samples.
     */
    private static boolean hasAnyEnchantments(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        var direct = stack.method_58694(class_9334.field_49633);
        if (direct != null && !direct.method_57543()) return true;
        var stored = stack.method_58694(class_9334.field_49643);
        return stored != null && !stored.method_57543();
    }

    /**
     * Each token must appear in the name, the full id, or the id path with underscores replaced by
     * spaces. Tokens "oak" and "log" match minecraft:oak_log through the path "oak log". Every
     * side is normalized the same way, so case and accents don't matter.
     */
    private static boolean matchesTokens(String[] tokens, String displayName, class_2960 itemId) {
        String dn = normalize(displayName);
        String id = normalize(itemId.toString());
        String path = normalize(itemId.method_12832().replace('_', ' '));

        for (String token : tokens) {
            if (token.isBlank()) continue;
            String t = normalize(token);

            boolean ok = dn.contains(t) || id.contains(t) || path.contains(t);
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Draws only the rows from startIndex onward that can reach the box. Drawing is clipped to the
     * box by method_44379, and method_44380 at the end ends the clipping.
     */
    private void renderResultCards(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = resultsBoxX();
        int y = resultsBoxY();

        int w = resultsBoxW();
        int h = resultsBoxH();

        int gutter = 18;
        int contentW = w - gutter;
        if (contentW < 80) {
            contentW = w;
            gutter = 0;
        }

        graphics.method_44379(x, y, x + w, y + h);

        int startIndex = (int) Math.floor(resultsScrollPx / RESULT_CARD_H);
        int offsetY = (int) Math.floor(resultsScrollPx - startIndex * (double) RESULT_CARD_H);
        // Enough rows to cover the box plus the partly scrolled top card; h 300 with offsetY 64
        // gives 364 / 118 + 1 = 4.
        int maxVisible = Math.max(1, (h + offsetY) / RESULT_CARD_H + 1);

        int end = Math.min(resultRows.size(), startIndex + maxVisible);
        for (int i = Math.max(0, startIndex); i < end; i++) {
            ResultRow row = resultRows.get(i);
            int rowIndex = i - startIndex;
            int cardX = x;
            int cardY = y + (rowIndex * RESULT_CARD_H) - offsetY;
            int cardW = contentW;
            int cardH = RESULT_CARD_H - 12;

            if (!(cardY + cardH <= y || cardY >= y + h)) {
                boolean hovered = mouseX >= cardX && mouseX < cardX + cardW && mouseY >= cardY && mouseY < cardY + cardH;
                int fill = hovered ? 0x267C3AED : 0x1A7C3AED;
                int border = hovered ? 0x667C3AED : 0x337C3AED;
                fillBordered(graphics, cardX, cardY, cardW, cardH, fill, border);

                PreviewKey previewKey = new PreviewKey(row.entry.pos, row.entry.itemId);
                class_1799 preview = previewCache.get(previewKey);
                class_1799 icon = row.entry.iconStack;
                // The preview replaces the registry icon only when it has enchantments, so plain
                // items keep the generic icon.
                if (preview != null && !preview.method_7960() && hasAnyEnchantments(preview)) {
                    icon = preview;
                }
                graphics.method_51427(icon, cardX + 16, cardY + 14);
                graphics.method_51431(this.field_22793, icon, cardX + 16, cardY + 14);

                int textX = cardX + 44;
                graphics.method_51439(this.field_22793, class_2561.method_43470(row.entry.displayName), textX, cardY + 14, 0xFFFFFFFF, false);

                String countLine = row.entry.count + (row.entry.count == 1 ? " item" : " items");
                // Shows remaining durability as a percentage. With method_7936 at 250 and
                // method_7919 at 50, 200 remain, which is round(20000 / 250) = 80%.
                if (preview != null && !preview.method_7960() && preview.method_7963()) {
                    int maxD = preview.method_7936();
                    if (maxD > 0) {
                        int remaining = Math.max(0, maxD - preview.method_7919());
                        int pct = (int) Math.round((remaining * 100.0) / maxD);
                        countLine = countLine + " (Durability: " + pct + "%)";
                    }
                }
                graphics.method_51439(this.field_22793, class_2561.method_43470(countLine), textX, cardY + 28, COLOR_SECTION, false);

                String enchLine = "";
                if (preview != null && !preview.method_7960()) {
                    enchLine = enchantSummary(preview);
                }
                // The location lines move down 8 px when an enchantment line is shown.
                int locY = cardY + 48;
                if (!enchLine.isBlank()) {
                    graphics.method_51439(this.field_22793, class_2561.method_43470(enchLine), textX, cardY + 42, COLOR_TEXT, false);
                    locY = cardY + 56;
                }
                graphics.method_51439(this.field_22793, class_2561.method_43470(containerLabel(row.entry.containerTypeId)), textX, locY, COLOR_TEXT, false);
                String posLine = "X: " + row.entry.pos.method_10263() + ", Y: " + row.entry.pos.method_10264() + ", Z: " + row.entry.pos.method_10260();
                graphics.method_51439(this.field_22793, class_2561.method_43470(posLine), textX, locY + 14, COLOR_MUTED, false);

                // The buttons are drawn here, inside the clip. repositionResultRows gives view and
                // transfer the same visibility, so checking one is enough.
                if (row.view.field_22764) {
                    row.view.method_48579(graphics, mouseX, mouseY, partialTick);
                    row.transfer.method_48579(graphics, mouseX, mouseY, partialTick);
                }
            }
        }

        graphics.method_44380();
    }

    /**
     * Not drawn when everything fits. The thumb is proportional to viewport over content, with a
     * minimum of 18. A 288 px track, a 300 px box and 1180 px of content give round(73.2) = 73 px,
     * and at half scroll the thumb's top sits round(107.5) = 108 px down the track.
     */
    private void renderResultsScrollbar(class_332 graphics) {
        double maxScrollPx = getResultsMaxScrollPx();
        if (maxScrollPx <= 0.0) return;

        int x = resultsBoxX();
        int y = resultsBoxY();
        int h = resultsBoxH();

        int w = resultsBoxW();

        // Use the same gutter layout as the cards so the scrollbar sits beside them.
        int gutter = 18;
        int contentW = w - gutter;
        if (contentW < 80) {
            contentW = w;
            gutter = 0;
        }

        int trackW = 6;
        // Centred in the 18 px gutter: (18 - 6) / 2 puts it 6 px right of the cards.
        int trackX = x + contentW + Math.max(0, (gutter - trackW) / 2);
        int trackY = y + 6;
        int trackH = h - 12;

        graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0x33000000);

        double contentH = resultRows.size() * (double) RESULT_CARD_H;
        double viewportH = Math.max(1.0, h);
        int thumbH = Math.max(18, (int) Math.round(trackH * (viewportH / contentH)));
        double t = clamp(resultsScrollPx / maxScrollPx, 0.0, 1.0);
        int thumbY = trackY + (int) Math.round((trackH - thumbH) * t);
        graphics.method_25294(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0x807C3AED);
    }

    /**
     * Known minecraft ids get the same labels as the type groups. Any other id, including ids from
     * other namespaces, shows in full, and null shows a generic label.
     */
    private static String containerLabel(class_2960 typeId) {
        if (typeId == null) return "Container";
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
     * serverMaxRange is at least MIN_RANGE, so the bounds stay ordered.
     */
    private int clampRange(int v) {
        return Math.min(Math.max(MIN_RANGE, v), serverMaxRange);
    }

    /**
     * Starts a fresh local scan. It cancels any running one, resets scrolling, takes a new scan
     * id, and empties the previews. It then replaces lastScan with an empty, unfinished payload so
     * the list and count reset at once. The session builds its targets in its constructor, so
     * total is known before the first step.
     */
    private void doScanNow() {
        if (searchBox != null) {
            savedQuery = searchBox.method_1882();
        }

        // Cancel any prior scan.
        if (localScan != null) {
            localScan.cancel();
            scanInProgress = false;
            localScan = null;
            ClientScanHooks.unlockScreen(this);
        }

        scanInProgress = true;
        resultsScrollPx = 0.0;
        resultsScrollTargetPx = 0.0;

        lastRequestedScanId = (nextScanId++);
        // Uses savedRangeDesired rather than the slider, so the user's pick is applied clamped to
        // whatever limit holds now.
        int range = clampRange(savedRangeDesired);
        Set<class_2960> included = getIncludedTypesForRequest();
        previewCache.clear();
        previewQueue.clear();
        localScan = new LocalScanSession(lastRequestedScanId, range, savedDelayMs, included);
        // Show progress immediately.
        lastScan = new ContainerSearchPayloads.ScanResponsePayload(
            lastRequestedScanId, range, false, 0, localScan.total, List.of(), List.of()
        );
        rebuildResults();
    }

    /**
     * A step machine driven by tick. Each target goes through three steps: interact with it, wait
     * up to 10 steps for a different menu, then read and close that menu. The next target starts
     * after delayTicks steps. The constructor locks the screen through ClientScanHooks, and each
     * shown path that drops the session unlocks it.
     */
    @Environment(EnvType.CLIENT)
    private final class LocalScanSession {
        private final long scanId;
        private final int range;
        private final int delayTicks;
        private final List<LocalTarget> targets;
        private final Set<class_2960> includedTypes;

        /**
         * Grow as containers are read. Each published payload gets copies, so rebuildResults never
         * holds the live lists.
         */
        private final List<ContainerSearchPayloads.ContainerData> containers = new ArrayList<>();
        private final Set<class_2960> foundTypes = new HashSet<>();

        /**
         * Index of the next target, also reported as the scanned count. waitTicks counts down the
         * pause before it.
         */
        private int index = 0;
        private int waitTicks = 0;

        /**
         * A non-null currentTarget means an interaction was sent and the session is waiting.
         * prevMenu is the menu open before that, so a change signals that the container opened.
         */
        private LocalTarget currentTarget;
        private class_1703 prevMenu;
        private int openTimeoutTicks = 0;

        private final int total;

        @Environment(EnvType.CLIENT)
        private record LocalTarget(class_2338 pos, long dist2, int entityId) {
        }

        private LocalScanSession(long scanId, int range, int delayMs, Set<class_2960> includedTypes) {
            this.scanId = scanId;
            this.range = range;

            // Convert ms delay -> ticks (20 ticks/sec). Keep minimum 1 tick.
            int d = (delayMs <= 0) ? 1 : (int) Math.ceil(delayMs / 50.0);
            // For example, 120 ms gives ceil(2.4) = 3 steps, and 0 or less gives 1.
            this.delayTicks = Math.max(1, d);

            this.includedTypes = (includedTypes == null) ? Set.of() : includedTypes;
            // Targets are fixed when the scan starts; containers placed later are not added.
            this.targets = buildTargets(range);
            this.total = targets.size();

            // The lock is taken only after the target list and total are set.
            ClientScanHooks.lockScreen(ContainerSearchScreenHorizontal.this);
        }

        /**
         * Walks every block in the cube of side 2r + 1 around the eye block. It keeps blocks
         * within r of the eye whose block entity is class_1263 or class_2611, then adds carts in
         * range. Targets are filtered by includedTypes, de-duplicated, and sorted into a sweep
         * order. With no world or player it returns an empty list, so the scan finishes on its
         * first step.
         */
        private List<LocalTarget> buildTargets(int range) {
            if (field_22787 == null || field_22787.field_1687 == null || field_22787.field_1724 == null) {
                return List.of();
            }

            class_243 eye = field_22787.field_1724.method_33571();
            class_2338 origin = class_2338.method_49638(eye);

            int r = Math.max(0, range);
            double r2 = (double) r * r;

            List<LocalTarget> list = new ArrayList<>();
            Set<Long> added = new HashSet<>();

            // Horizontal bounds of the accepted targets, used only to choose the sort axis.
            int minX = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;

            // Cost grows with the cube of the range: r 50 visits 101³, about 1.03 million
            // positions, in one call.
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        class_2338 pos0 = origin.method_10069(dx, dy, dz);
                        double d2Eye = distanceToBlockAabbSqr(eye, pos0);
                        // The distance test runs before any world lookup.
                        if (d2Eye > r2) {
                            continue;
                        }
                        class_2586 be = field_22787.field_1687.method_8321(pos0);
                        if (!(be instanceof class_1263) && !(be instanceof class_2611)) {
                            continue;
                        }

                        // Double chests: scan the pair once, anchored at the half nearer the eye.
                        class_2338 pos = pos0;
                        class_2680 state = field_22787.field_1687.method_8320(pos0);
                        // Only when the chest type isn't field_12569 and the neighbour in
                        // method_9758's direction is also class_2281 is the pair treated as two
                        // halves. Both halves then map to the nearer one, so added drops the
                        // repeat; on an exact tie, each half keeps itself.
                        if (state.method_26204() instanceof class_2281) {
                            try {
                                class_2745 chestType = state.method_11654(class_2281.field_10770);
                                if (chestType != class_2745.field_12569) {
                                    class_2350 dir = class_2281.method_9758(state);
                                    class_2338 other = pos0.method_10093(dir);
                                    if (field_22787.field_1687.method_8320(other).method_26204() instanceof class_2281) {
                                        double d0 = distanceToBlockAabbSqr(eye, pos0);
                                        double d1 = distanceToBlockAabbSqr(eye, other);
                                        pos = (d1 < d0) ? other : pos0;
                                        be = field_22787.field_1687.method_8321(pos);
                                        if (!(be instanceof class_1263) && !(be instanceof class_2611)) {
                                            continue;
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                                // If the state lookup fails, just treat it as a single chest.
                            }
                        }

                        // Block targets are keyed by the packed position from method_10063.
                        long key = pos.method_10063();
                        if (!added.add(key)) continue;

                        class_2960 typeId = class_7923.field_41181.method_10221(be.method_11017());
                        // An empty includedTypes means no filter. With a filter, a null type is
                        // dropped.
                        if (!includedTypes.isEmpty() && (typeId == null || !includedTypes.contains(typeId))) {
                            continue;
                        }

                        // Scaled by 1000 and rounded to fit the long sort key; 2.25 becomes 2250.
                        long dd2 = Math.round(distanceToBlockAabbSqr(eye, pos) * 1000.0);
                        list.add(new LocalTarget(pos, dd2, -1));

                        minX = Math.min(minX, pos.method_10263());
                        maxX = Math.max(maxX, pos.method_10263());
                        minZ = Math.min(minZ, pos.method_10260());
                        maxZ = Math.max(maxZ, pos.method_10260());
                    }
                }
            }

            // Minecarts (chest/hopper) within range.
            class_238 box = new class_238(origin).method_1014(r + 1);
            for (class_1693 minecart : field_22787.field_1687.method_18467(class_1693.class, box)) {
                class_2338 pos = minecart.method_24515();

                double d2Eye = distanceToAabbSqr(eye, minecart.method_5829());
                if (d2Eye > r2) {
                    continue;
                }

                class_2960 typeId = class_7923.field_41177.method_10221(minecart.method_5864());
                if (!includedTypes.isEmpty() && (typeId == null || !includedTypes.contains(typeId))) {
                    continue;
                }

                // The entity id goes into the upper 32 bits by XOR, so two carts on the same block
                // get different keys.
                long key = pos.method_10063() ^ (((long) minecart.method_5628()) << 32);
                if (!added.add(key)) continue;

                list.add(new LocalTarget(pos, Math.round(d2Eye * 1000.0), minecart.method_5628()));

                minX = Math.min(minX, pos.method_10263());
                maxX = Math.max(maxX, pos.method_10263());
                minZ = Math.min(minZ, pos.method_10260());
                maxZ = Math.max(maxZ, pos.method_10260());
            }

            int spanX = (maxX == Integer.MIN_VALUE) ? 0 : maxX - minX;
            int spanZ = (maxZ == Integer.MIN_VALUE) ? 0 : maxZ - minZ;
            // The sort puts the highest y first, then orders by the axis with the wider span, then
            // the other axis, then distance. With spanX 10 and spanZ 4, each layer is ordered by
            // x, then z; with no targets both spans are 0 and X is chosen.
            boolean primaryX = spanX >= spanZ;

            // Deterministic sweep: top to bottom, then along the wider horizontal axis.
            list.sort(Comparator
                    .comparingInt((LocalTarget t) -> -t.pos.method_10264())
                    .thenComparingInt(t -> primaryX ? t.pos.method_10263() : t.pos.method_10260())
                    .thenComparingInt(t -> primaryX ? t.pos.method_10260() : t.pos.method_10263())
                    .thenComparingLong(LocalTarget::dist2));

            return list;
        }

        /**
         * Same formula as the screen's distanceToBlockAabbSqr: clamp each axis to the unit cube
         * and sum the squared gaps.
         */
        private static double distanceToBlockAabbSqr(class_243 p, class_2338 pos) {
            double cx = clamp(p.field_1352, pos.method_10263(), pos.method_10263() + 1.0);
            double cy = clamp(p.field_1351, pos.method_10264(), pos.method_10264() + 1.0);
            double cz = clamp(p.field_1350, pos.method_10260(), pos.method_10260() + 1.0);
            double dx = p.field_1352 - cx;
            double dy = p.field_1351 - cy;
            double dz = p.field_1350 - cz;
            return dx * dx + dy * dy + dz * dz;
        }

        /**
         * Same formula as the screen's distanceToAabbSqr, using the box's min and max corners.
         */
        private static double distanceToAabbSqr(class_243 p, class_238 aabb) {
            double cx = clamp(p.field_1352, aabb.field_1323, aabb.field_1320);
            double cy = clamp(p.field_1351, aabb.field_1322, aabb.field_1325);
            double cz = clamp(p.field_1350, aabb.field_1321, aabb.field_1324);
            double dx = p.field_1352 - cx;
            double dy = p.field_1351 - cy;
            double dz = p.field_1350 - cz;
            return dx * dx + dy * dy + dz * dz;
        }

        private static double clamp(double v, double min, double max) {
            return Math.min(Math.max(v, min), max);
        }

        /**
         * Closes the open menu if it differs from field_7498, then clears the per-target state. It
         * leaves index and results alone; callers also drop the session and unlock the screen.
         */
        private void cancel() {
            if (field_22787 != null && field_22787.field_1724 != null) {
                // Best-effort: close container we opened.
                try {
                    if (field_22787.field_1724.field_7512 != field_22787.field_1724.field_7498) {
                        field_22787.field_1724.method_7346();
                    }
                } catch (Throwable ignored) {
                }
            }
            currentTarget = null;
            prevMenu = null;
            openTimeoutTicks = 0;
        }

        /**
         * One step per call. It stops if the world or player is gone, then counts down waitTicks.
         * It then finishes if every target is done; otherwise it either starts an interaction or
         * checks whether the last one opened a menu.
         */
        private void tick() {
            if (field_22787 == null || field_22787.field_1687 == null || field_22787.field_1724 == null) {
                scanInProgress = false;
                localScan = null;
                ClientScanHooks.unlockScreen(ContainerSearchScreenHorizontal.this);
                return;
            }

            if (waitTicks > 0) {
                waitTicks--;
                return;
            }

            // Finishing publishes a done payload with copied lists and rebuilds one last time.
            if (index >= targets.size()) {
                scanInProgress = false;
                localScan = null;
                ClientScanHooks.unlockScreen(ContainerSearchScreenHorizontal.this);
                lastScan = new ContainerSearchPayloads.ScanResponsePayload(
                        scanId,
                        range,
                        true,
                        index,
                        total,
                        new ArrayList<>(foundTypes),
                        new ArrayList<>(containers)
                );
                rebuildResults();
                return;
            }

            class_746 player = field_22787.field_1724;

            // With no pending target, it records the current menu, allows 10 steps for it to
            // change, and interacts. It returns straight after, so the outcome is checked on a
            // later call.
            if (currentTarget == null) {
                currentTarget = targets.get(index);
                prevMenu = player.field_7512;
                openTimeoutTicks = 10;

                // Interact like a player: right-click. No silent packets.
                if (field_22787.field_1761 != null) {
                    // For a cart target it first tries the stored entity id. If that is no longer
                    // a class_1693, it uses the cart within 2 blocks whose block position is
                    // nearest by method_10262.
                    if (currentTarget.entityId != -1) {
                        class_1297 e = field_22787.field_1687.method_8469(currentTarget.entityId);
                        if (!(e instanceof class_1693)) {
                            // Fallback: find the nearest minecart around the recorded position.
                            class_1693 closest = null;
                            double best = Double.MAX_VALUE;
                            class_238 box = new class_238(currentTarget.pos).method_1014(2.0);
                            for (class_1693 m : field_22787.field_1687.method_18467(class_1693.class, box)) {
                                double d2 = m.method_24515().method_10262(currentTarget.pos);
                                if (d2 < best) {
                                    best = d2;
                                    closest = m;
                                }
                            }
                            e = closest;
                        }
                        // A missing cart, a cart that ClientScanHooks rejects, or a block with no
                        // hit from makeLegitUseHit skips the target at once, but still waits
                        // delayTicks. These skips publish no partial payload.
                        if (e == null) {
                            // Skip this target.
                            currentTarget = null;
                            prevMenu = null;
                            index++;
                            waitTicks = delayTicks;
                            return;
                        }
                        if (!ClientScanHooks.canLegitInteractEntity(field_22787, e)) {
                            // Skip targets the player can't legitimately interact with.
                            currentTarget = null;
                            prevMenu = null;
                            index++;
                            waitTicks = delayTicks;
                            return;
                        }
                        // Calls method_6104 with field_5808 before the interaction, on both the
                        // cart and the block path.
                        player.method_6104(class_1268.field_5808);
                        tryOpenEntity(player, e);
                    } else {
                        class_2338 pos = currentTarget.pos;
                        player.method_6104(class_1268.field_5808);
                        // The block path calls suppressOpenAnimation for the position before
                        // building the hit and calling method_2896.
                        ClientScanHooks.suppressOpenAnimation(pos);
                        class_3965 hit = ClientScanHooks.makeLegitUseHit(field_22787, pos);
                        if (hit == null) {
                            currentTarget = null;
                            prevMenu = null;
                            index++;
                            waitTicks = delayTicks;
                            return;
                        }
                        field_22787.field_1761.method_2896(player, class_1268.field_5808, hit);
                    }
                } else {
                    // Without field_1761, nothing is sent and the timeout is zeroed, so the next
                    // step skips this target.
                    openTimeoutTicks = 0;
                }
                return;
            }

            // A menu counts as opened only if it differs from the one recorded and is not
            // field_7498.
            boolean opened = player.field_7512 != prevMenu && player.field_7512 != player.field_7498;
            if (!opened) {
                // After 10 steps without a menu the target is skipped and a partial payload is
                // published. At 50 ms delay a failed target costs one interaction step, ten checks
                // and one pause step.
                openTimeoutTicks--;
                if (openTimeoutTicks <= 0) {
                    currentTarget = null;
                    prevMenu = null;
                    index++;
                    waitTicks = delayTicks;
                    // Update partial results
                    lastScan = new ContainerSearchPayloads.ScanResponsePayload(
                            scanId,
                            range,
                            index >= total,
                            index,
                            total,
                            new ArrayList<>(foundTypes),
                            new ArrayList<>(containers)
                    );
                    rebuildResults();
                }
                return;
            }

            // Opened container: read items then close.
            try {
                readCurrentMenu(player, currentTarget);
            } finally {
                try {
                    player.method_7346();
                } catch (Throwable ignored) {
                }
            }

            currentTarget = null;
            prevMenu = null;
            index++;
            waitTicks = delayTicks;

            // Update partial results
            lastScan = new ContainerSearchPayloads.ScanResponsePayload(
                    scanId,
                    range,
                    index >= total,
                    index,
                    total,
                    new ArrayList<>(foundTypes),
                    new ArrayList<>(containers)
            );
            rebuildResults();
        }

        /**
         * Tries method_2905 and then method_2917 with field_5808, then both again with field_5810.
         * It stops at the first result whose method_23665 is true. The method_2917 hit uses the
         * point from method_1005 of the entity's box.
         */
        private void tryOpenEntity(class_746 player, class_1297 e) {
            if (field_22787.field_1761 == null) return;

            // Try several interaction variants; if none succeed, the caller times out and skips the target.
            try {
                class_1269 r = field_22787.field_1761.method_2905(player, e, class_1268.field_5808);
                if (r != null && r.method_23665()) return;
            } catch (Throwable ignored) {
                // Keep trying other variants.
            }
            try {
                class_1269 r = field_22787.field_1761.method_2917(player, e, new class_3966(e, e.method_5829().method_1005()), class_1268.field_5808);
                if (r != null && r.method_23665()) return;
            } catch (Throwable ignored) {
                // Keep trying other variants.
            }
            try {
                class_1269 r = field_22787.field_1761.method_2905(player, e, class_1268.field_5810);
                if (r != null && r.method_23665()) return;
            } catch (Throwable ignored) {
                // Keep trying other variants.
            }
            try {
                class_1269 r = field_22787.field_1761.method_2917(player, e, new class_3966(e, e.method_5829().method_1005()), class_1268.field_5810);
                if (r != null && r.method_23665()) return;
            } catch (Throwable ignored) {
                // Last variant; nothing left to try.
            }
        }

        /**
         * Slots backed by the player's own inventory are skipped, and counts merge per item id, so
         * slots of 64 and 10 stone give 74. When choosing a sample, an enchanted stack replaces a
         * plain one. Among equals, a stack passing method_7963 replaces one that doesn't;
         * otherwise the first stack seen stays.
         */
        private void readCurrentMenu(class_746 player, LocalTarget target) {
            // Count items outside the player's own inventory and keep one sample stack per item.
            Map<class_2960, Integer> itemCounts = new HashMap<>();
            Map<class_2960, class_1799> samples = new HashMap<>();

            class_1703 menu = player.field_7512;
            for (class_1735 slot : menu.field_7761) {
                if (slot.field_7871 == player.method_31548()) {
                    continue;
                }
                class_1799 stack = slot.method_7677();
                if (stack.method_7960()) continue;

                class_2960 itemKey = class_7923.field_41178.method_10221(stack.method_7909());
                if (itemKey == null) continue;

                itemCounts.merge(itemKey, stack.method_7947(), Integer::sum);

                class_1799 candidate = stack.method_7972();
                candidate.method_7939(1);
                class_1799 existing = samples.get(itemKey);
                if (existing == null || existing.method_7960()) {
                    samples.put(itemKey, candidate);
                } else {
                    boolean exEnch = hasAnyEnchantments(existing);
                    boolean caEnch = hasAnyEnchantments(candidate);
                    if (!exEnch && caEnch) {
                        samples.put(itemKey, candidate);
                    } else if (exEnch == caEnch) {
                        if (!existing.method_7963() && candidate.method_7963()) {
                            samples.put(itemKey, candidate);
                        }
                    }
                }
            }

            // A container with no items adds nothing: no ContainerData and no found type.
            if (itemCounts.isEmpty()) return;

            // Determine container type id for UI display.
            class_2960 typeId = null;
            // The type comes from the entity for carts and from the block entity otherwise. It is
            // null if that object is gone, and the container is still added with a null type.
            if (target.entityId != -1) {
                class_1297 e = player.method_73183().method_8469(target.entityId);
                if (e != null) {
                    typeId = class_7923.field_41177.method_10221(e.method_5864());
                }
            } else {
                class_2586 be = player.method_73183().method_8321(target.pos);
                typeId = (be == null) ? null : class_7923.field_41181.method_10221(be.method_11017());
            }

            if (typeId != null) {
                foundTypes.add(typeId);
            }

            containers.add(new ContainerSearchPayloads.ContainerData(target.pos, typeId, itemCounts));

            // Samples go straight into the screen's previewCache, so scanned items show details
            // without a request, and queuePreviews skips these keys.
            for (Map.Entry<class_2960, class_1799> e : samples.entrySet()) {
                previewCache.put(new PreviewKey(target.pos, e.getKey()), e.getValue());
            }
        }
    }

    /**
     * Moves the existing widgets to match the freshly computed layout without recreating them, so
     * the edit field keeps its text and focus. Does nothing until method_25426 has built every
     * widget.
     */
    private void layoutWidgets() {
        if (searchBox == null || searchButton == null || rangeSlider == null || delayMsSlider == null) {
            return;
        }

        int pad = 16;
        int barInnerW = Math.max(1, guiW - pad * 2);
        int gap = Math.min(12, Math.max(6, barInnerW / 60));
        int btnW = Math.min(96, Math.max(56, barInnerW / 5));
        int inputH = 22;

        int inputX = leftPos + pad;
        int inputY = topPos + (topBarH - inputH) / 2;
        int inputW = Math.max(20, barInnerW - btnW - gap);

        int textInset = 28;
        int editH = Math.max(12, this.field_22793.field_2000 + 2);
        int editY = inputY + (inputH - this.field_22793.field_2000) / 2 + 1;
        searchBox.method_46421(inputX + textInset);
        searchBox.method_46419(editY);
        searchBox.method_25358(Math.max(10, inputW - textInset));
        searchBox.method_53533(editH);

        searchButton.method_46421(inputX + inputW + gap);
        searchButton.method_46419(inputY);
        searchButton.method_25358(btnW);
        searchButton.method_53533(inputH);

        int sideInnerX = leftPos + 18;
        int sideInnerW = sidebarW - 36;
        int sideY = topPos + topBarH;

        // Only position and width change; each slider keeps the 20 px height it was built with.
        rangeSlider.method_46421(sideInnerX);
        rangeSlider.method_46419(sideY + 62);
        rangeSlider.method_25358(sideInnerW);

        delayMsSlider.method_46421(sideInnerX);
        delayMsSlider.method_46419(sideY + 110);
        delayMsSlider.method_25358(sideInnerW);

        repositionTypeCheckboxes();
    }

    /**
     * Fills the rectangle, then paints 1 px edges over it, so corners are painted twice.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.method_25294(x, y, x + w, y + h, fill);
        graphics.method_25294(x, y, x + w, y + 1, border);
        graphics.method_25294(x, y + h - 1, x + w, y + h, border);
        graphics.method_25294(x, y, x + 1, y + h, border);
        graphics.method_25294(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * Lower-cases with the root locale, trims, decomposes, then strips combining marks; "Épée "
     * becomes "epee". Null gives an empty string.
     */
    private static String normalize(String s) {
        if (s == null) return "";
        String t = s.toLowerCase(Locale.ROOT).trim();
        String n = Normalizer.normalize(t, Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "");
    }

    /**
     * enabled is the one mutable field. Checkboxes flip it, while getIncludedTypesForRequest and
     * rebuildResults read it.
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
     * Maps its fraction to whole blocks between MIN_RANGE and max. A user drag also writes the
     * session statics, and setMax lets the limit change in place.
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

        @Override
        protected void method_25346() {
            // The message stays empty because drawSidebarText draws the label and value.
            this.method_25355(class_2561.method_43473());
        }

        @Override
        protected void method_25344() {
            // With min 1, max 50 and a fraction of 0.5, this gives round(25.5) = 26.
            int v = (int) Math.round(min + (this.field_22753 * (max - min)));
            setRange(v);

            // Persist for the session so reopening the UI keeps the last selected value.
            savedRangeDesired = range;
            savedRange = range;
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) {
                return;
            }

            final int x = this.method_46426();
            final int y = this.method_46427();
            final int w = this.field_22758;
            final int h = this.field_22759;

            final int trackX = x + 4;
            final int trackW = Math.max(1, w - 8);
            final int trackY = y + h / 2;
            final int trackH = 2;

            final int base = 0x332563EB;
            final int fill = COLOR_PRIMARY;
            final int knobFill = COLOR_PRIMARY;
            final int knobBorder = this.field_22762 ? 0xAAFFFFFF : 0x55FFFFFF;

            // The filled width sets the knob centre and is clamped to the track; a fraction of
            // 0.25 on a 100 px track fills 25 px.
            int filledW = (int) Math.round(this.field_22753 * trackW);
            filledW = Math.min(Math.max(0, filledW), trackW);

            graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, base);
            graphics.method_25294(trackX, trackY, trackX + filledW, trackY + trackH, fill);

            int cx = trackX + filledW;
            int knob = 10;
            int kx = cx - knob / 2;
            int ky = trackY - knob / 2 + 1;
            fillBordered(graphics, kx, ky, knob, knob, knobFill, knobBorder);
        }

        /**
         * Clamps the value, then recomputes the fraction from it so the knob and the number agree.
         */
        private void setRange(int r) {
            this.range = Math.min(Math.max(min, r), max);
            this.field_22753 = (double) (range - min) / (max - min);
            method_25346();
        }

        /**
         * Re-clamps the current value to the new limit. A value lowered this way is not restored
         * when max rises again, so callers pass savedRange recomputed from savedRangeDesired
         * afterwards.
         */
        private void setMax(int maxRange) {
            this.max = Math.max(min, maxRange);
            setRange(this.range);
        }

        private int getRange() {
            return range;
        }
    }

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
            // With bounds 0 to 1000 and a fraction of 0.123, this gives 123.
            int v = (int) Math.round(min + (this.field_22753 * (max - min)));
            setIntValue(v);
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) {
                return;
            }

            final int x = this.method_46426();
            final int y = this.method_46427();
            final int w = this.field_22758;
            final int h = this.field_22759;

            final int trackX = x + 4;
            final int trackW = Math.max(1, w - 8);
            final int trackY = y + h / 2;
            final int trackH = 2;

            final int base = 0x332563EB;
            final int fill = COLOR_PRIMARY;
            final int knobFill = COLOR_PRIMARY;
            final int knobBorder = this.field_22762 ? 0xAAFFFFFF : 0x55FFFFFF;

            int filledW = (int) Math.round(this.field_22753 * trackW);
            filledW = Math.min(Math.max(0, filledW), trackW);

            graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, base);
            graphics.method_25294(trackX, trackY, trackX + filledW, trackY + trackH, fill);

            int cx = trackX + filledW;
            int knob = 10;
            int kx = cx - knob / 2;
            int ky = trackY - knob / 2 + 1;
            fillBordered(graphics, kx, ky, knob, knob, knobFill, knobBorder);
        }

        /**
         * Clamps the value, then recomputes the fraction from it, the same as
         * RangeSlider.setRange.
         */
        private void setIntValue(int v) {
            this.current = Math.min(Math.max(min, v), max);
            this.field_22753 = (double) (current - min) / (max - min);
            method_25346();
        }

        private int getIntValue() {
            return current;
        }
    }
}
