package net.minecraft;

/** Stand-in for Minecraft's ItemTags (class_3489): the item tags the auto-sort reads. */
public final class class_3489 {
    public static final class_6862<class_1792> field_42611 = of("swords");
    public static final class_6862<class_1792> field_42612 = of("axes");
    public static final class_6862<class_1792> field_42613 = of("hoes");
    public static final class_6862<class_1792> field_42614 = of("pickaxes");
    public static final class_6862<class_1792> field_42615 = of("shovels");
    public static final class_6862<class_1792> field_48294 = of("foot_armor");
    public static final class_6862<class_1792> field_48295 = of("leg_armor");
    public static final class_6862<class_1792> field_48296 = of("chest_armor");
    public static final class_6862<class_1792> field_48297 = of("head_armor");

    private class_3489() {
    }

    private static class_6862<class_1792> of(String path) {
        // The key holds only the id in this stub, unlike Minecraft, whose tag keys also carry the
        // item registry key.
        return new class_6862<>(class_2960.method_60655("minecraft", path));
    }
}
