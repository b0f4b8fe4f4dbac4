package net.minecraft;

/** Stand-in for Minecraft's DataComponentTypes (class_9334): enchantments, stored enchantments and food. */
public final class class_9334 {
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_9304> field_49643 = new class_9331<>("stored_enchantments");
    /** The value is the food's nutrition. */
    public static final class_9331<Integer> field_50075 = new class_9331<>("food");

    private class_9334() {
    }
}
