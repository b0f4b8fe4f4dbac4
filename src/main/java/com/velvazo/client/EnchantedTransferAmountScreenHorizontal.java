/*
 * Shows a fixed 560 by 320 panel where the user picks how many of one item to transfer, from 1 up
 * to maxAmount, and sends that amount with sendTransferRequest. The left side shows the item, its
 * name, the available count, the stack size and a smoothly scrolling enchantment list; the right
 * side shows the chosen number, a slider and four quick-step buttons, with confirm and cancel
 * buttons along the bottom. The slider, the quick buttons and the MAX button all go through
 * setAmount, which clamps currentAmount and then refreshes which buttons are active. Every render
 * call recomputes the layout and moves the buttons to match. The enchantment list's bounds are
 * only written while drawing, and the wheel handler and the tick easing both read those bounds.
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
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * A client-only screen holding the chosen amount; it returns to the parent screen on cancel or
 * after confirming.
 */
@Environment(EnvType.CLIENT)
public class EnchantedTransferAmountScreenHorizontal extends class_437 {
   /**
    * The horizontal layout adds up exactly: 18 padding + 240 left panel + 14 gap + 270 right panel
    * + 18 padding = 560.
    */
   private static final int GUI_WIDTH = 560;
   private static final int GUI_HEIGHT = 320;
   private static final int PADDING = 18;
   private static final int PANEL_GAP = 14;
   private static final int LEFT_PANEL_W = 240;
   private static final int RIGHT_PANEL_W = 270;
   private static final int COLOR_OVERLAY = 0x40000000;
   private static final int COLOR_BORDER = 0xFFC77DFF;
   private static final int COLOR_BG_TOP = 0xB00F1420;
   private static final int COLOR_BG_BOTTOM = 0xB00F1420;
   private static final int COLOR_PANEL_LINE = 0x403A3A5A;
   private static final int COLOR_LABEL = 0xFFA0A0C0;
   private final class_437 parent;
   private final class_2338 pos;
   private final class_2960 containerTypeId;
   private final class_2960 itemId;
   private final class_1799 icon;
   private final String displayName;
   /**
    * Floored at 1 by the constructor, so the amount range [1, maxAmount] is never empty.
    */
   private final int maxAmount;
   /**
    * Read from the icon and floored at 1; it gates the +10 and +64 buttons and caps the step of
    * the +64 button.
    */
   private final int maxStackSize;
   /**
    * Display strings for the enchantments, built once in the constructor and kept in the order
    * they were first seen.
    */
   private final List<String> enchantLines;
   /**
    * Top-left corner of the panel, recomputed on every render and kept at least 10 px from the
    * window edge.
    */
   private int leftPos;
   private int topPos;
   /**
    * Invariant: 1 <= currentAmount <= maxAmount, enforced by setAmount and by the constructor's
    * starting value.
    */
   private int currentAmount;
   private RectButton confirmButton;
   private RectButton cancelButton;
   private RectButton add1Button;
   private RectButton add10Button;
   private RectButton add64Button;
   private RectButton maxButton;
   /**
    * Slider geometry, written by recomputeLayout and read by rendering, hit testing and the
    * mouse-to-amount mapping.
    */
   private int sliderX;
   private int sliderY;
   private int sliderWidth = 170;
   /**
    * Set by a press on the slider or its thumb and cleared on release, so drags keep updating even
    * after the pointer leaves the track.
    */
   private boolean isDraggingSlider = false;
   /**
    * Counts calls to method_25393 and drives the sine glow on the title and on the amount.
    */
   private int tick = 0;
   /**
    * Bounds of the enchantment list's visible area. They are zero until the first draw of the
    * enchantments box sets them.
    */
   private int enchListX;
   private int enchListY;
   private int enchListW;
   private int enchListH;
   /**
    * enchScrollPx is the offset that gets drawn, and enchScrollTargetPx is where the wheel wants
    * it to be; method_25393 moves the first toward the second.
    */
   private double enchScrollPx = 0.0;
   private double enchScrollTargetPx = 0.0;

   public EnchantedTransferAmountScreenHorizontal(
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
      this.icon = icon.method_7972();
      this.displayName = displayName == null ? "" : displayName;
      // A zero or negative maxAmount becomes 1, which disables the quick buttons and the slider.
      this.maxAmount = Math.max(1, maxAmount);
      this.maxStackSize = Math.max(1, this.icon.method_7914());
      this.enchantLines = collectEnchantLines(this.icon);
      // Starts at half the maximum: 64 gives 32, while a maxAmount of 1 gives 1 / 2 = 0, which
      // Math.max raises back to 1.
      this.currentAmount = Math.max(1, Math.min(this.maxAmount, this.maxAmount / 2));
   }

