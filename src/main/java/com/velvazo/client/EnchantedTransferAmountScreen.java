/*
 * Shows a modal panel where the player picks how many of one enchanted or damageable item to
 * transfer from a container at a block position, then sends that request. The screen's setup
 * builds a custom slider and five rectangle buttons. The layout pass then places them inside a
 * centred panel. Each frame recomputes that layout, draws the header, durability bar, scrollable
 * enchantment list, location and amount, and enables or disables the controls from the slider's
 * amount. The tick handler eases the list's scroll offset toward the target set by the mouse
 * wheel. Confirm sends the slider's amount and returns to the parent screen, the same as cancel.
 */
package com.velvazo.client;

import com.velvazo.VelvaZoClient;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class EnchantedTransferAmountScreen extends class_437 {
    /**
     * ARGB colours throughout; this one is a mostly transparent black wash drawn over the whole
     * window before the panel.
     */
    private static final int COLOR_OVERLAY = 0x40000000;

    private static final int COLOR_PANEL_BG = 0xB00F1420;
    private static final int COLOR_PANEL_BORDER = 0xFFC77DFF;
    private static final int COLOR_BOX_BORDER = 0xFF3A3A5A;
    private static final int COLOR_ENCHANT_BORDER = 0xFF5A3A6A;

    private static final int COLOR_PURPLE = 0xFFC77DFF; // accent
    private static final int COLOR_PURPLE_DARK = 0xFF9D4EDD;
    private static final int COLOR_GREEN = 0xFF00FF88;
    private static final int COLOR_CYAN = 0xFF00D4FF;

    private static final int COLOR_MUTED = 0xFF888888;
    private static final int COLOR_LABEL = 0xFFA0A0C0;

    /**
     * Screen shown again whenever this one closes, whether by cancel or after confirming.
     */
    private final class_437 parent;
    private final class_2338 pos;
    private final class_2960 containerTypeId;
    private final class_2960 itemId;
    private final class_1799 icon;
    private final String displayName;
    /**
     * Clamped to at least 1 in the constructor, so the slider range 1..maxAmount is never empty.
     */
    private final int maxAmount;
    private final int maxStackSize;

    private AmountSlider slider;
    private RectButton minus;
    private RectButton center;
    private RectButton plus;
    private RectButton confirm;
    private RectButton cancel;

    /**
     * Panel bounds, rewritten by updateLayout on every frame and layout pass; render and
     * layoutWidgets both derive positions from them.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /**
     * Display strings built once from the icon stack, one per distinct enchantment, in the order
     * found.
     */
    private final List<String> enchantLines;
    /**
     * enchScrollPx is the offset actually drawn; the wheel only moves enchScrollTargetPx and the
     * tick eases the drawn value toward it.
     */
    private double enchScrollPx = 0.0;
    private double enchScrollTargetPx = 0.0;

    /**
     * Counts ticks only to blink the sparkle glyph beside the icon.
     */
    private int sparkleTick = 0;

    // computed each frame (for scroll hit test)
    private int enchListX;
    private int enchListY;
    private int enchListW;
    private int enchListH;

    /**
     * Stores the request parameters; a null display name becomes empty text and the enchantment
     * lines are computed here, not per frame.
     */
    public EnchantedTransferAmountScreen(class_437 parent,
                                        class_2338 pos,
                                        class_2960 containerTypeId,
                                        class_2960 itemId,
                                        class_1799 icon,
                                        String displayName,
                                        int maxAmount) {
        super(class_2561.method_43470("Transfer (Enchanted)"));
        this.parent = parent;
        this.pos = pos;
        this.containerTypeId = containerTypeId;
        this.itemId = itemId;
        this.icon = icon.method_7972();
        this.displayName = displayName == null ? "" : displayName;
        this.maxAmount = Math.max(1, maxAmount);

        // Kept at least 1 so maxStackInfo never reports zero.
        this.maxStackSize = Math.max(1, this.icon.method_7914());
        this.enchantLines = collectEnchantLines(this.icon);
    }

    @Override
    protected void method_25426() {
        // Widgets are created with placeholder x, y and width, so the panel bounds must exist
        // before layoutWidgets moves them into place.
        updateLayout();

        // Keep these at a known scroll position after rebuilds.
        enchScrollPx = 0.0;
        enchScrollTargetPx = 0.0;

        // Any amount from 1 to maxAmount can be chosen.
        this.slider = new AmountSlider(
                0,
                0,
                10,
                20,
                1,
                maxAmount,
                1,
                COLOR_PURPLE
        );
        method_37063(slider);

        this.minus = new RectButton(
                0,
                0,
                10,
                24,
                class_2561.method_43470("-"),
                0xFF252535,
                COLOR_BOX_BORDER,
                COLOR_PURPLE,
                0xFF2A2A3E,
                COLOR_PURPLE,
                COLOR_PURPLE,
                () -> bump(-1)
        );

        // With a single available item the middle button reads ONLY and its action does nothing,
        // since the amount is already fixed at 1.
        this.center = new RectButton(
                0,
                0,
                10,
                24,
                maxAmount <= 1 ? class_2561.method_43470("ONLY") : class_2561.method_43470("MAX"),
                0xFF252535,
                COLOR_BOX_BORDER,
                COLOR_PURPLE,
                0xFF2A2A3E,
                COLOR_PURPLE,
                COLOR_PURPLE,
                () -> {
                    if (maxAmount > 1) {
                        setAmount(maxAmount);
                    }
                }
        );

        this.plus = new RectButton(
                0,
                0,
                10,
                24,
                class_2561.method_43470("+"),
                0xFF252535,
                COLOR_BOX_BORDER,
                COLOR_PURPLE,
                0xFF2A2A3E,
                COLOR_PURPLE,
                COLOR_PURPLE,
                () -> bump(1)
        );

        method_37063(minus);
        method_37063(center);
        method_37063(plus);

        // Confirm uses dark text on the purple fill, while cancel below uses white on red.
        this.confirm = new RectButton(
                0,
                0,
                10,
                28,
                class_2561.method_43470("✓ CONFIRM"),
                COLOR_PURPLE,
                COLOR_PURPLE,
                0xFF1A1A2A,
                COLOR_PURPLE_DARK,
                COLOR_PURPLE_DARK,
                0xFF1A1A2A,
                this::doConfirm
        );

        // Cancel reuses the screen's close handler, so it returns to the parent without sending
        // anything.
        this.cancel = new RectButton(
                0,
                0,
                10,
                28,
                class_2561.method_43470("✗ CANCEL"),
                0xFFCC0000,
                0xFFCC0000,
                0xFFFFFFFF,
                0xFFFF4444,
                0xFFFF4444,
                0xFFFFFFFF,
                this::method_25419
        );

        method_37063(confirm);
        method_37063(cancel);

        // Lay out children in the same frame coordinates as rendering.
        layoutWidgets();
    }

    /**
     * Steps the amount by delta through setAmount, so pressing minus at 1 gives 0, which clamps
     * back to 1.
     */
    private void bump(int delta) {
        setAmount(slider.getAmount() + delta);
    }

    /**
     * Clamps to 1..maxAmount before passing on; the slider clamps again to its own range.
     */
    private void setAmount(int amount) {
        slider.setAmount(Math.min(Math.max(1, amount), maxAmount));
    }

    /**
     * Reads the amount at click time, sends it with the enchanted flag set to true, then closes to
     * the parent screen.
     */
    private void doConfirm() {
        int amount = slider.getAmount();
        VelvaZoClient.sendTransferRequest(pos, containerTypeId, itemId, amount, true);
        method_25419();
    }

    /**
     * Per-tick easing: with the target at 50 and the offset at 0, the offset moves 35% of the gap
     * each tick (17.5, then 28.9, and so on) and snaps once under 0.25 px away.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        sparkleTick++;

        // Smooth enchantment list scrolling.
        double diff = enchScrollTargetPx - enchScrollPx;
        if (Math.abs(diff) < 0.25) {
            enchScrollPx = enchScrollTargetPx;
        } else {
            enchScrollPx += diff * 0.35;
        }
        // Clamped again because the maximum depends on enchListH, which is recomputed each frame
        // and can shrink when the window resizes.
        enchScrollPx = clamp(enchScrollPx, 0.0, getEnchMaxScrollPx());
    }

    /**
     * Wheel input over the list region only moves the list and consumes the event; elsewhere it
     * falls through to the default handling.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inside(mouseX, mouseY, enchListX, enchListY, enchListW, enchListH)) {
            // verticalAmount is typically +1/-1 per wheel notch.
            double stepPx = 18;
            // Example: a downward notch with verticalAmount -1 raises the target by 18 px, exactly
            // one row, capped at the maximum scroll.
            enchScrollTargetPx = clamp(enchScrollTargetPx - (verticalAmount * stepPx), 0.0, getEnchMaxScrollPx());
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws everything by hand each frame, top to bottom, with a running sectionY that each box
     * advances by its height plus a gap.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Layout may change if the window was resized.
        updateLayout();
        layoutWidgets();

        // background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_OVERLAY);
        fillBordered(graphics, panelX, panelY, panelW, panelH, COLOR_PANEL_BG, COLOR_PANEL_BORDER);

        // Same 25 px padding as layoutWidgets, so text sections and the widget rows share one left
        // edge and width.
        int padding = 25;
        int left = panelX + padding;
        int top = panelY + padding;
        int w = panelW - padding * 2;

        // ---------------- Header (fixed) ----------------
        int headerH = 92;

        int iconBox = 64;
        int iconX = left + 10;
        int iconY = top + 8;
        fillBordered(graphics, iconX, iconY, iconBox, iconBox, 0xFF2A1A3E, COLOR_PANEL_BORDER);
        // Centres the 16 px item inside the 64 px box with a (64 - 16) / 2 = 24 px offset, then
        // draws its decorations at the same spot.
        graphics.method_51427(icon, iconX + (iconBox - 16) / 2, iconY + (iconBox - 16) / 2);
        graphics.method_51431(this.field_22793, icon, iconX + (iconBox - 16) / 2, iconY + (iconBox - 16) / 2);

        // Blinks on for 10 ticks and off for 10 ticks.
        boolean sparkleOn = ((sparkleTick / 10) % 2) == 0;
        if (sparkleOn) {
            graphics.method_51439(this.field_22793, class_2561.method_43470("✨"), iconX + iconBox - 14, iconY - 6, COLOR_PURPLE, false);
        }

        int nameX = iconX + iconBox + 14;
        int nameY = iconY + 12;
        graphics.method_51439(this.field_22793, class_2561.method_43470(displayName), nameX, nameY, COLOR_PURPLE, false);

        String avail = "📦 Available: " + maxAmount + (maxAmount == 1 ? " item" : " items");
        graphics.method_27534(this.field_22793, class_2561.method_43470(avail), panelX + panelW / 2, top + 62, COLOR_GREEN);

        // Max stack info line (with tool note)
        graphics.method_27534(this.field_22793, class_2561.method_43470(maxStackInfo()), panelX + panelW / 2, top + 76, COLOR_MUTED);

        // separator
        graphics.method_25294(left, top + headerH, left + w, top + headerH + 1, COLOR_BOX_BORDER);

        // ---------------- Content (middle) ----------------
        int sectionY = top + headerH + 12;

        // Durability (damageable items only)
        boolean hasDamage = icon.method_7963();
        // Only damageable stacks get this box. Example: max 250, damage 100 gives 150 / 250 (60%)
        // and a bar filled to 60% of its width.
        if (hasDamage) {
            int maxDur = icon.method_7936();
            int currentDur = Math.max(0, maxDur - icon.method_7919());
            // Guards the division when the maximum is not positive, showing an empty bar.
            double ratio = (maxDur <= 0) ? 0.0 : ((double) currentDur / maxDur);

            int durH = 44;
            fillBordered(graphics, left, sectionY, w, durH, 0xFF1A1A2A, COLOR_BOX_BORDER);
            class_2561 label = class_2561.method_43470("🔧 Durability");
            String pctText = currentDur + " / " + maxDur + " (" + (int) Math.round(ratio * 100.0) + "%)";
            graphics.method_51439(this.field_22793, label, left + 10, sectionY + 8, COLOR_LABEL, false);
            graphics.method_51439(this.field_22793, class_2561.method_43470(pctText), left + w - 10 - this.field_22793.method_1727(pctText), sectionY + 8, COLOR_GREEN, false);

            int barX = left + 10;
            int barY = sectionY + 26;
            int barW = w - 20;
            int barH = 8;
            graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF1A1A2A);
            graphics.method_25294(barX, barY, barX + barW, barY + 1, COLOR_BOX_BORDER);
            graphics.method_25294(barX, barY + barH - 1, barX + barW, barY + barH, COLOR_BOX_BORDER);
            graphics.method_25294(barX, barY, barX + 1, barY + barH, COLOR_BOX_BORDER);
            graphics.method_25294(barX + barW - 1, barY, barX + barW, barY + barH, COLOR_BOX_BORDER);

            int fill = (int) Math.round(barW * ratio);
            if (fill > 0) {
                // The fill is inset one pixel inside the border on every side.
                graphics.method_25294(barX + 1, barY + 1, barX + fill - 1, barY + barH - 1, 0xFF00CC6A);
            }

            sectionY += durH + 10;
        }

        // Enchantments list
        // The reserve below the box holds the location box and the amount, which must end above
        // the slider at 92 px over the bottom padding.
        int enchBoxH = Math.min(200, Math.max(92, (panelY + panelH - padding) - sectionY - 190));
        fillBordered(graphics, left, sectionY, w, enchBoxH, 0xFF2A1A3E, COLOR_PANEL_BORDER);
        graphics.method_51439(this.field_22793, class_2561.method_43470("✨ Enchantments"), left + 12, sectionY + 10, COLOR_PURPLE, false);

        // Compute scroll region for enchant list.
        enchListX = left + 10;
        enchListY = sectionY + 26;
        enchListW = w - 20;
        // Leaves 26 px for the title at the top and 8 px at the bottom of the box.
        enchListH = enchBoxH - 34;

        // The region fields are set before drawing, and the wheel handler tests against the values
        // from the latest frame.
        renderEnchantmentList(graphics, mouseX, mouseY);
        renderEnchantmentScrollbar(graphics);

        sectionY += enchBoxH + 10;

        // Location box
        int locH = 42;
        fillBordered(graphics, left, sectionY, w, locH, 0xFF1A1A2A, COLOR_BOX_BORDER);
        String containerLabel = "📍 " + containerLabel(containerTypeId);
        String coords = "X: " + pos.method_10263() + ", Y: " + pos.method_10264() + ", Z: " + pos.method_10260();
        graphics.method_27534(this.field_22793, class_2561.method_43470(containerLabel), panelX + panelW / 2, sectionY + 10, COLOR_GREEN);
        graphics.method_27534(this.field_22793, class_2561.method_43470(coords), panelX + panelW / 2, sectionY + 24, COLOR_CYAN);

        sectionY += locH + 12;

        // Amount label + controls
        graphics.method_27534(this.field_22793, class_2561.method_43470("Amount to transfer:"), panelX + panelW / 2, sectionY, COLOR_LABEL);
        class_2561 amount = class_2561.method_43470(Integer.toString(slider.getAmount()));
        drawCenteredShadowed(graphics, amount, panelX + panelW / 2, sectionY + 16, COLOR_PURPLE, 0x801A1A2A);

        // Button states
        boolean canIncrease = slider.getAmount() < maxAmount;
        boolean canDecrease = slider.getAmount() > 1;
        slider.field_22763 = maxAmount > 1;
        minus.field_22763 = canDecrease;
        plus.field_22763 = canIncrease;
        center.field_22763 = maxAmount > 1;
        confirm.field_22763 = maxAmount > 0;

        // Let vanilla render widgets (slider/buttons) last.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Closing always hands control back to the parent screen rather than clearing the screen.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Panel is at most 480 wide and 680 tall with a 20 px margin. Example: 800x600 gives width
     * min(480, 760) = 480, height min(680, max(520, 560)) = 560, origin (160, 20).
     */
    private void updateLayout() {
        int maxW = 480;
        int maxH = 680;
        int margin = 20;

        panelW = Math.min(maxW, this.field_22789 - margin * 2);
        // Height never drops below 520, even when the window is shorter than that plus margins.
        panelH = Math.min(maxH, Math.max(520, this.field_22790 - margin * 2));
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;
    }

    /**
     * Gathers names from both enchantment components of the stack; the linked set drops a
     * name-and-level string appearing in both while keeping first-seen order.
     */
    private static List<String> collectEnchantLines(class_1799 stack) {
        // De-duplicate while keeping insertion order.
        Set<String> seen = new LinkedHashSet<>();

        class_9304 direct = stack.method_58694(class_9334.field_49633);
        class_9304 stored = stack.method_58694(class_9334.field_49643);

        addEnchantments(seen, direct);
        addEnchantments(seen, stored);

        // Ensures an enchanted stack still shows a line even if neither component produced a
        // string.
        if (seen.isEmpty() && hasAnyEnchantments(stack)) {
            // Fallback: still indicate that it's enchanted.
            seen.add("Enchanted");
        }

        return new ArrayList<>(seen);
    }

    /**
     * Each entry becomes the full display text for that enchantment at its level, for example a
     * name followed by a level numeral; null components add nothing.
     */
    private static void addEnchantments(Set<String> out, class_9304 ench) {
        if (ench == null) return;
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : ench.method_57539()) {
            class_6880<class_1887> holder = entry.getKey();
            int level = entry.getIntValue();
            out.add(class_1887.method_8179(holder, level).getString());
        }
    }

    /**
     * True if either component exists and is non-empty.
     */
    private static boolean hasAnyEnchantments(class_1799 stack) {
        class_9304 direct = stack.method_58694(class_9334.field_49633);
        if (direct != null && !direct.method_57543()) return true;

        class_9304 stored = stack.method_58694(class_9334.field_49643);
        return stored != null && !stored.method_57543();
    }

    /**
     * Friendly names only for the listed ids in the minecraft namespace; a null id gives the
     * generic word Container.
     */
    private static String containerLabel(class_2960 typeId) {
        if (typeId == null) return "Container";
        String ns = typeId.method_12836();
        String path = typeId.method_12832();

        if ("minecraft".equals(ns)) {
            switch (path) {
                case "chest", "trapped_chest" -> { return "Chest"; }
                case "barrel" -> { return "Barrel"; }
                case "shulker_box" -> { return "Shulker Box"; }
                case "ender_chest" -> { return "Ender Chest"; }
                case "hopper" -> { return "Hopper"; }
                case "chest_minecart" -> { return "Minecart Chest"; }
            }
        }

        // Any other id, including ids from other namespaces, is shown as its full namespace:path
        // text.
        return typeId.toString();
    }

    // --- Rendering helpers ---

    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        // Paints the fill, then four one-pixel edges over it, so the border occupies the outermost
        // pixels of the w by h area.
        graphics.method_25294(x, y, x + w, y + h, fill);
        graphics.method_25294(x, y, x + w, y + 1, border);
        graphics.method_25294(x, y + h - 1, x + w, y + h, border);
        graphics.method_25294(x, y, x + 1, y + h, border);
        graphics.method_25294(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * Positions every widget from the panel bounds. It skips silently until setup has created all
     * six, and render calls it each frame so resizes are followed.
     */
    private void layoutWidgets() {
        if (slider == null || minus == null || center == null || plus == null || confirm == null || cancel == null) {
            return;
        }

        updateLayout();

        int padding = 25;
        int left = panelX + padding;
        int w = panelW - padding * 2;

        // Anchors the widget block 92 px above the bottom padding; render's 190 px reserve keeps
        // the amount text above this line.
        int actionY = panelY + panelH - padding - 92;

        // Slider row
        int sliderX = left;
        int sliderY = actionY;
        slider.method_46421(sliderX);
        slider.method_46419(sliderY);
        slider.method_25358(w);

        // Quick buttons row
        int rowY = sliderY + 28;
        int gap = 10;
        // Three equal buttons with two 10 px gaps. Example: w 430 gives bw (430 - 20) / 3 = 136,
        // at left, left + 146 and left + 292.
        int bw = (w - gap * 2) / 3;
        minus.method_46421(left);
        minus.method_46419(rowY);
        minus.method_25358(bw);
        center.method_46421(left + bw + gap);
        center.method_46419(rowY);
        center.method_25358(bw);
        plus.method_46421(left + (bw + gap) * 2);
        plus.method_46419(rowY);
        plus.method_25358(bw);

        // Confirm/Cancel row
        int actionRowY = rowY + 38;
        // Two equal halves with a 15 px gap; w 430 gives 207 each.
        int confirmW = (w - 15) / 2;
        confirm.method_46421(left);
        confirm.method_46419(actionRowY);
        confirm.method_25358(confirmW);
        cancel.method_46421(left + confirmW + 15);
        cancel.method_46419(actionRowY);
        cancel.method_25358(confirmW);
    }

    /**
     * Adds a tool note for single-stack items that are also damageable.
     */
    private String maxStackInfo() {
        if (maxStackSize == 1) {
            // Often tools/armor also have durability.
            if (icon.method_7963()) return "Max Stack: 1 (tool)";
            return "Max Stack: 1";
        }
        return "Max Stack: " + maxStackSize;
    }

    /**
     * Content height less the visible height, never negative. Example: 12 lines are 216 px, and a
     * 166 px view allows 50 px of scroll; 5 lines (90 px) allow none.
     */
    private double getEnchMaxScrollPx() {
        int rowH = 18;
        int contentH = enchantLines.size() * rowH;
        int viewHeight = Math.max(1, enchListH);
        return Math.max(0, contentH - viewHeight);
    }

    /**
     * Draws only the rows that intersect the view, offset by the fractional part of the scroll so
     * rows slide smoothly.
     */
    private void renderEnchantmentList(class_332 graphics, int mouseX, int mouseY) {
        // Clip to the box region so rows can't bleed outside.
        graphics.method_44379(enchListX, enchListY, enchListX + enchListW, enchListY + enchListH);

        int rowH = 18;
        // Example: a scroll of 25 gives startIndex 1 and yOffset 7, so row 1 is drawn 7 px above
        // the view top; with a 166 px view, (166 + 7) / 18 + 1 = 10 rows are drawn.
        int startIndex = (int) Math.floor(enchScrollPx / rowH);
        int yOffset = (int) Math.floor(enchScrollPx - ((double) startIndex * rowH));
        int visibleCount = Math.max(1, (enchListH + yOffset) / rowH + 1);
        int endIndex = Math.min(enchantLines.size(), startIndex + visibleCount);

        for (int i = Math.max(0, startIndex); i < endIndex; i++) {
            int rowY = enchListY + ((i - startIndex) * rowH) - yOffset;

            String enchantment = enchantLines.get(i);
            String name = enchantment;
            String level = "";

            // Splits at the last space into name and level, so Sharpness V shows Sharpness at the
            // left and V right-aligned; a string with no inner space stays whole as the name.
            int lastSpace = enchantment.lastIndexOf(' ');
            if (lastSpace > 0 && lastSpace < enchantment.length() - 1) {
                name = enchantment.substring(0, lastSpace).trim();
                level = enchantment.substring(lastSpace + 1).trim();
            }

            // Rows are drawn 2 px shorter than the 18 px step, leaving a gap, and hover uses that
            // same shorter box.
            boolean hovered = inside(mouseX, mouseY, enchListX, rowY, enchListW, rowH - 2);
            int borderColor = hovered ? COLOR_PURPLE : COLOR_ENCHANT_BORDER;
            int bg = hovered ? 0xFF2A2A3E : 0xFF252535;
            fillBordered(graphics, enchListX, rowY, enchListW, rowH - 2, bg, borderColor);

            graphics.method_51439(this.field_22793, class_2561.method_43470("• " + name), enchListX + 10, rowY + 5, COLOR_PURPLE, false);
            if (!level.trim().isEmpty()) {
                int levelW = this.field_22793.method_1727(level);
                graphics.method_51439(this.field_22793, class_2561.method_43470(level), enchListX + enchListW - 10 - levelW, rowY + 5, COLOR_PURPLE_DARK, false);
            }
        }

        // Ends the clip opened at the top; anything drawn after this is unclipped.
        graphics.method_44380();
    }

    /**
     * Hidden when the list fits. Otherwise the thumb length is the visible fraction of the
     * content, at least 18 px, and its position follows the scroll fraction.
     */
    private void renderEnchantmentScrollbar(class_332 graphics) {
        double maxScroll = getEnchMaxScrollPx();
        if (maxScroll <= 0.0) return;

        int barW = 6;
        int barX = enchListX + enchListW - barW - 2;
        int barY = enchListY + 2;
        int barH = enchListH - 4;

        // Track
        graphics.method_25294(barX, barY, barX + barW, barY + barH, 0x801A1A2A);

        // Thumb
        double totalH = Math.max(1.0, enchantLines.size() * 18.0);
        // Example: 12 lines (216 px) in a 166 px view with a 162 px track gives a thumb of
        // round(162 * 0.769) = 125 px; at scroll 25 of 50 it sits round(37 * 0.5) = 19 px down.
        double ratio = Math.max(1.0, enchListH) / totalH;
        int thumbH = Math.max(18, (int) Math.round(barH * ratio));
        int maxThumbY = barH - thumbH;
        double t = clamp(enchScrollPx / maxScroll, 0.0, 1.0);
        int thumbY = barY + (int) Math.round(maxThumbY * t);

        graphics.method_25294(barX, thumbY, barX + barW, thumbY + thumbH, 0xCC9D4EDD);
    }

    /**
     * Draws the text offset one pixel right and down in the shadow colour, then the text itself on
     * top, centred on centerX.
     */
    private void drawCenteredShadowed(class_332 graphics, class_2561 text, int centerX, int y, int color, int shadowColor) {
        int w = this.field_22793.method_27525(text);
        graphics.method_51439(this.field_22793, text, centerX - w / 2 + 1, y + 1, shadowColor, false);
        graphics.method_51439(this.field_22793, text, centerX - w / 2, y, color, false);
    }

    /**
     * Half-open bounds: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static double clamp(double v, double min, double max) {
        return Math.min(Math.max(min, v), max);
    }

    /**
     * Integer slider whose amount and the base class's 0..1 fraction are kept in step by
     * setAmount; the message text is kept empty because the screen draws the number itself.
     */
    @Environment(EnvType.CLIENT)
    private static final class AmountSlider extends class_357 {
        private final int min;
        private final int max;
        private int amount;
        private final int accent;

        private AmountSlider(int x,
                             int y,
                             int width,
                             int height,
                             int min,
                             int max,
                             int initial,
                             int accent) {
            super(x, y, width, height, class_2561.method_43473(), 0.0);
            this.min = min;
            // A max below min collapses the range to the single value min.
            this.max = Math.max(min, max);
            this.accent = accent;
            setAmount(initial);
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43473());
        }

        /**
         * Maps the dragged fraction to the nearest integer. Example: range 1..64 at 0.5 gives
         * round(1 + 31.5) = 33, and setAmount then snaps the fraction to 32 / 63.
         */
        @Override
        protected void method_25344() {
            if (max == min) {
                setAmount(min);
                return;
            }
            int v = (int) Math.round(min + (field_22753 * (max - min)));
            setAmount(v);
        }

        /**
         * Clamps, then recomputes the fraction from the clamped amount, so the knob always sits
         * exactly on an integer position.
         */
        private void setAmount(int newAmount) {
            amount = Math.min(Math.max(min, newAmount), max);
            if (max == min) {
                field_22753 = 0.0;
            } else {
                field_22753 = (double) (amount - min) / (max - min);
            }
            method_25346();
        }

        private int getAmount() {
            return amount;
        }

        /**
         * Replaces the default look with a flat 8 px track, an accent fill up to the knob centre,
         * and a 20 px square knob centred vertically.
         */
        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.field_22764) return;

            // Simple themed track + knob.
            int x = this.method_46426();
            int y = this.method_46427();
            int w = this.method_25368();
            int h = this.method_25364();

            int trackX = x;
            int trackY = y + h / 2 - 4;
            int trackW = w;
            int trackH = 8;

            graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF1A1A2A);

            // Filled portion
            int knobW = 20;
            // The knob travels trackW - 20 px. Example: width 430 at fraction 0.5 puts it 205 px
            // in, with 215 px of track filled.
            int knobX = trackX + (int) Math.round(field_22753 * (trackW - knobW));
            int fillW = Math.max(0, knobX - trackX + knobW / 2);
            graphics.method_25294(trackX, trackY, trackX + fillW, trackY + trackH, accent);

            // Knob
            int knobY = y + h / 2 - 10;
            graphics.method_25294(knobX, knobY, knobX + knobW, knobY + 20, accent);
        }

    }

    /**
     * Flat button with separate normal and hover colours; the screen toggles its enabled flag each
     * frame.
     */
    @Environment(EnvType.CLIENT)
    private static final class RectButton extends class_339 {
        private final int fill;
        private final int border;
        private final int text;
        private final int fillHover;
        private final int borderHover;
        private final int textHover;
        private final Runnable onPress;

        private RectButton(int x,
                           int y,
                           int w,
                           int h,
                           class_2561 label,
                           int fill,
                           int border,
                           int text,
                           int fillHover,
                           int borderHover,
                           int textHover,
                           Runnable onPress) {
            super(x, y, w, h, label);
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

            // Hover styling applies only while the button is enabled.
            boolean hovered = this.method_25367() && this.field_22763;
            int f = hovered ? fillHover : fill;
            // Disabled buttons use fixed grey border and text, but still use the normal fill.
            int b = this.field_22763 ? (hovered ? borderHover : border) : 0xFF3A3A5A;
            int t = this.field_22763 ? (hovered ? textHover : text) : 0xFF888888;

            fillBordered(graphics, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), f, b);

            int tw = class_310.method_1551().field_1772.method_27525(this.method_25369());
            int tx = this.method_46426() + (this.method_25368() - tw) / 2;
            // Centres the label horizontally by text width and vertically by font line height.
            int ty = this.method_46427() + (this.method_25364() - class_310.method_1551().field_1772.field_2000) / 2;
            graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), tx, ty, t, false);
        }

        /**
         * Fires only for the primary mouse button on a visible, enabled button under the cursor,
         * playing the click sound before running the action and consuming the click.
         */
        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            if (!this.field_22764 || !this.field_22763) return false;
            if (click.method_74245() != 0) return false;
            if (!this.method_25405(click.comp_4798(), click.comp_4799())) return false;

            class_339.method_62888(class_310.method_1551().method_1483());
            onPress.run();
            return true;
        }

        /**
         * Routes this handler through the same checks as the mouse-down handler, so the action
         * runs only when those checks pass.
         */
        @Override
        public void method_25348(class_11909 click, boolean doubled) {
            method_25402(click, doubled);
        }

        /**
         * Supplies no narration text for these buttons.
         */
        @Override
        protected void method_47399(class_6382 builder) {
        }
    }
}
