package net.minecraft;

/** Stand-in for Minecraft's ChestBlockEntity (class_2595): a chest or trapped chest, its lid open while viewed. */
public class class_2595 extends StandInContainer {
    public class_2595(class_2591 type, class_2338 pos) {
        super(type, pos);
    }

    public float method_11274(float tickDelta) {
        // Jumps straight to 0 or 1, whereas the game eases the lid over ticks.
        return viewers > 0 ? 1.0F : 0.0F;
    }
}