   /**
    * Creates and places all six buttons from the current layout, so recomputeLayout must run
    * first, and it resets the enchantment scroll to the top.
    */
   @Override
   protected void method_25426() {
      super.method_25426();
      this.recomputeLayout();
      this.enchScrollPx = 0.0;
      this.enchScrollTargetPx = 0.0;
      int quickBtnW = 54;
      int quickGap = 8;
      // topPos + 18 + 108 + 48 = topPos + 174, which lies inside the right panel box between
      // topPos + 66 and topPos + 226.
      int quickBtnY = this.topPos + PADDING + 108 + 48;
      int rightPanelX = this.leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
      // 4 * 54 + 3 * 8 = 240 px of buttons, centered in the 270 px panel, so they start 15 px in
      // from its left edge.
      int quickTotalW = 4 * quickBtnW + 3 * quickGap;
      int quickStartX = rightPanelX + (RIGHT_PANEL_W - quickTotalW) / 2;
      // The "+64" button actually adds min(64, maxStackSize): for an item that stacks to 16 it
      // adds 16.
      int stackStep = Math.min(64, this.maxStackSize);
      // Each button is kept in a field so that updateButtonState and layoutButtons can reach it
      // later.
      this.add1Button = this.method_37063(
         new RectButton(
            quickStartX, quickBtnY, quickBtnW, 20, class_2561.method_43470("+1"), 0xFF252535, COLOR_BORDER, COLOR_BORDER, 0xFF2A2A3E, COLOR_BORDER, 0xFFE77DFF, () -> this.adjustAmount(1)
         )
      );
      this.add10Button = this.method_37063(
         new RectButton(
            quickStartX + quickBtnW + quickGap,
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
            () -> this.adjustAmount(10)
         )
      );
      this.add64Button = this.method_37063(
         new RectButton(
            quickStartX + 2 * (quickBtnW + quickGap),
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
            () -> this.adjustAmount(stackStep)
         )
      );
      // MAX jumps straight to maxAmount instead of stepping toward it.
      this.maxButton = this.method_37063(
         new RectButton(
            quickStartX + 3 * (quickBtnW + quickGap),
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
            () -> this.setAmount(this.maxAmount)
         )
      );
      // topPos + 320 - 18 - 20 = topPos + 282, so the 20 px footer row ends exactly at the bottom
      // padding.
      int buttonY = this.topPos + GUI_HEIGHT - PADDING - 20;
      int footerGap = PANEL_GAP;
      // Two buttons with a 14 px gap share the 560 px panel inside its 18 px padding:
      // (560 - 36 - 14) / 2 = 255 px each.
      int footerBtnW = (GUI_WIDTH - PADDING * 2 - footerGap) / 2;
      int confirmX = this.leftPos + PADDING;
      int cancelX = confirmX + footerBtnW + footerGap;
      this.confirmButton = this.method_37063(
         new RectButton(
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
         )
      );
      // Cancel closes the screen through method_25419 and sends nothing.
      this.cancelButton = this.method_37063(
         new RectButton(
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
         )
      );
      // The buttons did not exist when the constructor set currentAmount, so their active flags
      // are computed here for the first time.
      this.updateButtonState();
      this.layoutButtons();
   }

   /**
    * On each call it advances the glow counter, re-evaluates button states and eases the
    * enchantment scroll.
    */
   @Override
   public void method_25393() {
      super.method_25393();
      this.tick++;
      this.updateButtonState();
      // Ease the enchantment list scroll towards its target
      double diff = this.enchScrollTargetPx - this.enchScrollPx;
      // Under 0.25 px the offset snaps to the target; otherwise it closes 35% of the gap each
      // call, e.g. from 0 toward 36 it moves to 12.6, then 20.79, and so on.
      if (Math.abs(diff) < 0.25) {
         this.enchScrollPx = this.enchScrollTargetPx;
      } else {
         this.enchScrollPx += diff * 0.35;
      }

      // The offset is clamped again because the maximum depends on enchListH, which can shrink
      // when the layout changes.
      this.enchScrollPx = clamp(this.enchScrollPx, 0.0, this.getEnchMaxScrollPx());
   }

