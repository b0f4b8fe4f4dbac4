package net.minecraft;

/** Stand-in for Minecraft's Registries (class_7923): the registries the mod reads. */
public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = class_1802.REGISTRY;
    public static final class_2378<class_1299> field_41177 = class_1299.REGISTRY;
    public static final class_2378<class_2591> field_41181 = class_2591.REGISTRY;

    private class_7923() {
    }
}
