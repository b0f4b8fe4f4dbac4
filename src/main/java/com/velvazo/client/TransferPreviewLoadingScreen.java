/*
 * Shows a loading panel while it opens the container at pos, waits a few ticks for a new menu, and
 * takes a sample of the wanted item from that menu's non-player slots. method_25426 locks the
 * screen through ClientScanHooks, remembers the current menu, starts a ten-tick countdown and
 * sends the open request. method_25393 counts down each tick. Once a new menu appears or the
 * countdown ends, it closes the menu if one opened, unlocks, and replaces itself with an amount
 * screen: the horizontal enchanted screen for an enchanted sample, otherwise TransferAmountScreen
 * with the sample or with the fallback icon and name.
 */
package com.velvazo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1693;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class TransferPreviewLoadingScreen extends class_437
{
    /**
     * Colours are ARGB; the overlay's 0x40 alpha only lightly dims whatever is drawn behind the
     * panel.
     */
    private static final int COLOR_OVERLAY = 0x40000000;
    private static final int COLOR_PANEL_BG = 0xB00F1420;
    private static final int COLOR_PANEL_BORDER = 0xFF4A4A6A;

    private final class_437 parent;
    private final class_2338 pos;
    private final class_2960 containerTypeId;
    private final class_2960 itemId;
    private final class_1799 fallbackIcon;
    private final String fallbackDisplayName;
    private final int maxAmount;

    /**
     * Guards the open request, so later calls to method_25426 only recompute the layout and never
     * reopen the target.
     */
    private boolean requested = false;

    /**
     * Menu the player had before the request; a different menu, other than the player's own
     * inventory menu, means the target opened.
     */
    private class_1703 prevMenu;
    /**
     * Ticks left to wait for the target; at 0 method_25393 does nothing, which is also the idle
     * state after a screen switch.
     */
    private int openTimeoutTicks = 0;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /**
     * Copies the fallback icon and normalises inputs: a null icon becomes class_1799.field_8037, a
     * null name becomes "", and maxAmount is clamped so 0 or -5 both become 1.
     */
    public TransferPreviewLoadingScreen(class_437 parent, class_2338 pos, class_2960 containerTypeId, class_2960 itemId,
                                        class_1799 fallbackIcon, String fallbackDisplayName, int maxAmount)
    {
        super(class_2561.method_43470("Loading"));
        this.parent = parent;
        this.pos = pos;
        this.containerTypeId = containerTypeId;
        this.itemId = itemId;
        this.fallbackIcon = fallbackIcon == null ? class_1799.field_8037 : fallbackIcon.method_7972();
        this.fallbackDisplayName = fallbackDisplayName == null ? "" : fallbackDisplayName;
        this.maxAmount = Math.max(1, maxAmount);
    }

    @Override
    protected void method_25426()
    {
        updateLayout();

        if (requested) return;
        requested = true;

        // Without these client objects nothing is opened and the countdown stays 0, so this panel
        // simply stays up until method_25419 closes it.
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1761 == null)
        {
            openTimeoutTicks = 0;
            return;
        }

        // Locking before the open lets MinecraftSetScreenMixin cancel the container screen and
        // unrequested null screens, so this panel stays visible while the menu loads.
        ClientScanHooks.lockScreen(this);

        prevMenu = field_22787.field_1724.field_7512;
        // The target must show a new menu within these ten ticks, or the fallback path runs.
        openTimeoutTicks = 10;

        // Pairs with the openness mixins, which report the block at pos as fully closed while
        // suppression applies.
        ClientScanHooks.suppressOpenAnimation(pos);
        openTarget();
    }

    @Override
    public void method_25393()
    {
        super.method_25393();

        if (field_22787 == null || field_22787.field_1724 == null) return;
        if (openTimeoutTicks <= 0) return;

        // Starting from 10, if no menu appears, the tenth tick brings the counter to 0 and falls
        // through with empty samples.
        openTimeoutTicks--;

        // A new, non-inventory menu means the target container has been opened
        boolean opened = (field_22787.field_1724.field_7512 != prevMenu) &&
                (field_22787.field_1724.field_7512 != field_22787.field_1724.field_7498);

        if (!opened)
        {
            if (openTimeoutTicks > 0) return;
        }

        class_1799 example = class_1799.field_8037;
        class_1799 enchanted = class_1799.field_8037;

        if (opened)
        {
            class_1703 menu = field_22787.field_1724.field_7512;

            // Keeps the first matching stack as example and stops at the first enchanted one; both
            // are copies reduced to count 1, and slots of the player's own inventory are skipped.
            for (class_1735 slot : menu.field_7761)
            {
                if (slot.field_7871 == field_22787.field_1724.method_31548()) continue;
                class_1799 stack = slot.method_7677();
                if (stack.method_7960()) continue;
                // Matches by registry id, so any stack of that item counts whatever else it
                // carries.
                class_2960 sid = class_7923.field_41178.method_10221(stack.method_7909());
                if (sid == null || !sid.equals(itemId)) continue;

                if (example.method_7960())
                {
                    example = stack.method_7972();
                    example.method_7939(1);
                }

                if (hasAnyEnchantments(stack))
                {
                    enchanted = stack.method_7972();
                    enchanted.method_7939(1);
                    break;
                }
            }

            field_22787.field_1724.method_7346();
        }

        // Prefers the enchanted copy; pick stays empty only when nothing opened or no slot
        // matched.
        class_1799 pick = enchanted.method_7960() ? example : enchanted;
        if (!pick.method_7960() && hasAnyEnchantments(pick))
        {
            String name = pick.method_7964().getString();
            // Every exit unlocks before switching and zeroes the counter, so later ticks on this
            // screen do nothing.
            ClientScanHooks.unlockScreen(this);
            field_22787.method_1507(new EnchantedTransferAmountScreenHorizontal(parent, pos, containerTypeId, itemId, pick, name, maxAmount));
            openTimeoutTicks = 0;
            return;
        }

        if (!pick.method_7960())
        {
            String name = pick.method_7964().getString();
            ClientScanHooks.unlockScreen(this);
            field_22787.method_1507(new TransferAmountScreen(parent, pos, containerTypeId, itemId, pick, name, maxAmount));
            openTimeoutTicks = 0;
            return;
        }

        // No sample found: fall back to the icon and name the caller supplied.
        ClientScanHooks.unlockScreen(this);
        field_22787.method_1507(new TransferAmountScreen(parent, pos, containerTypeId, itemId, fallbackIcon, fallbackDisplayName, maxAmount));
        openTimeoutTicks = 0;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick)
    {
        updateLayout();
        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_OVERLAY);
        fillBordered(graphics, panelX, panelY, panelW, panelH, COLOR_PANEL_BG, COLOR_PANEL_BORDER);

        class_2561 line1 = class_2561.method_43470("Loading item data...");
        class_2561 line2 = class_2561.method_43470("If this takes long, no preview was found.");

        // Both lines are centred on the panel, at offsets 22 and 38 within its 80-pixel height.
        int cx = panelX + panelW / 2;
        graphics.method_27534(field_22793, line1, cx, panelY + 22, 0xFF00D4FF);
        graphics.method_27534(field_22793, line2, cx, panelY + 38, 0xFFA0A0A0);

        // Called last so child widgets draw over the panel.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419()
    {
        // Unlocks first so the parent can be shown; this is also the only way out when no request
        // was made.
        ClientScanHooks.unlockScreen(this);
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    private void updateLayout()
    {
        panelW = 360;
        panelH = 80;
        // On a 480 by 270 screen the panel's top-left corner is (60, 95).
        panelX = (field_22789 - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;
    }

    private void openTarget()
    {
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null || field_22787.field_1761 == null) return;

        // Minecart containers are entities, so interact with the nearest reachable one
        if (containerTypeId != null && "minecraft".equals(containerTypeId.method_12836()) && containerTypeId.method_12832().endsWith("_minecart"))
        {
            // Searches a box grown by 2 around pos and keeps the cart with the smallest squared
            // distance to pos among those canLegitInteractEntity accepts.
            class_238 box = new class_238(pos).method_1014(2.0);
            class_1693 closest = null;
            double best = Double.MAX_VALUE;

            for (class_1693 m : field_22787.field_1687.method_18467(class_1693.class, box))
            {
                if (!ClientScanHooks.canLegitInteractEntity(field_22787, m)) continue;

                double d2 = m.method_24515().method_10262(pos);
                if (d2 < best)
                {
                    best = d2;
                    closest = m;
                }
            }

            if (closest != null) interactEntity(field_22787.field_1724, closest);
            return;
        }

        // With no hit, nothing is opened and the countdown runs out into the fallback.
        class_3965 hit = ClientScanHooks.makeLegitUseHit(field_22787, pos);
        if (hit == null) return;

        field_22787.field_1761.method_2896(field_22787.field_1724, class_1268.field_5808, hit);
    }

    // Tries plain and positioned interaction with each hand until one is accepted
    private void interactEntity(class_746 player, class_1297 e)
    {
        if (field_22787 == null || field_22787.field_1761 == null) return;

        // Failures are swallowed so the next attempt still runs; if none is accepted, the
        // countdown ends in the fallback.
        try
        {
            class_1269 r = field_22787.field_1761.method_2905(player, e, class_1268.field_5808);
            if (r != null && r.method_23665()) return;
        }
        catch (Throwable ignored) {}

        try
        {
            class_1269 r = field_22787.field_1761.method_2917(player, e, new class_3966(e, e.method_5829().method_1005()), class_1268.field_5808);
            if (r != null && r.method_23665()) return;
        }
        catch (Throwable ignored) {}

        try
        {
            class_1269 r = field_22787.field_1761.method_2905(player, e, class_1268.field_5810);
            if (r != null && r.method_23665()) return;
        }
        catch (Throwable ignored) {}

        try
        {
            class_1269 r = field_22787.field_1761.method_2917(player, e, new class_3966(e, e.method_5829().method_1005()), class_1268.field_5810);
            if (r != null && r.method_23665()) return;
        }
        catch (Throwable ignored) {}
    }

    /**
     * The four 1-pixel edges are drawn inside the w by h area over the fill, so the border adds no
     * size.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border)
    {
        graphics.method_25294(x, y, x + w, y + h, fill);
        graphics.method_25294(x, y, x + w, y + 1, border);
        graphics.method_25294(x, y + h - 1, x + w, y + h, border);
        graphics.method_25294(x, y, x + 1, y + h, border);
        graphics.method_25294(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * True when either component is present and not reported empty by method_57543; a missing
     * component counts as none.
     */
    private static boolean hasAnyEnchantments(class_1799 stack)
    {
        class_9304 direct = stack.method_58694(class_9334.field_49633);
        if (direct != null && !direct.method_57543()) return true;

        class_9304 stored = stack.method_58694(class_9334.field_49643);
        return stored != null && !stored.method_57543();
    }
}
