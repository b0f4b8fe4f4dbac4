package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's BlockItem (class_1747): a block's item. */
public class class_1747 extends class_1792 {
    /**
     * No block is attached here, unlike Minecraft's BlockItem.
     */
    public class_1747(int maxCount, int maxDamage, List<class_6862<class_1792>> tags) {
        super(maxCount, maxDamage, null, tags);
    }
}
