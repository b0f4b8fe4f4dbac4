package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): using a container block within reach,
 * or a container minecart, opens its menu; slot clicks go to the open menu.
 */
public class class_636 {
    private final class_1937 world;
    private int nextSyncId = 1;

    public class_636(class_1937 world) {
        this.world = world;
    }

    /**
     * Opens the menu on the client directly in this stub, unlike Minecraft, where this method
     * sends the use to the server and the server decides what opens.
     */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        if (!player.canReach(new class_238(pos))) return class_1269.PASS;
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity instanceof class_2611 ender) {
            ender.method_11219(player);
            open(player, List.of(player.method_7274())).setOnClose(() -> ender.method_11220(player));
            return class_1269.SUCCESS;
        }
        if (!(blockEntity instanceof StandInContainer container)) return class_1269.PASS;
        List<class_1263> inventories = new ArrayList<>(List.of(container));
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof class_2281 && state.chestType() != class_2745.field_12569) {
            class_2338 other = pos.method_10093(class_2281.method_9758(state));
            if (world.method_8320(other).method_26204() == state.method_26204() && world.method_8321(other) instanceof StandInContainer half) {
                inventories.add(half);
            }
        }
        open(player, inventories);
        return class_1269.SUCCESS;
    }

    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        if (!(entity instanceof class_1693 cart) || !player.canReach(cart.method_5829())) return class_1269.PASS;
        open(player, List.of(cart));
        return class_1269.SUCCESS;
    }

    /** Minecarts take no interaction at a location. */
    public class_1269 method_2917(class_1657 player, class_1297 entity, class_3966 hit, class_1268 hand) {
        return class_1269.PASS;
    }

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        // Runs the click on the open menu at once in this stub, unlike Minecraft, which also sends
        // it to the server.
        if (player.field_7512.field_7763 == syncId) player.field_7512.onSlotClick(slot, button, action, player);
    }

    private class_1703 open(class_1657 player, List<class_1263> inventories) {
        player.method_7346();
        for (class_1263 inventory : inventories) inventory.method_5435(player);
        player.field_7512 = new class_1703(nextSyncId++, inventories, player.method_31548());
        return player.field_7512;
    }
}
