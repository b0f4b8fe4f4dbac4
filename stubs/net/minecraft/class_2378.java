package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's Registry (class_2378): answers id to entry and entry to id. */
public class class_2378<T> {
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /** Registers a vanilla entry under minecraft:path. */
    public <V extends T> V register(String path, V value) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        // A repeated path silently replaces the earlier entry here, whereas the game's registry
        // throws on a duplicate key.
        byId.put(id, new class_6880.class_6883<>(id, value));
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The entry with this id, or null. */
    public T get(class_2960 id) {
        class_6880.class_6883<T> entry = byId.get(id);
        return entry == null ? null : entry.comp_349();
    }
}
