package net.minecraft;

/** Stand-in for Minecraft's EntityType (class_1299): the container minecarts and their slot counts. */
public final class class_1299 {
    public static final class_2378<class_1299> REGISTRY = new class_2378<>();
    public static final class_1299 CHEST_MINECART = REGISTRY.register("chest_minecart", new class_1299(27));
    public static final class_1299 HOPPER_MINECART = REGISTRY.register("hopper_minecart", new class_1299(5));
    public static final class_1299 PLAYER = REGISTRY.register("player", new class_1299(0));

    /**
     * Minecraft's EntityType holds no slot count; here it gives a cart's inventory its number of
     * slots.
     */
    private final int size;

    private class_1299(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
