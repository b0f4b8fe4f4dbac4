package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ScreenHandler (class_1703): an open menu of container slots followed by the
 * player's 36 slots, with the stack carried on the cursor and the PICKUP and QUICK_MOVE clicks.
 */
public class class_1703 {
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final List<class_1263> containers;
    private final class_1661 playerInventory;
    private class_1799 cursor = class_1799.field_8037;
    private Runnable onClose = () -> {
    };

    public class_1703(int syncId, List<class_1263> containers, class_1661 playerInventory) {
        this.field_7763 = syncId;
        this.containers = containers;
        this.playerInventory = playerInventory;
        for (class_1263 container : containers) {
            for (int i = 0; i < container.method_5439(); i++) field_7761.add(new class_1735(container, i));
        }
        for (int i = 9; i < 36; i++) field_7761.add(new class_1735(playerInventory, i));
        for (int i = 0; i < 9; i++) field_7761.add(new class_1735(playerInventory, i));
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public class_1799 method_34255() {
        return cursor;
    }

    public void onSlotClick(int index, int button, class_1713 action, class_1657 player) {
        // An index outside the list throws here; Minecraft takes -999 as a click outside the
        // window and drops the cursor stack.
        class_1735 slot = field_7761.get(index);
        if (action == class_1713.field_7794) {
            quickMove(slot);
            return;
        }
        class_1799 inSlot = slot.method_7677();
        // The limit comes only from method_7675 and the item; canInsert is never asked here,
        // unlike Minecraft's pickup.
        int limit = Math.min(slot.method_7675(), cursor.method_7914());
        if (cursor.method_7960()) {
            if (inSlot.method_7960()) return;
            // Button 0 takes the whole stack, button 1 the larger half.
            int take = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
            cursor = withCount(inSlot, take);
            inSlot.method_7934(take);
            if (inSlot.method_7960()) slot.setStack(class_1799.field_8037);
        } else if (inSlot.method_7960() || class_1799.method_31577(inSlot, cursor)) {
            // Button 0 puts down all that fits, button 1 one item.
            int room = limit - inSlot.method_7947();
            int put = Math.min(button == 0 ? cursor.method_7947() : 1, room);
            if (put <= 0) return;
            if (inSlot.method_7960()) slot.setStack(withCount(cursor, put));
            else inSlot.method_7939(inSlot.method_7947() + put);
            cursor.method_7934(put);
        } else {
            slot.setStack(cursor);
            cursor = inSlot;
        }
        if (cursor.method_7960()) cursor = class_1799.field_8037;
    }

    /** Moves a container slot's stack into the player's slots (or back), merging first, from the last slot. */
    private void quickMove(class_1735 from) {
        class_1799 stack = from.method_7677();
        if (stack.method_7960()) return;
        // With no container slots, as in the player's own menu, nothing moves here, while
        // Minecraft's player menu shifts stacks between hotbar and main slots.
        boolean toPlayer = from.field_7871 != playerInventory;
        List<class_1735> targets = new ArrayList<>();
        for (class_1735 s : field_7761) {
            if ((s.field_7871 == playerInventory) == toPlayer) targets.add(s);
        }
        if (toPlayer) java.util.Collections.reverse(targets);
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (class_1735 target : targets) {
                if (stack.method_7960()) break;
                class_1799 in = target.method_7677();
                int room = Math.min(target.method_7675(), stack.method_7914()) - in.method_7947();
                if (pass == 0 && !in.method_7960() && class_1799.method_31577(in, stack) && room > 0) {
                    int put = Math.min(room, stack.method_7947());
                    in.method_7939(in.method_7947() + put);
                    stack.method_7934(put);
                } else if (pass == 1 && in.method_7960()) {
                    int put = Math.min(room, stack.method_7947());
                    target.setStack(withCount(stack, put));
                    stack.method_7934(put);
                }
            }
        }
        if (stack.method_7960()) from.setStack(class_1799.field_8037);
    }

    private static class_1799 withCount(class_1799 stack, int count) {
        class_1799 copy = stack.method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** Gives the carried stack back (dropping what does not fit) and tells the containers they are closed. */
    public void onClosed(class_1657 player) {
        if (!cursor.method_7960()) {
            player.method_31548().method_7394(cursor);
            if (!cursor.method_7960()) player.method_7328(cursor, false);
            cursor = class_1799.field_8037;
        }
        for (class_1263 container : containers) container.method_5432(player);
        onClose.run();
    }
}