   @Override
   public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
      // Layout is recomputed before anything is drawn, so a window resize moves both the panel and
      // the buttons within the same call.
      this.recomputeLayout();
      this.layoutButtons();
      graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_OVERLAY);
      this.renderMainPanel(graphics, mouseX, mouseY);
      // The inherited render call comes last, so whatever it draws lands on top of the panel.
      super.method_25394(graphics, mouseX, mouseY, partialTick);
   }

   @Override
   public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
      // Only wheel movement over the list area is taken here; anywhere else falls through to the
      // inherited handler.
      if (inside(mouseX, mouseY, this.enchListX, this.enchListY, this.enchListW, this.enchListH)) {
         double step = 18.0;
         // One wheel notch moves one 18 px row. A negative vertical amount scrolls down, e.g. -1
         // raises the target by 18, and the target is clamped to [0, max scroll].
         this.enchScrollTargetPx = clamp(this.enchScrollTargetPx - verticalAmount * step, 0.0, this.getEnchMaxScrollPx());
         return true;
      } else {
         return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
      }
   }

   @Override
   public boolean method_25402(class_11909 event, boolean focused) {
      // The slider only reacts to button code 0, and only when there is more than one possible
      // amount.
      if (event.method_74245() == 0 && this.maxAmount > 1) {
         double mouseX = event.comp_4798();
         double mouseY = event.comp_4799();
         int thumbSize = 12;
         int sliderH = 8;
         float progress = this.getProgress();
         int progressWidth = (int)Math.round((double)this.sliderWidth * progress);
         int thumbX = this.sliderX + progressWidth - thumbSize / 2;
         // sliderY - 6 + 3 puts the 12 px thumb from sliderY - 3 to sliderY + 9, roughly centered
         // on the 8 px track.
         int thumbY = this.sliderY - thumbSize / 2 + 3;
         // The thumb is tested first, so grabbing it starts a drag without snapping the value to
         // the exact click position.
         if (mouseX >= thumbX && mouseX <= thumbX + thumbSize && mouseY >= thumbY && mouseY <= thumbY + thumbSize) {
            this.isDraggingSlider = true;
            return true;
         }

         // A click on the track (with 6 px of slack above and below) jumps the amount to that spot
         // and then keeps dragging from there.
         if (mouseX >= this.sliderX && mouseX <= this.sliderX + this.sliderWidth && mouseY >= this.sliderY - 6 && mouseY <= this.sliderY + sliderH + 6) {
            this.updateSliderFromMouse(mouseX);
            this.isDraggingSlider = true;
            return true;
         }
      }

      return super.method_25402(event, focused);
   }

   @Override
   public boolean method_25406(class_11909 event) {
      // Only releasing button 0 ends a drag, and the event is still passed on to the inherited
      // handler.
      if (event.method_74245() == 0) {
         this.isDraggingSlider = false;
      }

      return super.method_25406(event);
   }

   @Override
   public boolean method_25403(class_11909 event, double dragX, double dragY) {
      if (this.isDraggingSlider) {
         // Only the horizontal mouse position matters while dragging; dragX and dragY are ignored.
         this.updateSliderFromMouse(event.comp_4798());
         return true;
      } else {
         return super.method_25403(event, dragX, dragY);
      }
   }

   @Override
   public void method_25419() {
      // Switches back to parent when field_22787 is set; otherwise nothing happens.
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }
   }

   @Override
   public boolean method_25421() {
      return false;
   }

   /**
    * Sends the current amount with the flag true, then returns to the parent screen.
    */
   private void confirmTransfer() {
      VelvaZoClient.sendTransferRequest(this.pos, this.containerTypeId, this.itemId, this.currentAmount, true);
      this.method_25419();
   }

   /**
    * The sum may go past maxAmount; setAmount clamps it, e.g. 60 + 10 with a maximum of 64 gives
    * 64.
    */
   private void adjustAmount(int delta) {
      this.setAmount(this.currentAmount + delta);
   }

   private void setAmount(int amount) {
      // Clamps to [1, maxAmount] and then refreshes the buttons, so +1, +10, +64 and MAX turn
      // inactive as soon as the maximum is reached.
      this.currentAmount = Math.min(Math.max(1, amount), this.maxAmount);
      this.updateButtonState();
   }

   /**
    * The null checks let this run before the buttons exist. +1 and MAX need room to increase; +10
    * and +64 also need a stack size above 1; all four are off when maxAmount is 1; cancel is
    * always active.
    */
   private void updateButtonState() {
      boolean canIncrease = this.currentAmount < this.maxAmount;
      boolean enabled = this.maxAmount > 1;
      if (this.add1Button != null) {
         this.add1Button.field_22763 = enabled && canIncrease;
      }

      if (this.add10Button != null) {
         this.add10Button.field_22763 = enabled && canIncrease && this.maxStackSize > 1;
      }

      if (this.add64Button != null) {
         this.add64Button.field_22763 = enabled && canIncrease && this.maxStackSize > 1;
      }

      if (this.maxButton != null) {
         this.maxButton.field_22763 = enabled && canIncrease;
      }

      if (this.confirmButton != null) {
         // maxAmount is at least 1 after the constructor, so confirm is always active.
         this.confirmButton.field_22763 = this.maxAmount > 0;
      }

      if (this.cancelButton != null) {
         this.cancelButton.field_22763 = true;
      }

      if (!enabled && this.add1Button != null) {
         this.add1Button.field_22763 = false;
      }

      if (!enabled && this.add10Button != null) {
         this.add10Button.field_22763 = false;
      }

      if (!enabled && this.add64Button != null) {
         this.add64Button.field_22763 = false;
      }

      if (!enabled && this.maxButton != null) {
         this.maxButton.field_22763 = false;
      }
   }

   /**
    * Centers the panel in the window but keeps a 10 px margin: a window 500 px wide gives (500 -
    * 560) / 2 = -30, which is raised to 10.
    */
   private void recomputeLayout() {
      this.leftPos = (this.field_22789 - GUI_WIDTH) / 2;
      this.topPos = (this.field_22790 - GUI_HEIGHT) / 2;
      if (this.leftPos < 10) {
         this.leftPos = 10;
      }

      if (this.topPos < 10) {
         this.topPos = 10;
      }

      int rightPanelX = this.leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
      // min(170, 270 - 60) = 170, placed (270 - 170) / 2 = 50 px into the right panel, at topPos +
      // 150.
      this.sliderWidth = Math.min(170, RIGHT_PANEL_W - 60);
      this.sliderX = rightPanelX + (RIGHT_PANEL_W - this.sliderWidth) / 2;
      this.sliderY = this.topPos + PADDING + 100 + 32;
   }

   /**
    * Repeats the positions used when the buttons were created and must stay in step with them; it
    * does nothing until all six buttons exist.
    */
   private void layoutButtons() {
      if (this.add1Button != null
         && this.add10Button != null
         && this.add64Button != null
         && this.maxButton != null
         && this.confirmButton != null
         && this.cancelButton != null) {
         int quickBtnW = 54;
         int quickGap = 8;
         int quickBtnY = this.topPos + PADDING + 108 + 48;
         int rightPanelX = this.leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
         int quickTotalW = 4 * quickBtnW + 3 * quickGap;
         int quickStartX = rightPanelX + (RIGHT_PANEL_W - quickTotalW) / 2;
         this.add1Button.method_46421(quickStartX);
         this.add1Button.method_46419(quickBtnY);
         this.add10Button.method_46421(quickStartX + quickBtnW + quickGap);
         this.add10Button.method_46419(quickBtnY);
         this.add64Button.method_46421(quickStartX + 2 * (quickBtnW + quickGap));
         this.add64Button.method_46419(quickBtnY);
         this.maxButton.method_46421(quickStartX + 3 * (quickBtnW + quickGap));
         this.maxButton.method_46419(quickBtnY);
         int buttonY = this.topPos + GUI_HEIGHT - PADDING - 20;
         int footerGap = PANEL_GAP;
         int footerBtnW = (GUI_WIDTH - PADDING * 2 - footerGap) / 2;
         int confirmX = this.leftPos + PADDING;
         int cancelX = confirmX + footerBtnW + footerGap;
         this.confirmButton.method_46421(confirmX);
         this.confirmButton.method_46419(buttonY);
         // The footer buttons also get their width reapplied, not just their position.
         this.confirmButton.method_25358(footerBtnW);
         this.cancelButton.method_46421(cancelX);
         this.cancelButton.method_46419(buttonY);
         this.cancelButton.method_25358(footerBtnW);
      }
   }

   private void renderMainPanel(class_332 graphics, int mouseX, int mouseY) {
      int x = this.leftPos;
      int y = this.topPos;
      int w = GUI_WIDTH;
      int h = GUI_HEIGHT;
      // A translucent shadow reaching 2 px beyond the panel, drawn before the 2 px accent border
      // and the background.
      graphics.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, 0x80000000);
      drawBorder(graphics, x - 1, y - 1, w + 2, h + 2, 2, COLOR_BORDER);
      fillGradient(graphics, x, y, x + w, y + h, COLOR_BG_TOP, COLOR_BG_BOTTOM);
      this.renderHeader(graphics);
      this.renderLeftPanel(graphics, mouseX, mouseY);
      this.renderRightPanel(graphics, mouseX, mouseY);
   }

   private void renderHeader(class_332 graphics) {
      int x = this.leftPos;
      int y = this.topPos;
      int w = GUI_WIDTH;
      // The header band is 46 px tall, and the panels below start at topPos + 18 + 48 = topPos +
      // 66.
      int headerH = 46;
      fillGradient(graphics, x, y, x + w, y + headerH, 0x402A1A3E, 0x202A1A3E);
      graphics.method_25294(x, y + headerH, x + w, y + headerH + 1, 0x603A3A5A);
      String title = "TRANSFER ITEM";
      int titleX = x + w / 2 - this.field_22793.method_1727(title) / 2;
      int titleY = y + 18;
      // glow swings between 0.4 and 1.0 (0.7 at tick 0), so the color never fully reaches
      // 0xFF9D4EDD; one cycle lasts about 2π * 16 ≈ 100 ticks.
      float glow = (float)Math.sin(this.tick / 16.0) * 0.3F + 0.7F;
      int glowColor = lerpColor(0xFF9D4EDD, COLOR_BORDER, glow);
      graphics.method_51439(this.field_22793, class_2561.method_43470("✨"), x + PADDING, titleY - 1, glowColor, false);
      // A faint copy offset by 1 px is drawn first to act as a shadow behind the title.
      graphics.method_51439(this.field_22793, class_2561.method_43470(title), titleX + 1, titleY + 1, 0x409D4EDD, false);
      graphics.method_51439(this.field_22793, class_2561.method_43470(title), titleX, titleY, glowColor, false);
   }

   private void renderLeftPanel(class_332 graphics, int mouseX, int mouseY) {
      int panelWidth = LEFT_PANEL_W;
      int panelX = this.leftPos + PADDING;
      int panelY = this.topPos + PADDING + 48;
      // The left background runs from topPos + 66 down to topPos + 254, which leaves room above
      // the footer row at topPos + 282.
      fillGradient(graphics, panelX, panelY, panelX + panelWidth, this.topPos + GUI_HEIGHT - PADDING - 48, 0x302A2A3E, 0x201F1F2E);
      this.renderItemShowcase(graphics, panelX + 10, panelY + 10);
      int listBoxX = panelX + 10;
      int listBoxY = panelY + 10 + 110 + 8;
      int listBoxW = 220;
      // With the fixed layout this is (topPos + 254) - (topPos + 194) = 60, which the floor below
      // raises to 64, so the box ends 4 px past the panel background.
      int listBoxH = this.topPos + GUI_HEIGHT - PADDING - 48 - listBoxY;
      if (listBoxH < 64) {
         listBoxH = 64;
      }

      this.renderEnchantmentsBox(graphics, mouseX, mouseY, listBoxX, listBoxY, listBoxW, listBoxH);
   }

   private void renderRightPanel(class_332 graphics, int mouseX, int mouseY) {
      int panelX = this.leftPos + PADDING + LEFT_PANEL_W + PANEL_GAP;
      int panelY = this.topPos + PADDING + 48;
      int panelWidth = RIGHT_PANEL_W;
      // A 160 px box from topPos + 66 to topPos + 226, which holds the amount, the slider at
      // topPos + 150 and the quick buttons at topPos + 174 to 194.
      fillGradient(graphics, panelX, panelY, panelX + panelWidth, panelY + 160, 0x401A1A2A, 0x401A1A2A);
      drawBorder(graphics, panelX, panelY, panelWidth, 160, 1, COLOR_PANEL_LINE);
      this.renderAmountDisplay(graphics, panelX, panelY);
      this.renderSlider(graphics, mouseX, mouseY);
   }

   private void renderItemShowcase(class_332 graphics, int x, int y) {
      int showcaseWidth = 220;
      int showcaseHeight = 110;
      fillGradient(graphics, x, y, x + showcaseWidth, y + showcaseHeight, 0x201A1A2A, 0x201A1A2A);
      drawBorder(graphics, x, y, showcaseWidth, showcaseHeight, 1, 0x603A3A5A);
      // A 52 px frame centered horizontally in the 220 px showcase.
      int frameSize = 52;
      int frameX = x + showcaseWidth / 2 - frameSize / 2;
      int frameY = y + 10;
      fillGradient(graphics, frameX, frameY, frameX + frameSize, frameY + frameSize, 0xFF2A1A3E, 0xFF1A1A2E);
      drawBorder(graphics, frameX, frameY, frameSize, frameSize, 2, COLOR_BORDER);
      // A 16 px item icon scaled by 2.125 covers 34 px, and (52 - 34) / 2 = 9 centers it in the
      // frame.
      this.renderItemScaled(graphics, this.icon, frameX + 9, frameY + 9, 2.125F);
      graphics.method_51431(this.field_22793, this.icon, frameX + 9, frameY + 9);
      // Centered using the measured text width; an empty name just draws nothing.
      int nameX = x + showcaseWidth / 2 - this.field_22793.method_1727(this.displayName) / 2;
      graphics.method_51439(this.field_22793, class_2561.method_43470(this.displayName), nameX, y + 68, COLOR_BORDER, false);
      String availableText = "◊ Available: " + this.maxAmount;
      String maxStackText = "◊ Max stack: " + this.maxStackSize;
      int center = x + showcaseWidth / 2;
      graphics.method_51439(this.field_22793, class_2561.method_43470(availableText), center - this.field_22793.method_1727(availableText) / 2, y + 84, COLOR_LABEL, false);
      graphics.method_51439(this.field_22793, class_2561.method_43470(maxStackText), center - this.field_22793.method_1727(maxStackText) / 2, y + 98, COLOR_LABEL, false);
   }

   private void renderEnchantmentsBox(class_332 graphics, int mouseX, int mouseY, int x, int y, int w, int h) {
      fillGradient(graphics, x, y, x + w, y + h, 0x301A1A2A, 0x301A1A2A);
      drawBorder(graphics, x, y, w, h, 1, 0x603A3A5A);
      graphics.method_51439(this.field_22793, class_2561.method_43470("ENCHANTMENTS"), x + 10, y + 8, COLOR_LABEL, false);
      // These fields are the only place the list bounds are set: 8 px in from each side, 22 px
      // below the box top to clear the label, and 8 px above its bottom (h - 30). With the 64 px
      // box that leaves 34 px of list.
      this.enchListX = x + 8;
      this.enchListY = y + 22;
      this.enchListW = w - 16;
      this.enchListH = h - 30;
      this.renderEnchantmentList(graphics, mouseX, mouseY);
      this.renderEnchantmentScrollbar(graphics);
   }

   private void renderEnchantmentList(class_332 graphics, int mouseX, int mouseY) {
      // Drawing is bracketed by method_44379 over the list rectangle and method_44380 at the end,
      // with every row drawn between them.
      graphics.method_44379(this.enchListX, this.enchListY, this.enchListX + this.enchListW, this.enchListY + this.enchListH);
      int rowH = 18;
      // Only rows that can be visible are drawn: at scroll 40, start is 2 and offsetY is 4, so (34
      // + 4) / 18 + 1 = 3 rows are drawn, beginning 4 px above the list top.
      int start = (int)Math.floor(this.enchScrollPx / rowH);
      int offsetY = (int)Math.floor(this.enchScrollPx - (double)start * rowH);
      int visible = Math.max(1, (this.enchListH + offsetY) / rowH + 1);
      int end = Math.min(this.enchantLines.size(), start + visible);

      for (int i = Math.max(0, start); i < end; i++) {
         int y = this.enchListY + (i - start) * rowH - offsetY;
         String enchantment = this.enchantLines.get(i);
         String name = enchantment;
         String level = "";
         // Split "Name Level" at the last space so the level can be right-aligned
         int lastSpace = enchantment.lastIndexOf(' ');
         // "Sharpness V" splits into "Sharpness" and "V". A line with no space, or whose only
         // space comes first or last, keeps the whole text as the name and has no level.
         if (lastSpace > 0 && lastSpace < enchantment.length() - 1) {
            name = enchantment.substring(0, lastSpace).trim();
            level = enchantment.substring(lastSpace + 1).trim();
         }

         // The hover area and the drawn row are 16 px tall, which leaves a 2 px gap between 18 px
         // rows.
         boolean hovered = inside(mouseX, mouseY, this.enchListX, y, this.enchListW, rowH - 2);
         int border = hovered ? COLOR_BORDER : 0xFF5A3A6A;
         int fill = hovered ? 0xFF2A2A3E : 0xFF252535;
         fillGradient(graphics, this.enchListX, y, this.enchListX + this.enchListW, y + rowH - 2, fill, fill);
         drawBorder(graphics, this.enchListX, y, this.enchListW, rowH - 2, 1, border);
         graphics.method_51439(this.field_22793, class_2561.method_43470(name), this.enchListX + 10, y + 5, COLOR_BORDER, false);
         if (!level.trim().isEmpty()) {
            graphics.method_51439(this.field_22793, class_2561.method_43470(level), this.enchListX + this.enchListW - 10 - this.field_22793.method_1727(level), y + 5, 0xFF9D4EDD, false);
         }
      }

      graphics.method_44380();
   }

   private void renderEnchantmentScrollbar(class_332 graphics) {
      double max = this.getEnchMaxScrollPx();
      // The scrollbar is only drawn when the content is taller than the viewport.
      if (!(max <= 0.0)) {
         int trackW = 6;
         int trackX = this.enchListX + this.enchListW - trackW - 2;
         int trackY = this.enchListY + 2;
         int trackH = this.enchListH - 4;
         graphics.method_25294(trackX, trackY, trackX + trackW, trackY + trackH, 0x801A1A2A);
         double contentH = Math.max(1.0, this.enchantLines.size() * 18.0);
         double viewportH = Math.max(1.0, this.enchListH);
         // The thumb size is proportional to the visible share, with a minimum of 18: 5 lines are
         // 90 px of content in a 34 px view, on a 30 px track, so round(30 * 34 / 90) = 11 is
         // raised to 18.
         int thumbH = Math.max(18, (int)Math.round(trackH * (viewportH / contentH)));
         double t = clamp(this.enchScrollPx / max, 0.0, 1.0);
         // The thumb moves through trackH - thumbH: in the same case at half scroll, round(12 *
         // 0.5) = 6 px down the track.
         int thumbY = trackY + (int)Math.round((trackH - thumbH) * t);
         graphics.method_25294(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xCC9D4EDD);
      }
   }

   /**
    * Total row height minus the viewport, never below 0: 5 lines give 90 - 34 = 56 px of scroll.
    * The viewport is floored at 1 for the case where the list has not been laid out yet.
    */
   private double getEnchMaxScrollPx() {
      int rowH = 18;
      int totalH = this.enchantLines.size() * rowH;
      int viewport = Math.max(1, this.enchListH);
      return Math.max(0, totalH - viewport);
   }

   private void renderAmountDisplay(class_332 graphics, int panelX, int panelY) {
      String label = "AMOUNT TO TRANSFER";
      int centerX = panelX + RIGHT_PANEL_W / 2;
      graphics.method_51439(this.field_22793, class_2561.method_43470(label), centerX - this.field_22793.method_1727(label) / 2, panelY + 20, COLOR_LABEL, false);
      String amount = Integer.toString(this.currentAmount);
      float glow = (float)Math.sin(this.tick / 16.0) * 0.3F + 0.7F;
      // The blend runs the other way from the header, so the number and the title brighten out of
      // phase.
      int glowColor = lerpColor(COLOR_BORDER, 0xFF9D4EDD, glow);
      drawCenteredScaled(graphics, class_2561.method_43470(amount), centerX, panelY + 52, 2.6F, glowColor, 0x40C77DFF);
   }

   /**
    * An 8 px track, a filled part up to the current amount, and a 12 px thumb centered on the
    * fill's end with a dark backing, a 1 px offset shadow and a colored center inset by 2 px.
    */
   private void renderSlider(class_332 graphics, int mouseX, int mouseY) {
      int sliderH = 8;
      int thumbSize = 12;
      graphics.method_25294(this.sliderX, this.sliderY, this.sliderX + this.sliderWidth, this.sliderY + sliderH, 0xCC1A1A2A);
      float progress = this.getProgress();
      int progressWidth = (int)Math.round((double)this.sliderWidth * progress);
      graphics.method_25294(this.sliderX, this.sliderY, this.sliderX + progressWidth, this.sliderY + sliderH, COLOR_BORDER);
      int thumbX = this.sliderX + progressWidth - thumbSize / 2;
      int thumbY = this.sliderY - thumbSize / 2 + 3;
      // An inclusive hit test matching the thumb test in method_25402; hovering brightens the
      // thumb's center.
      boolean hovering = mouseX >= thumbX && mouseX <= thumbX + thumbSize && mouseY >= thumbY && mouseY <= thumbY + thumbSize;
      int thumbColor = hovering ? 0xFFE77DFF : COLOR_BORDER;
      graphics.method_25294(thumbX + 1, thumbY + 1, thumbX + thumbSize + 1, thumbY + thumbSize + 1, 0x80000000);
      graphics.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF1A1A2A);
      graphics.method_25294(thumbX + 2, thumbY + 2, thumbX + thumbSize - 2, thumbY + thumbSize - 2, thumbColor);
   }

   /**
    * Maps 1 to 0 and maxAmount to 1, e.g. 32 of 64 gives 31 / 63 ≈ 0.492, a fill of round(170 *
    * 0.492) = 84 px. A maxAmount of 1 returns 0, which avoids dividing by zero.
    */
   private float getProgress() {
      if (this.maxAmount <= 1) {
         return 0.0F;
      } else {
         return (float)(this.currentAmount - 1) / (this.maxAmount - 1);
      }
   }

   /**
    * The inverse of getProgress: a pointer 85 px along a 170 px track gives t = 0.5 and 1 +
    * round(0.5 * 63) = 33. Clamping pins drags beyond either end to 1 or maxAmount.
    */
   private void updateSliderFromMouse(double mouseX) {
      double t = (mouseX - this.sliderX) / this.sliderWidth;
      t = clamp(t, 0.0, 1.0);
      int amount = 1 + (int)Math.round(t * (this.maxAmount - 1));
      this.setAmount(amount);
   }

   private void renderItemScaled(class_332 graphics, class_1799 stack, int x, int y, float scale) {
      // The push and pop keep the translate and scale from carrying over to later drawing; scaling
      // happens about the given top-left corner.
      graphics.method_51448().pushMatrix();
      graphics.method_51448().translate(x, y);
      graphics.method_51448().scale(scale, scale);
      graphics.method_51427(stack, 0, 0);
      graphics.method_51448().popMatrix();
   }

   private void drawCenteredScaled(class_332 graphics, class_2561 text, int centerX, int y, float scale, int color, int shadowColor) {
      // The width is measured before scaling, and the -w / 2 offset is applied inside the scaled
      // space, so the scaled text stays centered on centerX.
      int w = this.field_22793.method_27525(text);
      graphics.method_51448().pushMatrix();
      graphics.method_51448().translate(centerX, y);
      graphics.method_51448().scale(scale, scale);
      // The shadow is offset by 1 unit in scaled space, which is about 2.6 screen pixels at the
      // scale used for the amount.
      graphics.method_51439(this.field_22793, text, -w / 2 + 1, 1, shadowColor, false);
      graphics.method_51439(this.field_22793, text, -w / 2, 0, color, false);
      graphics.method_51448().popMatrix();
   }

   /**
    * Four filled strips lying inside the w by h box, each thickness pixels wide and growing
    * inward; the corners are painted twice.
    */
   private void drawBorder(class_332 graphics, int x, int y, int w, int h, int thickness, int color) {
      graphics.method_25294(x, y, x + w, y + thickness, color);
      graphics.method_25294(x, y + h - thickness, x + w, y + h, color);
      graphics.method_25294(x, y, x + thickness, y + h, color);
      graphics.method_25294(x + w - thickness, y, x + w, y + h, color);
   }

   // Vertical gradient drawn as up to 64 solid bands
   private void fillGradient(class_332 graphics, int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
      // A zero or negative height is treated as 1, which gives a single 1 px band at y1.
      int h = Math.max(1, y2 - y1);
      int steps = Math.min(64, h);

      for (int i = 0; i < steps; i++) {
         // t runs from 0 to 1 inclusive, so the first band is exactly topColor and the last
         // exactly bottomColor.
         float t = steps <= 1 ? 0.0F : (float)i / (steps - 1);
         int c = lerpColor(topColor, bottomColor, t);
         // The integer band edges tile the full height with no gaps: for h = 100 and 64 steps,
         // band 0 covers 0 to 1 and band 1 covers 1 to 3.
         int yStart = y1 + h * i / steps;
         int yEnd = y1 + h * (i + 1) / steps;
         graphics.method_25294(x1, yStart, x2, yEnd, c);
      }
   }

   /**
    * Blends each ARGB channel separately; the unsigned shifts keep alpha values of 0x80 and above
    * from turning negative. At t = 0.5 red goes from 0x9D (157) and 0xC7 (199) to 178.
    */
   private static int lerpColor(int a, int b, float t) {
      int aA = a >>> 24 & 0xFF;
      int aR = a >>> 16 & 0xFF;
      int aG = a >>> 8 & 0xFF;
      int aB = a & 0xFF;
      int bA = b >>> 24 & 0xFF;
      int bR = b >>> 16 & 0xFF;
      int bG = b >>> 8 & 0xFF;
      int bB = b & 0xFF;
      int oA = Math.round(aA + (bA - aA) * t);
      int oR = Math.round(aR + (bR - aR) * t);
      int oG = Math.round(aG + (bG - aG) * t);
      int oB = Math.round(aB + (bB - aB) * t);
      return oA << 24 | oR << 16 | oG << 8 | oB;
   }

   private static List<String> collectEnchantLines(class_1799 stack) {
      // A LinkedHashSet drops identical display lines and keeps the direct enchantments ahead of
      // the stored ones.
      Set<String> lines = new LinkedHashSet<>();
      class_9304 direct = stack.method_58694(class_9334.field_49633);
      class_9304 stored = stack.method_58694(class_9334.field_49643);
      addEnchantments(lines, direct);
      addEnchantments(lines, stored);
      // Falls back to a single "Enchanted" line if hasAnyEnchantments finds entries but no text
      // was collected.
      if (lines.isEmpty() && hasAnyEnchantments(stack)) {
         lines.add("Enchanted");
      }

      return new ArrayList<>(lines);
   }

   /**
    * A null component adds nothing. Each entry's holder and level are turned into one display
    * string through class_1887.method_8179.
    */
   private static void addEnchantments(Set<String> out, class_9304 ench) {
      if (ench != null) {
         for (Object2IntMap.Entry<class_6880<class_1887>> e : ench.method_57539()) {
            class_6880<class_1887> holder = e.getKey();
            int lvl = e.getIntValue();
            out.add(class_1887.method_8179(holder, lvl).getString());
         }
      }
   }

   private static boolean hasAnyEnchantments(class_1799 stack) {
      class_9304 direct = stack.method_58694(class_9334.field_49633);
      // Checks the direct component first and only reads the stored component when the direct one
      // is missing or empty.
      if (direct != null && !direct.method_57543()) {
         return true;
      } else {
         class_9304 stored = stack.method_58694(class_9334.field_49643);
         return stored != null && !stored.method_57543();
      }
   }

   private static boolean inside(double mx, double my, int x, int y, int w, int h) {
      // Half-open: the right and bottom edges are outside, unlike the slider's hit tests, which
      // include both ends.
      return mx >= x && mx < x + w && my >= y && my < y + h;
   }

   private static double clamp(double v, double min, double max) {
      // The upper bound is applied last, so a min above max yields max; the callers pass a max
      // scroll that is at least 0.
      return Math.min(Math.max(min, v), max);
   }

   /**
    * A flat button with its own fill, border and text colors for the normal and hovered states;
    * when inactive it ignores the given border and text colors and uses fixed dim ones.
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
         if (this.field_22764) {
            // Hover styling only applies while the button is active.
            boolean hovered = this.method_25367() && this.field_22763;
            int f = hovered ? this.fillHover : this.fill;
            int b = this.field_22763 ? (hovered ? this.borderHover : this.border) : 0x403A3A5A;
            int t = this.field_22763 ? (hovered ? this.textHover : this.text) : 0x80A0A0C0;
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), f);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + 1, b);
            graphics.method_25294(this.method_46426(), this.method_46427() + this.method_25364() - 1, this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), b);
            graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.method_25364(), b);
            graphics.method_25294(this.method_46426() + this.method_25368() - 1, this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), b);
            // The label is centered using the measured text width and the font's line height.
            int textX = this.method_46426() + (this.method_25368() - class_310.method_1551().field_1772.method_27525(this.method_25369())) / 2;
            int textY = this.method_46427() + (this.method_25364() - class_310.method_1551().field_1772.field_2000) / 2;
            graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), textX, textY, t, false);
         }
      }

      @Override
      public boolean method_25402(class_11909 event, boolean focused) {
         // A press only counts when both field_22764 and field_22763 are set, the button code is 0
         // and method_25405 accepts the point; it then plays the click through
         // class_339.method_62888, runs onPress and consumes the event.
         if (this.field_22764 && this.field_22763) {
            if (event.method_74245() != 0) {
               return false;
            } else if (!this.method_25405(event.comp_4798(), event.comp_4799())) {
               return false;
            } else {
               class_339.method_62888(class_310.method_1551().method_1483());
               this.onPress.run();
               return true;
            }
         } else {
            return false;
         }
      }

      @Override
      public void method_25348(class_11909 event, boolean focused) {
         // Forwards to the press logic above, so the same checks apply on this path too.
         this.method_25402(event, focused);
      }

      @Override
      protected void method_47399(class_6382 narrationElementOutput) {
      }
   }
}
