package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's CrossbowItem (class_1764): the crossbow. */
public class class_1764 extends class_1792 {
    public class_1764(int maxCount, int maxDamage, List<class_6862<class_1792>> tags) {
        super(maxCount, maxDamage, null, tags);
    }
}
