package net.minecraft;

/** Stand-in for Minecraft's Enchantment (class_1887): a few vanilla enchantments with their names. */
public final class class_1887 {
    public static final class_2378<class_1887> REGISTRY = new class_2378<>();

    static {
        REGISTRY.register("sharpness", new class_1887("Sharpness", 5));
        REGISTRY.register("efficiency", new class_1887("Efficiency", 5));
        REGISTRY.register("unbreaking", new class_1887("Unbreaking", 3));
        REGISTRY.register("mending", new class_1887("Mending", 1));
        REGISTRY.register("protection", new class_1887("Protection", 4));
    }

    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final String name;
    private final int maxLevel;

    private class_1887(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    /** "Sharpness III"; the level is left out for an enchantment that only has level I. */
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        // Plain English here; Minecraft builds the name from translatable text, coloured red for
        // curses and grey otherwise.
        class_1887 e = enchantment.comp_349();
        if (level == 1 && e.maxLevel == 1) return class_2561.method_43470(e.name);
        String numeral = level >= 1 && level <= NUMERALS.length ? NUMERALS[level - 1] : Integer.toString(level);
        return class_2561.method_43470(e.name + " " + numeral);
    }
}
