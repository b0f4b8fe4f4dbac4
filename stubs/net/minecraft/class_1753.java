package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's BowItem (class_1753): the bow. */
public class class_1753 extends class_1792 {
    public class_1753(int maxCount, int maxDamage, List<class_6862<class_1792>> tags) {
        super(maxCount, maxDamage, null, tags);
    }
}
