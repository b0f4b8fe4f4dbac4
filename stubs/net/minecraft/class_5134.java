package net.minecraft;

/**
 * Stand-in for Minecraft's EntityAttributes (class_5134): the block interaction range, 4.5 by default, and the
 * entity interaction range, 3.0 by default.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_47758 =
            new class_6880.class_6883<>(class_2960.method_60655("minecraft", "block_interaction_range"), new class_1320(4.5));
    public static final class_6880<class_1320> field_47759 =
            new class_6880.class_6883<>(class_2960.method_60655("minecraft", "entity_interaction_range"), new class_1320(3.0));

    private class_5134() {
    }
}
