package net.minecraft;

/** Stand-in for Minecraft's BlockEntityType (class_2591): the container block entities and their slot counts. */
public final class class_2591 {
    public static final class_2378<class_2591> REGISTRY = new class_2378<>();
    public static final class_2591 CHEST = REGISTRY.register("chest", new class_2591(27));
    public static final class_2591 TRAPPED_CHEST = REGISTRY.register("trapped_chest", new class_2591(27));
    public static final class_2591 BARREL = REGISTRY.register("barrel", new class_2591(27));
    public static final class_2591 SHULKER_BOX = REGISTRY.register("shulker_box", new class_2591(27));
    public static final class_2591 HOPPER = REGISTRY.register("hopper", new class_2591(5));
    public static final class_2591 ENDER_CHEST = REGISTRY.register("ender_chest", new class_2591(0));

    /**
     * The slot count exists only in this stub; the game's BlockEntityType keeps no size.
     */
    private final int size;

    private class_2591(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
