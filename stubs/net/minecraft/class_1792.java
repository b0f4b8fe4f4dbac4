package net.minecraft;

import java.util.List;
import java.util.Locale;

/** Stand-in for Minecraft's Item (class_1792): stack size, durability, food value and tags of an item. */
public class class_1792 {
    private final int maxCount;
    private final int maxDamage;
    private final Integer nutrition;
    private final List<class_6862<class_1792>> tags;

    public class_1792(int maxCount, int maxDamage, Integer nutrition, List<class_6862<class_1792>> tags) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
        this.nutrition = nutrition;
        this.tags = tags;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Integer getNutrition() {
        return nutrition;
    }

    public boolean isIn(class_6862<class_1792> tag) {
        return tags.contains(tag);
    }

    /** The English name, made from the id's path: iron_ingot becomes "Iron Ingot". */
    public String getName() {
        // Minecraft reads names from translation keys instead; here an item missing from the
        // registry reads Unknown.
        class_2960 id = class_7923.field_41178.method_10221(this);
        if (id == null) return "Unknown";
        StringBuilder sb = new StringBuilder();
        for (String word : id.method_12832().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }
}
