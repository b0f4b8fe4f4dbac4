package net.minecraft;

/** Stand-in for Minecraft's Inventory (class_1263): numbered slots of item stacks. */
public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    /**
     * Empty by default here, whereas Minecraft's Inventory declares markDirty with no body, so
     * each inventory must supply it.
     */
    default void method_5431() {
    }

    default void method_5435(class_1657 player) {
    }

    default void method_5432(class_1657 player) {
    }
}
