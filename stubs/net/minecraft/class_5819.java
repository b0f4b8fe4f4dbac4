package net.minecraft;

/** Stand-in for Minecraft's Random (class_5819), seeded so runs repeat. */
public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) {
        random = new java.util.Random(seed);
    }

    public double method_43058() {
        return random.nextDouble();
    }
}
