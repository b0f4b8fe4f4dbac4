/*
 * Shows a centred panel for choosing how many units of one item to transfer for a container at a
 * given block position. On confirm, it passes that count to VelvaZoClient.sendTransferRequest. The
 * chosen count lives in currentAmount, and every input path goes through setAmount, which keeps it
 * between 1 and maxAmount: the +1, +10 and stack-step buttons, the MAX button and a draggable
 * slider. Layout is recomputed from the screen size on every render and button positions are
 * reapplied, so the widgets follow resizes. Enable flags are refreshed each tick and after every
 * amount change, and confirm and cancel both return to the parent screen.
 */
package com.velvazo.client;

import com.velvazo.VelvaZoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * Client-only screen holding the transfer state. RectButton supplies its own drawing and click
 * handling for the six buttons.
 */
@Environment(EnvType.CLIENT)
public class TransferAmountScreen extends class_437 {
    private static final int GUI_WIDTH = 560;
    private static final int GUI_HEIGHT = 300;

    private static final int PADDING = 18;
    private static final int PANEL_GAP = 14;

    private static final int LEFT_PANEL_W = 240;
    /**
     * Right panel width is whatever the fixed frame leaves after padding, the left panel and the
     * gap: 560 - 36 - 240 - 14 = 270.
     */
    private static final int RIGHT_PANEL_W = GUI_WIDTH - (PADDING * 2) - LEFT_PANEL_W - PANEL_GAP;

    private static final int COLOR_OVERLAY = 0x40000000;
    private static final int COLOR_BORDER = 0xFFC77DFF;
    private static final int COLOR_BG_TOP = 0xB00F1420;
    /**
     * Both ends of the main background gradient hold the same value, so fillGradient paints that
     * area as one uniform colour.
     */
    private static final int COLOR_BG_BOTTOM = 0xB00F1420;
    private static final int COLOR_PANEL_LINE = 0x403A3A5A;
    private static final int COLOR_LABEL = 0xFFA0A0C0;
    private static final int COLOR_VALUE = 0xFF00FF88;
    private static final int COLOR_CYAN = 0xFF00D4FF;

    /**
     * Screen that method_25419 switches back to, on both cancel and after a confirmed transfer.
     */
    private final class_437 parent;
    private final class_2338 pos;
    private final class_2960 containerTypeId;
    private final class_2960 itemId;
    private final class_1799 icon;
    private final String displayName;
    /**
     * Upper bound for currentAmount and the slider range; the constructor forces it to at least 1.
     */
    private final int maxAmount;
    /**
     * Step used by the third quick button, capped at 64 in method_25426; a value of 1 also
     * disables the +10 and stack-step buttons.
     */
    private final int maxStackSize;

    /**
     * Top-left corner of the 560x300 frame, rewritten by recomputeLayout before every render.
     */
    private int leftPos;
    private int topPos;

    /**
     * The count that confirmTransfer sends; it stays within 1..maxAmount because it is only
     * changed through setAmount.
     */
    private int currentAmount;

    private RectButton confirmButton;
    private RectButton cancelButton;

    private RectButton add1Button;
    private RectButton add10Button;
    private RectButton add64Button;
    private RectButton maxButton;

    /**
     * Slider track geometry, derived in recomputeLayout and shared by rendering and mouse hit
     * tests, so both always agree on where the track is.
     */
    private int sliderX;
    private int sliderY;
    private int sliderWidth = 170;
    /**
     * Set by a press on the thumb or track and cleared on a button-0 release; while set, drag
     * events move the amount.
     */
    private boolean isDraggingSlider = false;

    /**
     * Counts method_25393 calls and feeds the sine glow; its period is 2π × 16, about 100 ticks.
     */
    private int tick = 0;

