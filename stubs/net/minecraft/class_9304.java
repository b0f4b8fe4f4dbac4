package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Set;

/** Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments and their levels, in order. */
public final class class_9304 {
    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();

    /** Adds an enchantment at a level, keeping the order they were added in. */
    public class_9304 with(class_6880<class_1887> enchantment, int level) {
        // Changes this component in place in this stub, unlike Minecraft's, which is immutable and
        // built through a builder; adding an enchantment again replaces its level but keeps its
        // first place.
        levels.put(enchantment, level);
        return this;
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return levels.object2IntEntrySet();
    }

    public boolean method_57543() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object2IntMap.Entry<class_6880<class_1887>> e : levels.object2IntEntrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(class_1887.method_8179(e.getKey(), e.getIntValue()).getString());
        }
        return sb.toString();
    }
}
