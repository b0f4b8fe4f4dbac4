package net.minecraft;

/** Stand-in for Minecraft's BlockEntity (class_2586): data attached to a placed block. */
public class class_2586 {
    private final class_2591 type;
    private final class_2338 pos;

    /**
     * No block state is taken, unlike the game's BlockEntity constructor.
     */
    public class_2586(class_2591 type, class_2338 pos) {
        this.type = type;
        this.pos = pos;
    }

    public class_2338 method_11016() {
        return pos;
    }

    public class_2591 method_11017() {
        return type;
    }
}