    public TransferAmountScreen(
            class_437 parent,
            class_2338 pos,
            class_2960 containerTypeId,
            class_2960 itemId,
            class_1799 icon,
            String displayName,
            int maxAmount
    ) {
        super(class_2561.method_43470("Transfer"));
        this.parent = parent;
        this.pos = pos;
        this.containerTypeId = containerTypeId;
        this.itemId = itemId;
        // The stack is stored as whatever method_7972 returns; its method_7914 value is read next
        // as the per-stack limit.
        this.icon = icon.method_7972();
        this.displayName = displayName == null ? "" : displayName;
        // Zero or negative input becomes 1, which is what lets getProgress and the slider divide
        // by maxAmount - 1 only after checking it exceeds 1.
        this.maxAmount = Math.max(1, maxAmount);
        this.maxStackSize = Math.max(1, this.icon.method_7914());
        // Starts at half the maximum, rounded down, but never below 1. For example, maxAmount 100
        // gives 50, maxAmount 3 gives 1, and maxAmount 1 gives 0, which is lifted to 1.
        this.currentAmount = Math.max(1, Math.min(this.maxAmount, this.maxAmount / 2));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        recomputeLayout();

        // Quick buttons take 4 × 54 + 3 × 8 = 240 of the 270-pixel right panel, so quickStartX
        // sits 15 pixels in from the panel edge. layoutButtons repeats this arithmetic, so both
        // places must change together.
        int quickBtnW = 54;
        int quickGap = 8;
        int quickBtnY = topPos + 174;
        int rightPanelX = leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
        int quickTotalW = (quickBtnW * 4) + (quickGap * 3);
        int quickStartX = rightPanelX + (RIGHT_PANEL_W - quickTotalW) / 2;

        // The third button adds one stack rather than a fixed 64. For an item whose method_7914
        // returns 16, it adds 16 even though its label reads +64.
        int stackStep = Math.min(64, this.maxStackSize);

        add1Button = method_37063(new RectButton(
                quickStartX,
                quickBtnY,
                quickBtnW,
                20,
                class_2561.method_43470("+1"),
                0xFF252535,
                COLOR_BORDER,
                COLOR_BORDER,
                0xFF2A2A3E,
                COLOR_BORDER,
                0xFFE77DFF,
                () -> adjustAmount(1)
        ));

        add10Button = method_37063(new RectButton(
                quickStartX + (quickBtnW + quickGap),
                quickBtnY,
                quickBtnW,
                20,
                class_2561.method_43470("+10"),
                0xFF252535,
                COLOR_BORDER,
                COLOR_BORDER,
                0xFF2A2A3E,
                COLOR_BORDER,
                0xFFE77DFF,
                () -> adjustAmount(10)
        ));

        add64Button = method_37063(new RectButton(
                quickStartX + (2 * (quickBtnW + quickGap)),
                quickBtnY,
                quickBtnW,
                20,
                class_2561.method_43470("+64"),
                0xFF252535,
                COLOR_BORDER,
                COLOR_BORDER,
                0xFF2A2A3E,
                COLOR_BORDER,
                0xFFE77DFF,
                () -> adjustAmount(stackStep)
        ));

        // Jumps straight to the upper bound; setAmount still clamps, so the result is exactly
        // maxAmount.
        maxButton = method_37063(new RectButton(
                quickStartX + (3 * (quickBtnW + quickGap)),
                quickBtnY,
                quickBtnW,
                20,
                class_2561.method_43470("MAX"),
                0xFF252535,
                COLOR_BORDER,
                COLOR_BORDER,
                0xFF2A2A3E,
                COLOR_BORDER,
                0xFFE77DFF,
                () -> setAmount(maxAmount)
        ));

        int buttonY = topPos + GUI_HEIGHT - PADDING - 20;
        int footerGap = PANEL_GAP;
        // Confirm and cancel split the width left after padding and one gap: (560 - 36 - 14) / 2 =
        // 255 each, so cancel starts at leftPos + 18 + 255 + 14.
        int footerBtnW = (GUI_WIDTH - (PADDING * 2) - footerGap) / 2;

        int confirmX = leftPos + PADDING;
        int cancelX = confirmX + footerBtnW + footerGap;

        confirmButton = method_37063(new RectButton(
                confirmX,
                buttonY,
                footerBtnW,
                20,
                class_2561.method_43470("✓ CONFIRM"),
                COLOR_BORDER,
                COLOR_BORDER,
                0xFF1A1A2A,
                0xFF9D4EDD,
                0xFF9D4EDD,
                0xFF1A1A2A,
                this::confirmTransfer
        ));

        // Cancel reuses method_25419, so it behaves exactly like closing the screen without
        // sending anything.
        cancelButton = method_37063(new RectButton(
                cancelX,
                buttonY,
                footerBtnW,
                20,
                class_2561.method_43470("✗ CANCEL"),
                0xFFCC0000,
                0xFFCC0000,
                0xFFFFFFFF,
                0xFFFF4444,
                0xFFFF4444,
                0xFFFFFFFF,
                this::method_25419
        ));

        // Enable flags are set right away so the first frame reflects the starting amount, before
        // any tick runs.
        updateButtonState();
        layoutButtons();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tick++;
        updateButtonState();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        recomputeLayout();
        layoutButtons();

        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_OVERLAY);

