package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's KeyBinding (class_304): counts presses of its key until they are read. */
public class class_304 {
    /** Every registered key binding. */
    public static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private int timesPressed;

    /**
     * The type and category are dropped here, whereas the game's KeyBinding keeps both.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public static void press(int code) {
        for (class_304 binding : ALL) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    /** Stand-in for KeyBinding.Category (class_11900). */
    public record class_11900(class_2960 id) {
        public static final class_11900 field_62556 = new class_11900(class_2960.method_60655("minecraft", "misc"));
    }
}
