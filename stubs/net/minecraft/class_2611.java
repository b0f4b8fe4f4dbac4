package net.minecraft;

/** Stand-in for Minecraft's EnderChestBlockEntity (class_2611): opens the viewing player's ender inventory. */
public class class_2611 extends class_2586 {
    private int viewers;

    public class_2611(class_2338 pos) {
        super(class_2591.ENDER_CHEST, pos);
    }

    public void method_11219(class_1657 player) {
        viewers++;
    }

    public void method_11220(class_1657 player) {
        viewers = Math.max(0, viewers - 1);
    }

    public float method_11274(float tickDelta) {
        // Jumps straight to 0 or 1, whereas the game animates the lid over ticks.
        return viewers > 0 ? 1.0F : 0.0F;
    }
}
