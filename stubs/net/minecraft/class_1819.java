package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ShieldItem (class_1819): the shield. */
public class class_1819 extends class_1792 {
    public class_1819(int maxCount, int maxDamage, List<class_6862<class_1792>> tags) {
        super(maxCount, maxDamage, null, tags);
    }
}
