package net.minecraft;

import java.util.List;

/**
 * Stand-in for Minecraft's Items (class_1802): a small table of vanilla items, enough for every rule the mod
 * has: plain items, block items, food, tools, weapons and armour in their tags, and enchanted books.
 */
public final class class_1802 {
    /**
     * Only compass and clock have fields here; the rest are reached only through REGISTRY, while
     * Minecraft's Items names a field for every item.
     */
    public static final class_2378<class_1792> REGISTRY = new class_2378<>();

    /** Slider-label icons. */
    public static final class_1792 field_27070 = plain("compass", 64);
    public static final class_1792 field_8725 = plain("clock", 64);

    static {
        plain("arrow", 64);
        plain("diamond", 64);
        plain("iron_ingot", 64);
        plain("ender_pearl", 16);
        plain("enchanted_book", 1);
        for (String block : List.of("stone", "chest", "gold_block")) {
            REGISTRY.register(block, new class_1747(64, 0, List.of()));
        }
        REGISTRY.register("bread", new class_1792(64, 0, 5, List.of()));
        REGISTRY.register("apple", new class_1792(64, 0, 4, List.of()));
        gear("diamond_pickaxe", 1561, class_3489.field_42614);
        gear("iron_axe", 250, class_3489.field_42612);
        gear("iron_shovel", 250, class_3489.field_42615);
        gear("iron_hoe", 250, class_3489.field_42613);
        gear("diamond_sword", 1561, class_3489.field_42611);
        gear("iron_helmet", 165, class_3489.field_48297);
        gear("iron_chestplate", 240, class_3489.field_48296);
        gear("iron_leggings", 225, class_3489.field_48295);
        gear("iron_boots", 195, class_3489.field_48294);
        REGISTRY.register("bow", new class_1753(1, 384, List.of()));
        REGISTRY.register("crossbow", new class_1764(1, 465, List.of()));
        REGISTRY.register("shield", new class_1819(1, 336, List.of()));
    }

    private class_1802() {
    }

    private static class_1792 plain(String path, int maxCount) {
        return REGISTRY.register(path, new class_1792(maxCount, 0, null, List.of()));
    }

    private static void gear(String path, int maxDamage, class_6862<class_1792> tag) {
        REGISTRY.register(path, new class_1792(1, maxDamage, null, List.of(tag)));
    }
}
