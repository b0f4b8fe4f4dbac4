package net.minecraft;

/** Stand-in for Minecraft's Slot (class_1735): one slot of an inventory shown in a menu. */
public class class_1735 {
    public final class_1263 field_7871;
    private final int index;

    public class_1735(class_1263 inventory, int index) {
        this.field_7871 = inventory;
        this.index = index;
    }

    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    public void setStack(class_1799 stack) {
        field_7871.method_5447(index, stack.method_7960() ? class_1799.field_8037 : stack);
        field_7871.method_5431();
    }

    /**
     * Always 64 here; Minecraft's Slot returns the inventory's per-stack limit.
     */
    public int method_7675() {
        return 64;
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }
}
