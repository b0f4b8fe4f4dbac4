/*
 * The packet codec here sends the item by its id and only damage and enchantments, while
 * Minecraft's sends a raw registry id and every changed component; food is not sent but comes back
 * from the item in the constructor.
 */
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Minecraft's ItemStack (class_1799): an item, a count, damage and components (enchantments,
 * stored enchantments, food).
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    /** Writes the count, then (for a non-empty stack) the item id, damage and both enchantment lists. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437(class_1799::write, class_1799::read);

    private final class_1792 item;
    private int count;
    private int damage;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        // Only food is given as a default component here; Minecraft's stacks start with every
        // default component of their item, such as max stack size and max damage.
        if (item != null && item.getNutrition() != null) components.put(class_9334.field_50075, item.getNutrition());
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public int method_7914() {
        return item == null ? 64 : item.getMaxCount();
    }

    public boolean method_7963() {
        return method_7936() > 0;
    }

    public int method_7936() {
        return item == null ? 0 : item.getMaxDamage();
    }

    public int method_7919() {
        return damage;
    }

    public void method_7974(int damage) {
        this.damage = Math.max(0, Math.min(damage, method_7936()));
    }

    public class_2561 method_7964() {
        return class_2561.method_43470(item == null ? "Air" : item.getName());
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return item != null && item.isIn(tag);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.damage == b.damage && a.components.equals(b.components);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    public boolean method_65797(class_9331<?> type) {
        return components.containsKey(type);
    }

    private static void write(class_9129 buf, class_1799 stack) {
        buf.method_10804(stack.method_7947());
        if (stack.method_7960()) return;
        buf.method_10812(class_7923.field_41178.method_10221(stack.item));
        buf.method_10804(stack.damage);
        writeEnchantments(buf, stack.method_58694(class_9334.field_49633));
        writeEnchantments(buf, stack.method_58694(class_9334.field_49643));
    }

    private static void writeEnchantments(class_9129 buf, class_9304 enchantments) {
        if (enchantments == null) {
            buf.method_10804(0);
            return;
        }
        buf.method_10804(enchantments.method_57539().size());
        for (Object2IntMap.Entry<class_6880<class_1887>> e : enchantments.method_57539()) {
            buf.method_10812(((class_6880.class_6883<class_1887>) e.getKey()).id());
            buf.method_10804(e.getIntValue());
        }
    }

    private static class_1799 read(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) return field_8037;
        class_2960 id = buf.method_10810();
        class_1792 item = Objects.requireNonNull(class_7923.field_41178.get(id), () -> "Unknown item " + id);
        class_1799 stack = new class_1799(item, count);
        stack.damage = buf.method_10816();
        readEnchantments(buf, stack, class_9334.field_49633);
        readEnchantments(buf, stack, class_9334.field_49643);
        return stack;
    }

    private static void readEnchantments(class_9129 buf, class_1799 stack, class_9331<class_9304> type) {
        int n = buf.method_10816();
        if (n == 0) return;
        class_9304 enchantments = new class_9304();
        for (int i = 0; i < n; i++) {
            class_2960 id = buf.method_10810();
            class_6880<class_1887> entry = class_1887.REGISTRY.method_10223(id).orElseThrow(() -> new IllegalStateException("Unknown enchantment " + id));
            enchantments.with(entry, buf.method_10816());
        }
        stack.method_57379(type, enchantments);
    }

    @Override
    public String toString() {
        if (method_7960()) return "empty";
        StringBuilder sb = new StringBuilder(count + " x " + item.getName());
        if (method_7963()) sb.append(" [damage ").append(damage).append('/').append(method_7936()).append(']');
        for (class_9331<class_9304> type : java.util.List.of(class_9334.field_49633, class_9334.field_49643)) {
            class_9304 e = method_58694(type);
            if (e != null && !e.method_57543()) sb.append(" [").append(e).append(']');
        }
        return sb.toString();
    }
}
