package net.minecraft;

/** Stand-in for Minecraft's CustomPayload (class_8710): a mod's play payload, known by its id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for CustomPayload.Id (class_9154). */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
