package net.minecraft;

/** Stand-in for Minecraft's RegistryEntry (class_6880): a registered value. */
public interface class_6880<T> {
    T comp_349();

    /** Stand-in for RegistryEntry.Reference (class_6883): an entry with its id. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2960 id;
        private final T value;

        public class_6883(class_2960 id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        public class_2960 id() {
            return id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