        renderMainPanel(graphics, mouseX, mouseY);

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean focused) {
        if (event.method_74245() == 0 && maxAmount > 1) {
            double mouseX = event.comp_4798();
            double mouseY = event.comp_4799();

            int thumbSize = 12;
            int sliderH = 8;
            float progress = getProgress();
            int progressWidth = (int) Math.round((double) sliderWidth * progress);
            int thumbX = sliderX + progressWidth - thumbSize / 2;
            int thumbY = sliderY - (thumbSize / 2) + 3;

            // The thumb is a 12-pixel square centred on the progress point and spans sliderY - 3
            // to sliderY + 9, overlapping the 8-pixel track.
            if (mouseX >= thumbX && mouseX <= thumbX + thumbSize
                    && mouseY >= thumbY && mouseY <= thumbY + thumbSize) {
                isDraggingSlider = true;
                return true;
            }

            // The track hit zone is padded 6 pixels above and below the 8-pixel bar so it is
            // easier to hit. A click here sets the amount from the x position and then starts
            // dragging.
            if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth
                    && mouseY >= sliderY - 6 && mouseY <= sliderY + sliderH + 6) {
                updateSliderFromMouse(mouseX);
                isDraggingSlider = true;
                return true;
            }
        }

        return super.method_25402(event, focused);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (event.method_74245() == 0) {
            isDraggingSlider = false;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (isDraggingSlider) {
            updateSliderFromMouse(event.comp_4798());
            return true;
        }
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Sends the current count along with the position and both ids, then leaves the screen the
     * same way cancel does.
     */
    private void confirmTransfer() {
        VelvaZoClient.sendTransferRequest(pos, containerTypeId, itemId, currentAmount);
        method_25419();
    }

    private void adjustAmount(int delta) {
        setAmount(currentAmount + delta);
    }

    /**
     * Clamps into 1..maxAmount, so 0 becomes 1 and 150 with maxAmount 100 becomes 100, then
     * refreshes which buttons can still increase the amount.
     */
    private void setAmount(int amount) {
        currentAmount = Math.min(Math.max(1, amount), maxAmount);
        updateButtonState();
    }

    /**
     * Null checks cover calls made before method_25426 has created the buttons. Increase buttons
     * turn off once currentAmount reaches maxAmount, and all four turn off when maxAmount is 1.
     */
    private void updateButtonState() {
        boolean canIncrease = currentAmount < maxAmount;
        boolean enabled = maxAmount > 1;

        if (add1Button != null) add1Button.field_22763 = enabled && canIncrease;
        if (add10Button != null) add10Button.field_22763 = enabled && canIncrease && maxStackSize > 1;
        if (add64Button != null) add64Button.field_22763 = enabled && canIncrease && maxStackSize > 1;
        if (maxButton != null) maxButton.field_22763 = enabled && canIncrease;

        // The constructor keeps maxAmount at least 1, so confirm stays enabled.
        if (confirmButton != null) confirmButton.field_22763 = maxAmount > 0;
        if (cancelButton != null) cancelButton.field_22763 = true;

        if (!enabled) {
            if (add1Button != null) add1Button.field_22763 = false;
            if (add10Button != null) add10Button.field_22763 = false;
            if (add64Button != null) add64Button.field_22763 = false;
            if (maxButton != null) maxButton.field_22763 = false;
        }
    }

    /**
     * Centres the 560x300 frame but clamps its corner to at least 10. On a screen 500 wide, (500 -
     * 560) / 2 = -30 becomes 10, and the frame then extends past the right edge. The slider is 170
     * wide, centred in the right panel at rightPanelX + 50, and placed 150 below the top.
     */
    private void recomputeLayout() {
        this.leftPos = (this.field_22789 - GUI_WIDTH) / 2;
        this.topPos = (this.field_22790 - GUI_HEIGHT) / 2;

        if (this.leftPos < 10) this.leftPos = 10;
        if (this.topPos < 10) this.topPos = 10;

        int rightPanelX = leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
        sliderWidth = Math.min(170, RIGHT_PANEL_W - 60);
        sliderX = rightPanelX + (RIGHT_PANEL_W - sliderWidth) / 2;
        sliderY = topPos + 150;
    }

    /**
     * Returns until all six buttons exist, then repeats the geometry from method_25426 for the
     * current leftPos and topPos. Footer widths are reapplied as well.
     */
    private void layoutButtons() {
        if (add1Button == null || add10Button == null || add64Button == null || maxButton == null || confirmButton == null || cancelButton == null) {
            return;
        }

        int quickBtnW = 54;
        int quickGap = 8;
        int quickBtnY = topPos + 174;
        int rightPanelX = leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
        int quickTotalW = (quickBtnW * 4) + (quickGap * 3);
        int quickStartX = rightPanelX + (RIGHT_PANEL_W - quickTotalW) / 2;

        add1Button.method_46421(quickStartX);
        add1Button.method_46419(quickBtnY);

        add10Button.method_46421(quickStartX + (quickBtnW + quickGap));
        add10Button.method_46419(quickBtnY);

        add64Button.method_46421(quickStartX + (2 * (quickBtnW + quickGap)));
        add64Button.method_46419(quickBtnY);

        maxButton.method_46421(quickStartX + (3 * (quickBtnW + quickGap)));
        maxButton.method_46419(quickBtnY);

        int buttonY = topPos + GUI_HEIGHT - PADDING - 20;
        int footerGap = PANEL_GAP;
        int footerBtnW = (GUI_WIDTH - (PADDING * 2) - footerGap) / 2;

        int confirmX = leftPos + PADDING;
        int cancelX = confirmX + footerBtnW + footerGap;

        confirmButton.method_46421(confirmX);
        confirmButton.method_46419(buttonY);
        confirmButton.method_25358(footerBtnW);

        cancelButton.method_46421(cancelX);
        cancelButton.method_46419(buttonY);
        cancelButton.method_25358(footerBtnW);
    }

    /**
     * Draws the shadowed frame, a 2-pixel border just outside it and the background, then the
     * header and both panels on top, in that order.
     */
    private void renderMainPanel(class_332 graphics, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int w = GUI_WIDTH;
        int h = GUI_HEIGHT;

        graphics.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, 0x80000000);
        drawBorder(graphics, x - 1, y - 1, w + 2, h + 2, 2, COLOR_BORDER);
        fillGradient(graphics, x, y, x + w, y + h, COLOR_BG_TOP, COLOR_BG_BOTTOM);

        renderHeader(graphics);
        renderLeftPanel(graphics);
        renderRightPanel(graphics, mouseX, mouseY);
    }

    private void renderHeader(class_332 graphics) {
        int x = leftPos;
        int y = topPos;
        int w = GUI_WIDTH;
        int headerH = 46;

        fillGradient(graphics, x, y, x + w, y + headerH, 0x402A1A3E, 0x202A1A3E);
        graphics.method_25294(x, y + headerH, x + w, y + headerH + 1, 0x603A3A5A);

        String title = "TRANSFER ITEM";
        int titleX = x + w / 2 - this.field_22793.method_1727(title) / 2;
        int titleY = y + 18;

        // Glow oscillates between 0.4 and 1.0, since the sine term ranges over ±0.3 around 0.7,
        // and it blends between the two title colours.
        float glow = (float) Math.sin(tick / 16.0) * 0.3f + 0.7f;
        int glowColor = lerpColor(0xFF9D4EDD, COLOR_BORDER, glow);

        graphics.method_51439(this.field_22793, class_2561.method_43470("\uD83D\uDC8E"), x + PADDING, titleY - 1, glowColor, false);
        // The same title is drawn twice, offset by one pixel with a translucent colour first, to
        // act as a drop shadow beneath the glowing copy.
        graphics.method_51439(this.field_22793, class_2561.method_43470(title), titleX + 1, titleY + 1, 0x409D4EDD, false);
        graphics.method_51439(this.field_22793, class_2561.method_43470(title), titleX, titleY, glowColor, false);
    }

    private void renderLeftPanel(class_332 graphics) {
        int panelWidth = LEFT_PANEL_W;
        int panelX = leftPos + PADDING;
        int panelY = topPos + 66;
        int panelHeight = 190;

        fillGradient(graphics, panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x302A2A3E, 0x201F1F2E);

        // Showcase and location card both sit 10 pixels inside the 240-wide panel and are each 220
        // wide, leaving equal 10-pixel margins.
        renderItemShowcase(graphics, panelX + 10, panelY + 10);
        renderLocationCard(graphics, panelX + 10, panelY + 122);
    }

    private void renderRightPanel(class_332 graphics, int mouseX, int mouseY) {
        int panelX = leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
        int panelY = topPos + 66;
        int panelWidth = RIGHT_PANEL_W;

        fillGradient(graphics, panelX, panelY, panelX + panelWidth, panelY + 160, 0x401A1A2A, 0x401A1A2A);
        drawBorder(graphics, panelX, panelY, panelWidth, 160, 1, COLOR_PANEL_LINE);

        renderAmountDisplay(graphics, panelX, panelY);
        // The slider is positioned from sliderX and sliderY rather than panelX, so it depends on
        // recomputeLayout having run this frame.
        renderSlider(graphics, mouseX, mouseY);
    }

    private void renderItemShowcase(class_332 graphics, int x, int y) {
        int showcaseWidth = 220;
        int showcaseHeight = 110;

        fillGradient(graphics, x, y, x + showcaseWidth, y + showcaseHeight, 0x201A1A2A, 0x201A1A2A);
        drawBorder(graphics, x, y, showcaseWidth, showcaseHeight, 1, 0x603A3A5A);

        int frameSize = 52;
        int frameX = x + showcaseWidth / 2 - frameSize / 2;
        int frameY = y + 10;

        fillGradient(graphics, frameX, frameY, frameX + frameSize, frameY + frameSize, 0xFF2A1A3E, 0xFF1A1A2E);
        drawBorder(graphics, frameX, frameY, frameSize, frameSize, 2, COLOR_BORDER);

        // With a 2.125 scale, a 16-pixel item grows to 34 pixels; offset by 9, that leaves 9
        // pixels on each side of the 52-pixel frame.
        renderItemScaled(graphics, icon, frameX + 9, frameY + 9, 2.125f);
        graphics.method_51431(this.field_22793, icon, frameX + 9, frameY + 9);

        // The name is centred by measuring its width with the font; an empty name from the
        // constructor's null handling just draws nothing.
        int nameX = x + showcaseWidth / 2 - this.field_22793.method_1727(displayName) / 2;
        graphics.method_51439(this.field_22793, class_2561.method_43470(displayName), nameX, y + 68, COLOR_BORDER, false);

        String availableText = "◊ Available: " + maxAmount;
        String maxStackText = "◊ Max stack: " + maxStackSize;

        int center = x + showcaseWidth / 2;
        graphics.method_51439(this.field_22793, class_2561.method_43470(availableText),
                center - this.field_22793.method_1727(availableText) / 2, y + 84, COLOR_LABEL, false);
        graphics.method_51439(this.field_22793, class_2561.method_43470(maxStackText),
                center - this.field_22793.method_1727(maxStackText) / 2, y + 98, COLOR_LABEL, false);
    }

    private void renderLocationCard(class_332 graphics, int x, int y) {
        int cardWidth = 220;
        int cardHeight = 60;

        fillGradient(graphics, x, y, x + cardWidth, y + cardHeight, 0x301A1A2A, 0x301A1A2A);
        drawBorder(graphics, x, y, cardWidth, cardHeight, 1, 0x6000FF88);

        int centerX = x + cardWidth / 2;

        // Known container types get a friendly label. Anything else shows its full id, upper-cased
        // like the rest.
        graphics.method_27534(this.field_22793,
                class_2561.method_43470(containerLabel(containerTypeId).toUpperCase()),
                centerX, y + 12, COLOR_VALUE);

        String coords = "X " + pos.method_10263() + "  Y " + pos.method_10264() + "  Z " + pos.method_10260();
        graphics.method_27534(this.field_22793,
                class_2561.method_43470(coords),
                centerX, y + 30, COLOR_CYAN);
    }

    private void renderAmountDisplay(class_332 graphics, int panelX, int panelY) {
        String label = "AMOUNT TO TRANSFER";
        int centerX = panelX + RIGHT_PANEL_W / 2;

        graphics.method_51439(this.field_22793,
                class_2561.method_43470(label),
                centerX - this.field_22793.method_1727(label) / 2,
                panelY + 20,
                COLOR_LABEL,
                false);

        String amount = Integer.toString(currentAmount);

        // Uses the same glow formula as the header but swaps the blend ends, so the amount pulses
        // opposite to the title.
        float glow = (float) Math.sin(tick / 16.0) * 0.3f + 0.7f;
        int glowColor = lerpColor(COLOR_BORDER, 0xFF9D4EDD, glow);
        drawCenteredScaled(graphics,
                class_2561.method_43470(amount),
                centerX,
                panelY + 52,
                2.6f,
                glowColor,
                0x40C77DFF);
    }

    private void renderSlider(class_332 graphics, int mouseX, int mouseY) {
        int sliderH = 8;
        int thumbSize = 12;

        graphics.method_25294(sliderX, sliderY, sliderX + sliderWidth, sliderY + sliderH, 0xCC1A1A2A);

        float progress = getProgress();
        // Filled width is the progress share of the track. For currentAmount 50 of 100, that is 49
        // / 99 × 170 ≈ 84.1, rounded to 84 pixels.
        int progressWidth = (int) Math.round((double) sliderWidth * progress);
        graphics.method_25294(sliderX, sliderY, sliderX + progressWidth, sliderY + sliderH, COLOR_BORDER);

        int thumbX = sliderX + progressWidth - thumbSize / 2;
        int thumbY = sliderY - (thumbSize / 2) + 3;
        // The hover test uses the same thumb box as the click test in method_25402, so
        // highlighting matches what can be grabbed.
        boolean hovering = mouseX >= thumbX && mouseX <= thumbX + thumbSize && mouseY >= thumbY && mouseY <= thumbY + thumbSize;
        int thumbColor = hovering ? 0xFFE77DFF : COLOR_BORDER;

        // The thumb is layered as a one-pixel offset shadow, a dark square, and a coloured inner
        // square inset 2 pixels.
        graphics.method_25294(thumbX + 1, thumbY + 1, thumbX + thumbSize + 1, thumbY + thumbSize + 1, 0x80000000);
        graphics.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF1A1A2A);
        graphics.method_25294(thumbX + 2, thumbY + 2, thumbX + thumbSize - 2, thumbY + thumbSize - 2, thumbColor);
    }

    /**
     * Maps 1..maxAmount onto 0..1, so amount 1 sits at the left end and maxAmount at the right;
     * with a single possible value it returns 0 to avoid dividing by zero.
     */
    private float getProgress() {
        if (maxAmount <= 1) {
            return 0f;
        }
        return (float) (currentAmount - 1) / (maxAmount - 1);
    }

    /**
     * Inverse of getProgress. For a click 85 pixels into a 170-pixel track with maxAmount 100, t =
     * 0.5, and 1 + round(49.5) = 1 + 50 = 51.
     */
    private void updateSliderFromMouse(double mouseX) {
        double t = (mouseX - sliderX) / sliderWidth;
        t = clamp(t, 0.0, 1.0);
        int amount = 1 + (int) Math.round(t * (maxAmount - 1));
        setAmount(amount);
    }

    private static double clamp(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }

    private void renderItemScaled(class_332 graphics, class_1799 stack, int x, int y, float scale) {
        // Translating before scaling keeps the item's top-left at (x, y) while enlarging it; the
        // push and pop pair confines the transform to this one draw.
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(scale, scale);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().popMatrix();
    }

    private void drawCenteredScaled(class_332 graphics, class_2561 text, int centerX, int y, float scale, int color, int shadowColor) {
        // Width is measured at normal size and halved inside the scaled space, so the text stays
        // centred on centerX after scaling. The shadow's 1-unit offset becomes 2.6 pixels at the
        // 2.6 scale used for the amount.
        int w = this.field_22793.method_27525(text);
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(centerX, y);
        graphics.method_51448().scale(scale, scale);
        graphics.method_51439(this.field_22793, text, -w / 2 + 1, 1, shadowColor, false);
        graphics.method_51439(this.field_22793, text, -w / 2, 0, color, false);
        graphics.method_51448().popMatrix();
    }

    /**
     * Four thickness-wide fills along the inside of the w × h box; the corners are painted twice,
     * which is harmless with opaque colours.
     */
    private void drawBorder(class_332 graphics, int x, int y, int w, int h, int thickness, int color) {
        graphics.method_25294(x, y, x + w, y + thickness, color);
        graphics.method_25294(x, y + h - thickness, x + w, y + h, color);
        graphics.method_25294(x, y, x + thickness, y + h, color);
        graphics.method_25294(x + w - thickness, y, x + w, y + h, color);
    }

    /**
     * Paints up to 64 horizontal bands. Integer division spreads the rows so the bands cover
     * exactly y1..y2: a 46-tall header gets 46 one-row bands, while a 300-tall area gets 64 bands
     * of 4 or 5 rows. When y2 <= y1, h becomes 1 and a single band in the top colour is drawn.
     */
    private void fillGradient(class_332 graphics, int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        int h = Math.max(1, y2 - y1);
        int steps = Math.min(64, h);
        for (int i = 0; i < steps; i++) {
            float t = (steps <= 1) ? 0f : (float) i / (steps - 1);
            int c = lerpColor(topColor, bottomColor, t);
            int yStart = y1 + (h * i) / steps;
            int yEnd = y1 + (h * (i + 1)) / steps;
            graphics.method_25294(x1, yStart, x2, yEnd, c);
        }
    }

    /**
     * Splits both ARGB ints into channels, using >>> so the alpha byte is not sign-extended, then
     * blends each linearly and repacks them. At t = 0 it returns c1 and at t = 1 it returns c2.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >>> 24) & 0xFF;
        int r1 = (c1 >>> 16) & 0xFF;
        int g1 = (c1 >>> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int a2 = (c2 >>> 24) & 0xFF;
        int r2 = (c2 >>> 16) & 0xFF;
        int g2 = (c2 >>> 8) & 0xFF;
        int b2 = c2 & 0xFF;

        int a = Math.round(a1 + (a2 - a1) * t);
        int r = Math.round(r1 + (r2 - r1) * t);
        int g = Math.round(g1 + (g2 - g1) * t);
        int b = Math.round(b1 + (b2 - b1) * t);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Only ids in the minecraft namespace with one of the listed paths get a short name. Any other
     * id, including unknown minecraft paths, falls back to its full string form, and null yields
     * the generic label.
     */
    private static String containerLabel(class_2960 typeId) {
        if (typeId == null) return "Container";
        String ns = typeId.method_12836();
        String path = typeId.method_12832();
        if ("minecraft".equals(ns)) {
            switch (path) {
                case "chest", "trapped_chest" -> {
                    return "Chest";
                }
                case "barrel" -> {
                    return "Barrel";
                }
                case "shulker_box" -> {
                    return "Shulker Box";
                }
                case "ender_chest" -> {
                    return "Ender Chest";
                }
                case "hopper" -> {
                    return "Hopper";
                }
                case "chest_minecart" -> {
                    return "Minecart Chest";
                }
                default -> {
                    return typeId.toString();
                }
            }
        }
        return typeId.toString();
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

        private RectButton(
                int x,
                int y,
                int w,
                int h,
                class_2561 message,
                int fill,
                int border,
                int text,
                int fillHover,
                int borderHover,
                int textHover,
                Runnable onPress
        ) {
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

            // Hover styling applies only while the button is enabled, so disabled buttons never
            // light up under the cursor.
            boolean hovered = this.method_25367() && this.field_22763;

            int fillColor = hovered ? fillHover : fill;
            int borderColor = this.field_22763 ? (hovered ? borderHover : border) : 0x403A3A5A;
            int textColor = this.field_22763 ? (hovered ? textHover : text) : 0x80A0A0C0;

            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), fillColor);

            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + 1, borderColor);
            graphics.method_25294(this.method_46426(), this.method_46427() + this.method_25364() - 1, this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), borderColor);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.method_25364(), borderColor);
            graphics.method_25294(this.method_46426() + this.method_25368() - 1, this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), borderColor);

            // Text is centred by subtracting its measured width and field_2000 from the button
            // size; odd leftovers round down toward the top-left.
            int textX = this.method_46426() + (this.method_25368() - class_310.method_1551().field_1772.method_27525(this.method_25369())) / 2;
            int textY = this.method_46427() + (this.method_25364() - class_310.method_1551().field_1772.field_2000) / 2;
            graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), textX, textY, textColor, false);
        }

        @Override
        public boolean method_25402(class_11909 event, boolean focused) {
            // Ignores the press unless the button is visible, enabled, and clicked with button 0
            // inside its bounds. Only then does it call method_62888 and run the callback.
            if (!this.field_22764 || !this.field_22763) return false;
            if (event.method_74245() != 0) return false;
            if (!this.method_25405(event.comp_4798(), event.comp_4799())) return false;

            class_339.method_62888(class_310.method_1551().method_1483());
            this.onPress.run();
            return true;
        }

        @Override
        public void method_25348(class_11909 event, boolean focused) {
            this.method_25402(event, focused);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {
        }
    }
}
